package com.quarevel.sticker;

import android.view.MotionEvent;

/**
 * Rotate icon: dragging it turns the current sticker about its centre.
 */
public class RotateIconEvent implements StickerTouchListener {
    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) {
        stickerView.rotateCurrentByTouch(event);
    }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) {
    }
}
