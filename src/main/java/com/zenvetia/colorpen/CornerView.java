/*
 * A transparent overlay that draws a four-sided crop frame and lets the caller drag it. It draws
 * lines between four corner points, a filled circle on each corner, and a circle at the midpoint
 * of each edge. The caller first passes a touch point to isHitCorner, which stores the grabbed
 * handle in mHitDirect. Each later moveCorner call moves that handle: a corner reshapes its two
 * neighbouring sides, and an edge handle shifts a whole edge. Moves stay inside mValidRegion and
 * keep at least mSpace between opposite sides. setCornerRect and getCornerRect exchange the
 * corners as eight floats, and upCorner ends an edge drag by snapshotting the corners.
 */
package com.zenvetia.colorpen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CornerView extends View
{
    private final String TAG = "CornerView";

    /**
     * Names the handle grabbed by the last isHitCorner call. From the points isHitCorner tests,
     * LRTMiddle is the top-edge midpoint, LLLMiddle the left, RRRMiddle the right and LRBMiddle
     * the bottom. None means the touch hit nothing, and moveCorner then moves nothing.
     */
    private enum Direct
    {
        LeftTop,
        RightTop,
        LeftBottom,
        RightBottom,
        LRTMiddle,
        LLLMiddle,
        RRRMiddle,
        LRBMiddle,
        None
    }

    ;

    /**
     * Set to true at the end of every moveCorner call, even when no handle is grabbed. No method
     * in this class sets it back to false, so any reset has to come from the caller.
     */
    public  boolean mIsMoveCorner = false;


    /**
     * Corner positions in this view's pixel coordinates, where y grows downward. They are read and
     * written in place by every method, so the four PointF objects are never replaced after init.
     */
    private PointF mLeftTop;
    private PointF mRightTop;

    private PointF mLeftBottom;
    private PointF mRightBottom;
    /**
     * Edge-midpoint handle positions. Each change to the corners must be followed by an update of
     * these, or the circles and their hit boxes drift off the lines.
     */
    private PointF mLeftTopAndRightTop;
    private PointF mLeftTopAndLeftBottom;
    private PointF mRightTopAndRightBottom;
    private PointF mLeftBottomAndRightBottom;
    private Direct mHitDirect;

    /**
     * Diameter of each handle circle in pixels. init replaces this starting value with a dimension
     * resource.
     */
    private float  mSize = 50;
    /**
     * Evaluated once, from the starting mSize (50 gives 25). init recomputes it whenever it
     * changes mSize, because a stale value would draw and hit-test handles at the old size.
     */
    private float  mHalfSize = mSize/2;
    /**
     * The touch coordinate recorded when an edge drag was blocked at a bound. The edge stays
     * frozen until the finger moves back past this coordinate.
     */
    private float  mLRTMiddleOverTopY;
    private float  mLRTMiddleOverBottomY;
    private float  mLLLMiddleOverLeftX;
    private float  mLLLMiddleOverRightX;

    private Paint  mPaint;
    private Paint  mLinePaint;
    private RectF  mTempRectF = new RectF();
    /**
     * Minimum gap in pixels kept between opposite corners or edges during a drag, read from a
     * dimension and truncated to int.
     */
    private int    mSpace;
    private Context mContext;

    /**
     * Snapshot of the corners, written by setCornerRect and by upCorner after an edge drag.
     */
    private PointF mLastLeftTop;
    private PointF mLastRightTop;
    private PointF mLastLeftBottom;
    private PointF mLastRightBottom;

    private PointF mOldLeftTop = new PointF();

    /**
     * Limits every drag. It starts as an empty rectangle at the origin, so setValidRegion must be
     * called before moveCorner, or every point is clamped to about (0, 0).
     */
    private RectF  mValidRegion = new RectF();

    /**
     * Latch flags for the top and left edge drags. Each is set when a move is refused at a bound
     * and cleared once the finger retreats past the coordinate stored with it.
     */
    private boolean mLRTMiddleOverTop = false;
    private boolean mLRTMiddleOverBottom = false;
    private boolean mLLLMiddleOverLeft = false;
    private boolean mLLLMiddleOverRight = false;

    public CornerView(Context context)
    {
        super(context);
        mHitDirect = Direct.None;
        mContext = context;
        init();
    }

    public CornerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mHitDirect = Direct.None;
        mContext = context;
        init();
    }

    public CornerView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mHitDirect = Direct.None;
        mContext = context;
        init();
    }


    /**
     * Shared by all three constructors, which set mHitDirect and mContext before calling it. It
     * picks the handle size, allocates the point objects, places default positions and builds the
     * two paints.
     */
    private void init()
    {

        mSpace = (int) mContext.getResources().getDimension(R.dimen.corner_space);
        // Windows shorter than 500 pixels, as reported by Global.mRealWindowHeight, get the small
        // handle size, and all others get the big one.
        if(Global.mRealWindowHeight< 500){
            mSize  = (int) mContext.getResources().getDimension(R.dimen.circle_small_size);
            mHalfSize = mSize/2;
            Log.d("20170417joshLoga","a");
        }else {
            mSize  = (int) mContext.getResources().getDimension(R.dimen.circle_big_size);
            Log.d("20170417joshLoga","b");
            mHalfSize = mSize/2;
        }

        mLeftTop                 = new PointF();
        mRightTop                = new PointF();
        mRightBottom             = new PointF();
        mLeftBottom              = new PointF();
        mLeftTopAndRightTop      = new PointF();
        mLeftTopAndLeftBottom    = new PointF();
        mRightTopAndRightBottom  = new PointF();
        mLeftBottomAndRightBottom= new PointF();

        mLastLeftTop             = new PointF();
        mLastRightTop            = new PointF();
        mLastRightBottom         = new PointF();
        mLastLeftBottom          = new PointF();


        // getWidth() and getHeight() are still 0 while a constructor runs, so these defaults put
        // the right and bottom handles at negative coordinates. setCornerRect is what gives the
        // frame a real position.
        mLeftTop.set(mSize / 2, mSize / 2);
        mRightTop.set(getWidth() - (mSize / 2), mSize / 2);
        mLeftBottom.set(mSize / 2, getHeight() - (mSize / 2));
        mRightBottom.set((getWidth() - (mSize / 2)), getHeight() - (mSize / 2));
        mLeftTopAndRightTop.set((mLeftTop.x+mRightTop.x)/2, mSize / 2);
        mLeftTopAndLeftBottom.set(mSize / 2, (mLeftTop.y+mLeftBottom.y)/2);
        mRightTopAndRightBottom.set(mRightTop.x, (mRightTop.y+mRightBottom.y)/2);
        mLeftBottomAndRightBottom.set((mLeftTop.x+mRightTop.x)/2, (mRightTop.y+mRightBottom.y)/2);

        // mPaint uses the default fill style and fills the handle circles. mLinePaint strokes the
        // 2-pixel edges, and both use the same colour resource.
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.edge_detection_cut_line_color));
        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(2);
        mLinePaint.setColor(getResources().getColor(R.color.edge_detection_cut_line_color));

        // A transparent background lets only the frame show over whatever lies beneath this view.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Draws the four edges first, then the edge-midpoint circles, then the corner circles. Where
     * circles overlap on a small frame, the corner handles paint on top.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Before layout the view has no size, so drawing is skipped entirely.
        if (getWidth() == 0 || getHeight() == 0)
        {
            return;
        }

        canvas.drawLine(mLeftTop.x, mLeftTop.y, mRightTop.x, mRightTop.y, mLinePaint);
        canvas.drawLine(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y, mLinePaint);
        canvas.drawLine(mLeftBottom.x, mLeftBottom.y, mRightBottom.x, mRightBottom.y, mLinePaint);
        canvas.drawLine(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y, mLinePaint);

        // Each handle is a circle of diameter mSize centred on its point. The single mTempRectF is
        // reused for every circle instead of allocating a new rectangle on each frame.
        mTempRectF.set(mLeftTopAndRightTop.x - mHalfSize, mLeftTopAndRightTop.y - mHalfSize,
                mLeftTopAndRightTop.x + mHalfSize, mLeftTopAndRightTop.y + mHalfSize);
        canvas.drawOval(mTempRectF, mPaint);
        mTempRectF.set(mLeftTopAndLeftBottom.x - mHalfSize, mLeftTopAndLeftBottom.y - mHalfSize,
                mLeftTopAndLeftBottom.x + mHalfSize, mLeftTopAndLeftBottom.y + mHalfSize);
        canvas.drawOval(mTempRectF, mPaint);
        mTempRectF.set(mRightTopAndRightBottom.x - mHalfSize, mRightTopAndRightBottom.y - mHalfSize,
                mRightTopAndRightBottom.x + mHalfSize, mRightTopAndRightBottom.y + mHalfSize);
        canvas.drawOval(mTempRectF, mPaint);
        mTempRectF.set(mLeftBottomAndRightBottom.x - mHalfSize, mLeftBottomAndRightBottom.y - mHalfSize,
                mLeftBottomAndRightBottom.x + mHalfSize, mLeftBottomAndRightBottom.y + mHalfSize);
        canvas.drawOval(mTempRectF, mPaint);


        mTempRectF.set(mLeftTop.x - mHalfSize, mLeftTop.y - mHalfSize,
                mLeftTop.x + mHalfSize, mLeftTop.y + mHalfSize);
        canvas.drawOval(mTempRectF, mPaint);
        mTempRectF.set(mRightTop.x - mHalfSize, mRightTop.y - mHalfSize,
                mRightTop.x + mHalfSize, mRightTop.y + mHalfSize);
        canvas.drawOval(mTempRectF, mPaint);
        mTempRectF.set(mLeftBottom.x - mHalfSize, mLeftBottom.y - mHalfSize,
                mLeftBottom.x + mHalfSize, mLeftBottom.y + mHalfSize);
        canvas.drawOval(mTempRectF, mPaint);

        mTempRectF.set(mRightBottom.x - mHalfSize, mRightBottom.y - mHalfSize,
                mRightBottom.x + mHalfSize, mRightBottom.y + mHalfSize);
        canvas.drawOval(mTempRectF, mPaint);
    }

    /**
     * Returns whether (x, y) grabs a handle and records which one in mHitDirect. Each hit box is a
     * square of side 4 * mHalfSize, which is twice the drawn diameter, centred on the handle. The
     * edge midpoints are tested before the corners, so an edge handle wins where boxes overlap.
     * For example, with mHalfSize 25 and the top midpoint at (300, 100), the box spans 250..350 by
     * 50..150, so a touch at (340, 60) selects LRTMiddle.
     */
    public boolean isHitCorner(float x, float y)
    {



        // RectF.contains counts the left and top borders but not the right and bottom ones, and it
        // is false for an empty rectangle.
        mTempRectF.set(mLeftTopAndRightTop.x - mHalfSize * 2, mLeftTopAndRightTop.y - mHalfSize * 2,
                mLeftTopAndRightTop.x + mHalfSize * 2, mLeftTopAndRightTop.y + mHalfSize * 2);
        if (mTempRectF.contains(x, y))
        {
            mHitDirect = Direct.LRTMiddle;
            return true;
        }
        mTempRectF.set(mLeftTopAndLeftBottom.x - mHalfSize * 2, mLeftTopAndLeftBottom.y - mHalfSize * 2,
                mLeftTopAndLeftBottom.x + mHalfSize * 2, mLeftTopAndLeftBottom.y + mHalfSize * 2);
        if (mTempRectF.contains(x, y))
        {
            mHitDirect = Direct.LLLMiddle;
            return true;
        }
        mTempRectF.set(mRightTopAndRightBottom.x - mHalfSize * 2, mRightTopAndRightBottom.y - mHalfSize * 2,
                mRightTopAndRightBottom.x + mHalfSize * 2, mRightTopAndRightBottom.y + mHalfSize * 2);
        if (mTempRectF.contains(x, y))
        {
            mHitDirect = Direct.RRRMiddle;
            return true;
        }
        mTempRectF.set(mLeftBottomAndRightBottom.x - mHalfSize * 2, mLeftBottomAndRightBottom.y - mHalfSize * 2,
                mLeftBottomAndRightBottom.x + mHalfSize * 2, mLeftBottomAndRightBottom.y + mHalfSize * 2);

        if (mTempRectF.contains(x, y))
        {
            mHitDirect = Direct.LRBMiddle;
            return true;
        }

        mTempRectF.set(mLeftTop.x - mHalfSize * 2, mLeftTop.y - mHalfSize * 2,
                mLeftTop.x + mHalfSize * 2, mLeftTop.y + mHalfSize * 2);
        if (mTempRectF.contains(x, y))
        {
            mHitDirect = Direct.LeftTop;
            return true;
        }

        mTempRectF.set(mRightTop.x - mHalfSize * 2, mRightTop.y - mHalfSize * 2,
                mRightTop.x + mHalfSize * 2, mRightTop.y + mHalfSize * 2);
        if (mTempRectF.contains(x, y))
        {
            mHitDirect = Direct.RightTop;
            return true;
        }

        mTempRectF.set(mLeftBottom.x - mHalfSize * 2, mLeftBottom.y - mHalfSize * 2,
                mLeftBottom.x + mHalfSize * 2, mLeftBottom.y + mHalfSize * 2);
        if (mTempRectF.contains(x, y))
        {
            mHitDirect = Direct.LeftBottom;
            return true;
        }

        mTempRectF.set(mRightBottom.x - mHalfSize * 2, mRightBottom.y - mHalfSize * 2,
                mRightBottom.x + mHalfSize * 2, mRightBottom.y + mHalfSize * 2);
        if (mTempRectF.contains(x, y))
        {
            mHitDirect = Direct.RightBottom;
            return true;
        }

        // A miss clears any earlier selection, so a following moveCorner call moves nothing.
        mHitDirect = Direct.None;
        return false;
    }

    /**
     * value needs at least eight entries, in the order left-bottom x, y, then right-bottom,
     * left-top and right-top. The midpoints are recomputed as plain averages and the same values
     * are copied into the mLast snapshot. The latch flags are left unchanged.
     */
    public void setCornerRect(float[] value)
    {
        mLeftBottom.x = value[0];
        mLeftBottom.y = value[1];

        mRightBottom.x = value[2];
        mRightBottom.y = value[3];

        mLeftTop.x = value[4];
        mLeftTop.y = value[5];

        mRightTop.x = value[6];
        mRightTop.y = value[7];

        // Each midpoint is the average of its two corners. For example, a left-top of (100, 50)
        // and a right-top of (500, 70) give a top handle at (300, 60).
        mLeftTopAndRightTop    .x = (mLeftTop.x         + mRightTop.x)/ 2;
        mLeftTopAndRightTop    .y = (mLeftTop.y         + mRightTop.y)/ 2;


        mLeftTopAndLeftBottom  .x = (mLeftTop.x         + mLeftBottom.x)/ 2;
        mLeftTopAndLeftBottom  .y = (mLeftTop.y         + mLeftBottom.y)/ 2;

        mRightTopAndRightBottom.x = (mRightTop.x        + mRightBottom.x)/ 2;
        mRightTopAndRightBottom.y = (mRightTop.y        + mRightBottom.y)/ 2;

        mLeftBottomAndRightBottom.x = (mLeftBottom.x    + mRightBottom.x)/2;
        mLeftBottomAndRightBottom.y = (mLeftBottom.y    + mRightBottom.y)/2;

        mLastLeftBottom.x = value[0];
        mLastLeftBottom.y = value[1];

        mLastRightBottom.x = value[2];
        mLastRightBottom.y = value[3];

        mLastLeftTop.x = value[4];
        mLastLeftTop.y = value[5];

        mLastRightTop.x = value[6];
        mLastRightTop.y = value[7];

        invalidate();

    }

    /**
     * Fills the caller's array, which needs at least eight slots, in the same order setCornerRect
     * reads. The two methods therefore round-trip the corners.
     */
    public void getCornerRect(float[] value)
    {
        value[0] = mLeftBottom.x;
        value[1] = mLeftBottom.y;

        value[2] = mRightBottom.x;
        value[3] = mRightBottom.y;

        value[4] = mLeftTop.x;
        value[5] = mLeftTop.y;

        value[6] = mRightTop.x;
        value[7] = mRightTop.y;
    }

    /**
     * Meant for the end of a drag. Only the four edge-handle cases copy the current corners into
     * the mLast snapshot, so a corner drag leaves the snapshot as it was. mHitDirect and the latch
     * flags are not cleared, and invalidate redraws in every case.
     */
    public void upCorner(){
        switch (mHitDirect)
        {
            case LRTMiddle:

                mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;

                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;

                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;

                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
                break;

            case LLLMiddle:
                mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;

                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;

                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;

                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
                break;

            case RRRMiddle:
                mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;

                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;

                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;

                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
                break;

            case LRBMiddle:
                mLastLeftBottom.x = mLeftBottom.x;
                mLastLeftBottom.y = mLeftBottom.y;

                mLastRightBottom.x = mRightBottom.x;
                mLastRightBottom.y = mRightBottom.y;

                mLastLeftTop.x = mLeftTop.x;
                mLastLeftTop.y = mLeftTop.y;

                mLastRightTop.x = mRightTop.x;
                mLastRightTop.y = mRightTop.y;
                break;

            default:
                break;
        }

        invalidate();
    }

    /**
     * Moves the handle chosen by the last isHitCorner call toward (x, y). Corner handles jump
     * straight to the clamped point. Edge handles move their edge by the truncated average of the
     * two endpoints' offsets, and that move is cancelled (set to 0) when it would break a bound or
     * the mSpace gap.
     */
    public void moveCorner(float x, float y)
    {

        // keep the touch point inside the valid region
        if( x <= mValidRegion.left) x = mValidRegion.left;
        // Right and bottom clamp to one pixel inside the edge. For example, with a region of (0,
        // 0, 1000, 800), an x of 1200 becomes 999 and a y of -5 becomes 0.
        if( x >= mValidRegion.right) x = mValidRegion.right-1;
        if( y <= mValidRegion.top) y = mValidRegion.top;
        if( y >= mValidRegion.bottom) y = mValidRegion.bottom-1;
        int diff=0;

        switch (mHitDirect)
        {

            // Top-edge drag: both top corners move vertically by the same amount, and each slides
            // along its own side line.
            case LRTMiddle:



                // Keeps the finger at least mSpace above both bottom corners and not above the
                // region top.
                if(y > mLeftBottom.y-mSpace){
                    y = mLeftBottom.y-mSpace;
                }

                if(y > mRightBottom.y-mSpace){
                    y = mRightBottom.y-mSpace;
                }

                if(y < mValidRegion.top){
                    y = mValidRegion.top;
                }


                // Averages how far each top corner must travel to reach the finger, truncated to
                // int. For example, top corners at y 100 and 120 with the finger at 90 give (-10 +
                // -30) / 2 = -20, so both move up 20 and the edge keeps its tilt.
                int diffy = (int)((y - mLeftTop.y + (y - mRightTop.y))/2);

                // Cancels the move if either top corner would leave the region at the top.
                if(mRightTop.y + diffy < mValidRegion.top ||
                   mLeftTop.y  + diffy < mValidRegion.top ){


                    diffy = 0;

                }
                // Cancels the move if either top corner would come within mSpace of either bottom
                // corner.
                if(mRightTop.y + diffy > mLeftBottom.y-mSpace ||
                   mRightTop.y + diffy > mRightBottom.y-mSpace ||
                   mLeftTop.y  + diffy > mLeftBottom.y-mSpace ||
                   mLeftTop.y  + diffy > mRightBottom.y-mSpace){
                    diffy = 0;
                }

                // Once the move has been blocked at the top, it stays frozen until the finger goes
                // back below the recorded y.
                if(mLRTMiddleOverTop){
                    if(y > mLRTMiddleOverTopY){
                        Log.d(TAG,"CornerView LRTMiddle if(y > mLRTMiddleOverTopY) ");
                        mLRTMiddleOverTop = false;
                    }else{
                        diffy = 0;
                    }
                }else{
                    // The comparison reduces to mRightTop.y < mLeftTop.y, so the higher of the two
                    // top corners is the one checked against the region top.
                    if(y-mLeftTop.y < y-mRightTop.y){
                        if(mRightTop.y-diffy < mValidRegion.top){
                            Log.d(TAG,"CornerView LRTMiddle 擋超出上面 右邊貼近上 y: " + y +
                                    " mRightTop.y: " + mRightTop.y +
                                    " mValidRegion.top: " + mValidRegion.top);

                            mLRTMiddleOverTop = true;
                            mLRTMiddleOverTopY = y;
                            diffy = 0;
                        }
                    }else{
                        if(mLeftTop.y-diffy < mValidRegion.top){
                            mLRTMiddleOverTop = true;
                            mLRTMiddleOverTopY = y;
                            diffy = 0;
                        }
                    }
                }
                // Once the edge has been blocked near the bottom, it stays frozen until the finger
                // rises above the recorded y.
                if(mLRTMiddleOverBottom){
                    if(y < mLRTMiddleOverBottomY){
                        mLRTMiddleOverBottom = false;
                    }else{
                        diffy = 0;
                    }
                }else{
                    // The comparison picks the lower top corner, and the inner test picks the
                    // higher bottom corner. The latch fires when that top corner plus a fixed 20
                    // pixels passes the bottom corner minus mSpace.
                    if(y-mLeftTop.y < y-mRightTop.y){
                        if(mLeftBottom.y < mRightBottom.y) {
                            if(mLeftTop.y + 20 > mLeftBottom.y - mSpace){
                                mLRTMiddleOverBottom = true;
                                mLRTMiddleOverBottomY = y;
                                diffy = 0;
                            }
                        }else {
                            if(mLeftTop.y + 20 > mRightBottom.y - mSpace){
                                mLRTMiddleOverBottom = true;
                                mLRTMiddleOverBottomY = y;
                                diffy = 0;
                            }
                        }
                    }else{
                        if(mLeftBottom.y < mRightBottom.y) {
                            if(mRightTop.y + 20 > mLeftBottom.y - mSpace){
                                mLRTMiddleOverBottom = true;
                                mLRTMiddleOverBottomY = y;
                                diffy = 0;
                            }
                        }else {
                            if(mRightTop.y + 20 > mRightBottom.y - mSpace){
                                mLRTMiddleOverBottom = true;
                                mLRTMiddleOverBottomY = y;
                                diffy = 0;
                            }
                        }
                    }
                }

                // After the y shift, x is read off the line through the old top position and its
                // bottom corner, so the side keeps its direction. For example, a left-top of (100,
                // 100), a left-bottom of (80, 500) and a diffy of -20 give a new y of 80 and x =
                // (-20 * -20) / 400 + 100 = 101.
                mLeftTop.y += diffy;
                mLeftTop.x = getCorrespondX(mLeftTop.x,mLeftTop.y-diffy,
                                            mLeftBottom.x,mLeftBottom.y,mLeftTop.y);

                mRightTop.y += diffy;
                mRightTop.x = getCorrespondX(mRightTop.x,mRightTop.y-diffy,
                                             mRightBottom.x,mRightBottom.y,mRightTop.y);

                // The side midpoints take the average y and read their x off the updated side
                // line. The top midpoint takes the average x and reads its y off the top line. The
                // bottom handle is unchanged because the bottom corners did not move.
                mLeftTopAndLeftBottom.y = (mLeftBottom.y+mLeftTop.y)/2;
                mLeftTopAndLeftBottom.x = getCorrespondX(mLeftTop.x,mLeftTop.y,
                                                         mLeftBottom.x,mLeftBottom.y,mLeftTopAndLeftBottom.y);

                mRightTopAndRightBottom.y = (mRightBottom.y+mRightTop.y)/2;
                mRightTopAndRightBottom.x = getCorrespondX(mRightTop.x,mRightTop.y,
                                                           mRightBottom.x,mRightBottom.y,mRightTopAndRightBottom.y);

                mLeftTopAndRightTop.x = (mLeftTop.x+mRightTop.x)/2;
                mLeftTopAndRightTop.y = getCorrespondY(mLeftTop.x,mLeftTop.y,
                                                       mRightTop.x,mRightTop.y,mLeftTopAndRightTop.x);

                invalidate();
                break;
            // Left-edge drag: both left corners move horizontally by the same amount, and their y
            // values stay as they are.
            case LLLMiddle:
                // Keeps the finger at least mSpace left of both right corners.
                if(x > mRightTop.x-mSpace){
                    x = mRightTop.x-mSpace;
                }

                if(x > mRightBottom.x-mSpace){
                    x = mRightBottom.x-mSpace;
                }

                // For example, left corners at x 100 and 80 with the finger at 150 give (50 + 70)
                // / 2 = 60.
                int diffx = (int)((x-mLeftTop.x + (x-mLeftBottom.x))/2);

                // Cancels the move if either left corner would leave the region on the left or
                // come within mSpace of either right corner.
                if(mLeftTop.x+ diffx< mValidRegion.left ||
                   mLeftBottom.x + diffx< mValidRegion.left) {
                    diffx = 0;
                }

                if(mLeftTop.x+ diffx> mRightTop.x-mSpace ||
                   mLeftTop.x+ diffx> mRightBottom.x-mSpace ||
                   mLeftBottom.x+ diffx> mRightTop.x-mSpace ||
                   mLeftBottom.x+ diffx> mRightBottom.x-mSpace){
                    diffx = 0;
                }

                // A move blocked at the left bound stays frozen until the finger moves right of
                // the recorded x.
                if(mLLLMiddleOverLeft){
                    if(x > mLLLMiddleOverLeftX){
                        mLLLMiddleOverLeft = false;
                    }else{
                        diffx = 0;
                    }
                }else{
                    // The comparison reduces to mLeftTop.x > mLeftBottom.x, which chooses the
                    // corner tested against the left bound.
                    if(x-mLeftTop.x < x-mLeftBottom.x){
                        if(mLeftBottom.x-diffx < mValidRegion.left){
                            mLLLMiddleOverLeft = true;
                            mLLLMiddleOverLeftX = x;
                            diffx = 0;
                        }
                    }else{
                        if(mLeftTop.x-diffx < mValidRegion.left){
                            mLLLMiddleOverLeft = true;
                            mLLLMiddleOverLeftX = x;
                            diffx = 0;
                        }
                    }
                }
                // A move blocked near the right side stays frozen until the finger moves left of
                // the recorded x, and the 20-pixel margin works as in the top-edge case.
                if(mLLLMiddleOverRight){
                    if(x < mLLLMiddleOverRightX){
                        mLLLMiddleOverRight = false;
                    }else{
                        diffx = 0;
                    }
                }else{
                    if(x-mLeftTop.x < x-mLeftBottom.x){
                        if(mRightBottom.x < mRightTop.x) {
                            if(mLeftTop.x + 20 > mRightBottom.x-mSpace){
                                mLLLMiddleOverRight = true;
                                mLLLMiddleOverRightX = x;
                                diffx = 0;
                            }
                        }else {
                            if(mLeftTop.x + 20 > mRightTop.x){
                                mLLLMiddleOverRight = true;
                                mLLLMiddleOverRightX = x;
                                diffx = 0;
                            }
                        }
                    }else{
                        if(mRightBottom.x < mRightTop.x) {
                            if(mLeftBottom.x + 20 > mRightBottom.x-mSpace){
                                mLLLMiddleOverRight = true;
                                mLLLMiddleOverRightX = x;
                                diffx = 0;
                            }
                        }else {
                            if(mLeftBottom.x + 20 > mRightTop.x){
                                mLLLMiddleOverRight = true;
                                mLLLMiddleOverRightX = x;
                                diffx = 0;
                            }
                        }
                    }
                }

                // Only the top and bottom midpoints change x by averaging. The left midpoint keeps
                // its y and reads x off the moved left side.
                mLeftTop.x += diffx;
                mLeftBottom.x +=diffx;

                mLeftTopAndRightTop.x = (mLeftTop.x+mRightTop.x)/2;
                mLeftBottomAndRightBottom.x = (mLeftBottom.x+mRightBottom.x)/2;
                mLeftTopAndLeftBottom.x = getCorrespondX(mLeftTop.x,mLeftTop.y,
                        mLeftBottom.x,mLeftBottom.y,mLeftTopAndLeftBottom.y);
                invalidate();
                break;
            // Right-edge drag: the mirror of the left-edge case, except that it uses no latch
            // flags, so a refused move applies again as soon as it fits.
            case RRRMiddle:
                // Keeps the finger at least mSpace right of both left corners.
                if(x < mLeftTop.x+mSpace){
                    x = mLeftTop.x+mSpace;
                }

                if(x < mLeftBottom.x+mSpace){
                    x = mLeftBottom.x+mSpace;
                }

                diffx = (int)((x - mRightTop.x + (x - mRightBottom.x))/2);

                // Cancels the move if either right corner would come within mSpace of either left
                // corner.
                if(mRightTop.x+ diffx< mLeftTop.x+mSpace || mRightTop.x+ diffx< mLeftBottom.x+mSpace){
                    Log.d(TAG,"CornerView RRRMiddle a mRightTop.x+diffx: " + (mRightTop.x+ diffx) +
                                                                " mLeftTop.x: " + mLeftTop.x +
                                                                " mLeftBottom.x: " + mLeftBottom.x);
                    diffx = 0;
                }else if( mRightBottom.x+ diffx< mLeftTop.x+mSpace || mRightBottom.x+ diffx< mLeftBottom.x+mSpace){
                    Log.d(TAG,"ornerView RRRMiddle a mRightBottom.x+diffx: " + ( mRightBottom.x+ diffx) +
                                                                " mLeftTop.x: " + mLeftTop.x +
                                                                " mLeftBottom.x: " + mLeftBottom.x);
                    diffx = 0;
                }

                // The comparison reduces to mRightTop.x > mRightBottom.x, so the right-most corner
                // is the one tested against the region's right edge.
                if( x-mRightTop.x < x-mRightBottom.x) {
                    if( mRightTop.x+ diffx> mValidRegion.right){
                        diffx = 0;
                    }
                }else {
                    if( mRightBottom.x+ diffx> mValidRegion.right){
                        diffx = 0;
                    }
                }
                if( x-mRightTop.x < x-mRightBottom.x) {
                    if(mLeftTop.x < mRightTop.x) {
                        if (mRightBottom.x + diffx < mLeftTop.x + mSpace) diffx = 0;
                    }else {
                        if (mRightBottom.x + diffx < mRightTop.x + mSpace) {
                            diffx = 0;
                        }
                    }
                }else {
                    if(mLeftTop.x < mRightTop.x) {
                        if (mRightTop.x + diffx < mLeftTop.x + mSpace) diffx = 0;
                    }else {
                        if (mRightTop.x + diffx < mRightTop.x + mSpace) diffx = 0;
                    }
                }

                // Both right corners shift by the same diffx. The right midpoint keeps its y and
                // reads x off the moved right side.
                mRightTop.x += diffx;
                mRightBottom.x += diffx;

                mLeftTopAndRightTop.x = (mLeftTop.x+mRightTop.x)/2;
                mLeftBottomAndRightBottom.x = (mLeftBottom.x+mRightBottom.x)/2;
                mRightTopAndRightBottom.x = getCorrespondX(mRightTop.x,mRightTop.y,
                        mRightBottom.x,mRightBottom.y,mRightTopAndRightBottom.y);
                invalidate();
                break;
            // Bottom-edge drag: the mirror of the top-edge case without latch flags. Both bottom
            // corners move vertically by the same amount and slide along their side lines.
            case LRBMiddle:

                // Keeps the finger at least mSpace below both top corners.
                if(y < mLeftTop.y+mSpace){
                    y = mLeftTop.y+mSpace;
                }

                if(y < mRightTop.y+mSpace){
                    y = mRightTop.y+mSpace;
                }


                // Cancels the move if either bottom corner would pass the region bottom or come
                // within mSpace of either top corner.
                diffy = (int)((y-mLeftBottom.y + (y-mRightBottom.y))/2);

                if(mLeftBottom.y + diffy> mValidRegion.bottom ||
                   mRightBottom.y+ diffy> mValidRegion.bottom){
                    diffy = 0;
                }

                if(mLeftBottom.y + diffy< mLeftTop.y + mSpace||
                   mLeftBottom.y + diffy< mRightTop.y + mSpace ||
                   mRightBottom.y+ diffy< mLeftTop.y + mSpace ||
                   mRightBottom.y+ diffy< mRightTop.y + mSpace){
                    diffy = 0;
                }

                // The comparison reduces to mLeftBottom.y > mRightBottom.y, so the lower bottom
                // corner is checked against the region bottom.
                if( y-mLeftBottom.y < y-mRightBottom.y) {
                    if(mLeftBottom.y + diffy> mValidRegion.bottom){
                        diffy = 0;
                    }
                }else {
                    if( mRightBottom.y + diffy> mValidRegion.bottom ){
                        diffy = 0;
                    }
                }
                if( y-mLeftBottom.y < y-mRightBottom.y) {
                    if(mRightTop.y < mLeftTop.y) {
                        if (mRightBottom.y + diffy < mRightTop.y + mSpace) diffy = 0;
                    }else {
                        if (mRightBottom.y + diffy < mLeftTop.y + mSpace) {
                            diffy = 0;
                        }
                    }
                }else {
                    if(mRightTop.y < mLeftTop.y) {
                        if (mLeftBottom.y + diffy < mRightTop.y + mSpace) diffy = 0;
                    }else {
                        if (mLeftBottom.y + diffy < mRightTop.y + mSpace) diffy = 0;
                    }
                }

                // The new x is read off the line from the top corner through the old bottom
                // position, evaluated at the new y, so each side keeps its direction.
                mLeftBottom.y += diffy;
                mLeftBottom.x = getCorrespondX(mLeftTop.x, mLeftTop.y, mLeftBottom.x, mLeftBottom.y - diffy, mLeftBottom.y);
                mRightBottom.y +=diffy;
                mRightBottom.x = getCorrespondX(mRightTop.x, mRightTop.y, mRightBottom.x, mRightBottom.y - diffy, mRightBottom.y);
                mLeftBottomAndRightBottom.x = (mLeftBottom.x+mRightBottom.x)/2;
                mLeftBottomAndRightBottom.y = getCorrespondY(mLeftBottom.x,mLeftBottom.y,
                        mRightBottom.x,mRightBottom.y,mLeftBottomAndRightBottom.x);
                Log.d(TAG,"Cornerview LRBMiddle mLeftBottom.x: " + mLeftBottom.x + " mLeftBottom.y: " + mLeftBottom.y +
                        " mRightBottom.x: " + mRightBottom.x + " mRightBottom.y: " + mRightBottom.y +
                        " mLeftBottomAndRightBottom.x: " + mLeftBottomAndRightBottom.x);

                // The side midpoints take their average y and read x off the updated sides.
                mLeftTopAndLeftBottom.y = (mLeftBottom.y+mLeftTop.y)/2;
                mLeftTopAndLeftBottom.x = getCorrespondX(mLeftTop.x,mLeftTop.y,
                        mLeftBottom.x,mLeftBottom.y,mLeftTopAndLeftBottom.y);

                mRightTopAndRightBottom.y = (mRightBottom.y+mRightTop.y)/2;
                mRightTopAndRightBottom.x = getCorrespondX(mRightTop.x,mRightTop.y,
                        mRightBottom.x,mRightBottom.y,mRightTopAndRightBottom.y);

                invalidate();
                break;

            // Corner drag: the finger is clamped to stay mSpace left of and above the right and
            // bottom corners.
            case LeftTop:
                if(x > mRightTop.x-mSpace){
                    x = mRightTop.x-mSpace;
                }

                if(x > mRightBottom.x-mSpace){
                    x = mRightBottom.x-mSpace;
                }

                if(y > mLeftBottom.y-mSpace){
                    y = mLeftBottom.y-mSpace;
                }

                if(y > mRightBottom.y-mSpace){
                    y = mRightBottom.y-mSpace;
                }


                // Besides the corner itself, the right-top y and the left-bottom x are set to
                // match. The top edge therefore becomes horizontal and the left edge vertical. For
                // example, dragging to (120, 90) puts the right-top at y 90 and the left-bottom at
                // x 120.
                mLeftTop.x = x;
                mLeftTop.y = y;
                mRightTop.y = y;
                mLeftBottom.x = x;
                setboundCircle();

                invalidate();
                break;
            // Mirror of the left-top case. The left-top x and the right-bottom y follow the
            // dragged corner.
            case LeftBottom:

                if(x > mRightTop.x-mSpace){
                    x = mRightTop.x-mSpace;
                }

                if(x > mRightBottom.x-mSpace){
                    x = mRightBottom.x-mSpace;
                }

                if(y < mLeftTop.y+mSpace){
                    y = mLeftTop.y+mSpace;
                }

                if(y < mRightTop.y+mSpace){
                    y = mRightTop.y+mSpace;
                }

                mLeftBottom.x = x;
                mLeftBottom.y = y;
                mLeftTop.x    = x;
                mRightBottom.y= y;
                setboundCircle();
                invalidate();
                break;
            // Mirror of the left-top case. The left-top y and the right-bottom x follow the
            // dragged corner.
            case RightTop:

                if(x < mLeftTop.x+mSpace){
                    x = mLeftTop.x+mSpace;
                }

                if(x < mLeftBottom.x+mSpace){
                    x = mLeftBottom.x+mSpace;
                }

                if(y > mLeftBottom.y-mSpace){
                    y = mLeftBottom.y-mSpace;
                }

                if(y > mRightBottom.y-mSpace){
                    y = mRightBottom.y-mSpace;
                }

                mRightTop.x = x;
                mRightTop.y = y;
                mLeftTop.y  = y;
                mRightBottom.x  =x;
                setboundCircle();
                invalidate();
                break;
            // Mirror of the left-top case. The right-top x and the left-bottom y follow the
            // dragged corner.
            case RightBottom:

                if(x < mLeftTop.x+mSpace){
                    x = mLeftTop.x+mSpace;
                }

                if(x < mLeftBottom.x+mSpace){
                    x = mLeftBottom.x+mSpace;
                }

                if(y < mLeftTop.y+mSpace){
                    y = mLeftTop.y+mSpace;
                }

                if(y < mRightTop.y+mSpace){
                    y = mRightTop.y+mSpace;
                }

                mRightBottom.x = x;
                mRightBottom.y = y;
                mRightTop.x    = x;
                mLeftBottom.y  = y;
                setboundCircle();
                invalidate();
                break;

            default:
                break;
        }

        // Set on every call, even when mHitDirect is None.
        mIsMoveCorner = true;
    }

    // recomputes the edge midpoints from the four corners
    private void setboundCircle(){
        // Plain averages of both coordinates. The corner cases in moveCorner use this instead of
        // the line-based midpoint updates used by the edge cases.
        mLeftTopAndRightTop.x       = (mLeftTop.x+mRightTop.x)/2;
        mLeftTopAndRightTop.y       = (mLeftTop.y+mRightTop.y)/2;
        mLeftBottomAndRightBottom.x = (mLeftBottom.x+mRightBottom.x)/2;
        mLeftBottomAndRightBottom.y = (mLeftBottom.y+mRightBottom.y)/2;
        mLeftTopAndLeftBottom.x     = (mLeftTop.x+mLeftBottom.x)/2;
        mLeftTopAndLeftBottom.y     = (mLeftTop.y+mLeftBottom.y)/2;
        mRightTopAndRightBottom.x   = (mRightTop.x+mRightBottom.x)/2;
        mRightTopAndRightBottom.y   = (mRightTop.y+mRightBottom.y)/2;
    }

    /**
     * RectF.set copies the four values, so later changes to the caller's rectangle have no effect
     * here.
     */
    public void setValidRegion(RectF rect){
        mValidRegion.set(rect);
    }

    /**
     * Returns the y at the given x on the line through (startx, starty) and (endx, endy). For
     * example, through (0, 0) and (10, 20) at x = 5 it returns 10.
     */
    public float getCorrespondY(float startx, float starty, float endx, float endy, float x){
        float y = 0;
        if(startx!=endx){
            if(starty!=endy){
                y = (x-startx)*((endy-starty)/(endx-startx)) + starty;
                Log.d(TAG,"Cornerview getCorrespondY if (y1 != y2)  getY: " + y);
            }else{
                Log.d(TAG,"Cornerview getCorrespondY if (y1 == y2)  getY: " + y);
                y = (x-startx)*(endy-starty) + starty;
            }
        }else{
            Log.d(TAG,"Cornerview getCorrespondY if (x1 == x2)  getY: " + y);
            y = ((x-startx) / (endx-startx)) + starty;
        }

        return y;
    }

    /**
     * Computes m * x - y + b for the line y = m * x + b through the first two points, truncated to
     * int. The result is 0 on the line, and its sign tells which side of the line the point lies.
     * For example, the line through (0, 0) and (10, 10) with the point (5, 2) gives 5 - 2 + 0 = 3.
     */
    public int calculationPoints(float x1, float y1, float x2, float y2, float x, float y) {
        float m, b;
        m = (y2 - y1) / (x2 - x1);
        b = y1 - m * x1;
        return (int) (m * x - y + b);
    }


    /**
     * Returns the x at the given y on the line through (startx, starty) and (endx, endy). For
     * example, through (0, 0) and (10, 20) at y = 10 the result is 5. A vertical line (startx ==
     * endx) returns startx.
     */
    public float getCorrespondX(float startx, float starty, float endx, float endy, float y){
        float x;
        if(startx!=endx){
            if(starty!=endy){
                // Uses the inverse slope, the x change per unit of y, scaled by the distance from
                // starty. This is the case moveCorner relies on to slide corners along their side
                // lines.
                x = (((y-starty)*(endx-startx)) / (endy-starty)) + startx;
            }else{
                x = ((y-starty)*(endx-startx)) + startx;
            }
        }else{
            x = startx;
        }

        return x;
    }


}
