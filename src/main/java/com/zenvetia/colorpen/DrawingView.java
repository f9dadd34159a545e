/*
 * A touch drawing surface that stamps a brush image along a stroke into off-screen bitmaps and
 * shows the result scaled to fit the view. Callers set a brush with setBrush before feeding
 * TouchDown, TouchMove and TouchUp. TouchMove walks the path in spacing steps and, for each step,
 * builds one stamp in the brush-sized path layer (colour fill, optional smudge, rotated mask,
 * texture) and then draws it onto the merged or the drawing layer. The layers are created by the
 * first onDraw with a nonzero size, sized to the photo given by setDrawingPhotoSize or to the
 * screen under a pixel cap, and a saved draft can seed the merged layer. onDraw and mapPoint share
 * one matrix chain that fits the merged layer inside the view and centres it.
 */
package com.zenvetia.colorpen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.Random;

public class DrawingView extends View {
    private Context mContext;

    /**
     * Below API 14 this is a 1x1 bitmap, and from API 14 on it is null. Each canvas is pointed at
     * it before its own bitmap is recycled, so no canvas keeps a recycled bitmap as its target.
     */
    private final static Bitmap EMPTY_BITMAP = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888): null;

    private Bitmap mDrawingLayer; // Store current drawing

    private Bitmap mPathLayer; // Only create one layer of path, reuse it to draw every path to merge to common layer, reduce runtime bitmap creation
    private Canvas mPathLayerCanvas;

    /**
     * Pixel budget for screen-sized layers: a view with more than 1920*1080 = 2,073,600 pixels
     * gets smaller layers in getScreenEmptyBitmap.
     */
    private final int WIDTH = 1920;
    private final int HEIGHT = 1080;
    private final int TOTAL_PIXEL = WIDTH * HEIGHT;
    /**
     * Written as a side effect of every getScreenEmptyBitmap call, so they hold the size of the
     * last screen-sized bitmap made.
     */
    private int mWidth;
    private int mHeight;


    private Bitmap mTempPathLayer; // Scratch layer used when smudging

    private Canvas mDrawingLayerCanvas;
    private Canvas mTempPathLayerCanvas;

    /**
     * Alpha-only layer the size of the screen layers. Its alpha is subtracted from each stamp in
     * textureBrush.
     */
    private Bitmap mTextureLayer;

    /**
     * mDirtyRect covers the spots of one TouchMove call; closeLine folds it into mLineDirtyRect,
     * which TouchDown empties at the start of each stroke.
     */
    private RectF mLineDirtyRect;
    private RectF mDirtyRect;


    /**
     * Set true by TouchDown and false by clean(); callers read it through getHasDrawing.
     */
    private boolean mDrawingLayerNeedDrawn;

    /**
     * Each paint has its own fixed transfer mode set in init(). mNormalPaint's alpha is changed
     * per draw, so every user sets it before drawing.
     */
    private Paint mNormalPaint;
    private Paint mSrcPaint;
    private Paint mDstInPaint;
    private Paint mDstOutPaint;
    private Paint mPaintEraser;

    // Canvas with photo, record its size for draw path
    public int mDrawingPhotoWidth = 0;
    public int mDrawingPhotoHeight = 0;
    /**
     * Becomes true once a stroke places its first spot; only the setter clears it.
     */
    private boolean mHasDrawCanvas;

    private int mLineColor = Color.BLUE;

    /**
     * Fraction from 0 to 1. It scales the patch colour's alpha, unless the brush uses a
     * single-layer stroke, and also the drawing layer's alpha while smudging.
     */
    private float mDrawingAlpha = 1f;

    private float mPathWidth;
    private float mPathWidthHalf; // Half of path image width, for quick calc
    private float mSpacing; // Used to calculate draw distance
    /**
     * Distance along the current path at which the next spot goes. TouchDown resets it to 0, and
     * TouchMove carries it across calls so that each call resumes where the last one stopped.
     */
    private float mLastDrawDistance;

    /**
     * Velocity at or above which a stroke end reaches its smallest size and alpha; setBrush
     * computes it.
     */
    private float mMaxVelocityScale;
    private static float VELOCITY_MAX_SCALE = 130f;

    private Handler mHandler;


    /**
     * Only this constructor stores a Handler, which initCanvas then uses to report that the layers
     * are ready.
     */
    public DrawingView(Context context, Handler mToolBarHandler) {
        super(context);
        mContext = context;
        init();
        mHandler = mToolBarHandler;
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * Must be set before the first sized onDraw to take effect there, because initCanvas runs only
     * while the drawing layer is null. clean() reads it again. A width of 0 selects screen-sized
     * layers.
     */
    public void setDrawingPhotoSize(int aWidth, int aHeight) {
        mDrawingPhotoWidth = aWidth;
        mDrawingPhotoHeight = aHeight;
    }

    /**
     * An empty string means there is no draft. clean() resets it so that a later initCanvas does
     * not reload the draft.
     */
    private String mLastDrawingImageLayPath = "";

    /**
     * A null argument keeps the previous path. As with the photo size, this must happen before the
     * layers are created.
     */
    public void setLastDraft(String aLastDrawingImageLayPath) {
        if (aLastDrawingImageLayPath != null) {
            Log.d("DrawingViewDebug", "setLastDraft aLastDrawingImageLayPath != null");
            mLastDrawingImageLayPath = aLastDrawingImageLayPath;
        } else {
            Log.d("DrawingViewDebug", "setLastDraft aLastDrawingImageLayPath == null");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Before layout there is nothing to size the layers from, so drawing is skipped.
        if (getWidth() == 0 || getHeight() == 0) {
			return;
		}




        // Reuses one Rect so that no allocation happens per frame.
        canvas.getClipBounds(mOnDrawCanvasRect);

        if (mOnDrawCanvasRect == null) {
            canvas.save();
        } else {
            // The layer is one pixel larger than the clip on each side, so filtered edge pixels of
            // the scaled bitmap are not cut off.
            canvas.saveLayer(mOnDrawCanvasRect.left - 1, mOnDrawCanvasRect.top - 1, mOnDrawCanvasRect.right + 1, mOnDrawCanvasRect.bottom + 1, null, Canvas.ALL_SAVE_FLAG);
        }
        // Lazy creation: this is the first point at which getWidth() is known to be nonzero.
        if (mDrawingLayer == null) {
			initCanvas();
        }


        if (getWidth() > 0 && getHeight() > 0 && mMergedLayer != null && !mMergedLayer.isRecycled()) {
            float centerX = getWidth() / 2;
            float centerY = getHeight() / 2;

            // The smaller ratio makes the whole layer fit. For a 1000x800 view and a 1920x1080
            // layer, scaleX is about 0.521 and scaleY about 0.741, so the scale is 0.521 and the
            // image is about 1000x562.
            float scaleX = (float) getWidth() / mMergedLayer.getWidth();
            float scaleY = (float) getHeight() / mMergedLayer.getHeight();
            float scale = 1f;

            if (scaleX > scaleY) {
                scale = scaleY;
            } else {
                scale = scaleX;
            }

            mZoomMatrix.reset();
            mZoomMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

            // Rotates by mAngle degrees about the view centre. The centre coordinates come from
            // integer division, so a width of 1081 gives a centre at 540.
            mOffsetMatrix.reset();
            mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
            mOffsetMatrix.postRotate(mAngle);
            mOffsetMatrix.postTranslate(centerX, centerY);

            // Adds the centring translation to mOffsetMatrix, so it must run after both matrices
            // are rebuilt and before the display matrix is read.
            centerImage(true, true, mMergedLayer.getWidth(), mMergedLayer.getHeight());
            canvas.drawBitmap(mMergedLayer, getImageViewMatrix(), mNormalPaint);
        }
        canvas.restore();
    }
    /**
     * Maps the image rectangle through the current matrix chain and appends a translation that
     * centres the image on any axis where it is smaller than the view. On an axis where it is
     * larger, the translation pulls in any gap at an edge. In the 1000x800 example the zoom puts
     * the top left at about (239.6, 191.7). The height of 562.5 gives deltaY = (800 - 562.5) / 2 -
     * 191.7 = -72.9, and the result is a top edge at 118.75.
     */
    protected void centerImage(boolean horizontal, boolean vertical, float width, float height) {
        float deltaX = 0, deltaY = 0;
        RectF displayRect = new RectF(0, 0, width, height);
        getImageViewMatrix().mapRect(displayRect);





        // Checked on the untranslated rectangle: when an image edge meets a view edge, the parent
        // is again allowed to intercept touch events.
        if (displayRect.right == getWidth() || displayRect.left == 0) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        float rectWidth = displayRect.width();
        float rectHeight = displayRect.height();


        if (horizontal) {
            float viewWidth = getWidth();
            // A narrower image is centred. A wider image is shifted only when its left edge leaves
            // a gap, or else when its right edge does.
            if (rectWidth < viewWidth) {
                deltaX = (viewWidth - rectWidth) / 2 - displayRect.left;
            } else if (displayRect.left > 0) {
                deltaX = -displayRect.left;
            } else if (displayRect.right < viewWidth) {
                deltaX = viewWidth - displayRect.right;
            }
        }

        if (vertical) {
            float viewHeight = getHeight();
            if (rectHeight < viewHeight) {
                deltaY = (viewHeight - rectHeight) / 2 - displayRect.top;
            } else if (displayRect.top > 0) {
                deltaY = -displayRect.top;
            } else if (displayRect.bottom < viewHeight) {
                deltaY = getHeight() - displayRect.bottom;
            }
        }

        mOffsetMatrix.postTranslate(deltaX, deltaY);
    }

    private Matrix mZoomMatrix = new Matrix();
    private Matrix mBaseMatrix = new Matrix();
    private Matrix mOffsetMatrix = new Matrix();
    private Matrix mDisplayMatrix = new Matrix();
    /**
     * Order is base, then zoom, then offset. The same Matrix object is overwritten on every call,
     * so a caller must not keep it across calls.
     */
    public Matrix getImageViewMatrix() {

        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }
    /**
     * Runs once per drawing layer, because of the null check. The drawing layer is sized to the
     * photo or to the screen. Without a draft, an existing merged layer, such as one given to
     * setMergedLayer, is kept.
     */
    private void initCanvas() {
        if (getWidth() > 0 && mDrawingLayer == null) {
            if (mDrawingPhotoWidth == 0) {
                mDrawingLayer = getScreenEmptyBitmap(Bitmap.Config.ARGB_8888);
            } else {
                mDrawingLayer = Bitmap.createBitmap(mDrawingPhotoWidth, mDrawingPhotoHeight, Bitmap.Config.ARGB_8888);
            }
			mDrawingLayerCanvas.setBitmap(mDrawingLayer);


            if (mLastDrawingImageLayPath != null&&!mLastDrawingImageLayPath.equals("")) {

                Log.d("DrawingViewDebug","dd");
                // A saved draft replaces the merged layer with a mutable copy of the loaded bitmap;
                // a draft that cannot be loaded gives an empty layer of the drawing layer's size.
                Bitmap tempBitmap = PPUtility.loadBitmap(mLastDrawingImageLayPath, 1);
                mMergedLayer = tempBitmap != null ? tempBitmap.copy(Bitmap.Config.ARGB_8888, true)
                        : Bitmap.createBitmap(mDrawingLayer.getWidth(), mDrawingLayer.getHeight(), Bitmap.Config.ARGB_8888);
                if (tempBitmap != null)
                    tempBitmap.recycle();

            } else {
                Log.d("DrawingViewDebug","aa");
                if (mDrawingPhotoWidth == 0) {
                    Log.d("DrawingViewDebug","bb");
                    if (mMergedLayer == null)
                        mMergedLayer = getScreenEmptyBitmap(Bitmap.Config.ARGB_8888);
                } else {
                    Log.d("DrawingViewDebug","cc");
                    if (mMergedLayer == null)
                        mMergedLayer = Bitmap.createBitmap(mDrawingPhotoWidth, mDrawingPhotoHeight, Bitmap.Config.ARGB_8888);
                }
            }
            // Stamps drawn at scale 1 go to whatever bitmap is bound here.
            mMergedLayerCanvas.setBitmap(mMergedLayer);



            // Created empty. Because of the ALPHA_8 config, only its alpha channel matters to the
            // DST_OUT draw.
            mTextureLayer = getScreenEmptyBitmap(Bitmap.Config.ALPHA_8);
            // mHandler is only set by the Handler constructor; views built from XML attributes
            // have no one to tell.
            if (mHandler != null)
                mHandler.sendEmptyMessage(R.id.initial_draw_view_finish);
            invalidate();
        }
    }

    /**
     * Returns a bitmap the size of the view unless it exceeds the pixel budget. A 3840x2160 view
     * has the same 16:9 ratio and gets exactly 1920x1080. A 2560x1600 view has 4,096,000 pixels
     * and a ratio of 1.6, so both sides are divided by 1.5 to give 1706x1066.
     */
    private Bitmap getScreenEmptyBitmap(Bitmap.Config config) {


        mWidth = getWidth();
        mHeight = getHeight();
        if (TOTAL_PIXEL < mWidth * mHeight) {

			// Exact float comparison, so only ratios that come out identical in float take the
			// fixed 1920x1080 branch.
			if( (float) WIDTH / HEIGHT != (float) mWidth / mHeight){
                mWidth = (int) (getWidth() / 1.5f);
                mHeight = (int) (getHeight() / 1.5f);
            }
			else{
				mWidth = WIDTH;
				mHeight = HEIGHT;
			}
        }
        return Bitmap.createBitmap(mWidth, mHeight, config);


    }

    /**
     * Canvases are created without bitmaps; initCanvas and setBrush bind them later.
     * FILTER_BITMAP_FLAG smooths scaled and rotated stamps.
     */
    private void init() {
        mTouchActionHandle = new TouchActionHandle();

        mNormalPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mSrcPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mDstInPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mDstOutPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mPaintEraser = new Paint(Paint.FILTER_BITMAP_FLAG);

        mDrawingLayerCanvas = new Canvas();
        mPathLayerCanvas = new Canvas();
        mMergedLayerCanvas = new Canvas();
        mTempPathLayerCanvas = new Canvas();

        mOnDrawCanvasRect = new Rect();

        mLineDirtyRect = new RectF();

        mDirtyRect = new RectF();

        mDrawingAlpha = 1.0f;
        // DST_IN keeps the stamp only where the mask is opaque. DST_OUT removes the stamp, or the
        // merged layer for the eraser, where its source is opaque.
        mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mDstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mDstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mPaintEraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mRandom = new Random();
        mMatrix = new Matrix();
        mOldPt = new PointF();


        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Replaces the merged layer with a fresh empty one of the photo or screen size and drops the
     * draft path. The drawing layer is left as it is.
     */
    public void clean() {
        mLastDrawingImageLayPath = "";
        mDrawingLayerNeedDrawn = false;

        // Detached first, so the canvas never targets the bitmap recycled below.
        mMergedLayerCanvas.setBitmap(EMPTY_BITMAP);

        if (mMergedLayer != null) {
            mMergedLayer.recycle();
            mMergedLayer = null;
        }
        if (mDrawingPhotoWidth==0) {
            mMergedLayer = getScreenEmptyBitmap(Bitmap.Config.ARGB_8888);
        }else {
            mMergedLayer = Bitmap.createBitmap(mDrawingPhotoWidth, mDrawingPhotoHeight, Bitmap.Config.ARGB_8888);
        }
        mMergedLayerCanvas.setBitmap(mMergedLayer);





        invalidate();
    }

    private Rect mOnDrawCanvasRect;
    private Canvas mMergedLayerCanvas;
    private Random mRandom;
    private Matrix mMatrix;
    private PointF mOldPt;

    /**
     * While true, closeLine only accumulates the dirty area and does not invalidate.
     */
    private boolean mIsBatchDraw;

    public Brush getBrush() {
        return mBrush;
    }
    private Brush mBrush;
    public boolean getHasDrawing() {
        return mDrawingLayerNeedDrawn;
    }

    public void setHasDrawing(boolean first) {
        mDrawingLayerNeedDrawn = first;
    }
    public void setDrawColor(int aColor) {
        mLineColor = aColor;
    }
    public void setDrawingAlpha(float aDrawingAlpha) {
        mDrawingAlpha = aDrawingAlpha;
    }

    /**
     * Rebuilds all brush-size bitmaps through setBrush, but only when Brush.setScaledSize returns
     * true.
     */
    public void setDrawingScaledSize(float aScaledSize) {
		if( mBrush.setScaledSize(aScaledSize))
			setBrush(mBrush);
    }
    public float getDrawingScaledSize() {
        return mBrush.getScaledSize();
    }
    private TouchActionHandle mTouchActionHandle;
    /**
     * Starts a stroke: it resets the spacing distance, empties the stroke dirty area, marks the
     * view as drawn and records the start point as the previous spot.
     */
    public void TouchDown(float x, float y, long aDelayTime) {
        mTouchActionHandle.startPath(x, y, aDelayTime);
        mLastDrawDistance = 0;
        moveToThread(x, y);
    }

    /**
     * Requires setBrush to have been called, since mBrush and the stamp bitmaps are used directly.
     */
    public void TouchMove(float x, float y, long aDelayTime) {
        mTouchActionHandle.addToPath(x, y, aDelayTime, true);
        Brush brush = mBrush;
        openLine();

        // mTempXYV receives x, y and velocity at mLastDrawDistance. The loop places spots until
        // the handle returns false.
        while (mTouchActionHandle.getXYVAtDistance(mLastDrawDistance, mTempXYV)) {
            float brushX = mTempXYV[0];
            float brushY = mTempXYV[1];
            float velocity = mTempXYV[2];
            float scale = 1.0f;
            float alpha = 1.0f;
            if (brush.lineEndSpeedLength > 0) {
                // The ratio is capped at 1. With lineEndSizeScale 0.4 and a ratio of 0.5, the
                // scale is 0.4 + 0.5 * 0.6 = 0.7. Slow motion gives 1, and motion at or above
                // mMaxVelocityScale gives 0.4.
                float velocityRatio = velocity > mMaxVelocityScale ? 1 : velocity / mMaxVelocityScale;
                scale = brush.lineEndSizeScale + (1 - velocityRatio) * (1 - brush.lineEndSizeScale);
                alpha = brush.lineEndAlphaScale + (1 - velocityRatio) * (1 - brush.lineEndAlphaScale);
            }
            // The sample at distance 0 is the TouchDown point; it only advances the distance and
            // gets no spot.
            if (mLastDrawDistance > 0) {
                mHasDrawCanvas = true;
                addSpot(brushX, brushY, scale, alpha);
            }
            // A smaller stamp sits closer to the one before it. With a 10 px spacing and a scale
            // of 0.7, the next spot comes 7 px further on.
            mLastDrawDistance += mSpacing * scale;
        }
        this.closeLine();
    }
    public void updateView() {
        invalidate();
    }

    /**
     * Only records the final point. No spots are placed here; they come from TouchMove's loop.
     */
    public void TouchUp(float x, float y, long aDelayTime) {
        mTouchActionHandle.addToPath(x, y, aDelayTime, false);
    }
    /**
     * Output buffer for getXYVAtDistance, reused to avoid an allocation per sample.
     */
    private float[] mTempXYV = new float[3];
    /**
     * Invalidates only the rounded area touched in this call, not the whole view.
     */
    private void closeLine() {
        mLineDirtyRect.union(mDirtyRect);
        if (!mIsBatchDraw) {
            Rect r = new Rect();
            mDirtyRect.round(r);

            invalidate(r);
        }
    }
    /**
     * Builds the stamp in a fixed order inside the one path layer. A colour fill first replaces
     * all its pixels; then the optional smudge is blended in, the mask trims the shape, and the
     * texture is subtracted. Finally the stamp is drawn onto a layer. Reordering these steps
     * changes the result.
     */
    private void addSpot(float xSpot, float ySpot, float scale, float alpha) {
        Brush brush = mBrush;
        // Spread moves only the drawn spot; angle and last point use the original position
        float drawX = xSpot;
        float drawY = ySpot;
        // Random direction and a fixed distance of spread * size. Spread 0.5 with size 40 moves
        // the spot 20 px.
        if (brush.spread > 0) {
            double angle = mRandom.nextFloat() * 2 * (float) Math.PI;
            drawX += (float) Math.cos(angle) * brush.spread * brush.size;
            drawY += (float) Math.sin(angle) * brush.spread * brush.size;
        }

        fillBrushWithColor(brush, drawX, drawY, alpha);
        if (brush.useSmudging) {
            smudgingBrush(brush, mOldPt.x - mPathWidthHalf, mOldPt.y - mPathWidthHalf, alpha);
        }
        // Uses the unspread positions, so a flowing angle follows the real stroke direction rather
        // than the random offsets.
        float spotAngle = getBrushSpotAngle(brush, mOldPt.x, mOldPt.y, xSpot, ySpot);
        maskBrushWithAngle(brush, spotAngle, alpha);
        if (brush.textureDepth > 0) {
            textureBrush(brush, drawX - mPathWidthHalf, drawY - mPathWidthHalf);
        }
        drawBrushWithScale(drawX, drawY, scale);


        mOldPt.set(xSpot, ySpot);
        // The dirty box is the full stamp square around the drawn position.
        mDirtyRect.union(drawX - mPathWidthHalf, drawY - mPathWidthHalf, drawX + mPathWidthHalf, drawY + mPathWidthHalf);

    }

    /**
     * Full-size stamps go onto the merged layer, or are erased from it with DST_OUT for an eraser
     * brush. Scaled stamps are drawn onto the drawing layer, scaled about the spot centre.
     */
    private void drawBrushWithScale(float xSpot, float ySpot, float scale) {
        // Reset because smudgingBrush leaves its own alpha on this shared paint.
        mNormalPaint.setAlpha(0xFF);
        if(scale ==1f){
			if(mBrush.isEraser){
				mMergedLayerCanvas.drawBitmap(mPathLayer, xSpot - mPathWidthHalf, ySpot - mPathWidthHalf, mPaintEraser);
			}else{
				mMergedLayerCanvas.drawBitmap(mPathLayer, xSpot - mPathWidthHalf, ySpot - mPathWidthHalf, mNormalPaint);
			}
		}
		else if (scale != 1.0f) {
            mDrawingLayerCanvas.save();
            mDrawingLayerCanvas.translate(xSpot, ySpot);
            mDrawingLayerCanvas.scale(scale, scale);
            mDrawingLayerCanvas.drawBitmap(mPathLayer, -mPathWidthHalf, -mPathWidthHalf, mNormalPaint);
            mDrawingLayerCanvas.restore();
        }
    }

    /**
     * Drawing the texture at (-x, -y) pins it to layer coordinates. A stamp whose top left is at
     * (100, 50) removes alpha using texture pixel (100, 50) at its corner.
     */
    private void textureBrush(Brush brush, float x, float y) {
        mDstOutPaint.setAlpha((int) (brush.textureDepth * 0xFF));
        mPathLayerCanvas.drawBitmap(mTextureLayer, -x, -y, mDstOutPaint);
    }

    private Bitmap[] mMaskBitmap;
    private int mMaskPadding;
    /**
     * Trims the stamp to the mask shape. With several masks, one is picked at random for each
     * spot.
     */
    private void maskBrushWithAngle(Brush brush, float angle, float alpha) {
        // Squaring fades faster than linear: an alpha of 0.5 gives 0.25 * 255 = 63.
        mDstInPaint.setAlpha((int) (alpha * alpha * 0xFF));
        Bitmap bitmap;
        if (mMaskBitmap.length == 1) {
            bitmap = mMaskBitmap[0];
        } else {
            bitmap = mMaskBitmap[mRandom.nextInt(mMaskBitmap.length)];
        }
        if (angle != 0) {
            // The shift by -padding lines the mask's inner, scaled area up with the stamp, and the
            // rotation is then about the stamp centre.
            mMatrix.setTranslate(-mMaskPadding, -mMaskPadding);
            mMatrix.postRotate((float) Math.toDegrees(angle), mPathWidthHalf, mPathWidthHalf);
            mPathLayerCanvas.drawBitmap(bitmap, mMatrix, mDstInPaint);
        } else {
            mPathLayerCanvas.drawBitmap(bitmap, -mMaskPadding, -mMaskPadding, mDstInPaint);
        }
    }

    /**
     * Returns radians. brush.angle is a fraction of a full turn, so 0.25 becomes π/2. mDeviceAngle
     * is added unchanged.
     */
    private float getBrushSpotAngle(Brush brush, float lastX, float lastY, float x, float y) {
        float angle = brush.angle * 2 * (float) Math.PI;
        if (brush.useDeviceAngle) {
            angle += mDeviceAngle;
        }
        if (brush.useFlowingAngle) {
            float dx = x - lastX;
            float dy = y - lastY;
            // A stroke moving straight down the screen gives atan2 = π/2 and so adds 0. A stroke
            // moving right adds -π/2.
            angle += (float) Math.atan2(dy, dx) - (float) Math.PI / 2;
        }
        if (brush.angleJitter > 0) {
            // Uniform in ±π * angleJitter, so a jitter of 0.1 gives up to ±0.314 rad, which is
            // about ±18 degrees.
            angle += (mRandom.nextFloat() - 0.5f) * 2 * (float) Math.PI * brush.angleJitter;
        }
        return angle;
    }

    /**
     * Copies the existing picture under the previous spot into the stamp, giving a drag effect.
     * Both layers are drawn offset by minus the stamp's top left, so that area lands at the
     * scratch origin.
     */
    private void smudgingBrush(Brush brush, float xFrom, float yFrom, float alpha) {
        float xTo = -xFrom;
        float yTo = -yFrom;
        // Clears the scratch layer, so that transparent areas of the copied layers do not show the
        // previous spot's pixels.
        mTempPathLayerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        mTempPathLayerCanvas.drawBitmap(mMergedLayer, xTo, yTo, null);
        mNormalPaint.setAlpha((int) (mDrawingAlpha * 0xFF));
        mTempPathLayerCanvas.drawBitmap(mDrawingLayer, xTo, yTo, mNormalPaint);
        mNormalPaint.setAlpha((int) (brush.smudgingPatchAlpha * alpha * 0xFF));
        // Blended over the colour fill with smudgingPatchAlpha * alpha. A value of 0.5 * 1 gives
        // 127.
        mPathLayerCanvas.drawBitmap(mTempPathLayer, 0, 0, mNormalPaint);
    }

    /**
     * SRC fills every pixel of the path layer, wiping the previous stamp. This is what lets a
     * single path layer be reused for every spot.
     */
    private void fillBrushWithColor(Brush brush, float spotX, float spotY, float alpha) {
        float layerAlpha = mBrush.useSingleLayerStroke ? 1.0f : mDrawingAlpha;
        int patchColor;
        if (brush.isEraser) {
            // Fully opaque, so DST_OUT removes the merged layer completely wherever the mask keeps
            // the stamp.
            patchColor = Color.rgb(Color.red(mLineColor), Color.green(mLineColor), Color.blue(mLineColor));
        } else if (!mIsJitterColor || brush.useFirstJitter) {
            // layerAlpha 0.8, colorPatchAlpha 0.5 and alpha 1 give 0.8 * 0.5 * 1 * 255 = 102.
            patchColor = Color.argb((int) (layerAlpha * brush.colorPatchAlpha * alpha * 0xff), Color.red(mLineColor), Color.green(mLineColor), Color.blue(mLineColor));
        } else {
            int aColor = jitterColor(mLineColor);
            patchColor = Color.argb((int) (layerAlpha * alpha * 0xff), Color.red(aColor), Color.green(aColor), Color.blue(aColor));
        }
        mPathLayerCanvas.drawColor(patchColor, PorterDuff.Mode.SRC);
    }

    private boolean mIsJitterColor;
    /**
     * Shifts hue by up to ±180 * jitterHue degrees and saturation and value by up to ±half their
     * jitter amounts. Only the RGB parts of the result are used by the caller.
     */
    private int jitterColor(int color) {

        if (!mIsJitterColor) {
            return color;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float h = hsv[0];
        float s = hsv[1];

        h += (mRandom.nextFloat() - 0.5f) * 360 * mBrush.jitterHue;
        // Wraps into 0..360: a hue of 10 shifted by -30 gives -20, which becomes 340. Adding 360
        // is enough while the shift stays within ±180.
        h = (h + 360) % 360;
        s += (mRandom.nextFloat() - 0.5f) * mBrush.jitterSaturation;
        hsv[2] += (mRandom.nextFloat() - 0.5f) * mBrush.jitterBrightness;

        hsv[0] = h;
        hsv[1] = s;
        return Color.HSVToColor(hsv);
    }

    private float mDeviceAngle;
    /**
     * Starts this call's dirty area as the stamp square around the last placed spot; addSpot then
     * widens it.
     */
    private void openLine() {
        mDirtyRect.set(mOldPt.x - mPathWidthHalf, mOldPt.y - mPathWidthHalf, mOldPt.x + mPathWidthHalf, mOldPt.y + mPathWidthHalf);
    }
    /**
     * A new stroke forgets the previous stroke's dirty area.
     */
    private void resetDrawingDirtyRect() {
        mLineDirtyRect.setEmpty();
        mDrawingLayerNeedDrawn = true;
    }
    private void moveToThread(float x, float y) {
    	resetDrawingDirtyRect();
        moveToAction(x, y);
    }

    private void moveToAction(float x, float y) {
        mOldPt.set(x, y);
    }



    public boolean getHasDrawCanvas() {
        return mHasDrawCanvas;
    }

    public void setHasDrawCanvas(boolean aHasDrawCanvas) {
        mHasDrawCanvas = aHasDrawCanvas;
    }

    private int mAngle = 0;




    /**
     * Derives all brush-size state and rebuilds the size-dependent bitmaps. brush.size must be at
     * least 1, because the path layer's side is size cast to int and createBitmap rejects 0.
     */
    public void setBrush(Brush aBrush) {

        mBrush = aBrush;
        mPathWidth = mBrush.size;
        mPathWidthHalf = mPathWidth / 2;
        // Distance between spots: size 40 with spacing 0.25 gives 10 px.
        mSpacing = mPathWidth * mBrush.spacing;

        releaseBrushSizeBitmaps();
        mPathLayer = Bitmap.createBitmap((int) mPathWidth, (int) mPathWidth, Bitmap.Config.ARGB_8888);
        mPathLayerCanvas.setBitmap(mPathLayer);
        // Size 40 with lineEndSpeedLength 0.5 gives 40 * 0.5 / 130 ≈ 0.154.
        mMaxVelocityScale = mPathWidth * mBrush.lineEndSpeedLength / VELOCITY_MAX_SCALE;
        mMaskBitmap = new Bitmap[mBrush.maskImageIdArray.length];
        // Size 40 gives a padding of 11, so each mask bitmap is 62x62.
        mMaskPadding = (int) (mPathWidth / 3.5f);
        for (int i = 0; i < mMaskBitmap.length; i++) {
            Resources res = getResources();
            mMaskBitmap[i] = decodeScaledExpandResource(res, mBrush.maskImageIdArray[i], (int) mPathWidth, (int) mPathWidth, mMaskPadding);
        }

        // Colour jitter is skipped entirely only when all three amounts are zero.
        if (mBrush.jitterHue == 0 && mBrush.jitterSaturation == 0 && mBrush.jitterBrightness == 0) {
            mIsJitterColor = false;
        } else {
            mIsJitterColor = true;
        }
        mTempPathLayer = Bitmap.createBitmap((int) mPathWidth, (int) mPathWidth, Bitmap.Config.ARGB_8888);
        mTempPathLayerCanvas.setBitmap(mTempPathLayer);


    }

    /**
     * Each canvas is detached before its bitmap is recycled. The null checks let this run before
     * anything exists, as on the first setBrush.
     */
    public void releaseBrushSizeBitmaps() {
        mPathLayerCanvas.setBitmap(EMPTY_BITMAP);
        if (mPathLayer != null) {
            mPathLayer.recycle();
            mPathLayer = null;
        }
        mTempPathLayerCanvas.setBitmap(EMPTY_BITMAP);
        if (mTempPathLayer != null) {
            mTempPathLayer.recycle();
            mTempPathLayer = null;
        }
        if (mMaskBitmap != null) {
            for (int i = 0; i < mMaskBitmap.length; i++) {
                if (mMaskBitmap[i] != null) {
                    mMaskBitmap[i].recycle();
                    mMaskBitmap[i] = null;
                }
            }
            mMaskBitmap = null;
        }
    }



    /**
     * Frees the drawing layer and the brush-size bitmaps. The merged and texture layers are not
     * touched here.
     */
    public void release() {
        mDrawingLayerCanvas.setBitmap(EMPTY_BITMAP);
        if (mDrawingLayer != null) {
            mDrawingLayer.recycle();
            mDrawingLayer = null;
        }
        mPathLayerCanvas.setBitmap(EMPTY_BITMAP);
        if (mPathLayer != null) {
            mPathLayer.recycle();
            mPathLayer = null;
        }
        mTempPathLayerCanvas.setBitmap(EMPTY_BITMAP);
        if (mTempPathLayer != null) {
            mTempPathLayer.recycle();
            mTempPathLayer = null;
        }
        if (mMaskBitmap != null) {
            for (int i = 0; i < mMaskBitmap.length; i++) {
                if (mMaskBitmap[i] != null) {
                    mMaskBitmap[i].recycle();
                    mMaskBitmap[i] = null;
                }
            }
            mMaskBitmap = null;
        }


    }

    /**
     * Returns null if the resource cannot be decoded. Otherwise it returns a new bitmap with the
     * resource stretched into its inner area and a transparent border of padding pixels on every
     * side.
     */
    private static Bitmap decodeScaledExpandResource(Resources res, int id, int targetWidth, int targetHeight, int padding) {
        Bitmap resourceBitmap = BitmapFactory.decodeResource(res, id);
        if (resourceBitmap == null) return null;
        int width = targetWidth + padding * 2;
        int height = targetHeight + padding * 2;
        Bitmap scaledExpandedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledExpandedBitmap);
        Rect srcRect = new Rect(0, 0, resourceBitmap.getWidth(), resourceBitmap.getHeight());
        // For a 40x40 target with padding 11, the destination is (11, 11)-(51, 51) inside a 62x62
        // bitmap.
        Rect desRect = new Rect(padding, padding, width - padding, height - padding);
        canvas.drawBitmap(resourceBitmap, srcRect, desRect, null);
        canvas.setBitmap(EMPTY_BITMAP);
        // Recycles the decoded source only when it is a different object from the result.
        if (resourceBitmap == scaledExpandedBitmap) {
            return scaledExpandedBitmap;
        }
        resourceBitmap.recycle();
        return scaledExpandedBitmap;
    }

    private Bitmap mMergedLayer;

    public Bitmap getMergedLayer() {
        return mMergedLayer;
    }

    /**
     * The bitmap becomes the target of later strokes. Canvas.setBitmap requires it to be mutable.
     */
    public void setMergedLayer(Bitmap mergedLayer) {
        mMergedLayer = mergedLayer;
        mMergedLayerCanvas.setBitmap(mMergedLayer);
    }

    private RectF mValidRegion = new RectF();

    /**
     * Copies the values in, so later changes to the caller's RectF have no effect. The getter
     * returns the internal instance.
     */
    public void setValidRegion(RectF region) {
        mValidRegion.set(region);
    }

    public RectF getValidRegion() {
        return mValidRegion;
    }


    /**
     * Rebuilds the onDraw matrices with no rotation, then maps aXY in place from merged-layer to
     * view coordinates and returns it truncated. In the 1000x800 example, layer point (0, 0) maps
     * to (0, 118.75) and is returned as (0, 118). This overwrites the matrices that onDraw uses,
     * but onDraw rebuilds them on every frame.
     */
    public Point mapPoint(float[] aXY) {

        if (mMergedLayer.isRecycled())
            return null;

		float centerX = getWidth() / 2;
		float centerY = getHeight() / 2;

		float scaleX = (float) getWidth() / mMergedLayer.getWidth();
		float scaleY = (float) getHeight() / mMergedLayer.getHeight();
        float scale = 1f;

		if (scaleX > scaleY)
            scale = scaleY;
        else
            scale = scaleX;

		mZoomMatrix.reset();
        mZoomMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

		mOffsetMatrix.reset();
        mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
        mOffsetMatrix.postRotate(0);
        mOffsetMatrix.postTranslate(centerX, centerY);

		centerImage(true, true, mMergedLayer.getWidth(), mMergedLayer.getHeight());
        // mapPoints writes the mapped coordinates back into the caller's array.
        getImageViewMatrix().mapPoints(aXY);
        return new Point((int) aXY[0], (int) aXY[1]);
    }



}
