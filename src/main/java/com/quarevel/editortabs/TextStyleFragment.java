/*
 * Builds eight option panels for text stickers, one per pager tab chosen by the position argument:
 * opacity, fonts, text color, shadow, stroke, spacing, background and border. onCreateView either
 * inflates a layout or constructs a view with a fixed id, and onViewCreated reaches into that same
 * view by position to install listeners. The color, shadow, stroke, background and border handlers
 * all go through selectedText, so they do nothing unless a TextSticker is selected, while opacity,
 * fonts and spacing call methods on the activity or the sticker view. Slider values are scaled on
 * the way in (shadow ×20, stroke ×40) and divided by the same factors in restoreSettingView, which
 * copies the selected sticker's values back into whichever panels exist.
 */
package com.quarevel.editortabs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.quarevel.adapters.FilterAdapter;
import com.quarevel.components.SelectColorView;
import com.quarevel.components.ShadowSettingView;
import com.quarevel.components.StrokeSettingView;
import com.quarevel.goodnighttext.MainActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.FileUtils;
import com.quarevel.puzzle.ShapeCallbacks.ExtendedSettingCallback;
import com.quarevel.puzzle.ShapeCallbacks.ImageEditCallback;
import com.quarevel.puzzle.ShapeCallbacks.SettingChangeCallback;
import com.quarevel.puzzle.ShapeCallbacks.TextViewCallback;
import com.quarevel.sticker.Sticker;
import com.quarevel.sticker.StickerView;
import com.quarevel.sticker.TextSticker;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

import java.util.ArrayList;

/**
 * One instance per tab, with the tab index read from FragmentPagerItem arguments. Positions
 * outside 0 to 7 get a null view.
 */
