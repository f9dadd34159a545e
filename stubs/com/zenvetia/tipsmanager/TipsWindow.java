/*
 * Stand-in for the tips tour library: one tip. It dims the screen, highlights its target as a
 * rectangle or a circle, and shows its text beside the target.
 */
package com.zenvetia.tipsmanager;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;

public class TipsWindow extends FrameLayout {

    private Activity mActivity;
    private TextView mDescriptionTV;
    private Target mTarget;
    private boolean mTargetVisible;
    private boolean mButtonDismiss;
    private FocusRegionType mDrawType = FocusRegionType.RECT;
    private RectF mFocus = new RectF();
    private Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TipsWindow(Activity activity) {
        super(activity);
        mActivity = activity;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mDescriptionTV = new TextView(activity);
        mDescriptionTV.setTextColor(Color.WHITE);
        mDescriptionTV.setTextSize(20);
        addView(mDescriptionTV, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDescription(String description) {
        mDescriptionTV.setText(description);
    }

    public void setMainTarget(Target target) {
        mTarget = target;
    }

    public void setMainTargetVisible(boolean visible) {
        mTargetVisible = visible;
    }

    /** When true, a tap on the tip closes it. */
    public void setButtonDismiss(boolean dismiss) {
        mButtonDismiss = dismiss;
    }

    public void setDrawType(FocusRegionType type) {
        mDrawType = type;
    }

    boolean isButtonDismiss() {
        return mButtonDismiss;
    }

    /** Puts the tip over the activity, with its text beside the target. */
    void show(View.OnClickListener onTap) {
        FrameLayout content = (FrameLayout) mActivity.getWindow().getDecorView();
        View target = mTarget == null ? null : mTarget.getView();
        mFocus.setEmpty();
        if (target != null) {
            int[] location = new int[2];
            target.getLocationInWindow(location);
            mFocus.set(location[0], location[1], location[0] + target.getWidth(), location[1] + target.getHeight());
            mFocus.inset(-8, -8);
        }
        int width = content.getWidth();
        float x = mFocus.right + 16 < width * 0.6f ? mFocus.right + 16 : Math.max(16, mFocus.left - width * 0.4f);
        float y = mFocus.centerY() < content.getHeight() / 2 ? mFocus.bottom + 16 : Math.max(16, mFocus.top - 120);
        mDescriptionTV.setMaxWidth((int) (width * 0.4f));
        mDescriptionTV.setX(x);
        mDescriptionTV.setY(y);
        setOnClickListener(onTap);
        content.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void dismiss() {
        if (getParent() != null) {
            ((FrameLayout) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xB0000000);
        if (mTargetVisible && !mFocus.isEmpty()) {
            if (mDrawType == FocusRegionType.CIRCLE) {
                canvas.drawCircle(mFocus.centerX(), mFocus.centerY(),
                        Math.max(mFocus.width(), mFocus.height()) / 2, mClearPaint);
            } else {
                canvas.drawRect(mFocus, mClearPaint);
            }
        }
    }
}
