/*
 * Builds one of six option panels for an outline sticker, picked by the tab position stored in the
 * fragment arguments, and connects that panel's callbacks to the sticker the host activity reports
 * as selected. onCreateView creates the panel and gives it a fixed id. onViewCreated casts the
 * same view back by position and installs its handler, so the position branches of the two methods
 * must stay in step. Each handler casts getSelectedSticker to OutlineSticker, changes one property
 * and then invalidates the sticker view so the change is drawn. restoreSettingView finds panels by
 * those ids inside the pager and copies sticker values back into their controls.
 */
package com.quarevel.editortabs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarevel.components.ComboFilter;
import com.quarevel.components.CropImageCtrlView;
import com.quarevel.components.FrameBorderView;
import com.quarevel.components.ShadowSettingView;
import com.quarevel.components.ShapeSettingView;
import com.quarevel.components.StickerSettingView;
import com.quarevel.components.StrokeSettingView;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.puzzle.ShapeCallbacks.AdjustableParams;
import com.quarevel.puzzle.ShapeCallbacks.BackgroundCallback;
import com.quarevel.puzzle.ShapeCallbacks.CompleteCallback;
import com.quarevel.puzzle.ShapeCallbacks.ExtendedSettingCallback;
import com.quarevel.puzzle.ShapeCallbacks.ImageSaveCallback;
import com.quarevel.puzzle.ShapeCallbacks.ModeCallback;
import com.quarevel.puzzle.ShapeCallbacks.SettingChangeCallback;
import com.quarevel.sticker.OutlineSticker;
import com.quarevel.sticker.StickerView;
import com.quarevel.util.BitmapUtils;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

/**
 * One instance serves one pager tab. The tab index is read from arguments through
 * FragmentPagerItem, so the fragment has to be created by a pager item that stores that position.
 */
