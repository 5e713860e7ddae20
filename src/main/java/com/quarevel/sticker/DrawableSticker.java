package com.quarevel.sticker;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Sticker showing a drawable at its intrinsic size, placed by the matrix.
 */
public class DrawableSticker extends Sticker {

    protected Drawable drawable;
    protected Rect drawableRect;

    /**
     * The unfiltered drawable while a filter preview is shown, otherwise null.
     */
    private Drawable filterDrawable;

    /**
     * Sets the fields directly instead of calling setDrawable: subclasses override setDrawable
     * and their field initializers have not run yet at this point.
     */
    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        this.drawableRect = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(drawableRect);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return drawableRect.width();
    }

    @Override
    public int getHeight() {
        return drawableRect.height();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * The size follows the new drawable's intrinsic size; the matrix and the alpha are kept.
     */
    public DrawableSticker setDrawable(Drawable drawable) {
        drawable.setAlpha(getAlpha());
        this.drawable = drawable;
        drawableRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return this;
    }

    @Override
    public Sticker swapDrawable(Drawable drawable) {
        return setDrawable(drawable);
    }

    @Override
    public Sticker setAlpha(int alpha) {
        return setBorderAlpha(alpha);
    }

    @Override
    public int getAlpha() {
        return drawable.getAlpha();
    }

    /**
     * Sets the drawable's alpha. It must not call setAlpha, because OutlineSticker.setAlpha
     * comes back here through its own setBorderAlpha.
     */
    public DrawableSticker setBorderAlpha(int alpha) {
        drawable.setAlpha(alpha);
        return this;
    }

    /**
     * Shows a filtered image and keeps the current, unfiltered drawable for resetFilter. Later
     * previews go through setDrawable, so the kept drawable stays the original.
     */
    public void setFilterDrawable(Drawable drawable) {
        filterDrawable = this.drawable;
        setDrawable(drawable);
    }

    /**
     * The unfiltered drawable kept by setFilterDrawable, or null when no filter is shown.
     */
    public Drawable getFilterDrawable() {
        return filterDrawable;
    }

    /**
     * Shows the unfiltered drawable again. Does nothing when no filter is shown.
     */
    public void resetFilter() {
        if (filterDrawable != null) {
            setDrawable(filterDrawable);
            filterDrawable = null;
        }
    }

    /**
     * Drops the kept unfiltered drawable. The current drawable stays usable: callers swap it
     * into another sticker afterwards.
     */
    public void recycle() {
        filterDrawable = null;
    }

    @Override
    public void release() {
        super.release();
        drawable = null;
    }
}
