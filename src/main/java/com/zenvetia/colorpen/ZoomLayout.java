/*
 * Draws its children through a display matrix built as canvas base, then zoom, then offset. Each
 * onDraw calls centerImage, which adds a translation to the offset matrix to centre or edge-align
 * the content, then concatenates the display matrix onto the canvas; mZoomMatrix is only read
 * here.
 */
package com.zenvetia.colorpen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout {
	private int 		mVirtualWidth 	= 0;
	private int 		mVirtualHeight 	= 0;
	public 	float 		mScale 			= 1;
	public  float		mBaseScale 		= 1;
	public	float		mBaseScaleX		= 1;
	public  float		mBaseScaleY		= 1;
	
	private boolean 	isGetCanvas = false;
	public	boolean		mIsScale    = false;
	public	Matrix		mBaseMatrix   = new Matrix();
	public	Matrix		mOffsetMatrix = new Matrix();
	public	Matrix		mDisplayMatrix = new Matrix();
	public	Matrix		mZoomMatrix		= new Matrix();
	
	public ZoomLayout(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		// Turns on the ViewGroup hook for per-child static transformations; all three constructors
		// do this.
		setStaticTransformationsEnabled(true);
	}
	public ZoomLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}
	public ZoomLayout(Context context) {
		
		super(context);
		setStaticTransformationsEnabled(true);
	}
	
	@Override 
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (!isGetCanvas)
		{
			// Captured only on the first draw and reused as the base of every later display
			// matrix.
			mBaseMatrix = canvas.getMatrix();
			isGetCanvas = true;
		}
		centerImage(true,true);
		// Applied after super.onDraw, so only drawing that follows, such as the children, is
		// transformed.
		canvas.concat(getImageViewMatrix());
	}
	
	public void invalidate()
	{
		super.invalidate();
		
	}
	
	protected void centerImage(boolean horizontal, boolean vertical) { 
		float deltaX = 0f, deltaY = 0f; 
	      
		// Get the current bounds of the image. 
		float width = getWidth();
		float height = getHeight();
		RectF r = new RectF( 0, 0, width, height);
		Matrix m = getImageViewMatrix();
		m.mapRect(r);
		if(mIsScale)
		{
			// When scaled and the content's edge meets the view's left or right edge exactly, the
			// parent may intercept touches again.
			if(r.right == this.getWidth() || r.left == 0)
			{
				this.getParent().requestDisallowInterceptTouchEvent(false);
			}
		} 
		width = r.width();
		height = r.height();
	      
		// Determine if the image is far away from any edge by checking the bounds. 
		if( vertical ) 
		{ 
			int screenHeight = getHeight();
			if( height < screenHeight )
			{ 
				// Shorter content is centred: view height 600, mapped height 300 and top 0 give
				// deltaY = (600 - 300) / 2 - 0 = 150.
				deltaY = (screenHeight - height)/2 - r.top; 
			} 
			else if( r.top > 0 )
			{ 
				deltaY = -r.top; 
			} 
			else if( r.bottom < screenHeight )
			{ 
				deltaY = getHeight() - r.bottom;
			} 
		} 
	      
		if (horizontal) { 
			int screenWidth = getWidth();
			if( width < screenWidth ) {
				deltaX = (screenWidth - width)/2 - r.left; 
			} 
			else if( r.left > 0 ) 
			{
				deltaX = -r.left;
			}
			else if( r.right < screenWidth ) 
			{ 
				deltaX = screenWidth - r.right;
			} 
		} 
		// The correction accumulates in mOffsetMatrix, so once the content is in place later calls
		// add zero.
		mOffsetMatrix.postTranslate( deltaX, deltaY );

	} 
	public Matrix getImageViewMatrix() {

		// Returns the same shared matrix object each time, rebuilt on every call.
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mZoomMatrix);
		mDisplayMatrix.postConcat(mOffsetMatrix);
		return mDisplayMatrix;
	}
}
