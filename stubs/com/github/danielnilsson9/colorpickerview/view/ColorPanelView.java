/*
 * Stand-in for the colour picker library (not served by any registry): a panel that shows one
 * colour, over a white and grey check so that its opacity shows.
 */
package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {

    private int mColor = Color.BLACK;
    private Paint mPaint = new Paint();

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a two-by-two check with no border; the library's panel draws a fine check inside a
        // border.
        int half = getWidth() / 2;
        canvas.drawColor(Color.WHITE);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, half, getHeight() / 2, mPaint);
        canvas.drawRect(half, getHeight() / 2, getWidth(), getHeight(), mPaint);
        canvas.drawColor(mColor);
    }
}
