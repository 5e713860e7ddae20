/*
 * Inflates the user-sticker action bar and forwards its controls to a ShapeCallbacks.ModeCallback:
 * four tagged layouts trigger replace, rotate, bring-to-front and crop, and the opacity bar
 * reports its raw progress. setValue moves the opacity bar from outside without notifying the
 * listener, because the seek listener only acts on user changes.
 */
package com.quarevel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.minimize.com.seek_bar_compat.SeekBarCompat;

import com.quarevel.goodnighttext.R;
import com.quarevel.puzzle.ShapeCallbacks;

public class StickerSettingView extends LinearLayout {
    /**
     * Must be set through setSettingHandler before any tap, since every control calls it directly.
     */
    private ShapeCallbacks.ModeCallback listener;

    public StickerSettingView(Context context) {
        super(context);
        setupView(context);
    }

    public StickerSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    public void setSettingHandler(ShapeCallbacks.ModeCallback listener) {
        this.listener = listener;
    }

    private void setupView(Context context) {
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.user_sticker_setting_action_bar_tab, this);
        bindViews(view);
    }

    private void bindViews(View view) {

        // This variable is reused for the rotate button below; the view tagged insertPhoto
        // triggers onReplace.
        LinearLayout layoutRotate = ((LinearLayout) view.findViewWithTag("insertPhoto"));
        layoutRotate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplace();
            }
        });

        layoutRotate = ((LinearLayout) view.findViewWithTag("onRotate"));
        layoutRotate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes to standard output before forwarding the rotate request.
                System.out.println("User sticker rotate");
                listener.onRotate();
            }
        });

        LinearLayout layoutToFront = ((LinearLayout) view.findViewWithTag("toFront"));
        layoutToFront.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onBringToFront();
            }
        });

        LinearLayout layoutCrop = ((LinearLayout) view.findViewWithTag("onCrop"));
        layoutCrop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCrop();
            }
        });

        final SeekBarCompat sb = ((SeekBarCompat) view.findViewWithTag("opacity"));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Sent as the raw progress value, not divided by max as the shape and stroke
                    // panels do.
                    listener.onOpacityChanged(progress);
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

    /**
     * A programmatic setProgress reports fromUser false, so the listener is not called back.
     */
    public void setValue(int progress) {
        final SeekBarCompat sb = ((SeekBarCompat) findViewWithTag("opacity"));
        sb.setProgress(progress);
    }
}
