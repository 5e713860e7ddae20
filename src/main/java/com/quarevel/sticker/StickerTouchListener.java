package com.quarevel.sticker;

import android.view.MotionEvent;

/**
 * What a StickerIcon does when it is pressed, dragged and released.
 */
public interface StickerTouchListener {
    void onTouchDown(StickerView stickerView, MotionEvent event);

    void onTouchMove(StickerView stickerView, MotionEvent event);

    void onTouchUp(StickerView stickerView, MotionEvent event);
}
