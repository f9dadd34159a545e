/*
 * A view that paints one anti-aliased filled circle at its centre, in the colour and radius last
 * set. Each setter calls invalidate so that the change is redrawn.
 */
package com.zenvetia.colorpen.strokesize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one filled circle of the stroke size, centred.
 */
public class StrokeSizeCircleView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;

	public StrokeSizeCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCircleColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public void setCircleRadius(float radius) {
		mRadius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is not limited to the view's size, so a large one is clipped at the view's
		// edges.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadius, mPaint);
	}
}
