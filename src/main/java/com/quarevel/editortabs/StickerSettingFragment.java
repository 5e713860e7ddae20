/*
 * Builds the four pages of a sticker setting pager: frame, filter, shadow and shape, keyed by the
 * tab position in the fragment arguments. The filter, shadow and shape pages route their changes
 * to whatever sticker the hosting MainActivity has selected at the moment of each call. Each
 * handler casts that sticker to ClipSticker and then invalidates the activity's sticker view. The
 * frame page gets no handler here. restorePageState pushes a given ClipSticker's values back into
 * the frame, shadow or shape view, which it finds by the ids set in onCreateView.
 */
package com.quarevel.editortabs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarevel.components.ComboFilter;
import com.quarevel.components.FrameSettingView;
import com.quarevel.components.ShadowSettingView;
import com.quarevel.components.ShapeSettingView;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.puzzle.ShapeCallbacks;
import com.quarevel.sticker.ClipSticker;
import com.quarevel.util.BitmapUtils;

public class StickerSettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Tab position stored in the fragment arguments
        int position = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments());
        if(position == 0){
            FrameSettingView view = new FrameSettingView(getActivity());
            view.setId(R.id.stickerSettingViewId);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }else if(position == 1)
        {
            // The ComboFilter hosts its own pager inside this fragment through the child fragment
            // manager, using the given view pager id. It gets no separate id because
            // restorePageState does nothing for position 1.
            ComboFilter view = new ComboFilter(getActivity(), getChildFragmentManager(), R.id.frameComboFilterViewPagerId);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }else if(position == 2){
            ShadowSettingView view = new ShadowSettingView(getActivity());
            view.setId(R.id.shadowSettingViewId);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }else if(position == 3){
            ShapeSettingView view = new ShapeSettingView(getActivity());
            view.setId(R.id.shapeSettingViewId);
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return view;
        }
        // Any position other than 0 to 3 returns null, so the page has no view.
        return null;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int position = com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem.getPosition(getArguments());
        // getActivity() must return a MainActivity or this cast throws ClassCastException.
        final MainActivity activity = (MainActivity) getActivity();
        // Position 0 needs no wiring here. Its FrameSettingView is only refreshed through
        // restorePageState.
        if(position == 1){
            ComboFilter comboFilter = (ComboFilter) view;
            comboFilter.setHandler(new ShapeCallbacks.ImageSaveCallback() {
                @Override
                public void onSave(Bitmap bitmap, String filterName) {
                    // The activity is told about the filter choice before the selected sticker is
                    // read. All four ImageSaveCallback methods assume that sticker is a non-null
                    // ClipSticker.
                    activity.onItemSelected("use_sticker", "filter", filterName);
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    // The first filtered result sets the clip drawable, and later results replace
                    // it. The check depends on getClipImage returning null until a clip drawable
                    // has been set.
                    if(sticker.getClipImage() == null) {
                        sticker.setClipDrawable(new BitmapDrawable(getResources(), bitmap));
                    }else{
                        sticker.replaceDrawable(new BitmapDrawable(getResources(), bitmap));
                    }
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onRefresh()
                {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    // Removes the sticker's drawable and redraws the sticker view.
                    sticker.clearDrawable();
                    activity.getStickerView().invalidate();
                }

                @Override
                public Bitmap getPreview()
                {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    // The preview always comes from the source drawable, so filters are applied to
                    // the unfiltered image.
                    return BitmapUtils.toBitmap(sticker.getSourceDrawable());
                }

                @Override
                public Bitmap getThumbnail()
                {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    Drawable drawable = sticker.getClipImage();
                    // Without a filtered clip image yet, the thumbnail falls back to the source
                    // drawable.
                    if(drawable == null){
                        drawable = sticker.getSourceDrawable();
                    }

                    return BitmapUtils.toBitmap(drawable);
                }
            });
        }else if(position == 2){
            ShadowSettingView shadowSettingView = (ShadowSettingView) view;
            // The shadow view starts at 10 before any sticker values are pushed in through
            // restorePageState.
            shadowSettingView.setInitValue(10);
            shadowSettingView.setHandler(new ShapeCallbacks.SettingChangeCallback() {
                @Override
                public void onBoolChanged(boolean val) {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    sticker.setShadowRadius(0.0f);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onIntChanged(int val) {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    // The int from the view goes straight in as the shadow color, and the float
                    // from onFloatChanged goes in as the shadow radius.
                    sticker.setShadowColor(val);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onFloatChanged(float val) {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    sticker.setShadowRadius(val);
                    activity.getStickerView().invalidate();
                }
            });
        }
        else if(position == 3){
            ShapeSettingView settingView = (ShapeSettingView) view;
            settingView.setHandler(new ShapeCallbacks.AdjustableParams() {
                @Override
                public void setCornerRatio(float val) {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    sticker.setCornerRatio(val);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void setRadiusRatio(float offset) {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    // Uses the same 0 to 1 to 0.1 to 1.0 mapping as the edit page. For example, an
                    // offset of 0.2 gives 0.1 + 0.18 = 0.28.
                    sticker.setRadiusRatio(0.1f + 0.9f * offset);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void setSizeRatio(float sizeX, float sizeY) {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    // sizeX 0 to 1 gives -0.9 to 0, and sizeY 0 to 1 gives 0.1 to 1.0, e.g. 0.5
                    // and 0.5 give -0.45 and 0.55.
                    sticker.setSizeRatio(-0.9f + 0.9f*sizeX,0.1f+0.9f*sizeY);
                    activity.getStickerView().invalidate();
                }

                @Override
                public float getCornerRatio() {
                    // The getters read from whichever sticker is selected at call time, so the
                    // view's values follow the current selection.
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    return sticker.getCornerRatio();
                }

                @Override
                public float getRadiusRatio() {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    return sticker.getRadiusRatio();
                }

                @Override
                public float getSizeRatioX() {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    return sticker.getSizeRatioX();
                }

                @Override
                public float getSizeRatioY() {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    return sticker.getSizeRatioY();
                }

                @Override
                public void setShapeType(int shape) {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    sticker.setShapeType(shape);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void setLineStyle(int line) {
                    ClipSticker sticker = (ClipSticker) activity.getSelectedSticker();
                    sticker.setLineStyle(line);
                    activity.getStickerView().invalidate();
                }
            });
        }
    }

    /**
     * Static and driven by the pager position. The null checks skip pages whose view is not
     * attached to the pager. Position 1 has no restore step, and sticker is read only for
     * positions 2 and 3.
     */
    public static void restorePageState(ViewPager pager,int pos, final ClipSticker sticker){
        if(pos == 0){
            FrameSettingView frameSettingView = (FrameSettingView) pager.findViewById(R.id.stickerSettingViewId);
            if(frameSettingView != null){
                frameSettingView.updateButtonVisibility();
            }
        }else if(pos == 2){
            ShadowSettingView shadowSettingView = (ShadowSettingView) pager.findViewById(R.id.shadowSettingViewId);
            if(shadowSettingView != null){
                // The shadow view gets the sticker's shadow value directly, taking the place of
                // the initial 10 set in onViewCreated.
                shadowSettingView.setValue(sticker.getShadowValue());
            }
        }else if(pos == 3){
            ShapeSettingView shapeSettingView = (ShapeSettingView) pager.findViewById(R.id.shapeSettingViewId);

            if(shapeSettingView != null){
                // Restores only the shape type and line style. Corner, radius and size ratios
                // reach the view through the getters on its handler.
                shapeSettingView.setSelection(sticker.getShapeType(), sticker.getLineStyle());
            }
        }
    }
}
