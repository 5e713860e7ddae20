package com.quarevel.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Base of everything StickerView draws. The matrix maps the sticker's own box (0, 0, width,
 * height) into view coordinates.
 */
public abstract class Sticker {

    /**
     * StickerView changes this matrix in place through getMatrix.
     */
    private final Matrix matrix = new Matrix();
    private boolean flippedH;
    private boolean flippedV;

    public abstract void draw(Canvas canvas);

    /**
     * Width before any transform.
     */
    public abstract int getWidth();

    /**
     * Height before any transform.
     */
    public abstract int getHeight();

    public abstract Drawable getDrawable();

    /**
     * Hook for replaceDrawable: swaps the image shown by the sticker.
     */
    public abstract Sticker swapDrawable(Drawable drawable);

    /**
     * Alpha from 0 (transparent) to 255 (opaque).
     */
    public abstract Sticker setAlpha(int alpha);

    public abstract int getAlpha();

    public Sticker replaceDrawable(Drawable drawable) {
        return swapDrawable(drawable);
    }

    /**
     * Opacity in percent: 0 is transparent and 100 is opaque, e.g. 50 gives alpha 127.
     */
    public void setOpacity(int opacity) {
        setAlpha(opacity * 255 / 100);
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Copies the values, so the caller may go on changing its own matrix.
     */
    public Sticker setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    public boolean isFlippedH() {
        return flippedH;
    }

    public Sticker setFlippedH(boolean flippedH) {
        this.flippedH = flippedH;
        return this;
    }

    public boolean isFlippedV() {
        return flippedV;
    }

    public Sticker setFlippedV(boolean flippedV) {
        this.flippedV = flippedV;
        return this;
    }

    public RectF getBounds() {
        return new RectF(0, 0, getWidth(), getHeight());
    }

    /**
     * The centre in the sticker's own coordinates.
     */
    public void getCenter(PointF dst) {
        dst.set(getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * The centre mapped to view coordinates. Both arrays need two entries and are scratch.
     */
    public void getCenter(PointF dst, float[] mappedPoints, float[] srcPoints) {
        srcPoints[0] = getWidth() / 2f;
        srcPoints[1] = getHeight() / 2f;
        matrix.mapPoints(mappedPoints, srcPoints);
        dst.set(mappedPoints[0], mappedPoints[1]);
    }

    /**
     * Fills eight values with the corners as they appear on screen: top-left, top-right,
     * bottom-left, bottom-right. A flip made through the matrix swaps the sides, so the flags
     * pick the opposite edge of the box.
     */
    public void getCorners(float[] points) {
        float left = flippedH ? getWidth() : 0;
        float right = flippedH ? 0 : getWidth();
        float top = flippedV ? getHeight() : 0;
        float bottom = flippedV ? 0 : getHeight();
        points[0] = left;
        points[1] = top;
        points[2] = right;
        points[3] = top;
        points[4] = left;
        points[5] = bottom;
        points[6] = right;
        points[7] = bottom;
    }

    public void mapCorners(float[] dst, float[] src) {
        matrix.mapPoints(dst, src);
    }

    /**
     * True when the view point lies inside the transformed box.
     */
    public boolean isHit(float[] point) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] local = new float[2];
        inverse.mapPoints(local, point);
        return getBounds().contains(local[0], local[1]);
    }

    /**
     * Frees what the sticker holds. Subclasses drop their images.
     */
    public void release() {
    }
}
