/*
 * Shadow controls: an on/off switch, a strength slider and a row of color buttons, all reporting
 * to one SettingChangeCallback. Strength is sent as progress divided by the slider maximum through
 * onFloatChanged, switching off sends onBoolChanged(false), and colors are sent through
 * onIntChanged. Touching the slider or a color while the switch is off first turns it on, and the
 * switch listener then reports the current strength. setHandler has to run before the user touches
 * anything, because every listener calls the handler.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.flask.colorpicker.OnColorSelectedListener;
import com.quarevel.adapters.ColorAdapter;
import com.quarevel.goodnighttext.BaseActivity;
import com.quarevel.goodnighttext.R;
import com.quarevel.network.ViewAnimations;
import com.quarevel.puzzle.ShapeCallbacks;

import java.util.ArrayList;
import java.util.Random;

public class ShadowSettingView extends LinearLayout {
    private ShapeCallbacks.SettingChangeCallback shadowHandler;
    /**
     * Applied to the slider in the constructor and used again whenever the switch turns on at
     * progress 0.
     */
    private int initialProgress = 5;

    public ShadowSettingView(Context context) {
        super(context);
        setupView(context);
    }

    public ShadowSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setHandler(ShapeCallbacks.SettingChangeCallback callback) {
        shadowHandler = callback;
    }

    private void setupView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view  = inflater.inflate(R.layout.shadow_tab,this );
        setupControls(view);
    }

    private void setupControls(View view) {
        final SwitchCompat switchShadow = (SwitchCompat)view.findViewById(R.id.switchShadow);
        final SeekBarCompat seekBar = (SeekBarCompat)view.findViewById(R.id.seekBarShadow);
        seekBar.setProgress(initialProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made by code, such as from setValue, are not reported here.
                if (fromUser) {
                    // A drag with the switch off only turns it on; the switch listener then
                    // reports the strength, so the change is not sent twice. For example, 30 of
                    // 100 gives 0.3.
                    if (switchShadow.isChecked() == false) {
                        switchShadow.setChecked(true);
                    }
                    else {
                        shadowHandler.onFloatChanged(progress *1.0f/ seekBar.getMax());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        switchShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Restoring the starting value stops the switch from turning on with zero
                    // strength.
                    if (seekBar.getProgress() == 0) {
                        seekBar.setProgress(initialProgress);
                    }
                    shadowHandler.onFloatChanged(seekBar.getProgress()*1.0f / seekBar.getMax());
                }
                else {
                    // Switching off reports the boolean only; the slider keeps its position for
                    // the next time.
                    shadowHandler.onBoolChanged(false);
                }
            }
        });

        // On a 1080 px screen size is 154, giving a 154 by 154 picker button and 77 by 154
        // swatches.
        int size = (getResources().getDisplayMetrics().widthPixels) / 7;
        final LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(size, size);
        final LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(size / 2, size);
        ArrayList<Integer> colors = ViewAnimations.loadColors(getContext(), R.array.basic_color_list);
        colors.add(0, 9999); // "custom" color
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setAdapter(new ColorAdapter(colors, new ShapeCallbacks.IndexViewCallback() {
            @Override
            public View getView() {
                return new ImageButton(getContext());
            }

            @Override
            public void applyIndex(View v, final int color) {
                ImageButton ib = (ImageButton) v;
                // The 9999 marker at position 0 draws the picker icon instead of a color.
                if (color == 9999) {
                    ib.setBackgroundResource(R.drawable.ic_colorize);
                    ib.setLayoutParams(pickerParams);
                }
                else {
                    // For plain colors, this is the color int itself, not a list position.
                    ib.setBackgroundColor(color);
                    ib.setLayoutParams(swatchParams);
                }
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (color == 9999) {
                            // The switch is turned on before the dialog opens, so the current
                            // strength is reported first.
                            if (switchShadow.isChecked() == false) {
                                switchShadow.setChecked(true);
                            }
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
                                            // Only the positive button sends a color; choices made
                                            // while the dialog is open are not reported.
                                            shadowHandler.onIntChanged(selectedColor);
                                            Random r = new Random();
                                            // nextInt(160) == 2 opens the loading dialog on about
                                            // one pick in 160, as for plain swatches.
                                            if (r.nextInt(160) == 2) {
                                                ((BaseActivity)getContext()).showLoadingDialog(false);
                                            }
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
                            if (switchShadow.isChecked() == false) {
                                switchShadow.setChecked(true);
                            }
                            shadowHandler.onIntChanged(color);
                            Random r = new Random();
                            if (r.nextInt(160) == 2) {
                                ((BaseActivity)getContext()).showLoadingDialog(false);
                            }
                        }
                    }
                });
            }
        }));
    }

    /**
     * value is a fraction of the maximum: 0.25 with a maximum of 100 sets progress 25 and checks
     * the switch. If the checked state changes, the switch listener reports back to the handler.
     */
    public void setValue(float value) {
        SwitchCompat switchShadow = (SwitchCompat)findViewById(R.id.switchShadow);
        SeekBarCompat seekBar = (SeekBarCompat)findViewById(R.id.seekBarShadow);
        if (switchShadow != null && seekBar != null) {
            int progress = Math.round(value * seekBar.getMax());
            seekBar.setProgress(progress);
            switchShadow.setChecked(progress > 0);
        }
    }

    /**
     * Takes effect only for later restores, since the constructor has already set the slider's
     * starting progress.
     */
    public void setInitValue(int defaultValue) {
        initialProgress = defaultValue;
    }
}
