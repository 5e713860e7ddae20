/*
 * Builds Android Paths for puzzle piece outlines: circles, sharp or round-cornered regular
 * polygons, a rounded rectangle, and closed outlines through given points. Every builder resets
 * and returns the single path field, so each call overwrites the Path handed out by the previous
 * one; a caller that needs two shapes at once must copy the first. Sharp polygon and polyline
 * edges are drawn by the current segmentStyle, so PathSegment subclasses change how each edge
 * looks. buildShape chooses between the sharp and the rounded polygon builders.
 */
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

    /**
     * The last bound and side count given to the polygon builders; buildSmoothPath does not update
     * them.
     */
    protected RectF bounds;
    protected int sideCount;

    /**
     * Each corner becomes an arc of radius r, centred on a vertex pulled inward so the arc touches
     * both neighbouring edges; arcTo draws a straight line from the previous arc's end, and those
     * lines form the edges.
     */
    private Path buildPolygonPath(RectF bound, int sides, float r) {
        sideCount = sides;
        bounds = bound;
        float side = Math.min(bound.width(), bound.height());

        float cX = bound.centerX();
        float cY = bound.centerY();
        float radius = side / 2f;
        path.reset();
        // Code 0 gives a circle and 98 a rounded rectangle using r; any other value is a side
        // count.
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
        // Apothem is the distance from the centre to the middle of an edge: a hexagon in a
        // 100-wide bound has radius 50, a = 60° and apothem 50·cos 30° ≈ 43.3.
        float apothem = (float) (radius * Math.cos(a / 2.0f));
        // corner radius does not fit inside the polygon: fall back to a circle
        if (apothem < r) {
            path.addCircle(cX, cY, side / 2f, Path.Direction.CW);
            return path;
        }
        // Half the interior angle, in degrees: 60 for a hexagon. innerArc is then 30, so each
        // corner arc sweeps 60°, which equals the exterior angle.
        float halfInteriorAngle = 90 - 180f / sides;
        float innerArc = 90 - halfInteriorAngle;

        // Pulls the arc centres inward by r / sin(halfInteriorAngle), converting degrees to
        // radians, so that a circle of radius r meets both edges; for a hexagon with r 10: 50 − 10
        // / 0.866 ≈ 38.45.
        radius = (float) (radius - (r) / Math.sin(halfInteriorAngle * Math.PI * 2f / 360.0f));

        RectF tempBounds = new RectF();

        // Vertex i sits at angle a·i, which theta gives in degrees, and its arc spans theta ±
        // innerArc; with the y axis pointing down the vertices run clockwise on screen.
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

    /**
     * A radius under 0.01 in magnitude, or fewer than three sides, goes to the sharp radial
     * builder, where side count 0 means a circle. For example, (bound, 6, 0) gives a sharp hexagon
     * and (bound, 6, 10) a rounded one.
     */
    public Path buildShape(RectF bound, int sides, float radius) {
        if (Math.abs(radius) < 0.01 || sides <= 2) {
            return buildRadialPath(bound, sides);
        }
        return buildPolygonPath(bound, sides, radius);
    }

    /**
     * Cuts each edge at the fractions turn and 1 − turn, keeps the middle part straight and curves
     * each corner with a quadratic whose control point is the vertex. turn = 0.3·tension, so
     * tension 1 keeps (3,0)–(7,0) of the edge (0,0)→(10,0). Needs at least two points, otherwise
     * newPoints stays empty.
     */
    public Path buildSmoothPath(List < PointF > points, float tension) {
        // buildPolyline passes zero for the centre and the side, which ArcSegment depends on, so
        // the default style replaces it; the replacement stays in place for later calls.
        if (segmentStyle instanceof ArcSegment) {
            // Arch and curve are not available
            segmentStyle = new PathSegment();
        }

        path.reset();

        double turn = 0.3f * tension;
        if (turn < 0.01) {
            return buildPolyline(points);
        }

        double inverseTurn = (1 - turn);

        List < PointF > newPoints = new ArrayList< > (points.size() * 2);

        // newPoints holds two entries per edge, at indices 2i and 2i + 1.
        for (int i = 0; i < points.size() - 1; i++) {
            newPoints.add(interpolatePoint(points.get(i), points.get(i + 1), turn));
            newPoints.add(interpolatePoint(points.get(i), points.get(i + 1), inverseTurn));
        }
        path.moveTo(newPoints.get(0).x, newPoints.get(0).y);
        for (int i = 0; i < points.size() - 1; i++) {
            path.lineTo(newPoints.get(i * 2 + 1).x, newPoints.get(i * 2 + 1).y);
            // Inner corners curve around vertex i + 1; the last pass instead uses points.get(0) as
            // the control point and ends at newPoints[0], which closes the outline.
            if (i + 1 != points.size() - 1) {
                path.quadTo(points.get(i + 1).x, points.get(i + 1).y, newPoints.get(i * 2 + 2).x, newPoints.get(i * 2 + 2).y);
            } else {
                path.quadTo(points.get(0).x, points.get(0).y, newPoints.get(0).x, newPoints.get(0).y);
            }
        }
        path.close();
        return path;
    }

    /**
     * Relies on the caller having already reset path; passes zero for the centre and the side to
     * segmentStyle.
     */
    private Path buildPolyline(List < PointF > points) {
        int sides = points.size();
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < sides; i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                segmentStyle.addSegment(path, lastX, lastY, points.get(i).x, points.get(i).y, 0, 0, 0);
            }

            lastX = points.get(i).x;
            lastY = points.get(i).y;
        }

        path.close();
        return path;
    }

	/**
	 * Puts sides vertices evenly on the circle fitted to the bound's shorter side, starting right
	 * of the centre. The loop runs through i == sides, so the final segment returns to the first
	 * vertex and segmentStyle also draws the closing edge. Four sides in a 100×100 bound at the
	 * origin give (100,50), (50,100), (0,50) and (50,0).
	 */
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

        // A non-zero rotation, in degrees, would turn every vertex about the centre with the
        // standard 2D rotation matrix.
        float rotation = 0;
        float cosx = (float) Math.cos(Math.toRadians(rotation));
        float sinx = (float) Math.sin(Math.toRadians(rotation));
        float lastX = 0;
        float lastY = 0;
        int i = 0;
        float a = (float) (2.0 * Math.PI / sides);

        do {
            float x = (float) Math.cos(a * i) * radius + cX;
            float y = (float) Math.sin(a * i) * radius + cY;

            if (rotation != 0) {
                float rotatedX = cosx * (x - cX) - sinx * (y - cY) + cX;
                float rotatedY = sinx * (x - cX) + cosx * (y - cY) + cY;

                x = rotatedX;
                y = rotatedY;
            }
            if (i == 0) {
                path.moveTo(x, y);
                System.out.println("First: " + x + "," + y);
            } else {
                System.out.println(i + ": " + x + "," + y);
                // The centre and side are passed so that ArcSegment can bow the edge relative to
                // the shape's centre.
                segmentStyle.addSegment(path, lastX, lastY, x, y, cX, cY, side);

            }

            lastX = x;
            lastY = y;
            i++;
        } while (i <= sides);

        path.close();
        return path;
    }

    /**
     * Rounds only the top-left and bottom-right corners, with radius r. The path starts just after
     * the top-left arc, goes clockwise, and finishes with that arc.
     */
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

    /**
     * Linear interpolation where turnRate 0 gives p1 and 1 gives p2, rounded to whole numbers:
     * (0,0)→(10,5) at 0.3 gives (3,2), since 1.5 rounds up.
     */
    public PointF interpolatePoint(final PointF p1, final PointF p2, double turnRate) {
        int newX = (int) Math.round(p1.x * (1 - turnRate) + p2.x * turnRate);
        int newY = (int) Math.round(p1.y * (1 - turnRate) + p2.y * turnRate);

        return new PointF(newX, newY);
    }

}