public class TextStyleFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int position = FragmentPagerItem.getPosition(getArguments());
        View v = null;

        // text opacity
        if (position == 0) {
            // This layout must contain seekBarTextOpacity, because both onViewCreated and
            // restoreSettingView look it up by that id.
            v = inflater.inflate(R.layout.basic_text_action_bar, container, false);
        }

        // fonts
        else if (position == 1) {
            // The root of filter_view must itself be a RecyclerView, because onViewCreated casts
            // the whole view to one.
            v = inflater.inflate(R.layout.filter_view, container, false);
        }

        // text color
        else if (position == 2) {
            SelectColorView selectColorView = new SelectColorView(getActivity());
            // Each color panel gets its own pager id under the child fragment manager; the
            // background panel uses a different id.
            selectColorView.init(getChildFragmentManager(), R.id.textColorViewPagerId,  false, false);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            selectColorView.setLayoutParams(param);
            v = selectColorView;
        }
        // shadow
        else if (position == 3) {
            ShadowSettingView shadowSettingView = new ShadowSettingView(getActivity());
            shadowSettingView.setId(R.id.shadowSettingViewId);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            shadowSettingView.setLayoutParams(param);
            v = shadowSettingView;
        }
        else if (position == 4) {
            // create stroke option panel
            ShadowSettingView strokeSettingView = new ShadowSettingView(getActivity());
            strokeSettingView.setId(R.id.strokeSettingViewId);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            strokeSettingView.setLayoutParams(param);
            v = strokeSettingView;
        }
        // spacing
        else if (position == 5) {
            // This layout must contain seekBarSpacing, which is looked up by id in onViewCreated
            // and restoreSettingView.
            v = inflater.inflate(R.layout.spacing_text_action_bar, container, false);
        }
        // background color
        else if (position == 6) {
            SelectColorView selectColorView = new SelectColorView(getActivity());
            selectColorView.init(getChildFragmentManager(), R.id.backgroundTextColorViewPagerId, true, true);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            selectColorView.setLayoutParams(param);
            v = selectColorView;
        } else if (position == 7) {

            // create border option panel
            StrokeSettingView strokeSettingView = new StrokeSettingView(getActivity());
            // The border panel uses borderSettingViewId so that it does not clash with
            // strokeSettingViewId, which tab 4 already uses.
            strokeSettingView.setId(R.id.borderSettingViewId);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            strokeSettingView.setLayoutParams(param);
            v = strokeSettingView;
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int position = FragmentPagerItem.getPosition(getArguments());
        final MainActivity activity = ((MainActivity) getActivity());

        if (position == 0) {
            SeekBarCompat textOpacitySB = (SeekBarCompat) view.findViewById(R.id.seekBarTextOpacity);

            // The slider is set from the sticker only when the sticker view's current sticker is
            // text. Otherwise it keeps the value from the layout.
            if (activity.getStickerView().getCurrentSticker() instanceof TextSticker) {
                // set value for text opacity
                textOpacitySB.setProgress(activity.getStickerView().getCurrentSticker().getAlpha());
            }
            // add listener
            textOpacitySB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                    // Only user drags are applied. A programmatic setProgress, such as the one in
                    // restoreSettingView, does not write back to the sticker.
                    if (fromUser) {
                        activity.setStickerOpacity(progressValue);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {


                }
            });
        } else if (position == 1) {

            // Font paths are listed from the "Fonts" asset folder. The sentinel is inserted at
            // index 0 so the more button comes first in the list.
            final ArrayList<String> listFonts = FileUtils.listAssetFiles(getActivity(), "Fonts");
            listFonts.add(0, "MORE_DIALOG");
            // The more button is a square one seventh of the screen width, using integer division.
            // For example, 1080 px wide gives 154 px on each side.
            final LinearLayout.LayoutParams moreButtonBitmapParam = new LinearLayout.LayoutParams(getResources().
                    getDisplayMetrics().widthPixels/7, getResources().getDisplayMetrics().widthPixels/7);
            moreButtonBitmapParam.gravity = Gravity.CENTER_VERTICAL;
            final LinearLayout.LayoutParams textButtonParam = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textButtonParam.gravity = Gravity.CENTER_VERTICAL;
            textButtonParam.setMargins(0,0,0,0);
            RecyclerView filterView = (RecyclerView) view;
            // The adapter gets the path list and this callback. getView builds a plain button, and
            // applyText turns it into either the more button or a font sample for one path.
            FilterAdapter filterAdapter  = new FilterAdapter(listFonts, new TextViewCallback() {
                @Override
                public View getView() {
                    Button button = new Button(getActivity());
                    button.setText("Aa");
                    button.setTextColor(ContextCompat.getColor(activity, R.color.button_text_color));
                    // setTextSize with a plain float uses scaled pixels, so the sample follows the
                    // user's font size setting.
                    button.setTextSize(27);
                    button.setIncludeFontPadding(false);
                    return button;
                }

                @Override
                public void applyText(View previewView, final String path) {
                    Button button = (Button) previewView;
                    // Sentinel item: it shows an icon with no text, and a click calls
                    // openFontDialog instead of changing the font.
                    if (path.equals("MORE_DIALOG")) {
                        button.setText("");
                        button.setBackgroundResource(R.drawable.ic_more_vert);
                        // click to open more dialog
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.openFontDialog();
                            }
                        });
                        button.setLayoutParams(moreButtonBitmapParam);
                    } else {
                        // Every field the more branch changes is set again here (params, text,
                        // background and listener), so a font button never keeps the icon styling.
                        button.setLayoutParams(textButtonParam);
                        button.setText("Aa");
                        button.setBackgroundColor(Color.TRANSPARENT);
                        // The preview loads the typeface from the asset path. The click handler
                        // loads it again and passes that new instance to setTextTypeface.
                        button.setTypeface(Typeface.createFromAsset(activity.getAssets(), path));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                activity.setTextTypeface(Typeface.createFromAsset(activity.getAssets(), path));
                            }
                        });
                    }
                }
            });

            filterView.setAdapter(filterAdapter);
        }  else if (position == 2) {
            SelectColorView selectColorView = (SelectColorView) view;
            selectColorView.setHandler(new ImageEditCallback() {
                @Override
                public void applyColor(int color) {
                    TextSticker textSticker = selectedText(activity);
                    // Does nothing unless a text sticker is selected.
                    if (textSticker != null) {
                        // apply color to selected Sticker
                        textSticker.setTextColor(color);
                        activity.getStickerView().invalidate();
                    }
                }

                @Override
                public void applyStyle(boolean isHorizontal, boolean isVertical, int[] colors, float[] positions, int angle) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker != null) {
                        // apply color to selected Sticker
                        textSticker.setLinearGradient(isHorizontal, isVertical, colors, positions, angle, Shader.TileMode.CLAMP);
                        activity.getStickerView().invalidate();
                    }
                }

                @Override
                public void applyGradient(int[] colors, float[] values) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker != null) {
                        // apply gradient to selected Sticker
                        textSticker.setRadialGradient(colors, values, Shader.TileMode.CLAMP);
                        activity.getStickerView().invalidate();
                    }
                }

                @Override
                public void applyBitmap(Bitmap bitmap) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker != null) {
                        // apply bitmap to selected Sticker
                        textSticker.setBitmapShader(bitmap);
                        activity.getStickerView().invalidate();
                    }
                }

                @Override
                public void reset() {

                }
            });
        } else if (position == 3) {
            ShadowSettingView shadowSettingView = (ShadowSettingView) view;

            shadowSettingView.setHandler(new SettingChangeCallback() {
                @Override
                public void onBoolChanged(boolean value) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // A toggle of the switch clears the shadow by setting its radius to 0,
                    // whatever the flag is.
                    textSticker.setShadowRadius(0);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onFloatChanged(float value) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // The slider value is multiplied by 20. For example 0.5 gives a radius of 10,
                    // and restoreSettingView divides by 20 to get 0.5 back.
                    textSticker.setShadowRadius(value * 20);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onIntChanged(int value) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    textSticker.setShadowColor(value);
                    activity.getStickerView().invalidate();
                }
            });
        } else if (position == 4) {
            ShadowSettingView strokeSettingView = (ShadowSettingView) view;

            strokeSettingView.setHandler(new SettingChangeCallback() {
                @Override
                public void onBoolChanged(boolean value) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // A toggle of the switch removes the stroke by setting its width to 0.
                    textSticker.setStrokeWidth(0);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onFloatChanged(float value) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // The slider value is multiplied by 40. For example 0.25 gives a stroke width
                    // of 10, and restoreSettingView divides 10 by 40 to get 0.25 back.
                    textSticker.setStrokeWidth(value * 40);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onIntChanged(int value) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    textSticker.setStrokeColor(value);
                    activity.getStickerView().invalidate();
                }
            });
        } else if (position == 5) {
            SeekBarCompat spacingSeekBar = (SeekBarCompat) view.findViewById(R.id.seekBarSpacing);
            spacingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // The raw progress goes to the sticker view rather than to a selected
                        // sticker. restoreSettingView reads it back from getTextLineSpacingExtra.
                        activity.getStickerView().setTextSpacing(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } else if (position == 6) {
            SelectColorView selectColorView = (SelectColorView) view;
            selectColorView.setHandler(new ImageEditCallback() {
                @Override
                public void applyColor(int color) {
                    // apply color to selected Sticker
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // A single color fills the text sticker's background drawable.
                    textSticker.setDrawableColor(color);
                    activity.getStickerView().invalidate();

                }

                @Override
                public void applyStyle(boolean isHorizontal, boolean isVertical, int[] colors, float[] positions, int angle) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // isVertical is checked first, so with both flags set the background runs
                    // TOP_BOTTOM. With neither flag set the background is unchanged, but the view
                    // is still redrawn.
                    if (isVertical) {
                        // The same colors that tint the text on tab 2 are used here to build a
                        // GradientDrawable for the background.
                        textSticker.setLinearGradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    } else if (isHorizontal) {
                        // apply color to selected Sticker
                        textSticker.setLinearGradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
                    }

                    activity.getStickerView().invalidate();
                }

                @Override
                public void applyGradient(int[] colors, float[] values) {
                    // apply gradient to selected Sticker
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // The radial background is built from the colors with the TL_BR orientation;
                    // the values array is not passed on.
                    textSticker.setRadialGradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void applyBitmap(Bitmap bitmap) {
                    // apply bitmap to selected Sticker
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // The bitmap is wrapped with the activity's resources and used as a tiled
                    // background.
                    textSticker.setTiledBackground(new BitmapDrawable(activity.getResources(), bitmap));
                    activity.getStickerView().invalidate();
                }

                @Override
                public void reset() {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // reset makes the background transparent; the color tab's reset handler has no
                    // body.
                    textSticker.setTransparentBackground();
                    activity.getStickerView().invalidate();
                }
            });
        } else if (position == 7) {
            StrokeSettingView strokeSettingView = (StrokeSettingView) view;
            strokeSettingView.setHandler(new ExtendedSettingCallback() {
                @Override
                public void onBoolUpdated(boolean value) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // A toggle of the switch sets the border width to 0, whatever the flag says.
                    textSticker.setBorderWidth(0);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onFloatUpdated(float value) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // The border width is stored unscaled, unlike shadow and stroke, so
                    // restoreSettingView passes getBorderWidth straight back.
                    textSticker.setBorderWidth(value);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onIntUpdated(int value) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    // The int from the border panel is a color; onIndexUpdated passes the border
                    // style index on unchanged.
                    textSticker.setBorderColor(value);
                    activity.getStickerView().invalidate();
                }

                @Override
                public void onIndexUpdated(int value) {
                    TextSticker textSticker = selectedText(activity);
                    if (textSticker == null) return;
                    textSticker.setBorderStyle(value);
                    activity.getStickerView().invalidate();
                }
            });
        }
    }

    /**
     * The selected sticker when it is text, else null: with none or another kind selected the text
     * tabs change nothing.
     */
    private static TextSticker selectedText(MainActivity activity) {
        // Reads the activity's selection, which can be null or a sticker of another kind;
        // instanceof is false for null, so both cases give null.
        Sticker sticker = activity.getSelectedSticker();
        return sticker instanceof TextSticker ? (TextSticker) sticker : null;
    }

    /**
     * Restores the setting view of the given tab from the selected text sticker.
     */
    public static void restoreSettingView(ViewPager stickerSettingViewPager, int position) {
        // The pager's context is cast to MainActivity, so the pager must have been inflated with
        // that activity as its context.
        MainActivity activity = (MainActivity) stickerSettingViewPager.getContext();
        StickerView stickerView = activity.getStickerView();

        // Only tabs 0, 3, 4, 5 and 7 are restored. Pages the pager has not created yet are not
        // found, so every lookup is checked for null.
        if (position == 0) {
            // text opacity option
            SeekBarCompat textOpacitySb = (SeekBarCompat) stickerSettingViewPager.findViewById(R.id.seekBarTextOpacity);
            if (textOpacitySb != null) {
                if (activity.getSelectedSticker() instanceof TextSticker) {
                    // set value for text opacity
                    textOpacitySb.setProgress(stickerView.getCurrentSticker().getAlpha());
                }
            }
        }
        else if (position == 4) {
            ShadowSettingView strokeSettingView = (ShadowSettingView) stickerSettingViewPager.findViewById(R.id.strokeSettingViewId);
            if (strokeSettingView != null) {
                if (activity.getSelectedSticker() instanceof TextSticker) {
                    // Undoes the ×40 from onFloatChanged; for example, a stroke width of 10 gives
                    // 0.25 on the slider.
                    strokeSettingView.setValue(((TextSticker) activity.getSelectedSticker()).getStrokeWidth() / 40f);
                }
            }
        }
        else if (position == 3) {
            ShadowSettingView shadowSettingView = (ShadowSettingView) stickerSettingViewPager.findViewById(R.id.shadowSettingViewId);
            if (shadowSettingView != null) {
                if (activity.getSelectedSticker() instanceof TextSticker) {
                    // Undoes the ×20 from onFloatChanged; for example, a shadow radius of 10 gives
                    // 0.5 on the slider.
                    shadowSettingView.setValue(((TextSticker) activity.getSelectedSticker()).getShadowRadius() / 20f);
                }
            }
        }
        else if (position == 7) {
            StrokeSettingView borderSettingView = (StrokeSettingView) stickerSettingViewPager.findViewById(R.id.borderSettingViewId);
            if (borderSettingView != null) {
                if (activity.getSelectedSticker() instanceof TextSticker) {
                    // The border width is shown as stored, with no scaling.
                    borderSettingView.setValue(((TextSticker) activity.getSelectedSticker()).getBorderWidth());
                }
            }
        }
        else if (position == 5) {
            SeekBarCompat spacingSeekBar = (SeekBarCompat) stickerSettingViewPager.findViewById(R.id.seekBarSpacing);
            if (spacingSeekBar!= null) {
               // The int cast drops any fraction, so a spacing of 7.8 puts the slider at 7.
               spacingSeekBar.setProgress( (int) stickerView.getTextLineSpacingExtra());
            }
        }
    }
}
