/*
 * Icon action for a StickerView: releasing the icon calls flipCurrentSticker with 1 on the view.
 */
package com.quarevel.sticker;

import android.view.MotionEvent;

/**
 * Flip icon: releasing it mirrors the current sticker horizontally.
 */
public class FlipIconEvent implements StickerTouchListener {
    /**
     * Press and drag do nothing, so the flip runs once per release and never during a drag.
     */
    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(1);
    }
}
