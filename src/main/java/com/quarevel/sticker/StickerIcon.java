package com.quarevel.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * A button drawn at one corner of the selected sticker. StickerView places it (x, y and the
 * matrix) on every draw, and touches on it go to its listener.
 */
public class StickerIcon extends DrawableSticker implements StickerTouchListener {

    /**
     * The corner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right.
     */
    private final int position;
    private float x;
    private float y;
    private StickerTouchListener touchListener;

    public StickerIcon(Drawable drawable, int position) {
        super(drawable);
        this.position = position;
    }

    /**
     * A circle in the given paint under the icon, then the icon itself.
     */
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawCircle(x, y, getRadius(), paint);
        draw(canvas);
    }

    /**
     * Half the icon's width as shown, in view pixels.
     */
    public float getRadius() {
        return getMatrix().mapRadius(getWidth() / 2f);
    }

    public int getPosition() {
        return position;
    }

    public void setTouchListener(StickerTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    @Override
    public void onTouchDown(StickerView stickerView, MotionEvent event) {
        touchListener.onTouchDown(stickerView, event);
    }

    @Override
    public void onTouchMove(StickerView stickerView, MotionEvent event) {
        touchListener.onTouchMove(stickerView, event);
    }

    @Override
    public void onTouchUp(StickerView stickerView, MotionEvent event) {
        touchListener.onTouchUp(stickerView, event);
    }
}
