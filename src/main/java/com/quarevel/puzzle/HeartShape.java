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
		if (ww * 1.3f < hh) {
			// base on width
			hh = ww * 1.3f;
		} else if (hh * 1.3f < ww) {
			// base on height
			ww = hh * 1.3f;
		} 

		float xShiftBoolean = bound.left + (bound.width() - ww) / 2f;
		float yShiftBoolean = bound.top + (bound.height() - hh) / 2f;

		float xShiftPage = xShiftBoolean;
		float yShiftPage = yShiftBoolean;
		float W = ww;
		float H = hh;

		result.reset();

		float startX = xShiftPage;
		float startY = yShiftPage;

		result.moveTo(startX + W / 2, startY + H / 5);
		result.cubicTo(startX + W * 5 / 14, startY + 0, startX + 0, startY + H / 15, startX + W / 28, startY + H * 2 / 5);
		result.cubicTo(startX + W / 14, startY + H * 2 / 3, startX + W * 3 / 7, startY + H * 5 / 6, startX + W / 2, startY + H);
		result.cubicTo(startX + W * 4 / 7, startY + H * 5 / 6, startX + W * 13 / 14, startY + H * 2 / 3, startX + W * 27 / 28, startY + H * 2 / 5);
		result.cubicTo(startX + W, startY + H / 15, startX + W * 9 / 14, startY + 0, startX + W / 2, startY + H / 5);
		result.close();
		return result;
	}
}
