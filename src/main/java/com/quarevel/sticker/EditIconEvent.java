package com.quarevel.sticker;

import android.view.MotionEvent;

/**
 * Edit icon on text stickers: releasing it opens the text editor.
 */
public class EditIconEvent implements StickerTouchListener {
    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) {
        stickerView.triggerTextEdit();
    }
}
