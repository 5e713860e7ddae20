/*
 * Finds where a straight line through two points crosses a circle, returning zero, one or two
 * points; ArcSegment uses the first of them as the bend point of an edge.
 */
package com.quarevel.puzzle;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CircleGeometry {
	 
	public static class Point2D {
		 	public double x;
		 	public double y;

		 	public Point2D(double x_, double y_) {
		 		x = x_;
		 		y = y_;
		 	}
	 }
	 
	 /**
	  * Solves |c0 + s·(c1 − c0) − p0|² = radius² as a quadratic in s, with halfP and q its
	  * normalised coefficients. Example: c0 (0,0), c1 (1,0), p0 (0,0), radius 2 gives disc 4, p1
	  * (−2,0) and p2 (2,0).
	  */
	 public static List<Point2D> intersectLineWithCircle(Point2D c0, Point2D c1, Point2D p0, double radius) {
		 	double dx = c1.x - c0.x;
		 	double dy = c1.y - c0.y;
		 	
		 	double x0 = p0.x - c0.x;
		 	double y0 = p0.y - c0.y;

		 	double a = dx * dx + dy * dy;
		 	double b = dx * x0 + dy * y0;
		 	double c = x0 * x0 + y0 * y0 - radius * radius;

		 	double halfP = b / a;
		 	double q = c / a;

		 	double disc = halfP * halfP - q;
		 	if (disc < 0) {
		 		return Collections.emptyList();
		 	}

		 	double tmpSqrt = Math.sqrt(disc);
		 	double abScalingFactor1 = -halfP + tmpSqrt;
		 	double abScalingFactor2 = -halfP - tmpSqrt;

		 	Point2D p1 = new Point2D(c0.x - dx * abScalingFactor1, c0.y- dy * abScalingFactor1);
		 	// Only an exact zero counts as a tangent; a near-zero disc still yields two almost
		 	// equal points.
		 	if (disc == 0) {
		 		return Collections.singletonList(p1);
		 	}
		 	Point2D p2 = new Point2D(c0.x - dx * abScalingFactor2, c0.y- dy * abScalingFactor2);
		 	return Arrays.asList(p1, p2);
	 }

}
