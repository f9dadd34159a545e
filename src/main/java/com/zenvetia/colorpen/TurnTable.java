/*
 * Draws a color-picking wheel as a custom view and turns touches on it into color choices. The
 * colors are read from the database for the last selected color vote. Sizes come from onMeasure,
 * and onDraw runs init once to build paints and rectangles. Each draw places one small circle per
 * color in an 18° slot starting at mStartAngle, and records each circle's bounds and the icon's
 * rectangle. onTouchEvent uses those recorded bounds to hit-test taps, turns drags in the ring
 * into changes of mStartAngle, and reports results through TurnTableListener.
 */
package com.zenvetia.colorpen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zenvetia.colorpen.database.DataBaseTableFiled.Colors;

import java.util.ArrayList;

public class TurnTable extends View {

	/**
	 * Each color takes an 18° slot, and start angles snap to multiples of it on release; 20 colors
	 * fill a full 360°.
	 */
	private final int EVERY_ARC_ANGLE = 18;
	private final String TAG = "TurnTable";
	@SuppressWarnings("unused")
	private Context mContext;
	private int[] mImgs = new int[] { R.drawable.ic_history_ticket_n };
	private int mItemCount = 1;

	private Paint mArcPaint;
	private Paint mBackgroundArcPaint;
	private Paint mInnerArcPaint;
	private RectF mRange = new RectF();
	private RectF mInnerRange = new RectF();
	private int mRadius;
	private Paint mPainting;
	private Paint mPaintingFrame;
	private Paint mTextPaint;
	/**
	 * Canvas angle in degrees where the first color's slot begins; 180 points left of the center
	 * and slots follow clockwise toward 270, which points straight up.
	 */
	private volatile float mStartAngle = 180;
	private float mTextSize = TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
	private Bitmap mImagesBitmapPressFalse;
	private Bitmap mImagesBitmapPressTrue;
	private TurnTableListener mTurnTableListener;

	private ArrayList<CircleColor> mPaintingColors;
	private int mSelectIndex = 0;

	// 圖示點取的矩形範圍
	private Rect mHistoryIconRect;
	// 狀態
	private int mFirstAngle;
	private int mPadding;
	private int mLastMoveAngle = 0;
	private int turnEffect = 0;
	private int mMoveCount = 0;
	/**
	 * Used as both x and y of the wheel's center; onMeasure sets it to the view's side length,
	 * which puts the center at the lower right corner, so only the upper-left quarter of the wheel
	 * shows.
	 */
	private int mCenter;
	/**
	 * Colors times 18 degrees, the arc all slots span, which bounds how far a drag may scroll.
	 */
	private int mAllAngle;
	// 聚焦
	private float mFocusAngle = 0f;
	private int mFocusCircleX = 0;
	private int mFocusCircleY = 0;
	// 內圈顏色
	private int mInnerArcColor;

	private boolean mIsDistance = false;// 是否點取到有效範圍
	/**
	 * True until the first move of a drag stores mFirstAngle as the anchor for later moves.
	 */
	private boolean mIsUp = true;
	private boolean mIsFirst = true;
	/**
	 * Chooses the pressed or normal icon bitmap in drawIcon; set on down and cleared on up.
	 */
	private boolean mIsClickHistory = false;

	private PreferenceInfoManager mPreferenceInfoManager;

	public TurnTable(Context context) {
		this(context, null);
		mContext = context;
	}

