/*
 * Converts rectangles and points between viewport pixels and fractions of the viewport size. The
 * divide helpers produce fractions and the multiply helpers scale them back. Only the bound's
 * width and height are used; its left and top offsets never enter the arithmetic.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

public class AnnotationGeometry {

	public static PointF divideToPoint(float dx,float abs, float dy, float ord)
	{
		return new PointF(safeRatio(dx, abs), safeRatio(dy,ord));
	}

	/**
	 * Returns abs divided by dx, or 0 when dx is zero or negative, so an unsized viewport gives 0
	 * instead of infinity or NaN.
	 */
	public static float safeRatio(float dx, float abs)
	{
		return dx<=0?0:abs/dx;
	}

	/**
	 * Example with a 200x100 bound: a rect with left 50, top 25, right 150 and bottom 75 becomes
	 * 0.25, 0.25, 0.75, 0.75, and multiplyRect on that result gives the original back.
	 */
	public static RectF divideRect(RectF boundX, RectF rectF)
	{
		float left, top, right, down;
		left = safeRatio(boundX.right - boundX.left, rectF.left);
		top = safeRatio(boundX.bottom - boundX.top, rectF.top);
		right = safeRatio(boundX.right - boundX.left, rectF.right);
		down = safeRatio(boundX.bottom - boundX.top, rectF.bottom);

		return new RectF(left, top, right, down);
	}

	public static RectF multiplyRect(RectF boundX, RectF rectF)
	{
		float left, top, right, down;
		left = (boundX.right - boundX.left) * rectF.left;
		right = (boundX.right - boundX.left) * rectF.right;
		top = (boundX.bottom - boundX.top) * rectF.top;
		down = (boundX.bottom - boundX.top) * rectF.bottom;

		return new RectF(left, top, right, down);
	}

	/**
	 * Returns null for a null or empty input, otherwise one divided rect per input in the same
	 * order.
	 */
	public static RectF[] divideRects(RectF boundX, RectF[] rectFs)
	{
		RectF[] result = null;
		if (rectFs == null || rectFs.length<=0)
		{
			return result;
		}

		result = new RectF[rectFs.length];
		int idx = 0;
		for (RectF rectF : rectFs)
		{
			result[idx++] = divideRect(boundX, rectF);
		}
		return result;
	}

	public static RectF[] multiplyRects(RectF boundX, RectF[] rectFs)
	{
		Log.e("jordan-cache", "bound is " + (boundX.right - boundX.left) + ";" + (boundX.bottom - boundX.top));
		RectF[] result = new RectF[rectFs.length];
		int idx = 0;
		for (RectF rectF : rectFs)
		{
			result[idx++] = multiplyRect(boundX, rectF);
		}
		return result;
	}
}
