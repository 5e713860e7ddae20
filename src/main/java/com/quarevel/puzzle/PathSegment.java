/*
 * Default segment style: draws a straight edge to each vertex.
 */
package com.quarevel.puzzle;

import android.graphics.Path;

public class PathSegment {
	protected void addSegment(Path path, float lastX, float lastY, float thisX, float thisY, float x0, float y0, float side) {
		path.lineTo(thisX, thisY);
	}
}