	public TurnTable(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		mPreferenceInfoManager = PreferenceInfoManager.getInstance(mContext);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setKeepScreenOn(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Geometry depends on mRadius and mCenter from onMeasure and on view size, so setup is
		// deferred to the first draw; setInitial forces a rebuild on the next draw.
		if (mIsFirst) {
			init();
		}

		// The outer disk is the backdrop, and the inner disk shows mInnerArcColor, the color last
		// chosen by a tap.
		canvas.drawArc(mRange, 0, 360, true, mBackgroundArcPaint);
		mInnerArcPaint.setColor(mInnerArcColor);
		canvas.drawArc(mInnerRange, 0, 360, true, mInnerArcPaint);

		drawIcon(canvas, 190, 0);

		float tmpAngle = mStartAngle;

		// With mRadius 300 this is about 47.1, so r is about 31.4 and each color circle gets
		// radius 31.
		double center_Circle = (Math.PI * mRadius / 4 / 5);
		double r = center_Circle - center_Circle / 3;

		for (int i = 0; i < this.mPaintingColors.size(); i++) {

			// With fewer than five colors, shift them so they sit nearer the middle
			if (mPaintingColors.size() < 5) {
				if (mPaintingColors.size() == 1) {
					// A single color sits at 216, and drawPaintingCircle adds 9, so its circle
					// lands at 225°, the focus direction set in init.
					tmpAngle = mStartAngle + 36.0f;
				} else if (mPaintingColors.size() == 2) {
					if (i == 0)
						tmpAngle = mStartAngle + 18.0f;
					else if (i == 1)
						tmpAngle = mStartAngle + 36.0f;
				} else if (mPaintingColors.size() == 3) {
					if (i == 0)
						tmpAngle = mStartAngle + 18.0f;
					else if (i == 1)
						tmpAngle = mStartAngle + 36.0f;
					else if (i == 2)
						tmpAngle = mStartAngle + 54.0f;
				} else if (mPaintingColors.size() == 4) {
					// With four colors, index 0 keeps the unshifted start angle and the rest
					// follow it at 18° steps.
					if (i == 1)
						tmpAngle = mStartAngle + 18.0f;
					else if (i == 2)
						tmpAngle = mStartAngle + 36.0f;
					else if (i == 3)
						tmpAngle = mStartAngle + 54.0f;
				}
			}
			drawPaintingCircle(canvas, tmpAngle, i, (int) (r));
			// Wraps the running angle back to 0 when a slot reaches a full turn.
			tmpAngle += EVERY_ARC_ANGLE;
			if (tmpAngle == 360)
				tmpAngle = 0;
		}
	}

	public void addHistoryColors(int inColor) {
		if (mPaintingColors == null) {
			mPaintingColors = new ArrayList<TurnTable.CircleColor>();
		}

		if (!mPaintingColors.isEmpty()) {
			if (mPaintingColors.size() == 20) {
				CircleColor tmpCircleColor = new CircleColor(inColor,
						mPaintingColors.size() - 1);
			}
		}
	}

	/**
	 * Redraws at once so the inner disk shows the new color.
	 */
	public void setInnerArcColor(int inArcColor) {
		mInnerArcColor = inArcColor;
		invalidate();
	}

	/**
	 * Makes the next onDraw run init again, which reloads the colors, resets the start angle to
	 * 180 and rebuilds the geometry.
	 */
	public void setInitial(boolean inState) {
		mIsFirst = true;
	}

	/**
	 * Rebuilds mPaintingColors from the stored vote; if the manager is null or no row matches, the
	 * list stays empty.
	 */
	public void setTurnTableColorVote() {
		if (mPaintingColors == null) {
			mPaintingColors = new ArrayList<CircleColor>();
		} else {
			mPaintingColors.clear();
		}

		Cursor tmpCursor = null;

		if (Global.mDataManager != null) {
			tmpCursor = Global.mDataManager
					.getTheColorVote(mPreferenceInfoManager
							.getLastSelectColorVoteID());
		}

		if (tmpCursor != null && tmpCursor.getCount() > 0) {
			// Moves to the first matching row; column 1 gives the key for loading that vote's
			// colors, and the cursor is closed on both branches.
			tmpCursor.moveToNext();

			String id = tmpCursor.getString(1);
			tmpCursor.close();
			ArrayList<Colors> voteColor = new ArrayList<Colors>();
			Global.mDataManager.getTheVoteAllColor(voteColor, id);
			for (int i = 0; i < voteColor.size(); i++) {
				// The stored index is the color's position in the vote list.
				CircleColor tmpCircleColor = new CircleColor(
						voteColor.get(i).mColor, i);
				mPaintingColors.add(tmpCircleColor);
			}
		} else if (tmpCursor != null) {
			tmpCursor.close();
		}
		mSelectIndex = 0;
	}

	/**
	 * Must run after measuring, since mRange, mInnerRange and the focus point use mRadius,
	 * mCenter, getWidth and getHeight.
	 */
	public void init() {
		mStartAngle = 180;

		setTurnTableColorVote();

		mArcPaint = new Paint();
		mArcPaint.setColor(getResources().getColor(R.color.black));
		mArcPaint.setAntiAlias(true);
		mArcPaint.setDither(true);
		mArcPaint.setStrokeWidth(10);
		mArcPaint.setStyle(Style.STROKE);

		mBackgroundArcPaint = new Paint();
		mBackgroundArcPaint.setColor(getResources().getColor(
				R.color.buttombar_background_color));
		mBackgroundArcPaint.setAntiAlias(true);
		mBackgroundArcPaint.setDither(true);

		mInnerArcPaint = new Paint();
		if (mPaintingColors.size() > 0) {
			mInnerArcPaint.setColor(mPaintingColors.get(mSelectIndex).mColors);
		}
		mInnerArcPaint.setAntiAlias(true);
		mInnerArcPaint.setDither(true);
		mInnerArcPaint.setStrokeWidth(10);

		mPainting = new Paint();
		mPainting.setAntiAlias(true);
		mPainting.setDither(true);

		mPaintingFrame = new Paint();
		mPaintingFrame.setAntiAlias(true);
		mPaintingFrame.setDither(true);
		mPaintingFrame.setColor(Color.BLACK);
		mPaintingFrame.setStyle(Style.STROKE);
		mPaintingFrame.setTextSize(2);

		mTextPaint = new Paint();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(mTextSize);

		// The outer disk's bounding box runs from the left padding to twice (mRadius + left
		// padding), so the disk's center lies close to mCenter.
		mRange = new RectF(getPaddingLeft(), getPaddingLeft(), (mRadius
				+ getPaddingLeft()) * 2, (mRadius + getPaddingLeft()) * 2);

		Log.d(TAG, " init() mRange: " + (mRange.right - mRange.left));

		// The inner disk starts at 1/3.5 of the width and height and shares the outer box's right
		// and bottom edge.
		double innerLeft = ((float) getWidth() / 3.5 + getPaddingLeft());
		double innerTop = ((float) getHeight() / 3.5 + getPaddingLeft());

		mInnerRange = new RectF((float) innerLeft, (float) innerTop,
				(mRadius + getPaddingLeft()) * 2, (mRadius + getPaddingLeft()) * 2);

		Log.d(TAG, " init() mInnerRange: "
				+ (mInnerRange.right - mInnerRange.left));

		mImagesBitmapPressFalse = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_history_ticket_n);
		mImagesBitmapPressTrue = BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_history_ticket_d);

