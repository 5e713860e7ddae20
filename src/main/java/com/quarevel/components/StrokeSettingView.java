/*
 * Drives the stroke tab: an on/off switch, a width seek bar, four border-style thumbnails and a
 * color list ending in a color-picker dialog, all reported to a
 * ShapeCallbacks.ExtendedSettingCallback. Touching any stroke control while the switch is off
 * first turns it on, and the switch listener then sends the current width. Width goes out as
 * progress over max through onFloatUpdated, off as onBoolUpdated(false), border style through
 * onIndexUpdated and color through onIntUpdated. setValue pushes a width ratio back into the bar
 * and switch; setHandler must come first, because the switch listener can call the handler during
 * setValue.
 */
package com.quarevel.components;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.quarevel.adapters.ColorAdapter;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;

import java.util.ArrayList;
import java.util.Random;

public class StrokeSettingView extends LinearLayout {
    private ShapeCallbacks.ExtendedSettingCallback handler;
    /**
     * Used as the starting width and as the width restored when the switch is turned on while the
     * bar sits at zero.
     */
    final int defaultProgress = 5;

    public StrokeSettingView(Context context) {
        super(context);
        setupView(context);
    }

    public StrokeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setHandler(ShapeCallbacks.ExtendedSettingCallback handler) {
        this.handler = handler;
    }

    private void setupView(Context context) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.stroke_tab, this);
        setupControls(view);
    }

    private void setupControls(View view) {
        final SwitchCompat strokeSwitch = (SwitchCompat) view.findViewById(R.id.switchStroke);
        final SeekBarCompat strokeSeekBar = (SeekBarCompat) view.findViewById(R.id.seekBarStroke);
        strokeSeekBar.setProgress(defaultProgress);
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // When the switch is off, a drag only turns it on; the switch listener then
                    // reports the bar's already updated progress, so each drag reports the width
                    // once.
                    if (!strokeSwitch.isChecked())
                        strokeSwitch.setChecked(true);
                    else
                        handler.onFloatUpdated(progress * 1f / strokeSeekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        strokeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Stops the stroke being enabled at zero width: progress 0 is raised to 5, and
                    // 5 over max is reported.
                    if (strokeSeekBar.getProgress() == 0)
                        strokeSeekBar.setProgress(defaultProgress);
                    handler.onFloatUpdated(strokeSeekBar.getProgress() * 1f / strokeSeekBar.getMax());

                } else {
                    handler.onBoolUpdated(false);
                }
            }
        });

        int drawSize = getResources().getDisplayMetrics().widthPixels / 7;

        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(drawSize, drawSize / 2);
        // Border thumbnails are one seventh of the screen wide and half as tall, with a
        // quarter-width gap: 1080 px gives 154 x 77 px with a 38 px margin.
        wrapParams.setMargins(0, 0, drawSize / 4, 0);

        final LinearLayout lineTypeLayout = (LinearLayout) view.findViewById(R.id.horizontalLineType);
        for (int i = 0; i <= 3; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(wrapParams);
            String url = "file:///android_asset/Shape/border" + i + ".png";
            Glide.with(getContext())
                    .load(url)
                    .apply(new RequestOptions().dontAnimate().skipMemoryCache(true).placeholder(R.drawable.loading_spinner))
                    .into(imageView);
            final int borderStyle = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning the switch on here fires its listener, which reports the width
                    // before the border index is sent.
                    if (!strokeSwitch.isChecked())
                        strokeSwitch.setChecked(true);

                    handler.onIndexUpdated(borderStyle);
                }
            });

            lineTypeLayout.addView(imageView);
        }

        final LinearLayout.LayoutParams pickerParams, swatchParams;
        // The picker entry is a square 154 x 154 px on a 1080 px screen, and each color swatch is
        // half as wide at 77 x 154 px.
        pickerParams = new LinearLayout.LayoutParams(drawSize, drawSize);
        swatchParams = new LinearLayout.LayoutParams(drawSize / 2, drawSize);
        ArrayList<Integer> colors = ViewAnimations.loadColors(getContext(), R.array.basic_color_list);
        // 9999 marks the entry that opens the color picker
        colors.add(0, 9999);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        ColorAdapter colorAdapter = new ColorAdapter(colors, new ShapeCallbacks.IndexViewCallback() {
            @Override
            public void applyIndex(View view, final int color) {
                final ImageButton button = (ImageButton) view;

                // The same marker value decides both how the cell is drawn and what its click
                // does.
                if (color == 9999) {
                    button.setBackgroundResource(R.drawable.ic_colorize);
                    button.setLayoutParams(pickerParams);
                } else {
                    button.setBackgroundColor(color);
                    button.setLayoutParams(swatchParams);
                }
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (color == 9999) {
                            if (!strokeSwitch.isChecked())
                                strokeSwitch.setChecked(true);
                            // The dialog starts at green and only its OK button applies a color;
                            // the live selection listener and cancel both do nothing.
                            ColorPickerDialogBuilder
                                    .with(getContext())
                                    .setTitle("Choose color")
                                    .initialColor(Color.GREEN)
                                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                    .density(12)
                                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                                        @Override
                                        public void onColorSelected(int selectedColor) {

                                        }
                                    })
                                    .setPositiveButton("ok", new ColorPickerClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                            handler.onIntUpdated(selectedColor);
                                            int show = new Random().nextInt(160);
                                            if (show == 2)
                                                ((BaseActivity) getContext()).showLoadingDialog(false);
                                        }
                                    })
                                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .build()
                                    .show();
                        } else {
                            if (!strokeSwitch.isChecked())
                                strokeSwitch.setChecked(true);
                            handler.onIntUpdated(color);
                            int show = new Random().nextInt(160);
                            if (show == 2)
                                ((BaseActivity) getContext()).showLoadingDialog(false);

                        }
                    }
                });

            }

            @Override
            public View getView() {
                return new ImageButton(getContext());
            }

        });
        recyclerView.setAdapter(colorAdapter);
    }

    public void setValue(float value) {
        final SwitchCompat strokeSwitch = (SwitchCompat) findViewById(R.id.switchStroke);
        final SeekBarCompat strokeSeekBar = (SeekBarCompat) findViewById(R.id.seekBarStroke);

        // The ratio is scaled back to the bar, for example 0.05 with max 100 gives 5. Setting
        // progress first means the switch listener, which fires when setChecked changes the state,
        // sees the new width; that listener then calls the handler with the width or with off.
        int progress = Math.round(value * strokeSeekBar.getMax());
        strokeSeekBar.setProgress(progress);
        strokeSwitch.setChecked(progress > 0);
    }

}
