/*
 * Builds the four pages of an edit tab pager (blur, aspect ratio, shape and stroke) and wires each
 * page's controls to a BlurImageView found from the page's root view. The tab position in the
 * fragment arguments picks the branch in both onCreateView and onViewCreated, so the view built
 * for a position is the one cast and wired later. Handlers do not keep the BlurImageView; they
 * look it up again on every call and act on the OutlineSticker at index 0 of its sticker view,
 * then invalidate that view so it redraws. restorePageState lets outside code push the current
 * image and sticker values back into a page by finding its view by id.
 */
package com.quarevel.editortabs;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarevel.components.BlurImageView;
import com.quarevel.components.ShapeSettingView;
import com.quarevel.components.StrokeSettingView;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;
import com.quarevel.sticker.OutlineSticker;
import com.quarevel.sticker.StickerView;

import java.util.Arrays;
import java.util.List;

public class EditPageFragment extends Fragment {

    /**
     * Positions 0 and 1 inflate a layout that onViewCreated fills in later, while 2 and 3 build
     * their setting view in code and return it at once. Any position other than 0 to 3 leaves view
     * null and returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        // Tab position stored in the fragment arguments
        int position = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments());
        if (position == 0) {
            view = inflater.inflate(R.layout.blur_fortmat_action_bar, container, false);
        }
        else if(position == 1){
            view = inflater.inflate(R.layout.filter_image_action_bar,container,false);
        }
        else if(position == 2){
            ShapeSettingView settingView = new ShapeSettingView(getActivity());
            // The fixed id is how restorePageState finds this view through the ViewPager, so it
            // must match the id used there.
            settingView.setId(R.id.shapeSettingViewId);
            settingView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return settingView;
        }
        else if(position == 3){
            StrokeSettingView settingView = new StrokeSettingView(getActivity());
            settingView.setId(R.id.strokeSettingViewId);
            settingView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return settingView;
        }
        return view;
    }

    /**
     * Runs on the view that onCreateView returned for the same position, which is why the casts to
     * ShapeSettingView and StrokeSettingView below succeed.
     */
    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        int position = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments());
        if (position == 0) {
            SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seekBarBlur);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar seekBar, int progress,
                                                        boolean fromUser) {

                }

                @Override public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // The blur is applied only when the drag ends, not while the bar moves. For
                // example, progress 30 with max 100 gives a percent of 0.3.
                @Override public void onStopTrackingTouch(SeekBar seekBar) {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView != null) {
                        BlurImageView imageView = (BlurImageView) parentView;
                        float percent = seekBar.getProgress() * 1.0f / seekBar.getMax();
                        imageView.setBlurPercent(percent);
                    }
                }
            });

            // Sets the bar to the image's current blur so the page opens in sync with it. For
            // example, a blur percent of 0.25 with max 100 gives progress 25. If no BlurImageView
            // is found, the bar keeps its layout default.
            ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
            if (parentView != null) {
                BlurImageView imageView = (BlurImageView) parentView;
                seekBar.setProgress((int) (seekBar.getMax() * imageView.getBlurPercent()));
            }
        }
        else if(position == 1){
            // thumbIds and aspects are matched by index, with 13 entries each. The loop runs over
            // thumbIds.size(), so aspects must be at least as long and in the same order.
            List<Integer> thumbIds = Arrays.asList(
                    R.drawable.thumb_photogrid_background_1_1,
                    R.drawable.thumb_photogrid_background_1_2,
                    R.drawable.thumb_photogrid_background_2_1,
                    R.drawable.thumb_photogrid_background_2_3,
                    R.drawable.thumb_photogrid_background_3_2,
                    R.drawable.thumb_photogrid_background_4_5,
                    R.drawable.thumb_photogrid_background_5_4,
                    R.drawable.thumb_photogrid_background_3_4,
                    R.drawable.thumb_photogrid_background_4_3,
                    R.drawable.thumb_photogrid_background_9_16,
                    R.drawable.thumb_photogrid_background_16_9,
                    R.drawable.thumb_photogrid_background_9_21,
                    R.drawable.thumb_photogrid_background_21_9
            );
            final List<String> aspects = Arrays.asList(
                    "1:1", "1:2","2:1","2:3", "3:2", "4:5", "5:4", "3:4", "4:3", "9:16", "16:9", "9:21", "21:9"
            );
            // The layout must contain a ViewGroup with this id or the next line throws a
            // NullPointerException.
            ViewGroup containerView = (ViewGroup) rootView.findViewById(R.id.filterLinear);
            containerView.setBackgroundColor(Color.TRANSPARENT);

            // Gives about eight thumbnails per screen width after a 35-pixel allowance. For
            // example, 1080 pixels gives 1045 / 8 = 130 pixels per square tile.
            int widthOffset = getResources().getDisplayMetrics().widthPixels - 35;
            int width = widthOffset / 8;

            // A single LayoutParams object is shared by every tile, so all tiles get the same size
            // and margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,width);
            lp.setMargins(5,0,0,5);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < thumbIds.size(); ++i){
                final View grid = inflater.inflate(R.layout.grid_layout_item, containerView, false);
                grid.setLayoutParams(lp);
                ImageView imageView = (ImageView) grid.findViewById(R.id.button_image_id);
                // Each thumbnail loads through Glide with no crossfade and without the memory
                // cache, showing the spinner drawable until the image is ready.
                Glide.with(this).load(thumbIds.get(i))
                        .apply(new com.bumptech.glide.request.RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                        .into(imageView);

                TextView textView = (TextView) grid.findViewById(R.id.button_text_id);
                textView.setIncludeFontPadding(false);
                textView.setPadding(0,0,0,0);
                // The label is more than display text, because the click handler parses it back
                // into the width and height it sends on.
                textView.setText(aspects.get(i));

                containerView.addView(grid);

                grid.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The label holds the aspect ratio as "width:height"
                        TextView tv = (TextView) v.findViewById(R.id.button_text_id);
                        String text = tv.getText().toString();
                        // For example, "16:9" splits into "16" and "9", giving width 16 and height
                        // 9. A label without two integers around a colon would make parseInt or
                        // the array index throw.
                        String [] parts = text.split(":", -1);
                        int width = Integer.parseInt(parts[0]);
                        int height = Integer.parseInt(parts[1]);

                        // The BlurImageView is looked up when the tile is clicked, not when the
                        // tile is built. If none is found, the click does nothing.
                        ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                        if (parentView != null) {
                            BlurImageView imageView = (BlurImageView) parentView;
                            imageView.setStickerSize(width, height);
                        }
                    }
                });
            }

        }
        else if(position == 2){
            // The ShapeSettingView calls these methods both to push slider and selection changes
            // and to read the current values back.
            ShapeSettingView settingView = (ShapeSettingView) rootView;
            settingView.setHandler(new ShapeCallbacks.AdjustableParams() {
                @Override
                public void setCornerRatio(float val) {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return;

                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    // Every handler assumes the sticker at index 0 exists and is an
                    // OutlineSticker; otherwise the cast or the call fails. invalidate() is needed
                    // so the new value shows on screen.
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    sticker.setCornerRatio(val);
                    stickerView.invalidate();
                }

                @Override public void setRadiusRatio(float offset) {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return;

                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    // Maps a 0 to 1 offset onto 0.1 to 1.0. For example, 0.5 gives 0.1 + 0.45 =
                    // 0.55.
                    sticker.setRadiusRatio(0.1f + 0.9f * offset);
                    stickerView.invalidate();
                }

                @Override public void setSizeRatio(float sizeX, float sizeY) {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return;


                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    // sizeX 0 gives -0.9 and 1 gives 0. sizeY maps like offset: 0 gives 0.1 and 1
                    // gives 1.0.
                    sticker.setSizeRatio(-0.9f + 0.9f*sizeX,0.1f+0.9f*sizeY);
                    stickerView.invalidate();
                }

                // Each getter returns 0.0f when no BlurImageView is found, so the view then reads
                // zeros instead of the sticker's values.
                @Override public float getCornerRatio() {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return 0.0f;

                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    return sticker.getCornerRatio();
                }

                @Override public float getRadiusRatio() {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return 0.0f;


                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    return sticker.getRadiusRatio();
                }

                @Override
                public float getSizeRatioX() {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return 0.0f;


                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    return sticker.getSizeRatioX();
                }

                @Override
                public float getSizeRatioY() {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return 0.0f;


                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    return sticker.getSizeRatioY();
                }

                // restorePageState later reads the values set here and in setLineStyle back
                // through getShapeType and getLineStyle.
                @Override
                public void setShapeType(int shape) {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return;

                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    sticker.setShapeType(shape);
                    stickerView.invalidate();
                }

                @Override
                public void setLineStyle(int line) {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return;

                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    sticker.setLineStyle(line);
                    stickerView.invalidate();
                }
            });
        }
        else if(position == 3){
            // The stroke page sends a border style index, a border color int, an on or off flag
            // and a border width float, and each one goes to the same OutlineSticker.
            StrokeSettingView settingView = (StrokeSettingView) rootView;
            settingView.setHandler(new ShapeCallbacks.ExtendedSettingCallback() {
                @Override
                public void onIndexUpdated(int index) {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return;

                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    sticker.setBorderStyle(index);
                    stickerView.invalidate();
                }

                @Override
                public void onIntUpdated(int value) {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return;

                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    sticker.setBorderColor(value);
                    stickerView.invalidate();
                }

                @Override
                public void onBoolUpdated(boolean val) {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return;

                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    sticker.setBorderWidth(0.0f);
                    stickerView.invalidate();
                }

                @Override
                public void onFloatUpdated(float value) {
                    ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
                    if (parentView == null)
                        return;

                    BlurImageView imageView = (BlurImageView) parentView;
                    StickerView stickerView = imageView.getStickerView();
                    OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                    sticker.setBorderWidth(value);
                    stickerView.invalidate();
                }
            });

            // Seeds the stroke view with the sticker's current border width so it opens at the
            // right value.
            ViewParent parentView = ViewAnimations.findParentOfType(rootView, BlurImageView.class);
            if (parentView != null) {
                BlurImageView imageView = (BlurImageView) parentView;
                StickerView stickerView = imageView.getStickerView();
                OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                settingView.setValue(sticker.getBorderWidth());
            }
        }
    }

    /**
     * A static method, so it can run without a fragment instance. It uses pager.findViewById with
     * the ids given in onCreateView, and the null checks skip pages whose view is not currently
     * attached. Position 1 has no restore step. For position 0, max 100 and a blur of 0.4 gives
     * progress 40.
     */
    public static void restorePageState(ViewPager pager, int pos, BlurImageView imageView)
    {
        if(pos == 0){
            SeekBar seekBar = (SeekBar) pager.findViewById(R.id.seekBarBlur);
            if(seekBar != null)
                seekBar.setProgress((int) (seekBar.getMax() * imageView.getBlurPercent()));
        }else if(pos == 2){
            ShapeSettingView shapeSettingView = (ShapeSettingView) pager.findViewById(R.id.shapeSettingViewId);
            if(shapeSettingView != null){
                StickerView stickerView = imageView.getStickerView();
                OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                // Only the shape type and line style are restored here, and the ShapeSettingView
                // receives both in one call.
                shapeSettingView.setSelection(sticker.getShapeType(), sticker.getLineStyle());
            }
        }else if(pos == 3){
            StrokeSettingView strokeSettingView = (StrokeSettingView) pager.findViewById(R.id.strokeSettingViewId);
            if(strokeSettingView != null) {
                StickerView stickerView = imageView.getStickerView();
                OutlineSticker sticker = (OutlineSticker) stickerView.getStickerAt(0);
                strokeSettingView.setValue(sticker.getBorderWidth());
            }
        }
    }
}