		mIsFirst = false;

		// For example 12 colors give 216 degrees.
		mAllAngle = mPaintingColors.size() * EVERY_ARC_ANGLE;

		// Converts 225° to radians; the focus point lies at mRadius / 1.2 from the center in that
		// direction.
		mFocusAngle = ((float) ((225.0f) * 0.017453292519943295));

		mFocusCircleX = (int) (mCenter + (mRadius * 2 / 2) / 1.2
				* Math.cos(mFocusAngle));

		mFocusCircleY = (int) (mCenter + (mRadius * 2 / 2) / 1.2
				* Math.sin(mFocusAngle));
	}

	public int getSelectColor() {
		// Requires a non-empty color list; an empty one makes get throw.
		return mPaintingColors.get(mSelectIndex).mColors;
	}

	public void setTurnTableListener(TurnTableListener el) {
		this.mTurnTableListener = el;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int tmpAction = event.getAction();

		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (tmpAction) {

		case MotionEvent.ACTION_DOWN: {

			// A press counts as on the ring when its distance from the center lies between mRadius
			// minus the inner disk's left edge and mRadius.
			int tmpDistanceHistory = getDistance(x, y, mCenter, mCenter);
			if (tmpDistanceHistory <= mRadius
					&& tmpDistanceHistory >= mRadius - mInnerRange.left) {
				mIsDistance = true;
			}
			// mHistoryIconRect is built in drawIcon, so this needs at least one draw first.
			mIsClickHistory = mHistoryIconRect.contains((int) event.getX(),
					(int) event.getY());

			invalidate();
		}
			break;
		case MotionEvent.ACTION_MOVE: {

			int tmpDistanceHistory = getDistance(x, y, mCenter, mCenter);

			mMoveCount++;
			// Only more than five colors can scroll, and only while the finger stays inside the
			// wheel and no lower than the outer box's vertical midpoint.
			if (mPaintingColors.size() > 5 && mIsDistance) {
				if (tmpDistanceHistory <= mRadius
						&& event.getY() <= mRadius + getPaddingLeft()) {
					if (mIsUp) {
						mFirstAngle = getAngles(event.getX(), event.getY(),
								mCenter, mCenter);
						turnEffect = mFirstAngle;
						mIsUp = false;

					} else {

						int tmpCurrentAngle = getAngles(event.getX(),
								event.getY(), mCenter, mCenter);

						// getAngles gives 0 to 90 degrees from the horizontal. On the first change
						// after the anchor, the full difference from mFirstAngle is applied; after
						// that, only the change since the last sample is applied, adding when the
						// angle grows and subtracting when it shrinks.
						if (tmpCurrentAngle != mLastMoveAngle) {
							if (tmpCurrentAngle < mFirstAngle) {
								if (mLastMoveAngle == 0) {
									mStartAngle -= Math
											.abs(tmpCurrentAngle - mFirstAngle);
								} else {
									if (mLastMoveAngle > tmpCurrentAngle) {
										mStartAngle -= mLastMoveAngle - tmpCurrentAngle;
									} else {
										mStartAngle += tmpCurrentAngle - mLastMoveAngle;
									}

								}
							} else {
								if (mLastMoveAngle == 0) {
									mStartAngle += Math
											.abs(tmpCurrentAngle - mFirstAngle);
								} else {
									if (mLastMoveAngle > tmpCurrentAngle) {
										mStartAngle -= mLastMoveAngle - tmpCurrentAngle;
									} else {
										mStartAngle += tmpCurrentAngle - mLastMoveAngle;
									}

								}

							}
						}

						// Stops the wheel scrolling back past its resting start of 180.
						if (mStartAngle >= 180 && mStartAngle < 250) {
							mStartAngle = 180;
						}

						// Keep the start angle within the range the colors can scroll
						float tmpMaxAngleTest = 270 - mAllAngle;
						if (tmpMaxAngleTest < 0) {
							tmpMaxAngleTest = 360 + tmpMaxAngleTest;
							if (mStartAngle < 0) {
								mStartAngle = 360 + mStartAngle;
								if (mStartAngle <= tmpMaxAngleTest) {
									mStartAngle = tmpMaxAngleTest;
								}
							} else if (mStartAngle > 250
									&& mStartAngle <= 360) {
								if (mStartAngle <= tmpMaxAngleTest) {
									mStartAngle = tmpMaxAngleTest;
								}
							} else {
								if (mStartAngle >= 360) {
									mStartAngle = 0;
								}
							}
						} else {
							if (mStartAngle <= tmpMaxAngleTest) {
								mStartAngle = tmpMaxAngleTest;
							}
						}

						mLastMoveAngle = tmpCurrentAngle;

						// mLastMoveAngle was just set to the current angle, so this re-anchors the
						// drag whenever the angle reads 0.
						if (mLastMoveAngle == 0 && tmpCurrentAngle == 0) {
							mIsUp = true;
						}
					}
					invalidate();
				}
			}

		}
			break;
		case MotionEvent.ACTION_UP: {

			// A tap is a press that began on the ring and had at most seven move events; it
			// selects the circle hit, if any.
			if (mIsDistance && mMoveCount <= 7) {
				if (checkTouchColor((int) event.getX(), (int) event.getY())) {
					mInnerArcColor = mPaintingColors.get(mSelectIndex).mColors;
					// The listener must be set before an up event lands on a color or the icon,
					// since it is called without a check.
					mTurnTableListener
							.changeColor(mPaintingColors.get(mSelectIndex).mColors);
				}
			}

			if (mHistoryIconRect
					.contains((int) event.getX(), (int) event.getY())) {
				mTurnTableListener.clickHistoryButton();
			}

			// Snaps to the nearest 18° step so slots line up after each release.
			mStartAngle = CorrectionAngle(mStartAngle);

			invalidate();
			// Clears drag state so the next press starts a new anchor.
			mIsUp = true;
			mIsDistance = false;
			mLastMoveAngle = 0;
			mMoveCount = 0;
			mIsClickHistory = false;

		}
			break;
		}
		return true;
	}

	/**
	 * The first circle whose square bounds hold the point wins; bounds come from the last draw.
	 */
	private boolean checkTouchColor(int x, int y) {
		boolean tmpFind = false;
		for (int i = 0; i < mPaintingColors.size(); i++) {
			tmpFind = mPaintingColors.get(i).mRect.contains(x, y);
			if (tmpFind) {
				mSelectIndex = i;
				break;
			}
		}
		return tmpFind;
	}

	/**
	 * For example 197 / 18 = 10.94, which rounds to 11, giving 198.
	 */
	private int CorrectionAngle(float sourceAngle) {
		sourceAngle /= EVERY_ARC_ANGLE;
		sourceAngle = Math.round(sourceAngle) * EVERY_ARC_ANGLE;
		return (int) sourceAngle;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Makes the view a square with the smaller measured side; mRadius is that side less the
		// left and right padding.
		int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
		mRadius = width - getPaddingLeft() - getPaddingRight();
		mPadding = getPaddingLeft();
		mCenter = width;
		setMeasuredDimension(width, width);
	}

	@SuppressWarnings("unused")
	private void drawText(Canvas canvas, float tmpAngle, float sweepAngle,
			String string) {
		Path path = new Path();
		path.addArc(mRange, tmpAngle, sweepAngle);
		float textWidth = mTextPaint.measureText(string);

		float hOffset = (float) (mRadius * 2 * Math.PI / mItemCount / 2 - textWidth / 2);
		int vOffset = mRadius * 2 / 2 / 6;
		canvas.drawTextOnPath(string, path, hOffset, vOffset, mTextPaint);
	}

	private void drawPaintingCircle(Canvas canvas, float tmpAngle,
			int colorIndex, int tmpRadius) {

		float m = (float) ((mInnerRange.right - mInnerRange.left) / 1.7);
		float n = (float) ((mRange.right - mRange.left) / 1.7);

		// f is the outer width minus the inner width, both divided by 1.7, so circles sit at
		// distance mRadius - f from the center.
		float f = n - m;

		// Adding 9 puts the circle at the middle of its 18° slot; the constant converts degrees to
		// radians.
		double color_X = mCenter + (mRadius - f)
				* Math.cos((float) ((tmpAngle + 9)
						* 0.017453292519943295));
		double color_Y = mCenter + (mRadius - f)
				* Math.sin((float) ((tmpAngle + 9)
						* 0.017453292519943295));

		mPainting.setColor(mPaintingColors.get(colorIndex).mColors);

		// Stores the center and bounds that checkTouchColor later tests taps against.
		mPaintingColors.get(colorIndex).setCircleInfo((int) color_X,
				(int) color_Y, tmpRadius);

		canvas.drawCircle((int) color_X, (int) color_Y, tmpRadius, mPainting);
		canvas.drawCircle((int) color_X, (int) color_Y, tmpRadius,
				mPaintingFrame);
	}

	/**
	 * 依照角度取得圖示位置
	 */
	private void drawIcon(Canvas canvas, float tmpAngle, int position) {
		// The icon is a square a quarter of mRadius wide, placed at 220° and half the radius out
		// from the center, then shifted by fixed pixel offsets.
		int imgWidth = mRadius * 2 / 8;
		/**
		 * 計算圖片的起始位置
		 */
		float angle;
		angle = (float) ((tmpAngle + 30) * 0.017453292519943295);
		int center_icon_x = (int) (mCenter + (mRadius * 2 / 2) / 2 * Math
				.cos(angle)) + 50;

		int center_icon_y = (int) (mCenter + mRadius * 2 / 2 / 2
				* Math.sin(angle)) + 40;

		// This rectangle is both the draw target and the hit area tested on down and up.
		mHistoryIconRect = new Rect(center_icon_x - imgWidth / 2,
				center_icon_y - imgWidth / 2,
				center_icon_x + imgWidth / 2,
				center_icon_y + imgWidth / 2);

		if (!mIsClickHistory) {
			canvas.drawBitmap(mImagesBitmapPressFalse, null, mHistoryIconRect,
					null);
		} else {
			canvas.drawBitmap(mImagesBitmapPressTrue, null, mHistoryIconRect,
					null);
		}
	}

	/**
	 * Holds one color and the circle geometry from its last draw; mRect stays null until the first
	 * draw.
	 */
	class CircleColor {

		public int mIndex;
		public int mRadius;
		public int mColors;
		public Point mCircleCenter;
		public Rect mRect;

		public CircleColor(int inColors, int inIndex) {
			this.mColors = inColors;
			this.mIndex = inIndex;
		}

		public void setCircleInfo(int inX, int inY, int inRadius) {

			this.mCircleCenter = new Point(inX, inY);
			this.mRadius = inRadius;
			this.mRect = new Rect(inX - inRadius, inY - inRadius,
					inX + inRadius, inY + inRadius);
		}
	}

	// 取得兩點距離
	private int getDistance(int x1, int y1, int x2, int y2) {
		// 每次点击时的点和中点的x轴距离的平方
		double xs2 = Math.pow((x2 - x1), 2);
		// 每次点击时的点和中点的y轴距离的平方
		double ys2 = Math.pow((y2 - y1), 2);
		// The distance is truncated to whole pixels.
		return (int) Math.sqrt(xs2 + ys2);
	}

	/**
	 * Because both differences are absolute, every quadrant maps to 0 to 90 degrees from the
	 * horizontal; a point at the center gives NaN, which Math.round turns into 0.
	 */
	public int getAngles(double x1, double y1, double x2, double y2) {
		double angle = 0.0;
		// 每次点击时的x和中点的x的绝对值差
		double dx = Math.abs(x1 - x2);
		// 每次点击时的y和中点的y的绝对值差
		double dy = Math.abs(y1 - y2);
		double dxy = dx * dx + dy * dy;
		double sqrt = Math.sqrt(dxy);
		angle = Math.asin(dy / sqrt);
		angle = angle / Math.PI * 180;
		return Math.round((float) angle);
	}
}
