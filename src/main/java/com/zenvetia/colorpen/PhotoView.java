/*
 * Shows one bitmap fitted inside the view on a white background. The bitmap is loaded lazily from
 * a file path, or is a blank bitmap sized from the screen when there is no path. It can be turned
 * in quarter turns, and a second "original" bitmap can be drawn in its place with the same
 * transform. The transform is built from three matrices: base, zoom and offset. onDraw,
 * getImageLocation and mapPoint each rebuild the zoom and offset matrices from the current view
 * size, bitmap size and angle, and then add a centering shift. mPath carries the state: null means
 * an empty canvas, "" means a bitmap handed in by setBitmap, and any other value is a file to
 * load. The reload methods recycle both bitmaps and invalidate, so the next draw starts over.
 */
package com.zenvetia.colorpen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 動態顯示圖片檔
 */
public class PhotoView extends View  {
   /**
    * WIDTH and HEIGHT cap the size of the blank bitmap. TOTAL_PIXEL is 1920*1080 = 2,073,600, the
    * pixel count above which that cap is applied.
    */
   private final int WIDTH = 1920;
   private final int HEIGHT = 1080;
   private final int TOTAL_PIXEL = WIDTH*HEIGHT;

   /**
    * mWidth and mHeight hold the blank bitmap size. It is computed once, on the first call where
    * mWidth is still 0, and then reused even if the view size changes.
    */
   private int mWidth;
   private int mHeight;
   private int mColorThreshold = 128;
   Bitmap bmp;

   private float mAngle = 0f;
   private boolean mIsShowOriginal = false;
   private String mPath = "";

   /**
    * Nothing in this class modifies mBaseMatrix, so it stays identity. It is the first factor in
    * both composed matrices.
    */
   private Matrix mBaseMatrix = new Matrix();
   private Matrix mOffsetMatrix = new Matrix();
   private Matrix mDisplayMatrix = new Matrix();
   private Matrix mTempMatrix = new Matrix();
   private Matrix mZoomMatrix = new Matrix();
   private Bitmap mBasePictureBitmap = null;
   private Bitmap mOriginalPictureBitmap = null;

   private Paint bitmapPaint = new Paint();


    /**
     * The layout size is unknown at construction, so no image is loaded here. Loading waits for
     * the first onDraw or getImageLocation.
     */
    public PhotoView(Context context, String filePath) {
        super(context);
        bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.tool_frame);

        mPath = filePath;
        init();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints the whole canvas white before every draw, so a letterboxed image or a missing
        // original leaves only white.
        canvas.drawColor(getResources().getColor(R.color.white));

        // 空白圖片
        if (mBasePictureBitmap == null && mPath == null) {
            // The blank bitmap needs a measured size, so before layout this branch does nothing
            // and later draws try again.
            if (getWidth() > 0 && getHeight() > 0) {
                if (mOriginalPictureBitmap != null && mOriginalPictureBitmap.isRecycled() == false)
                    mOriginalPictureBitmap.recycle();
                mOriginalPictureBitmap = null;

                if (mBasePictureBitmap != null && mBasePictureBitmap.isRecycled() == false)
                    mBasePictureBitmap.recycle();
                mBasePictureBitmap = null;

                if( mBasePictureBitmap == null )
                    mBasePictureBitmap = getScreenEmptyBitmap(Bitmap.Config.ARGB_8888);
            }

        // 讀取交談資料圖片(縮放使用)
        } else if (mBasePictureBitmap == null && mPath.equals("") == false) {
            // Lazy load on the first draw with a real path. The original comes from the shared
            // Global path, not from mPath.
            mBasePictureBitmap = PPUtility.loadBitmap(mPath, 1);
            mOriginalPictureBitmap = PPUtility.loadBitmap(Global.mMainOriginalPath, 1);
        }


