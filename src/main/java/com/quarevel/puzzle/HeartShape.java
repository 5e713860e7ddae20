/*
 * Builds a closed heart outline from four cubic Bézier curves, centred inside a bounding
 * rectangle.
 */
package com.quarevel.puzzle;

import android.graphics.Path;
import android.graphics.RectF;

public class HeartShape {
	private Path path = new Path();

	public HeartShape() {

	}

	public Path buildHeartPath(RectF bound) {
		Path result = new Path();
		float ww = bound.width();
		float hh = bound.height();
		// Caps the aspect ratio at 1.3 either way; e.g. a 100×200 bound gives hh 130, and top then
		// moves down by (200 − 130) / 2 = 35.
		if (ww * 1.3f < hh) {
			// base on width
			hh = ww * 1.3f;
		} else if (hh * 1.3f < ww) {
			// base on height
			ww = hh * 1.3f;
		} 

		float left = bound.left + (bound.width() - ww) / 2f;
		float top = bound.top + (bound.height() - hh) / 2f;

		result.reset();

		// Starts at the top notch, runs down the left lobe to the bottom tip at (ww/2, hh), then
		// up the mirrored right lobe back to the notch.
		result.moveTo(left + ww / 2, top + hh / 5);
		result.cubicTo(left + ww * 5 / 14, top + 0, left + 0, top + hh / 15, left + ww / 28, top + hh * 2 / 5);
		result.cubicTo(left + ww / 14, top + hh * 2 / 3, left + ww * 3 / 7, top + hh * 5 / 6, left + ww / 2, top + hh);
		result.cubicTo(left + ww * 4 / 7, top + hh * 5 / 6, left + ww * 13 / 14, top + hh * 2 / 3, left + ww * 27 / 28, top + hh * 2 / 5);
		result.cubicTo(left + ww, top + hh / 15, left + ww * 9 / 14, top + 0, left + ww / 2, top + hh / 5);
		result.close();
		return result;
	}
}
