/*
 * Handles touches for a sticker view: a press does nothing, each move scales the current sticker
 * from the event, and lifting reports a finished zoom to any registered operation listener.
 */
package com.quarevel.sticker;

import android.view.MotionEvent;

public class DefaultStickerTouchListener implements StickerTouchListener {
	@Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) {
        stickerView.scaleCurrentByTouch(event);
    }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) {
        // The listener is optional, so the zoom-finished call is skipped when none is registered.
        if(stickerView.getOnStickerOperationListener()!=null)
            stickerView.getOnStickerOperationListener().onStickerZoomFinished(stickerView.getCurrentSticker());
    }
}
