/*
 * Segment style that draws each edge as a quadratic Bézier whose control point is the end point
 * shifted by the fixed offset (controlX, controlY).
 */
package com.quarevel.puzzle;

import android.graphics.Path;

public class QuadSegment extends PathSegment {

	private int controlX;
	private int controlY;
	
	public QuadSegment(int _controlX, int _controlY) {
		controlX = _controlX;
		controlY = _controlY;
	}
	
	@Override
	protected void addSegment( Path path, float lastX, float lastY, float thisX, float thisY, 
			float x0, float y0, float side ) {
		path.quadTo(controlX + thisX, controlY + thisY, thisX, thisY);
	}

}
