/*
 * Icon action for a StickerView: releasing the icon removes the view's current sticker.
 */
package com.quarevel.sticker;

import android.view.MotionEvent;

/**
 * Delete icon: releasing it removes the current sticker.
 */
public class DeleteIconEvent implements StickerTouchListener {
    /**
     * Press and drag do nothing, so only lifting the finger on the icon acts.
     */
    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
