package com.quarevel.puzzle;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class PathShaper {

    protected Path path = new Path();
    protected PathSegment segmentStyle = new PathSegment();

    public void setSegmentStyle(PathSegment segmentStyle) {
        this.segmentStyle = segmentStyle;
    }

    protected RectF bounds;
    protected int sideCount;

    private Path buildPolygonPath(RectF bound, int sides, float r) {
        sideCount = sides;
        bounds = bound;
        float side = Math.min(bound.width(), bound.height());

        float cX = bound.centerX();
        float cY = bound.centerY();
        float radius = side / 2f;
        path.reset();
        if (sides == 0) {
            // Yes, get a circle.
            path.addCircle(cX, cY, side / 2f, Path.Direction.CW);
            return path;
        } else if (sides == 98) {
            // rounded rectangle
            buildRoundedRect(bound, r);
            return path;
        }

        float a = (float) (Math.PI * 2.0 / sides);
        float k = (float) (radius * Math.cos(a / 2.0f));
        // corner radius does not fit inside the polygon: fall back to a circle
        if (k < r) {
            path.addCircle(cX, cY, side / 2f, Path.Direction.CW);
            return path;
        }
        float iA = 90 - 180f / sides;
        float innerArc = 90 - iA;

        radius = (float) (radius - (r) / Math.sin(iA * Math.PI * 2f / 360.0f));

        RectF tempBounds = new RectF();

        for (int i = 0; i < sides; i++) {
            float theta = 360.0f / sides * i;
            float alpha = a * i;
            float xr = (float) Math.cos(alpha) * radius + cX;
            float yr = (float) Math.sin(alpha) * radius + cY;
            tempBounds.set(xr - r, yr - r, xr + r, yr + r);
            path.arcTo(tempBounds, theta - innerArc, innerArc * 2);
        }

        path.close();
        return path;
    }

    public Path buildShape(RectF bound, int sides, float radius) {
        if (Math.abs(radius) < 0.01 || sides <= 2) {
            return buildRadialPath(bound, sides);
        }
        return buildPolygonPath(bound, sides, radius);
    }

    public Path buildSmoothPath(List < PointF > sp, float tension) {
        if (segmentStyle instanceof ArcSegment) {
            // Arch and curve are not available
            segmentStyle = new PathSegment();
        }

        path.reset();

        double turn = 0.3f * tension;
        if (turn < 0.01) {
            return buildPolyline(sp);
        }

        double inverseTurn = (1 - turn);

        List < PointF > newPoints = new ArrayList< > (sp.size() * 2);

        for (int i = 0; i < sp.size() - 1; i++) {
            newPoints.add(interpolatePoint(sp.get(i), sp.get(i + 1), turn));
            newPoints.add(interpolatePoint(sp.get(i), sp.get(i + 1), inverseTurn));
        }
        path.moveTo(newPoints.get(0).x, newPoints.get(0).y);
        for (int i = 0; i < sp.size() - 1; i++) {
            path.lineTo(newPoints.get(i * 2 + 1).x, newPoints.get(i * 2 + 1).y);
            if (i + 1 != sp.size() - 1) {
                path.quadTo(sp.get(i + 1).x, sp.get(i + 1).y, newPoints.get(i * 2 + 2).x, newPoints.get(i * 2 + 2).y);
            } else {
                path.quadTo(sp.get(0).x, sp.get(0).y, newPoints.get(0).x, newPoints.get(0).y);
            }
        }
        path.close();
        return path;
    }

    private Path buildPolyline(List < PointF > sp) {
        int sides = sp.size();
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < sides; i++) {
            if (i == 0) {
                path.moveTo(sp.get(i).x, sp.get(i).y);
            } else {
                segmentStyle.addSegment(path, lastX, lastY, sp.get(i).x, sp.get(i).y, 0, 0, 0);
            }

            lastX = sp.get(i).x;
            lastY = sp.get(i).y;
        }

        path.close();
        return path;
    }

	public Path buildRadialPath(RectF bound, int sides) {
        sideCount = sides;
        bounds = bound;

        float side = Math.min(bound.width(), bound.height());

        float cX = bound.centerX();
        float cY = bound.centerY();
        float radius = side / 2f;
        path.reset();
        if (sides == 0) {
            // Yes, get a circle.
			path.addCircle(cX, cY, side / 2f, Path.Direction.CW);
            return path;
        }

        float rotation = 0;
        float cosx = (float) Math.cos(Math.toRadians(rotation));
        float sinx = (float) Math.sin(Math.toRadians(rotation));
        float lastX = 0;
        float lastY = 0;
        int i = 0;
        float a = (float) (2.0 * Math.PI / sides);
        boolean dash = (segmentStyle instanceof PathSegment);

        do {
            float MyX = (float) Math.cos(a * i) * radius + cX;
            float MyY = (float) Math.sin(a * i) * radius + cY;

            if (rotation != 0) {
                float rotatedX = cosx * (MyX - cX) - sinx * (MyY - cY) + cX;
                float rotatedY = sinx * (MyX - cX) + cosx * (MyY - cY) + cY;

                MyX = rotatedX;
                MyY = rotatedY;
            }
            if (i == 0) {
                path.moveTo(MyX, MyY);
                System.out.println("First: " + MyX + "," + MyY);
            } else {
                System.out.println(i + ": " + MyX + "," + MyY);
                segmentStyle.addSegment(path, lastX, lastY, MyX, MyY, cX, cY, side);

            }

            lastX = MyX;
            lastY = MyY;
            i++;
        } while (i <= sides);

        path.close();
        return path;
    }

    private void buildRoundedRect(RectF bound, float r) {
        RectF arc = new RectF();
        RectF rightCircle = new RectF();
        rightCircle.set(bound.right - r * 2, bound.bottom - r * 2, bound.right, bound.bottom);
        arc.set(bound.left, bound.top, bound.left + r * 2, bound.top + r * 2);
        path.moveTo(bound.left + r, bound.top);
        path.lineTo(bound.right, bound.top);
        path.lineTo(bound.right, bound.bottom - r);
        path.arcTo(rightCircle, 0, 90);

        path.lineTo(bound.left, bound.bottom);
        path.lineTo(bound.left, bound.top + r);
        path.arcTo(arc, 180, 90);
        path.close();

    }

    public PointF interpolatePoint(final PointF p1, final PointF p2, double turnRate) {
        int newX = (int) Math.round(p1.x * (1 - turnRate) + p2.x * turnRate);
        int newY = (int) Math.round(p1.y * (1 - turnRate) + p2.y * turnRate);

        return new PointF(newX, newY);
    }

}
