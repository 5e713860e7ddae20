package com.quarevel.sticker;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.quarevel.puzzle.ArcSegment;
import com.quarevel.puzzle.HeartShape;
import com.quarevel.puzzle.PathSegment;
import com.quarevel.puzzle.PathShaper;
import com.quarevel.puzzle.QuadSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * One piece of a frame or grid. The piece outline (path) is in view coordinates and stays put,
 * while the photo inside moves with the matrix and is clipped to the outline. A piece is either
 * a rectangle with a shape type (setPieceBounds) or a polygon (setPiecePoints).
 */
public class ClipSticker extends DrawableSticker {

    /**
     * Reference length for the grid spacing and the shadow, set by StickerView to a quarter of
     * its width.
     */
    public static int minSize;

    /**
     * True once a photo is placed; false while the "+" placeholder is shown.
     */
    public boolean fixed = false;
    /**
     * Cover (true) or contain (false), chosen by StickerView.layoutClipSticker.
     */
    public boolean autoFit = false;
    public boolean editable = true;
    /**
     * Mirrors the photo inside the piece. It is applied in draw, because layoutClipSticker resets
     * the matrix.
     */
    public boolean flipped = false;

    private RectF pieceBounds;
    private float pieceRotation;
    private List<PointF> piecePoints;
    private float spacing;

    private Path path = new Path();
    private final RectF clipBounds = new RectF();
    private final PointF pieceCenter = new PointF();

    private int shapeType = 1;
    private int lineStyle = 0;
    private float cornerRatio = 0.0f;
    private float radiusRatio = .8f;
    private float sizeRatioX = .0f;
    private float sizeRatioY = .298f;
    private final PathShaper shapeFactory = new PathShaper();

    private float shadowRadius = 0;
    private final Paint shadowPaint = new Paint();

    public ClipSticker(Drawable placeholder) {
        super(placeholder);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setAntiAlias(true);
    }

    /**
     * A new photo: the piece counts as filled.
     */
    @Override
    public DrawableSticker setDrawable(Drawable drawable) {
        super.setDrawable(drawable);
        fixed = true;
        return this;
    }

