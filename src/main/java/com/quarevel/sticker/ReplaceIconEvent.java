package com.quarevel.sticker;

import android.view.MotionEvent;

/**
 * Change icon on frame pieces: releasing it asks for a new photo for the current piece.
 */
public class ReplaceIconEvent implements StickerTouchListener {
    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) {
        stickerView.requestReplace();
    }
}