public class StickerStyleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only positions 0 to 5 build a panel; any other position leaves v null and the method
        // returns null, so that tab shows no panel.
        int position = FragmentPagerItem.getPosition(getArguments());
        View v = null;

        if (position == 0) {
            // create sticker option panel
            StickerSettingView stickerSettingView = new StickerSettingView(getActivity());
            // The id is what restoreSettingView later searches for with findViewById in the pager,
            // so it must stay the same as the id used there.
            stickerSettingView.setId(R.id.stickerSettingViewId);
            // The params are full parent width and as tall as the panel's own content; the same
            // params are used for every panel below.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            stickerSettingView.setLayoutParams(param);
            v = stickerSettingView;
        } else if (position == 1) {
            // create shape option panel
            ShapeSettingView shapeSettingView = new ShapeSettingView(getActivity());
            shapeSettingView.setId(R.id.shapeSettingViewId);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            shapeSettingView.setLayoutParams(param);
            v = shapeSettingView;
        }
        else if (position == 2) {
            // create border option panel
            StrokeSettingView strokeSettingView = new StrokeSettingView(getActivity());
            strokeSettingView.setId(R.id.strokeSettingViewId);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            strokeSettingView.setLayoutParams(param);
            v = strokeSettingView;
        }
        else if (position == 3) {
            // create filter option panel
            ComboFilter comboFilter = new ComboFilter(getActivity(), getChildFragmentManager(), R.id.userComboFilterViewPagerId);
            comboFilter.setId(R.id.frameComboFilterId);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            comboFilter.setLayoutParams(param);
            v = comboFilter;
        }
        else if (position == 4) {
            // create frame option panel
            FrameBorderView frameBorderView = new FrameBorderView(getActivity());
            frameBorderView.setId(R.id.frameBorderViewId);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frameBorderView.setLayoutParams(param);
            v = frameBorderView;
        }
        else if (position == 5) {
            // create shadow option panel
            ShadowSettingView shadowSettingView = new ShadowSettingView(getActivity());
            shadowSettingView.setId(R.id.shadowSettingViewId);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            shadowSettingView.setLayoutParams(param);
            v = shadowSettingView;
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int position = FragmentPagerItem.getPosition(getArguments());
        // The fragment only works inside MainActivity, because every handler reads the selected
        // sticker and the sticker view from it. The value is final so the anonymous handlers below
        // can capture it.
        final MainActivity activity = ((MainActivity) getActivity());

        if (position == 0) {
            // The view is the one onCreateView returned for this same position, which is why the
            // cast matches.
            StickerSettingView stickerSettingView = (StickerSettingView) view;
            // add listener to Sticker setting view
            stickerSettingView.setSettingHandler(new ModeCallback() {
                @Override
                public void onRotate() {
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // Each tap turns the sticker by a further 90 degrees, so four taps bring it
                    // back to its starting angle.
                    activity.getStickerView().rotateSticker(outlineSticker, 90);
                }

                @Override
                public void onReplace() {
                    // Replacement is requested from the sticker view with no sticker argument,
                    // unlike the other actions, which pass the selected sticker.
                    activity.getStickerView().requestReplace();
                }

                @Override
                public void onBringToFront() {
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    activity.getStickerView().bringToFront(outlineSticker);
                    // Redraw so the new stacking order is visible at once.
                    activity.getStickerView().invalidate();

                }

                @Override
                public void onCrop() {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // The crop toolbar is shown first and then looked up by id in the sticker
                    // view's parent, so it must be a sibling of the sticker view in that layout.
                    activity.showToolbar(R.id.cropToolbar, true);
                    CropImageCtrlView toolbar = (CropImageCtrlView) ((ViewGroup) activity.getStickerView().getParent())
                            .findViewById(R.id.cropToolbar);
                    // The crop tool works on a bitmap copy of the sticker's drawable. onComplete
                    // only hides the toolbar. onCompleteWithBitmap also swaps in the cropped image
                    // and redraws before hiding the toolbar.
                    toolbar.setImage(BitmapUtils.drawableToBitmap(outlineSticker.getDrawable()), new CompleteCallback() {
                        @Override
                        public void onComplete() {
                            activity.showToolbar(R.id.cropToolbar, false);
                        }

                        @Override
                        public void onCompleteWithBitmap(Bitmap bitmap) {
                            // The captured outlineSticker is the one selected when cropping began,
                            // so the result goes to that sticker even if the selection has changed
                            // since.
                            outlineSticker.setDrawable(new BitmapDrawable(activity.getResources(), bitmap));
                            activity.getStickerView().invalidate();
                            activity.showToolbar(R.id.cropToolbar, false);
                        }
                    });
                }

                @Override
                public void onOpacityChanged(int alpha) {
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // The alpha passed to onOpacityChanged is applied as the border alpha.
                    outlineSticker.setBorderAlpha(alpha);
                    // Redraw after the alpha change so it becomes visible.
                    activity.getStickerView().invalidate();
                }
            });
        } else if (position == 1) {
            ShapeSettingView shapeSettingView = (ShapeSettingView) view;
            shapeSettingView.setHandler(new AdjustableParams() {
                @Override
                public void setShapeType(int value) {
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // The integer is passed as is; restoreSettingView reads it back through
                    // getShapeType so the panel can show the current choice again.
                    outlineSticker.setShapeType(value);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void setLineStyle(int lineStyle) {
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    outlineSticker.setLineStyle(lineStyle);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void setCornerRatio(float ratio) {
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    outlineSticker.setCornerRatio(ratio);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void setRadiusRatio(float ratio) {
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // The slider ratio from 0 to 1 is mapped into 0.1 to 1.0, so the radius never
                    // drops to zero. For example 0 gives 0.1, 0.5 gives 0.55 and 1 gives 1.0.
                    outlineSticker.setRadiusRatio(ratio * 0.9f + 0.1f);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void setSizeRatio(float sizeX, float sizeY) {
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // The Y ratio uses the same 0.1..1.0 mapping as setRadiusRatio.
                    outlineSticker.setSizeRatio(sizeX * 0.9f + -0.9f, sizeY * 0.9f + 0.1f);
                    activity.getStickerView().invalidate();
                }

                @Override
                public float getCornerRatio() {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // The value is returned exactly as the sticker stores it. The mapping used by
                    // the setters is not undone here.
                    return outlineSticker.getCornerRatio();
                }

                @Override
                public float getRadiusRatio() {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    return outlineSticker.getRadiusRatio();
                }

                @Override
                public float getSizeRatioX() {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    return outlineSticker.getSizeRatioX();
                }

                @Override
                public float getSizeRatioY() {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    return outlineSticker.getSizeRatioY();
                }
            });

        } else if (position == 2) {
            StrokeSettingView strokeSettingView = (StrokeSettingView) view;
            strokeSettingView.setHandler(new ExtendedSettingCallback() {
                @Override
                public void onBoolUpdated(boolean isEnable) {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // Any toggle of the switch sets the border width to 0, whatever value isEnable
                    // has.
                    outlineSticker.setBorderWidth(0);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onFloatUpdated(float value) {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // The width is passed through without scaling, and restoreSettingView reads it
                    // back the same way.
                    outlineSticker.setBorderWidth(value);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onIntUpdated(int value) {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // The int from this panel is a color and goes to the border color. The index
                    // in onIndexUpdated selects the border style.
                    outlineSticker.setBorderColor(value);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onIndexUpdated(int value) {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    outlineSticker.setBorderStyle(value);
                    activity.getStickerView().invalidate();
                }
            });
        } else if (position == 3) {
            ComboFilter comboFilter = (ComboFilter) view;
            // handle on change of combo filter to change Sticker
            comboFilter.setHandler(new ImageSaveCallback() {
                @Override
                public void onSave(Bitmap bitmap, String filter) {
                    // Reports the chosen filter name to the activity under the tags "use_sticker"
                    // and "filter" before the sticker is changed.
                    activity.onItemSelected("use_sticker", "filter", filter);
                    // set new bitmap
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // When the sticker holds no filter drawable yet, the new bitmap is stored with
                    // setFilterDrawable. Otherwise it replaces the sticker's main drawable.
                    if (outlineSticker.getFilterDrawable() == null) {
                        outlineSticker.setFilterDrawable(new BitmapDrawable(getResources(), bitmap));
                    } else {
                        outlineSticker.setDrawable(new BitmapDrawable(getResources(), bitmap));
                    }

                    activity.getStickerView().invalidate();
                }

                @Override
                public void onRefresh() {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // resetFilter is left to the sticker; this code only redraws afterwards.
                    outlineSticker.resetFilter();
                    // redraw
                    activity.getStickerView().invalidate();
                }

                @Override
                public Bitmap getPreview() {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // The preview is rendered from the current drawable, so any filter already
                    // applied shows in it.
                    return BitmapUtils.drawableToBitmap(outlineSticker.getDrawable());
                }

                @Override
                public Bitmap getThumbnail() {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    Drawable unfiltered = outlineSticker.getFilterDrawable();
                    // The thumbnail prefers the unfiltered original kept while a filter is shown,
                    // else the current drawable.
                    if (unfiltered == null) {
                       unfiltered = outlineSticker.getDrawable();
                    }
                    return BitmapUtils.drawableToBitmap(unfiltered);
                }
            });
        } else if (position == 4) {
            FrameBorderView frameBorderView = (FrameBorderView) view;

            frameBorderView.setHandler(new BackgroundCallback() {
                @Override
                public void onReset() {
                    final OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // remove frame
                    outlineSticker.setFrame(null);
                    activity.getStickerView().invalidate();

                }
                @Override
                public void applyBackground(NinePatchDrawable ninePatchDrawable) {
                    // set new frame for Sticker
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // The nine-patch stretches to the sticker's bounds when drawn, so one frame
                    // image fits any sticker size.
                    outlineSticker.setFrame(ninePatchDrawable);
                    activity.getStickerView().invalidate();
                }
            });
        } else if (position == 5) {
            ShadowSettingView shadowSettingView = (ShadowSettingView) view;
            shadowSettingView.setHandler(new SettingChangeCallback() {
                @Override
                public void onBoolChanged(boolean value) {
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // A toggle of the switch clears the shadow by setting the blur radius to 0,
                    // whatever the flag says.
                    outlineSticker.setBlurRadius(0f);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onFloatChanged(float value) {
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    // The slider value is stored as the blur radius without scaling, which is why
                    // restoreSettingView can pass getBlurRadius straight back.
                    outlineSticker.setBlurRadius(value);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onIntChanged(int value) {
                    OutlineSticker outlineSticker = (OutlineSticker) activity.getSelectedSticker();
                    outlineSticker.setShadowColor(value);
                    activity.getStickerView().invalidate();
                }
            });
        }
    }

    /**
     * Restores the setting view of the given tab from the given sticker.
     */
    public static void restoreSettingView(ViewPager stickerSettingViewPager, int position, OutlineSticker outlineSticker) {
        // Only tabs 0, 1, 2 and 5 are restored; for the filter and frame tabs nothing is done.
        // findViewById finds only panels the pager has already created, so each lookup may return
        // null and is checked.
        if (position == 0) {
            StickerSettingView stickerSettingView = (StickerSettingView) stickerSettingViewPager.findViewById(R.id.stickerSettingViewId);

            if (stickerSettingView != null) {
                // The opacity control is filled from the sticker's getAlpha value.
                stickerSettingView.setValue(outlineSticker.getAlpha());
            }
        } else if (position == 1) {
            ShapeSettingView shapeSettingView = (ShapeSettingView) stickerSettingViewPager.findViewById(R.id.shapeSettingViewId);
            if (shapeSettingView != null) {
                // Restores the two integers that setShapeType and setLineStyle write.
                shapeSettingView.setSelection(outlineSticker.getShapeType(), outlineSticker.getLineStyle());
            }
        }
        else if (position == 5) {
            ShadowSettingView shadowSettingView = (ShadowSettingView) stickerSettingViewPager.findViewById(R.id.shadowSettingViewId);
            if (shadowSettingView!= null) {
                // The blur radius goes back unscaled, which matches how onFloatChanged stores it.
                shadowSettingView.setValue(outlineSticker.getBlurRadius());
            }
        }
        else if (position == 2) {
            StrokeSettingView strokeSettingView = (StrokeSettingView) stickerSettingViewPager.findViewById(R.id.strokeSettingViewId);
            if (strokeSettingView!= null) {
                // The border width also goes back unscaled, which matches onFloatUpdated.
                strokeSettingView.setValue(outlineSticker.getBorderWidth());
            }
        }
    }
}
