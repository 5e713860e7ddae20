/*
 * Builds the shape-sticker settings panel: it fills a strip with shape thumbnails from the app
 * assets, adds a row of four line-style thumbnails, and wires three seek-bar groups to a
 * ShapeCallbacks.AdjustableParams handler. Clicking a shape first shows or hides the seek-bar and
 * line groups through updateGroupVisibility and then reports the shape id. Clicking a line style
 * picks which seek-bar group is visible and reports the style. Seek bars report progress divided
 * by max only for user drags. setSelection rebuilds the same visibility state and loads bar
 * positions from the handler, so setHandler must be called before it and before any click.
 */
package com.quarevel.components;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ShapeSettingView extends LinearLayout {
    /**
     * Position in this list is the group index used by selectGroup: 0 is the rounded-corner bar, 1
     * the star-radius bar and 2 the paper group.
     */
    private List<Integer> groupIds = Arrays.asList(R.id.seekBarRoundedCorner, R.id.seekBarStarRadius, R.id.groupPaperRadius);
    private int selectedId = R.id.seekBarRoundedCorner;
    /**
     * Receives every change made in this panel and is also read by setSeekbarValue to position the
     * bars.
     */
    private ShapeCallbacks.AdjustableParams handler;

    public ShapeSettingView(Context context) {
        super(context);
        setupView(context);
    }

    public ShapeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setHandler(ShapeCallbacks.AdjustableParams handler) {
        this.handler = handler;
    }

    private void setupView(Context context) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout here, so the later findViewById and
        // findViewWithTag calls on this view reach its controls.
        View view = li.inflate(R.layout.format_shape_sticker, this);
        bindViews(view);
    }

    private void bindViews(View view) {
        final LinearLayout shapeLayout = (LinearLayout) view.findViewWithTag("shape_group");
        // Each number is both the suffix of an asset polygon<N>.png and the id passed to
        // handler.setShapeType. The list order is the on-screen order.
        List<Integer> shapes = Arrays.asList(1, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 24, 0, 2, 99, 100);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Every shape thumbnail shares this one params object, one seventh of the screen width
        // square; on a 1080 px wide screen that is 154 x 154 px with a 10 px left margin.
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(screenWidth / 7, screenWidth / 7);
        wrapParams.setMargins(10, 0, 0, 0);
        int mainCount = shapes.size();
        for (int i = 0; i < mainCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(wrapParams);
            String url = "file:///android_asset/Shape/polygon" + shapes.get(i) + ".png";
            Glide.with(getContext())
                    .load(url)
                    .apply(new RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                    .into(imageView);
            shapeLayout.addView(imageView);
            // The loop index changes, so the shape id is copied into a final local for the click
            // listener to capture.
            final int shapeId = shapes.get(i);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Visibility is switched before the handler hears of the new shape, and both
                    // calls assume the context is an Activity, since the show path casts to it.
                    updateGroupVisibility(shapeId);
                    handler.setShapeType(shapeId);
                    // occasionally show the loading dialog (1 in 160 clicks)
                    int show = new Random().nextInt(160);
                    if (show == 2)
                        ((BaseActivity) getContext()).showLoadingDialog(false);
                }
            });
        }
        // Line thumbnails are half as tall as wide, with a quarter-width right gap: 1080 px gives
        // 154 x 77 px with a 38 px margin.
        wrapParams = new LinearLayout.LayoutParams(screenWidth / 7, screenWidth / 7 / 2);
        wrapParams.setMargins(0, 0, screenWidth / 7 / 4, 0);
        final LinearLayout lineLayout = (LinearLayout) view.findViewById(R.id.lineGroup);

        for (int i = 0; i <= 3; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(wrapParams);
            String url = "file:///android_asset/Shape/line" + i + ".png";
            Glide.with(getContext())
                    .load(url)
                    .apply(new RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                    .into(imageView);
            lineLayout.addView(imageView);
            // Only the first line style starts visible; updateGroupVisibility later reveals the
            // others per shape.
            imageView.setVisibility(i == 0 ? VISIBLE : INVISIBLE);
            final int lineStyle = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectGroup folds styles 1 and 2 into the same seek-bar group, so four
                    // styles map onto three groups.
                    selectGroup(lineStyle);
                    handler.setLineStyle(lineStyle);
                }
            });
        }

        SeekBarCompat seekBar = ((SeekBarCompat) view.findViewById(R.id.seekBarRoundedCorner));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress over max gives a 0..1 ratio, for example 25 of 100 gives 0.25; the
                    // fromUser check keeps setProgress calls from setSeekbarValue from being
                    // echoed back to the handler.
                    handler.setCornerRatio(progress * 1f / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBar = ((SeekBarCompat) view.findViewById(R.id.seekBarStarRadius));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    handler.setRadiusRatio(progress * 1f / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The two paper bars feed one setSizeRatio call, so each listener reads the other bar's
        // current progress to send both ratios every time.
        final SeekBarCompat paperRadius = ((SeekBarCompat) view.findViewById(R.id.seekBarPaperRadius));
        final SeekBarCompat paperRadius2 = ((SeekBarCompat) view.findViewById(R.id.seekBarPaperRadius2));
        paperRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    handler.setSizeRatio(progress * 1f / seekBar.getMax(),
                            paperRadius2.getProgress() * 1f / paperRadius2.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        paperRadius2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    handler.setSizeRatio(paperRadius.getProgress() * 1f / paperRadius.getMax(),
                            progress * 1f / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    private void updateGroupVisibility(int shapeId) {
        if (shapeId == 0 || shapeId == 2 || shapeId == 100) {
            ViewAnimations.hideWithAnimation(getContext(), findViewWithTag("groupSeekBar"), R.anim.fab_slide_out_to_right);
            ViewAnimations.hideWithAnimation(getContext(), findViewById(R.id.lineGroup), R.anim.fab_slide_out_to_right);
        } else {
            ViewAnimations.showWithAnimation((Activity) getContext(), findViewWithTag("groupSeekBar"), R.anim.fab_slide_in_from_left);
            ViewAnimations.showWithAnimation((Activity) getContext(), findViewById(R.id.lineGroup), R.anim.fab_slide_in_from_left);
        }
        if (shapeId > 2 && shapeId != 100) {
            if (shapeId == 99) {
                setLineVisibility(Arrays.asList(false, true, false, false));
                selectGroup(1);
            } else
                setLineVisibility(Arrays.asList(true, true, true, true));
        } else {
            setLineVisibility(Arrays.asList(true, false, false, false));
            if (shapeId == 1) {
                selectGroup(0);
            }
        }
    }

    /**
     * Expects four flags, one for each of the four line thumbnails that bindViews added to
     * lineGroup, in the same order.
     */
    private void setLineVisibility(List<Boolean> enables) {
        final LinearLayout lineLayout = (LinearLayout) findViewById(R.id.lineGroup);
        for (int i = 0; i <= 3; i++) {
            View lineView = lineLayout.getChildAt(i);
            if (enables.get(i)) {
                ViewAnimations.showWithAnimation((Activity) getContext(), lineView, R.anim.fab_slide_in_from_left);
            } else {
                ViewAnimations.hideWithAnimation(getContext(), lineView, R.anim.fab_slide_out_to_right);
            }
        }
    }

    /**
     * Line styles map to groups as 0 to 0, 1 and 2 to 1, and 3 to 2; exactly one group is shown
     * and the rest hidden, and a style above 3 matches no group, so all are hidden.
     */
    private void selectGroup(int index) {
        if (index > 1)
            index--;
        for (int i = 0; i < groupIds.size(); i++) {
            View cur = findViewById(groupIds.get(i));
            if (index == i) {
                ViewAnimations.showWithAnimation((Activity) getContext(), cur, R.anim.fab_slide_in_from_left);
            } else {
                ViewAnimations.hideWithAnimation(getContext(), cur, R.anim.fab_slide_out_to_right);
            }
        }
    }

    /**
     * The shape step may itself call selectGroup for shapes 1 and 99, so the explicit selectGroup
     * after it decides the final visible group before the bars are positioned.
     */
    public void setSelection(int shapeId, int lineStyle) {
        updateGroupVisibility(shapeId);
        selectGroup(lineStyle);
        setSeekbarValue(lineStyle);
    }

    private void setSeekbarValue(int index) {
        SeekBarCompat bar;

        // Same groups as selectGroup: index 0 loads the rounded-corner bar, 1 and 2 load the
        // star-radius bar, and anything else loads both paper bars.
        if (index == 0) {
            bar = (SeekBarCompat) findViewById(R.id.seekBarRoundedCorner);
            // Inverse of the listener's ratio, for example a corner ratio of 0.5 on a bar with max
            // 100 gives progress 50.
            bar.setProgress((int) (handler.getCornerRatio() * bar.getMax()));
        } else if (index == 1 || index == 2) {
            bar = (SeekBarCompat) findViewById(R.id.seekBarStarRadius);
            // Maps a ratio between 0.1 and 1 onto the whole bar: 0.55 gives (0.55 - 0.1) / 0.9 =
            // 0.5, which is progress 50 of 100.
            bar.setProgress((int) ((handler.getRadiusRatio() - 0.1f) / 0.9f * bar.getMax()));
        } else {
            bar = (SeekBarCompat) findViewById(R.id.seekBarPaperRadius);
            bar.setProgress((int) ((handler.getSizeRatioX() + 0.9f) / 0.9f * bar.getMax()));
            bar = (SeekBarCompat) findViewById(R.id.seekBarPaperRadius2);
            bar.setProgress((int) ((handler.getSizeRatioY() - 0.1f) / 0.9f * bar.getMax()));
        }
    }
}
