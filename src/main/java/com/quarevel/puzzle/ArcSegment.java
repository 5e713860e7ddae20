package com.quarevel.puzzle;

import android.graphics.Path;

import java.util.List;

public class ArcSegment extends PathSegment {
	
	private float curve;
	private boolean smooth;
	
	public ArcSegment(float _curve, boolean _smooth) {
		curve = _curve;
		smooth = _smooth;
	}

	@Override
	protected void addSegment( Path path, float lastX, float lastY, float thisX, float thisY, 
			float x0, float y0, float side ) {
		float radius = side / 2f * curve;
		CircleGeometry.Point2D middle = new  
				CircleGeometry.Point2D((lastX + thisX) / 2f, (lastY+thisY)/2f);
		CircleGeometry.Point2D centre = new 
				CircleGeometry.Point2D(x0, y0);
		List<CircleGeometry.Point2D> result = 
				CircleGeometry.intersectLineWithCircle(middle, centre, centre,  
				radius);
			
		
		// Not really interested in all the intersections - just want
		// the offset to the line segment that complies with two bounding radius
		
		if (smooth) {
			path.quadTo((float)result.get(0).x, 
					(float)result.get(0).y, 
					thisX, thisY);
		} else {
			// two lines to the points
			
			path.lineTo((float)result.get(0).x, 
					(float)result.get(0).y);
			path.lineTo(thisX, 
					thisY);
		}
	}
}