    /**
     * Shows the "+" placeholder again; the piece counts as empty.
     */
    public void setPlaceholder(Drawable drawable) {
        setDrawable(drawable);
        fixed = false;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * The shadow goes first, outside the outline; then the photo through the matrix, clipped to
     * the outline.
     */
    @Override
    public void draw(Canvas canvas) {
        if (shadowRadius > 0)
            canvas.drawPath(path, shadowPaint);
        canvas.save();
        canvas.clipPath(path);
        canvas.concat(getMatrix());
        if (flipped)
            canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
        drawable.setBounds(drawableRect);
        drawable.draw(canvas);
        canvas.restore();
    }

    /************************** geometry **************************/

    public void setPieceBounds(RectF bounds, float rotation, float corner, float spacing, int type) {
        this.shapeType = type;
        setPieceBounds(bounds, rotation, corner, spacing);
    }

    /**
     * A rectangular piece in view coordinates, turned by rotation degrees about its centre.
     */
    public void setPieceBounds(RectF bounds, float rotation, float corner, float spacing) {
        pieceBounds = bounds;
        pieceRotation = rotation;
        piecePoints = null;
        this.cornerRatio = corner;
        this.spacing = spacing;
        buildPath();
    }

    /**
     * A polygon piece in view coordinates. Note the order: spacing before corner.
     */
    public void setPiecePoints(List<PointF> points, float spacing, float corner) {
        piecePoints = points;
        pieceBounds = null;
        this.spacing = spacing;
        this.cornerRatio = corner;
        buildPath();
    }

    public void updateGeometry(float corner, float spacing) {
        this.cornerRatio = corner;
        this.spacing = spacing;
        buildPath();
    }

    /**
     * Corner as a fraction: of half the shorter side for rectangles, of the polygon edges for
     * polygons. It is the same value as the shape corner ratio.
     */
    public void setCornerRadius(float corner) {
        this.cornerRatio = corner;
        buildPath();
    }

    /**
     * Spacing as a fraction of minSize: every edge moves inwards by spacing * minSize / 2, so
     * neighbouring pieces are spacing * minSize apart.
     */
    public void setGridDistance(float spacing) {
        this.spacing = spacing;
        buildPath();
    }

    /**
     * The outline in view coordinates.
     */
    public Path getPath() {
        return path;
    }

    /**
     * The bounding box of the outline, in view coordinates.
     */
    public RectF getClipBounds() {
        return clipBounds;
    }

    /**
     * Where the placeholder is centred: the middle of a rectangle, the mean of a polygon's
     * corners.
     */
    public PointF getPieceCenter() {
        return pieceCenter;
    }

    /**
     * True when the view point lies inside the outline.
     */
    public boolean isHit(float x, float y) {
        Path touch = new Path();
        touch.addRect(x - 1, y - 1, x + 1, y + 1, Path.Direction.CW);
        touch.op(path, Path.Op.INTERSECT);
        RectF hit = new RectF();
        touch.computeBounds(hit, true);
        return !hit.isEmpty();
    }

    private void buildPath() {
        float inset = spacing * minSize / 2;
        if (piecePoints != null) {
            List<PointF> points = insetPolygon(piecePoints, inset);
            pieceCenter.set(0, 0);
            for (PointF point : points) {
                pieceCenter.offset(point.x / points.size(), point.y / points.size());
            }
            // buildSmoothPath rounds each corner between two listed edges, so the list is closed
            // by repeating its first point.
            points.add(points.get(0));
            // Straight edges: a line style left by a rectangular shape does not apply here.
            shapeFactory.setSegmentStyle(new PathSegment());
            path = shapeFactory.buildSmoothPath(points, cornerRatio);
        } else {
            RectF rect = new RectF(pieceBounds);
            rect.inset(inset, inset);
            path = buildShape(rect);
            if (pieceRotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(pieceRotation, rect.centerX(), rect.centerY());
                path.transform(matrix);
            }
            pieceCenter.set(rect.centerX(), rect.centerY());
        }
        path.computeBounds(clipBounds, true);
    }

    /**
     * Moves every edge of the polygon inwards by inset, keeping the corners' angles. A last point
     * that repeats the first is left out.
     */
    private List<PointF> insetPolygon(List<PointF> points, float inset) {
        int count = points.size();
        PointF first = points.get(0);
        PointF last = points.get(count - 1);
        if (first.x == last.x && first.y == last.y)
            count--;
        // The sign of the area tells the winding, and so which side of each edge is inside.
        float area = 0;
        for (int i = 0; i < count; i++) {
            PointF a = points.get(i);
            PointF b = points.get((i + 1) % count);
            area += a.x * b.y - b.x * a.y;
        }
        float side = area > 0 ? 1 : -1;
        List<PointF> result = new ArrayList<>(count + 1);
        for (int i = 0; i < count; i++) {
            PointF prev = points.get((i + count - 1) % count);
            PointF point = points.get(i);
            PointF next = points.get((i + 1) % count);
            PointF n1 = inwardNormal(prev, point, side);
            PointF n2 = inwardNormal(point, next, side);
            // Both edges move by inset when the corner moves along n1 + n2 by this factor.
            float k = inset / (1 + n1.x * n2.x + n1.y * n2.y);
            result.add(new PointF(point.x + (n1.x + n2.x) * k, point.y + (n1.y + n2.y) * k));
        }
        return result;
    }

    private PointF inwardNormal(PointF from, PointF to, float side) {
        float dx = to.x - from.x;
        float dy = to.y - from.y;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        return new PointF(-dy / length * side, dx / length * side);
    }

    /**
     * The shape types of OutlineSticker, fitted in rect: 1 rounded rectangle (corner ratio of
     * half the shorter side), 0 circle, 2 heart, 99 preset arc star, 100 oval, other types a
     * polygon whose edges follow the line style.
     */
    private Path buildShape(RectF rect) {
        float radius = Math.min(rect.width(), rect.height()) / 2;
        Path shape;
        if (shapeType == 1) {
            shape = new Path();
            shape.addRoundRect(rect, cornerRatio * radius, cornerRatio * radius, Path.Direction.CW);
        } else if (shapeType == 0) {
            shape = shapeFactory.buildRadialPath(rect, 0);
        } else if (shapeType == 2) {
            shape = new HeartShape().buildHeartPath(rect);
        } else if (shapeType == 99) {
            // Like OutlineSticker, the preset stores type 5, line style 1 and radius ratio 0.6.
            shapeType = 5;
            lineStyle = 1;
            radiusRatio = .6f;
            shapeFactory.setSegmentStyle(new ArcSegment(.6f, false));
            shape = shapeFactory.buildRadialPath(rect, 5);
        } else if (shapeType == 100) {
            shape = new Path();
            shape.addOval(rect, Path.Direction.CW);
        } else {
            PathSegment segment;
            if (lineStyle == 3) {
                segment = new QuadSegment((int) (sizeRatioX * radius), (int) (sizeRatioY * radius));
            } else if (lineStyle == 2) {
                segment = new ArcSegment(radiusRatio, true);
            } else if (lineStyle == 1) {
                segment = new ArcSegment(radiusRatio, false);
            } else {
                segment = new PathSegment();
            }
            shapeFactory.setSegmentStyle(segment);
            shape = shapeFactory.buildShape(rect, shapeType, cornerRatio * radius);
        }
        // Types above 1 are centred in rect; odd types from 3 up are first turned 270 degrees.
        if (shapeType > 1) {
            Matrix matrix = new Matrix();
            if (shapeType >= 3 && shapeType % 2 == 1) {
                matrix.setRotate(270, rect.centerX(), rect.centerY());
                shape.transform(matrix);
            }
            RectF shapeBounds = new RectF();
            shape.computeBounds(shapeBounds, true);
            matrix.setTranslate(rect.left - shapeBounds.left + (rect.width() - shapeBounds.width()) / 2,
                    rect.top - shapeBounds.top + (rect.height() - shapeBounds.height()) / 2);
            shape.transform(matrix);
        }
        return shape;
    }

    /************************** shape (same API as OutlineSticker) **************************/

    public void setCornerRatio(float cornerRatio) {
        setCornerRadius(cornerRatio);
    }

    public float getCornerRatio() {
        return cornerRatio;
    }

    public void setRadiusRatio(float ratio) {
        this.radiusRatio = ratio;
        buildPath();
    }

    public float getRadiusRatio() {
        return radiusRatio;
    }

    public void setSizeRatio(float x, float y) {
        this.sizeRatioX = x;
        this.sizeRatioY = y;
        buildPath();
    }

    public float getSizeRatioX() {
        return sizeRatioX;
    }

    public float getSizeRatioY() {
        return sizeRatioY;
    }

    /**
     * Polygon pieces keep their outline; the type applies to rectangular pieces.
     */
    public void setShapeType(int type) {
        this.shapeType = type;
        buildPath();
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
        buildPath();
    }

    public int getLineStyle() {
        return lineStyle;
    }

    /************************** filter **************************/

    /**
     * The photo without filter.
     */
    public Drawable getSourceDrawable() {
        return getFilterDrawable() != null ? getFilterDrawable() : drawable;
    }

    /**
     * The filtered photo, or null before any filter.
     */
    public Drawable getClipImage() {
        return getFilterDrawable() != null ? drawable : null;
    }

    /**
     * Shows the first filter result and keeps the photo for clearDrawable. Later results go
     * through replaceDrawable.
     */
    public void setClipDrawable(Drawable drawable) {
        setFilterDrawable(drawable);
    }

    /**
     * Back to the photo without filter.
     */
    public void clearDrawable() {
        resetFilter();
    }

    /************************** shadow **************************/

    /**
     * Shadow strength from 0 (none) to 1; the blur reaches 0.4 * value * minSize outside the
     * outline.
     */
    public void setShadowRadius(float value) {
        shadowRadius = value;
        if (shadowRadius == 0)
            shadowPaint.setMaskFilter(null);
        else
            shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius * minSize * .4f, BlurMaskFilter.Blur.OUTER));
    }

    public float getShadowValue() {
        return shadowRadius;
    }

    /**
     * The shadow colour, alpha included.
     */
    public void setShadowColor(int color) {
        shadowPaint.setColor(color);
    }
}
