/*
 * Stand-in for the colour picker library (not served by any registry): a colour picker view. The
 * user picks saturation and value in the square, hue in the bar on its right, and alpha in the bar
 * below it.
 */
package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    private static final int HUE_COLORS[] = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private float mHue = 0f;
    private float mSat = 0f;
    private float mVal = 0f;
    private int mAlpha = 0xFF;

    private OnColorChangedListener mListener;

    private RectF mSatValRect = new RectF();
    private RectF mHueRect = new RectF();
    private RectF mAlphaRect = new RectF();
    private RectF mStartRect;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This stub reads none of the picker's own styled attributes from attrs, unlike the library
     * view, which reads settings such as whether the alpha slider is shown; here the alpha bar is
     * always drawn and active.
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(mAlpha, new float[]{mHue, mSat, mVal});
    }

    public void setColor(int color, boolean callback) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHue = hsv[0];
        mSat = hsv[1];
        mVal = hsv[2];
        mAlpha = Color.alpha(color);
        if (callback && mListener != null) {
            mListener.onColorChanged(getColor());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float gap = Math.min(w, h) * 0.05f;
        float bar = Math.min(w, h) * 0.12f;
        mSatValRect.set(0, 0, w - bar - gap, h - bar - gap);
        mHueRect.set(w - bar, 0, w, h - bar - gap);
        mAlphaRect.set(0, h - bar, w - bar - gap, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int hueColor = Color.HSVToColor(new float[]{mHue, 1f, 1f});
        mPaint.setShader(new LinearGradient(mSatValRect.left, 0, mSatValRect.right, 0,
                Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(mSatValRect, mPaint);
        mPaint.setShader(new LinearGradient(0, mSatValRect.top, 0, mSatValRect.bottom,
                0x00000000, 0xFF000000, Shader.TileMode.CLAMP));
        canvas.drawRect(mSatValRect, mPaint);
        mPaint.setShader(new LinearGradient(0, mHueRect.top, 0, mHueRect.bottom,
                HUE_COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(mHueRect, mPaint);
        int opaque = getColor() | 0xFF000000;
        mPaint.setShader(new LinearGradient(mAlphaRect.left, 0, mAlphaRect.right, 0,
                opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
        canvas.drawRect(mAlphaRect, mPaint);
        mPaint.setShader(null);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(mVal > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(mSatValRect.left + mSat * mSatValRect.width(),
                mSatValRect.top + (1 - mVal) * mSatValRect.height(), 10, mPaint);
        mPaint.setColor(Color.BLACK);
        float hueY = mHueRect.top + mHue / 360f * mHueRect.height();
        canvas.drawRect(mHueRect.left, hueY - 3, mHueRect.right, hueY + 3, mPaint);
        float alphaX = mAlphaRect.left + mAlpha / 255f * mAlphaRect.width();
        canvas.drawRect(alphaX - 3, mAlphaRect.top, alphaX + 3, mAlphaRect.bottom, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mStartRect = mSatValRect.contains(x, y) ? mSatValRect
                    : mHueRect.contains(x, y) ? mHueRect
                    : mAlphaRect.contains(x, y) ? mAlphaRect : null;
        }
        if (mStartRect == null) {
            return false;
        }
        float fx = Math.max(0f, Math.min(1f, (x - mStartRect.left) / mStartRect.width()));
        float fy = Math.max(0f, Math.min(1f, (y - mStartRect.top) / mStartRect.height()));
        if (mStartRect == mSatValRect) {
            mSat = fx;
            mVal = 1 - fy;
        } else if (mStartRect == mHueRect) {
            mHue = Math.min(fy * 360f, 359.99f);
        } else {
            mAlpha = Math.round(fx * 255);
        }
        if (mListener != null) {
            mListener.onColorChanged(getColor());
        }
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mStartRect = null;
        }
        return true;
    }
}
