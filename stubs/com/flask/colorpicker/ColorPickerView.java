// Stand-in for the QuadFlask colorpicker (com.flask.colorpicker.ColorPickerView, not on Maven
// Central): a square grid of density x density colour swatches. Touching a swatch selects its
// colour; lifting the finger tells the OnColorSelectedListener.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /** Kept for the callers; the grid looks the same for both. */
    public enum WHEEL_TYPE {
        FLOWER,
        CIRCLE
    }

    private int density = 10;
    private int selectedColor = Color.WHITE;
    private int selectedColumn = -1;
    private int selectedRow = -1;
    private OnColorSelectedListener onColorSelectedListener;
    private final Paint paint = new Paint();

    public ColorPickerView(Context context) {
        super(context);
    }

    /** The number of columns and of rows. */
    public void setDensity(int density) {
        this.density = density;
        requestLayout();
        invalidate();
    }

    public void setInitialColor(int color) {
        selectedColor = color;
        selectedColumn = -1;
        selectedRow = -1;
        invalidate();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        onColorSelectedListener = listener;
    }

    /** The colour of the last touched swatch, or the initial colour before any touch. */
    public int getSelectedColor() {
        return selectedColor;
    }

    /** The colour a touch at (x, y), in view pixels, selects: see swatchColor. */
    public int getColorAt(float x, float y) {
        return swatchColor(cell(x, getWidth()), cell(y, getHeight()));
    }

    /**
     * Row r has lightness 1 - (r + 1) / (density + 1), light at the top and dark at the bottom.
     * Column 0 is grey; column c > 0 has full saturation and hue (c - 1) * 360 / (density - 1).
     */
    private int swatchColor(int column, int row) {
        float lightness = 1f - (row + 1f) / (density + 1f);
        if (column == 0) {
            int grey = Math.round(lightness * 255);
            return Color.rgb(grey, grey, grey);
        }
        float hue = (column - 1) * 360f / (density - 1);
        // HSL to RGB with saturation 1
        float chroma = 1f - Math.abs(2f * lightness - 1f);
        float second = chroma * (1f - Math.abs((hue / 60f) % 2f - 1f));
        float r = 0, g = 0, b = 0;
        if (hue < 60) {
            r = chroma; g = second;
        } else if (hue < 120) {
            r = second; g = chroma;
        } else if (hue < 180) {
            g = chroma; b = second;
        } else if (hue < 240) {
            g = second; b = chroma;
        } else if (hue < 300) {
            r = second; b = chroma;
        } else {
            r = chroma; b = second;
        }
        float m = lightness - chroma / 2f;
        return Color.rgb(Math.round((r + m) * 255), Math.round((g + m) * 255), Math.round((b + m) * 255));
    }

    private int cell(float position, int size) {
        return Math.max(0, Math.min(density - 1, (int) (position * density / size)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Math.round(density * 32 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(wanted, widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) density;
        float cellHeight = getHeight() / (float) density;
        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < density; row++) {
            for (int column = 0; column < density; column++) {
                paint.setColor(swatchColor(column, row));
                canvas.drawRect(column * cellWidth, row * cellHeight, (column + 1) * cellWidth, (row + 1) * cellHeight, paint);
            }
        }
        if (selectedColumn >= 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(selectedRow < density / 2 ? Color.BLACK : Color.WHITE);
            canvas.drawRect(selectedColumn * cellWidth, selectedRow * cellHeight, (selectedColumn + 1) * cellWidth, (selectedRow + 1) * cellHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                selectedColumn = cell(event.getX(), getWidth());
                selectedRow = cell(event.getY(), getHeight());
                selectedColor = swatchColor(selectedColumn, selectedRow);
                invalidate();
                if (event.getAction() == MotionEvent.ACTION_UP && onColorSelectedListener != null) {
                    onColorSelectedListener.onColorSelected(selectedColor);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
