/*
 * Shape drawable that paints a filled shape and then a stroked outline of the same shape. The
 * outline is inset by one pixel on each side. createShape builds a plain or rounded rectangle
 * using the border width and corner radii from UiDimens.
 */
package com.elnovia.core.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;

public class ShapeBorderDrawable extends ShapeDrawable {

	private Paint fillPaint;

	private Paint strokePaint;

	public ShapeBorderDrawable(Shape s, int fillColor, int strokeColor, int strokeWidth) {
		super(s);
		// The fill paint copies the drawable's own paint and changes only its color, so its other
		// settings come from ShapeDrawable.
		fillPaint = new Paint(getPaint());
		fillPaint.setColor(fillColor);

		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
		strokePaint.setDither(true);

	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		shape.draw(canvas, fillPaint);
		Matrix m = new Matrix();
		// Maps the clip rect at the origin onto one inset by a pixel on each side: with a 100x50
		// clip, the outline drawn next spans 1..99 by 1..49.
		m.setRectToRect(new RectF(0, 0, canvas.getClipBounds().right, canvas.getClipBounds().bottom), new RectF(1, 1, canvas.getClipBounds().right - 1,
				canvas.getClipBounds().bottom - 1), Matrix.ScaleToFit.FILL);
		canvas.concat(m);
		shape.draw(canvas, strokePaint);
	}

	public static ShapeDrawable createShape(int shapeType, int fillColor, int strokeColor) {
		ShapeDrawable shapeDrawable = null;
		switch (shapeType) {
		case ShapeType.RECT:
			shapeDrawable = new ShapeBorderDrawable(new RectShape(), fillColor, strokeColor, UiDimens.BORDER_SIZE);
			break;
		case ShapeType.ROUND_RECT:
			// Corner radii come from UiDimens.cornerRadii, which is null until UiDimens.init has
			// run.
			shapeDrawable = new ShapeBorderDrawable(new RoundRectShape(UiDimens.cornerRadii, null, null), fillColor, strokeColor, UiDimens.BORDER_SIZE);
			break;
		// Unknown shape types return null.
		default:
			break;
		}
		return shapeDrawable;
	}

	public static class ShapeType {
		public final static int RECT = 0;
		public final static int ROUND_RECT = 1;
	}

}