        // Draw the picture
        if (getWidth() > 0 && getHeight() > 0 && mBasePictureBitmap != null && mBasePictureBitmap.isRecycled() == false) {
            float centerX = getWidth() / 2;
            float centerY = getHeight() / 2;

            // 圖片有旋轉
            if( mAngle != 0 && mAngle != 180) {
                // At 90 or 270 degrees the bitmap's height lies along the view's width, so the
                // axes are swapped. For example, a 1080x1920 view with a 2000x1000 bitmap gives
                // px=1.08 and py=0.96. The smaller value, 0.96, is used, so the turned image fills
                // 960x1920.
                float px = (float)getWidth() / mBasePictureBitmap.getHeight();
                float py = (float)getHeight() / mBasePictureBitmap.getWidth();

                float scaleSize = (px > py)? py : px;

                // Zoom image matrix
                mZoomMatrix.reset();
                // Scales about the view center. The offset matrix below then turns about the same
                // center, using integer-halved sizes.
                mZoomMatrix.postScale(scaleSize, scaleSize, getWidth() / 2, getHeight() / 2);
                mOffsetMatrix.reset();
                mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
                mOffsetMatrix.postRotate(mAngle);
                mOffsetMatrix.postTranslate(centerX, centerY);

                // This must run after both matrices are reset and filled, because centerImage
                // measures the image through the current composed matrix and appends its shift to
                // mOffsetMatrix.
                centerImage(true, true, mBasePictureBitmap.getWidth(), mBasePictureBitmap.getHeight());

                // When the original is requested but not loaded, nothing is drawn beyond the white
                // fill. The modified bitmap is not used as a fallback.
                if( mIsShowOriginal ) {
                    if( mOriginalPictureBitmap != null )
                        canvas.drawBitmap(mOriginalPictureBitmap, getImageViewMatrix(), null);
                } else
                    canvas.drawBitmap(mBasePictureBitmap, getImageViewMatrix(), null);

            } else {
                // Unrotated fit. For example, a 1080x1920 view with a 2000x1000 bitmap gives
                // px=0.54 and py=1.92, so the scale is 0.54 and the image shows at 1080x540.
                float px = (float)getWidth() / mBasePictureBitmap.getWidth();
                float py = (float)getHeight() / mBasePictureBitmap.getHeight();

                float scaleSize = (px > py)? py : px;

                // Zoom image matrix
                mZoomMatrix.reset();
                mZoomMatrix.postScale(scaleSize, scaleSize, getWidth() / 2, getHeight() / 2);
                mOffsetMatrix.reset();
                mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
                mOffsetMatrix.postRotate(mAngle);
                mOffsetMatrix.postTranslate(centerX, centerY);

                centerImage(true, true, mBasePictureBitmap.getWidth(), mBasePictureBitmap.getHeight());

                if( mIsShowOriginal ) {
                    if( mOriginalPictureBitmap != null )
                        canvas.drawBitmap(mOriginalPictureBitmap, getImageViewMatrix(), null);
                } else
                    canvas.drawBitmap(mBasePictureBitmap, getImageViewMatrix(), null);
            }
        }
    }

    /**
     * Create blank picture for bitmap
     */
    private Bitmap getScreenEmptyBitmap(Bitmap.Config conf) {
        // Views with at least 1920x1080 pixels are capped. An exact 16:9 view such as 2560x1440
        // gets 1920x1080. Any other shape is divided by 1.5, so 2560x1600 becomes 1706x1066.
        // Smaller views use their own size.
        if( mWidth == 0 ) {
            mWidth = getWidth();
            mHeight = getHeight();
            if( TOTAL_PIXEL <= (mWidth * mHeight)) {
                if( (float)16 / 9 != (float)mWidth / mHeight ) {
                    mWidth = (int) (getWidth()/1.5f);
                    mHeight = (int) (getHeight()/1.5f);
                } else {
                    mWidth = WIDTH;
                    mHeight = HEIGHT;
                }
            }
        }
        return Bitmap.createBitmap(mWidth, mHeight, conf);
    }

    /**
     * 是否有圖片資料
     */
    public boolean hasImage() {
        // Returns true only when a file path is set. A bitmap given through setBitmap leaves mPath
        // empty, so this returns false for it.
        if( mPath != null && mPath.equals("") == false ) {
            return true;
        }
        return false;
    }

    /**
     * Get bitmap
     */
    public Bitmap getBitmap() {
        // Returns the live field, which may be null or already recycled after uninit or a reload.
        return mBasePictureBitmap;
    }

    public Bitmap getOriginalBitmap() {
        return mOriginalPictureBitmap;
    }

    public void setOriginalBitmap(Bitmap b) {
        // The previous original bitmap is replaced without being recycled.
        mOriginalPictureBitmap = b;
    }

    public void setBitmap(Bitmap b) {
        // Clearing the path stops onDraw from reloading a file over the handed-in bitmap. The old
        // base bitmap is recycled before being replaced.
        mPath = "";
        if (mBasePictureBitmap != null && !mBasePictureBitmap.isRecycled()) {
            mBasePictureBitmap.recycle();
            mBasePictureBitmap = null;
        }
        mBasePictureBitmap = b;
    }

    /**
     * 更新畫面
     */
    public void updateView() {
        this.invalidate();
    }

    /**
     * Init
     */
    private void init() {
        this.setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Set is show original image
     * @param show - true: Original, false: Modified
     */
    public void showOriginalImage(boolean show) {
        // Only the flag changes. onDraw picks which bitmap to draw, so the transform stays the
        // same for both.
        mIsShowOriginal = show;
        invalidate();
    }

    /**
     * Get show original image or not
     */
    public boolean getIsShowOriginalImage() {
        return mIsShowOriginal;
    }

    /**
     * Center image matrix
     */
    protected void centerImage(boolean horizontal, boolean vertical, float iw, float ih) {
        float deltaX = 0;
        float deltaY = 0;

        // Maps the bitmap bounds through the full matrix. The rotation is included, so rect is the
        // on-screen bounding box of the turned image.
        RectF rect = new RectF(0,0,iw, ih);
        getImageViewMatrix().mapRect(rect);

        // Let the parent intercept touch events when the image touches the left or right edge
        if (rect.right == getWidth() || rect.left == 0) {
            // getParent() is called without a check, so this expects the view to be attached.
            getParent().requestDisallowInterceptTouchEvent(false);
        }

        float height = rect.height();
        float width = rect.width();

        if (horizontal) {
            float viewWidth = getWidth();
            if (width < viewWidth) {          // 1. 圖片縮小至螢幕內...置中
                // Case 1: the image is narrower than the view, so it is centered. For example,
                // width 540, view 1080 and left 100 give deltaX = 270 - 100 = 170.
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {       // 2. 螢幕左緣大於圖片左緣
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {  // 3. 螢幕寬緣小於圖片右緣，移動到圖片最右緣
                deltaX = viewWidth - rect.right;
            }
        }

        if (vertical) {
            float viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }



        // The shift is appended after the rotation, so it is in screen pixels and does not get
        // turned.
        mOffsetMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * 取回圖片座標位置
     * @return 取回圖片座標
     */
    public RectF getImageLocation() {

        // 空白圖片
        if (mBasePictureBitmap == null && (mPath == null || mPath.equals(""))) {return null;}

        // 讀取交談資料圖片(縮放使用)
        else if (mBasePictureBitmap == null && mPath.equals("") == false) {
            // Same lazy load as onDraw, so the location can be asked for before the first draw.
            // The matrices are then rebuilt exactly as onDraw builds them.
            mBasePictureBitmap = PPUtility.loadBitmap(mPath, 1);
            mOriginalPictureBitmap = PPUtility.loadBitmap(Global.mMainOriginalPath, 1);
        }

        if (mBasePictureBitmap != null && mBasePictureBitmap.isRecycled() == false) {
            float centerX = getWidth() / 2;
            float centerY = getHeight() / 2;

            // 圖片有旋轉
            if( mAngle != 0 && mAngle != 180) {
                float px = (float) getWidth() / mBasePictureBitmap.getHeight();
                float py = (float) getHeight() / mBasePictureBitmap.getWidth();

                float scaleSize = (px > py) ? py : px;

                // Zoom image matrix
                mZoomMatrix.reset();
                mZoomMatrix.postScale(scaleSize, scaleSize, getWidth() / 2, getHeight() / 2);
                mOffsetMatrix.reset();
                mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
                mOffsetMatrix.postRotate(mAngle);
                mOffsetMatrix.postTranslate(centerX, centerY);

                centerImage(true, true, mBasePictureBitmap.getWidth(), mBasePictureBitmap.getHeight());
            } else {
                float px = (float) getWidth() / mBasePictureBitmap.getWidth();
                float py = (float) getHeight() / mBasePictureBitmap.getHeight();

                float scaleSize = (px > py) ? py : px;

                // Zoom image matrix
                mZoomMatrix.reset();
                mZoomMatrix.postScale(scaleSize, scaleSize, getWidth() / 2, getHeight() / 2);
                mOffsetMatrix.reset();
                mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
                mOffsetMatrix.postRotate(mAngle);
                mOffsetMatrix.postTranslate(centerX, centerY);

                centerImage(true, true, mBasePictureBitmap.getWidth(), mBasePictureBitmap.getHeight());
            }
        } else
            return null;

        float left, top, right, bottom;
        // Bitmap corners (1,1) and (width,height) are mapped to the screen. A turn can flip their
        // order, so the sorts below restore left<right and top<bottom.
        float[] points1 = {1, 1};
        float[] points2 = {mBasePictureBitmap.getWidth(), mBasePictureBitmap.getHeight()};
        RectF rectF1 = new RectF();

        // Called only to refresh mDisplayMatrix; the return value is not needed.
        getImageViewMatrix();
        mDisplayMatrix.mapPoints(points1);
        mDisplayMatrix.mapPoints(points2);

        left = points1[0];
        top = points1[1];
        right = points2[0];
        bottom = points2[1];

        if( left > right ) {
            float tmp = left;
            left = right;
            right = tmp;
        }

        if( top > bottom ) {
            float tmp = bottom;
            bottom = top;
            top = tmp;
        }

        rectF1.set(left, top, right ,bottom);

        // Returns null when there is no bitmap and no path, or when the bitmap is recycled.
        return rectF1;
    }

    /**
     * The composed order is base, then zoom, then offset. The same mDisplayMatrix object is
     * overwritten on every call, so a caller that keeps it must copy it.
     */
    public Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mZoomMatrix);
        mDisplayMatrix.postConcat(mOffsetMatrix);
        return mDisplayMatrix;
    }

    /**
     * Returns the same composition as getImageViewMatrix, but in mTempMatrix. A later
     * getImageViewMatrix call does not overwrite it.
     */
    public Matrix getVirtuaViewMatrix() {
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;

        Matrix virtuaViewMatrix = new Matrix();
        if( mAngle != 0 ) {
            virtuaViewMatrix.reset();
            virtuaViewMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
            virtuaViewMatrix.postRotate(-mAngle);
            virtuaViewMatrix.postTranslate(centerX, centerY);
        }
        mTempMatrix.set(mBaseMatrix);
        mTempMatrix.postConcat(mZoomMatrix);
        mTempMatrix.postConcat(mOffsetMatrix);
        return mTempMatrix;
    }

    /**
     * Rotate image to right
     */
    public void rightRotate() {
        mAngle += 90;
        // Wraps 270+90=360 back to 0, so mAngle stays one of 0, 90, 180 or 270.
        mAngle = (mAngle >= 360) ? 0 : mAngle;
        this.invalidate();
    }

    /**
     * Rotate image to left
     */
    public void leftRotate() {
        mAngle -= 90;
        // Wraps 0-90=-90 to 270.
        mAngle = (mAngle < 0) ? 270 : mAngle;
        this.invalidate();
    }

    public float getAngle() {
        return mAngle;
    }

    /**
     * Uninit variable
     */
    public void uninit() {
        // The bitmaps are freed but mPath is kept, so a later draw with a file path loads them
        // again.
        if (mBasePictureBitmap != null && mBasePictureBitmap.isRecycled() == false) {
            mBasePictureBitmap.recycle();
        }
        if (mOriginalPictureBitmap != null && mOriginalPictureBitmap.isRecycled() == false) {
            mOriginalPictureBitmap.recycle();
        }

        mBasePictureBitmap = null;
        mOriginalPictureBitmap = null;
    }

    /**
     * Reload image files
     * @param filePath
     */
    public void reLoadImage(String filePath) {
        mPath = filePath;
        // Resets the turn and drops both bitmaps. The new file is loaded by the next onDraw.
        mAngle = 0;
        if (mBasePictureBitmap != null && mBasePictureBitmap.isRecycled() == false) {
            mBasePictureBitmap.recycle();
        }
        if (mOriginalPictureBitmap != null && mOriginalPictureBitmap.isRecycled() == false) {
            mOriginalPictureBitmap.recycle();
        }
        mBasePictureBitmap = null;
        mOriginalPictureBitmap = null;
        invalidate();
    }

    /**
     * Reload empty image files
     */
    public void reLoadEmptyImage() {
        // A null path sends onDraw to the blank-bitmap branch.
        mPath = null;
        mAngle = 0;
        if (mBasePictureBitmap != null && mBasePictureBitmap.isRecycled() == false) {
            mBasePictureBitmap.recycle();
        }
        if (mOriginalPictureBitmap != null && mOriginalPictureBitmap.isRecycled() == false) {
            mOriginalPictureBitmap.recycle();
        }
        mBasePictureBitmap = null;
        mOriginalPictureBitmap = null;
        invalidate();
    }

    /**
     * 是否為空白畫圖
     */
    public boolean isEmptyCanvas() {
        // Returns true only for the null path set by reLoadEmptyImage. An empty path from
        // setBitmap does not count.
        if( mPath == null )
            return true;
        else
            return false;
    }

    /**
     * Map bitmap pixels to view pixels
     * @param points
     */
    public void mapPoint(float[] points) {
        // 驗證是否有此圖檔
        if( mBasePictureBitmap == null || mBasePictureBitmap.isRecycled() )
            return;

        // Unlike getImageLocation, this never loads the bitmap. Until one exists, the points are
        // left unchanged.
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;

        // 圖片有旋轉
        if( mAngle != 0 && mAngle != 180) {
            float px = (float)getWidth() / mBasePictureBitmap.getHeight();
            float py = (float)getHeight() / mBasePictureBitmap.getWidth();

            float scaleSize = (px > py)? py : px;

            // Zoom image matrix
            mZoomMatrix.reset();
            mZoomMatrix.postScale(scaleSize, scaleSize, getWidth() / 2, getHeight() / 2);
            mOffsetMatrix.reset();
            mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
            mOffsetMatrix.postRotate(mAngle);
            mOffsetMatrix.postTranslate(centerX, centerY);

            centerImage(true, true, mBasePictureBitmap.getWidth(), mBasePictureBitmap.getHeight());
        } else {
            float px = (float)getWidth() / mBasePictureBitmap.getWidth();
            float py = (float)getHeight() / mBasePictureBitmap.getHeight();

            float scaleSize = (px > py)? py : px;

            // Zoom image matrix
            mZoomMatrix.reset();
            mZoomMatrix.postScale(scaleSize, scaleSize, getWidth() / 2, getHeight() / 2);
            mOffsetMatrix.reset();
            mOffsetMatrix.postTranslate(-getWidth() / 2, -getHeight() / 2);
            mOffsetMatrix.postRotate(mAngle);
            mOffsetMatrix.postTranslate(centerX, centerY);

            centerImage(true, true, mBasePictureBitmap.getWidth(), mBasePictureBitmap.getHeight());
        }

        getImageViewMatrix();
        // Maps the x,y pairs in place, from bitmap pixels to view pixels.
        mDisplayMatrix.mapPoints(points);
    }
}
