/*
 * Fills each tab of the grid-editing pager, choosing the content from the page position stored in
 * the fragment arguments. onCreateView builds or inflates a view for that position, and
 * onViewCreated then wires it to the host MainActivity's sticker view. Position 1 gets a row of
 * aspect-ratio background tiles, position 2 gets corner and spacing sliders, position 3 gets
 * stroke settings and position 4 gets a color picker. Every change is written straight into the
 * sticker view and followed by invalidate() so the canvas redraws. The static updateStrokeView
 * lets the activity push the current stroke width back into an already built stroke page.
 */
package com.quarevel.editortabs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarevel.components.GridtBackgroundView;
import com.quarevel.components.SelectColorView;
import com.quarevel.components.StrokeSettingView;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.puzzle.ShapeCallbacks;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * The pager builds one instance per tab, and each instance reads its position from its arguments,
 * so the fragment keeps no state of its own.
 */
public class GridSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Position 1 and any unmatched position fall through to the final branch and inflate the
        // filter-tile layout; onViewCreated fills those tiles only for position 1.
        int pos = FragmentPagerItem.getPosition(getArguments());
        if (pos == 0) {
            GridtBackgroundView gridBackgroundView = new GridtBackgroundView(getActivity());
            // MainActivity finds this view inside the pager by this fixed id.
            gridBackgroundView.setId(R.id.gridBackgroundViewId);
            // Views built in code carry LinearLayout parameters with full width and content
            // height, because no XML layout supplies them.
            gridBackgroundView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return gridBackgroundView;
        } else if (pos == 2) {
            return inflater.inflate(R.layout.grid_fortmat_action_bar, container, false);
        } else if (pos == 3) {
            StrokeSettingView strokeSettingView = new StrokeSettingView(getActivity());
            // updateStrokeView looks this view up by this id, so the id must stay unique within
            // the pager.
            strokeSettingView.setId(R.id.strokeSettingViewId);
            strokeSettingView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return strokeSettingView;
        } else if (pos == 4) {
            SelectColorView selectColorView = new SelectColorView(getActivity());
            // The color picker gets its own nested pager from the child fragment manager, which
            // ties the lifetime of its pages to this fragment.
            selectColorView.init(getChildFragmentManager(), R.id.gridColorViewPagerId, false, true);
            selectColorView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return selectColorView;
        } else {
            return inflater.inflate(R.layout.filter_image_action_bar, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The position is read again, not kept from onCreateView, so each branch below must match
        // the view type that onCreateView made for the same position.
        int pos = FragmentPagerItem.getPosition(this.getArguments());
        // The cast requires the fragment to be hosted by MainActivity; every listener below
        // captures this reference.
        final MainActivity mainActivity = (MainActivity) this.getActivity();
        if (pos == 1) {
            // The drawables, thumbnails and headers lists are parallel: index i in each describes
            // the same layout, so any entry added or removed must change all three together.
            List<Integer> drawables = Arrays.asList(R.drawable.photogrid_background_1_1, R.drawable.photogrid_background_1_2, R.drawable.photogrid_background_2_1, R.drawable.photogrid_background_2_3, R.drawable.photogrid_background_3_2, R.drawable.photogrid_background_4_5, R.drawable.photogrid_background_5_4, R.drawable.photogrid_background_3_4, R.drawable.photogrid_background_4_3, R.drawable.photogrid_background_9_16, R.drawable.photogrid_background_16_9, R.drawable.photogrid_background_9_21, R.drawable.photogrid_background_21_9,R.drawable.photogrid_background_f);
            List<Integer> thumbnails = Arrays.asList(R.drawable.thumb_photogrid_background_1_1, R.drawable.thumb_photogrid_background_1_2, R.drawable.thumb_photogrid_background_2_1, R.drawable.thumb_photogrid_background_2_3, R.drawable.thumb_photogrid_background_3_2, R.drawable.thumb_photogrid_background_4_5, R.drawable.thumb_photogrid_background_5_4, R.drawable.thumb_photogrid_background_3_4, R.drawable.thumb_photogrid_background_4_3, R.drawable.thumb_photogrid_background_9_16, R.drawable.thumb_photogrid_background_16_9, R.drawable.thumb_photogrid_background_9_21, R.drawable.thumb_photogrid_background_21_9,R.drawable.thumb_photogrid_background_f);
            final List<String> headers = Arrays.asList("1:1", "1:2", "2:1", "2:3", "3:2", "4:5", "5:4", "3:4", "4:3", "9:16", "16:9", "9:21", "21:9","f");
            ViewGroup tileContainer = (ViewGroup) view.findViewById(R.id.filterLinear);

            tileContainer.setBackgroundColor(Color.TRANSPARENT);
            // Tile size leaves room for five 5px gaps and splits the rest into six squares; on a
            // 1080px-wide screen that is (1080 - 25) / 6 = 175px.
            int sz = (getResources().getDisplayMetrics().widthPixels - 5 * 5) / 6;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sz, sz);
            layoutParams.setMargins(5, 0, 0, 5);
            for (int i = 0; i < drawables.size(); i++) {
                View v = getLayoutInflater().inflate(R.layout.grid_layout_item, tileContainer, false);
                v.setLayoutParams(layoutParams);
                ImageView img = (ImageView) v.findViewById(R.id.button_image_id);
                // The small thumbnail is loaded through Glide with memory caching skipped, and a
                // spinner placeholder shows until it is ready; the full drawable is loaded only on
                // click.
                Glide.with(this).load(thumbnails.get(i))
                        .apply(new RequestOptions().dontAnimate().skipMemoryCache(true)
                                .placeholder(R.drawable.loading_spinner)
                        ).into(img);
                TextView txtGroup = (TextView) v.findViewById(R.id.button_text_id);
                txtGroup.setIncludeFontPadding(false);
                txtGroup.setPadding(0, 0, 0, 0);
                txtGroup.setText(headers.get(i));
                tileContainer.addView(v);
                // A copy of the loop index is kept in a final variable so that each click listener
                // uses its own tile's index.
                final int index = i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The ratio header is reported with ':' turned into '_', so "16:9" is sent
                        // as "16_9".
                        mainActivity.onItemSelected("use_sticker", "grid_layout", headers.get(index).replace(":", "_"));
                        Drawable layoutDrawable = ContextCompat.getDrawable(mainActivity, drawables.get(index));
                        System.out.println("layout size:" + layoutDrawable.getIntrinsicWidth() + "," + layoutDrawable.getIntrinsicHeight());
                        // Passes the full-size layout drawable to the activity as the new grid
                        // background.
                        mainActivity.replaceBackgroundImage(layoutDrawable);
                        // nextInt(160) returns 0 to 159, so about one click in 160 also opens the
                        // loading dialog.
                        if (new Random().nextInt(160) == 2)
                            ((BaseActivity) GridSettingsFragment.this.getActivity()).showLoadingDialog(false);
                    }
                });

            }

        } else if (pos == 2) {
            SeekBarCompat roundedCorner = (SeekBarCompat) view.findViewById(R.id.seekBarRoundedCorner);
            // The sticker view stores the radius as a fraction from 0 to 1, and the slider shows
            // it scaled by its max; with max 100, a radius of 0.25 gives progress 25, with the
            // cast cutting off any fraction.
            float cornerValue = mainActivity.getStickerView().getPhotoGridCornerRadius();
            roundedCorner.setProgress((int) (cornerValue * roundedCorner.getMax()));
            roundedCorner.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only changes made by the user are applied, so setting progress from code
                    // never writes back to the sticker view.
                    if (fromUser) {
                        // Converts back to a fraction; progress 25 of max 100 gives 0.25.
                        float newValue = progress * 1.0f / seekBar.getMax();
                        mainActivity.getStickerView().setPhotoGridRadius(newValue);
                        mainActivity.getStickerView().invalidate();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            SeekBarCompat scaleBar = (SeekBarCompat) view.findViewById(R.id.seekBarScale);
            // The grid distance uses the same 0 to 1 fraction mapping as the corner radius slider
            // above.
            float scaleValue = mainActivity.getStickerView().getPhotoGridDistance();
            scaleBar.setProgress((int) (scaleValue * scaleBar.getMax()));
            scaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        float newValue = progress * 1.0f / seekBar.getMax();
                        mainActivity.getStickerView().setPhotoGridDistance(newValue);
                        mainActivity.getStickerView().invalidate();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else if (pos == 3) {
            // The cast holds because onCreateView returned the StrokeSettingView itself as the
            // page root for position 3.
            StrokeSettingView strokeSettingView = (StrokeSettingView) view;
            strokeSettingView.setHandler(new ShapeCallbacks.ExtendedSettingCallback() {
                @Override
                public void onIntUpdated(int value) {
                    // The callback's int value sets the stroke color, the index value sets the
                    // stroke type and the float value sets the stroke width.
                    mainActivity.getStickerView().setGridStrokeColor(value);
                    mainActivity.getStickerView().invalidate();
                }

                @Override
                public void onIndexUpdated(int value) {
                    mainActivity.getStickerView().setGridStrokeType(value);
                    mainActivity.getStickerView().invalidate();
                }

                @Override
                public void onFloatUpdated(float value) {
                    mainActivity.getStickerView().setGridStrokeWidth(value);
                    mainActivity.getStickerView().invalidate();
                }

                @Override
                public void onBoolUpdated(boolean value) {
                    // The boolean value is not read; any boolean update sets the stroke width to
                    // 0.
                    mainActivity.getStickerView().setGridStrokeWidth(0f);
                    mainActivity.getStickerView().invalidate();

                }
            });
        } else if (pos == 4) {
            // setup select Color
            SelectColorView selectColorView = (SelectColorView) view;
            selectColorView.setHandler(new ShapeCallbacks.ImageEditCallback() {
                @Override
                public void applyColor(int color) {
                    // A solid color replaces the grid background fill.
                    mainActivity.getStickerView().setGridBackgroundSolidColor(color);
                    mainActivity.getStickerView().invalidate();

                }

                @Override
                public void applyStyle(boolean isHorizontal, boolean isVertical, int[] colors, float[] positions, int angle) {
                    // A vertical style draws top to bottom and a horizontal one draws diagonally
                    // from top-left; when both flags are false, no gradient is set and only the
                    // redraw happens.
                    if (isVertical)
                        mainActivity.getStickerView().setGridLinearGradient(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    else if (isHorizontal)
                        mainActivity.getStickerView().setGridLinearGradient(GradientDrawable.Orientation.TL_BR, colors);
                    mainActivity.getStickerView().invalidate();

                }

                @Override
                public void applyGradient(int[] colorsList, float[] pos) {
                    // The positions array is not passed on; only the color list reaches the radial
                    // gradient.
                    mainActivity.getStickerView().setGridRadialGradient(GradientDrawable.Orientation.TL_BR, colorsList);
                    mainActivity.getStickerView().invalidate();

                }

                @Override
                public void applyBitmap(Bitmap bitmap) {
                    // The bitmap is wrapped in a BitmapDrawable using the activity's resources, so
                    // it scales for the screen density.
                    mainActivity.getStickerView().setGridBitmapPattern(new BitmapDrawable(mainActivity.getResources(), bitmap));
                    mainActivity.getStickerView().invalidate();
                }

                @Override
                public void reset() {

                }
            });

        }
    }

    /**
     * Refreshes the stroke page after the activity changes the stroke width elsewhere; the pager's
     * context must be MainActivity.
     */
    public static void updateStrokeView(ViewPager viewPager, int position) {
        MainActivity mainActivity = (MainActivity) viewPager.getContext();
        if (position == 3) {
            // The lookup returns null when the stroke page has not been created yet, and in that
            // case nothing is updated.
            StrokeSettingView strokeSettingView = (StrokeSettingView) viewPager.findViewById(R.id.strokeSettingViewId);
            if (strokeSettingView != null)
                strokeSettingView.setValue(mainActivity.getStickerView().getGridStrokeWidth());

        }

    }
}
