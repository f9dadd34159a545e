package com.zenvetia.colorpen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.ufro.android.mozbiisdk.MozbiiBleCallBack;
import com.ufro.android.mozbiisdk.MozbiiBleWrapper;
import java.util.ArrayList;

public class MainActivity extends Activity implements TurnTableListener,
		ColorPickerView.OnColorChangedListener, MozbiiBleCallBack, View.OnClickListener {
	private ArrayList<String> mRedoPathArrayList;

	private ZoomLayout mZoomLayout;
	private PhotoView mPhotoView;
	private DrawingView mDrawingView;
	private ColorPickerView mColorPickerView;
	private Animation mBottomHiddenAction;
	private Animation mBottomShowAction;
	private Animation mTopShowAction;
	private Animation mTopHiddenAction;
	private Animation mStretchShowAction;
	private Dialog mColorPickerDialog;
	private ColorPanelView mOldColorPanelView;
	private ColorPanelView mNewColorPanelView;
	private RelativeLayout.LayoutParams mColorPickerParams;
	private LinearLayout.LayoutParams mColorPickerPanelParams;
	private LinearLayout.LayoutParams mColorPickerViewParams;
	private PreferenceInfoManager mPreferenceInfoManager;
	private int mRealWindowHeightDpi;
	private boolean mIsTouchInnerPicture;

	private int mSelectBrush;
	public static Handler mMainActivityHandler;
	private Brush[] mBrush;
	private int mSelectColor;
	private float mStrokeSize;
	private float mStrokeFromSeekBarSize;
	private int mZoomLayoutWidth;
	private int mZoomLayoutHeight;
	private float mOldDist; 
	private PointF mXYPoint;
	private PointF mMidStart;
	private PointF mLastMidStart;
	private ImageView mPencilIV;
	private ImageView mEraserClickedIV;
	private ImageView mEraserIV;
	private ImageView mPencilClickedIV;
	private ImageView mWaterPenIV;
	private ImageView mWaterPenClickedIV;
	private ImageView mPenIV;
	private ImageView mPenClickedIV;
	private ImageView mColorPenIV;
	private ImageView mColorPenClickedIV;
	private ImageView mColorFillIV;
	private ImageView mColorFillClickedIV;
	private ImageView mBatteryIV;
	private MozbiiBleWrapper mMozbiiBleWrapper;

	private AlertDialog mLeaveAppDialog;
	private AlertDialog mLoadImageFileDialog;
	private AlertDialog mWarningDisconnectDialog;
	private AlertDialog mStorageNotEnoughDialog;
	private boolean mIsDismissPopupWindow;
	private boolean mIsZoomOrShift; 
	private boolean mIsFilling;
	private int mFillUpDownX;
	private int mFillUpDownY;
	private int mFillUpMoveX;
	private int mFillUpMoveY;
	private boolean mIsNeedSaveDraft;

	/**
	 * Positive exits the activity; positive, negative and cancel each clear the field so it is
	 * null whenever no leave dialog is showing.
	 */
	private void showLeaveAppDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.Com_leave_app);
		builder.setPositiveButton(R.string.Com_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mLeaveAppDialog = null;
						finish();
					}
				});

		builder.setNegativeButton(R.string.Com_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mLeaveAppDialog = null;
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mLeaveAppDialog = null;
			}
		});

		mLeaveAppDialog = builder.create();
		mLeaveAppDialog.show();
	}

	/**
	 * Not cancelable, so the user must confirm, which always finishes the activity.
	 */
	private void showStorageNotEnoughDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.menu_storage_not_enough);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.Com_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mStorageNotEnoughDialog = null;
						finish();
					}
				});

		mStorageNotEnoughDialog = builder.create();
		mStorageNotEnoughDialog.show();
	}

	/**
	 * Not cancelable; confirming always finishes the activity.
	 */
	private void showLoadImageFileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.image_preview_load_businesscard_failed);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.Com_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mLoadImageFileDialog = null;
						finish();
					}
				});

		mLoadImageFileDialog = builder.create();
		mLoadImageFileDialog.show();
	}

	private void showWarningDisconnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.bt_disconnect_msg_title);
		builder.setPositiveButton(R.string.bluetooth_disconnect,
				new DialogInterface.OnClickListener() {
					// After disconnecting, a search message is posted so the app looks for a pen
					// again.
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mMozbiiBleWrapper.disconnect();
						Toast.makeText(MainActivity.this,
								getString(R.string.bluetooth_disconnect),
								Toast.LENGTH_SHORT).show();
						mWarningDisconnectDialog = null;
						mMainActivityHandler
								.sendEmptyMessage(R.id.search_color_pen);
					}
				});

		builder.setNegativeButton(R.string.Com_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mWarningDisconnectDialog = null;
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mWarningDisconnectDialog = null;
			}
		});

		mWarningDisconnectDialog = builder.create();
		mWarningDisconnectDialog.show();
	}

	/**
	 * Saves the size in preferences first, then updates the field and the drawing view.
	 */
	private void setStrokeSize(float size) {
		mPreferenceInfoManager.setStrokeSize(size);
		this.mStrokeSize = size;
		mDrawingView.setDrawingScaledSize(mStrokeSize);
	}

	/**
	 * Index 0 pen, 1 pencil, 2 water pen, 3 color pen, 4 eraser, 5 color fill. The chosen tool's
	 * normal icon is hidden and its clicked icon shown; every other tool shows its normal icon. A
	 * value outside 0 to 4 other than 5 would fail on the brush array.
	 */
	private void setPenAndEraserStatus(int selectBrush) {
		switch (selectBrush) {
		case 0: // pen
			mEraserIV.setVisibility(View.VISIBLE);
			mPencilIV.setVisibility(View.VISIBLE);
			mWaterPenIV.setVisibility(View.VISIBLE);
			mPenIV.setVisibility(View.INVISIBLE);
			mColorPenIV.setVisibility(View.VISIBLE);
			mColorFillIV.setVisibility(View.VISIBLE);

			mEraserClickedIV.setVisibility(View.INVISIBLE);
			mPencilClickedIV.setVisibility(View.INVISIBLE);
			mWaterPenClickedIV.setVisibility(View.INVISIBLE);
			mPenClickedIV.setVisibility(View.VISIBLE);
			mColorPenClickedIV.setVisibility(View.INVISIBLE);
			mColorFillClickedIV.setVisibility(View.INVISIBLE);
			break;
		case 1: // pencil
			mEraserIV.setVisibility(View.VISIBLE);
			mPencilIV.setVisibility(View.INVISIBLE);
			mWaterPenIV.setVisibility(View.VISIBLE);
			mPenIV.setVisibility(View.VISIBLE);
			mColorPenIV.setVisibility(View.VISIBLE);
			mColorFillIV.setVisibility(View.VISIBLE);

			mEraserClickedIV.setVisibility(View.INVISIBLE);
			mPencilClickedIV.setVisibility(View.VISIBLE);
			mWaterPenClickedIV.setVisibility(View.INVISIBLE);
			mPenClickedIV.setVisibility(View.INVISIBLE);
			mColorPenClickedIV.setVisibility(View.INVISIBLE);
			mColorFillClickedIV.setVisibility(View.INVISIBLE);
			break;
		case 2: // water pen
			mEraserIV.setVisibility(View.VISIBLE);
			mPencilIV.setVisibility(View.VISIBLE);
			mWaterPenIV.setVisibility(View.INVISIBLE);
			mPenIV.setVisibility(View.VISIBLE);
			mColorPenIV.setVisibility(View.VISIBLE);
			mColorFillIV.setVisibility(View.VISIBLE);

			mEraserClickedIV.setVisibility(View.INVISIBLE);
			mPencilClickedIV.setVisibility(View.INVISIBLE);
			mWaterPenClickedIV.setVisibility(View.VISIBLE);
			mPenClickedIV.setVisibility(View.INVISIBLE);
			mColorPenClickedIV.setVisibility(View.INVISIBLE);
			mColorFillClickedIV.setVisibility(View.INVISIBLE);
			break;
		case 3: // color pen
			mEraserIV.setVisibility(View.VISIBLE);
			mPencilIV.setVisibility(View.VISIBLE);
			mWaterPenIV.setVisibility(View.VISIBLE);
			mPenIV.setVisibility(View.VISIBLE);
			mColorPenIV.setVisibility(View.INVISIBLE);
			mColorFillIV.setVisibility(View.VISIBLE);

			mEraserClickedIV.setVisibility(View.INVISIBLE);
			mPencilClickedIV.setVisibility(View.INVISIBLE);
			mWaterPenClickedIV.setVisibility(View.INVISIBLE);
			mPenClickedIV.setVisibility(View.INVISIBLE);
			mColorPenClickedIV.setVisibility(View.VISIBLE);
			mColorFillClickedIV.setVisibility(View.INVISIBLE);
			break;
		case 4: // eraser
			mEraserIV.setVisibility(View.INVISIBLE);
			mPencilIV.setVisibility(View.VISIBLE);
			mWaterPenIV.setVisibility(View.VISIBLE);
			mPenIV.setVisibility(View.VISIBLE);
			mColorPenIV.setVisibility(View.VISIBLE);
			mColorFillIV.setVisibility(View.VISIBLE);

			mEraserClickedIV.setVisibility(View.VISIBLE);
			mPencilClickedIV.setVisibility(View.INVISIBLE);
			mWaterPenClickedIV.setVisibility(View.INVISIBLE);
			mPenClickedIV.setVisibility(View.INVISIBLE);
			mColorPenClickedIV.setVisibility(View.INVISIBLE);
			mColorFillClickedIV.setVisibility(View.INVISIBLE);
			break;
		case 5: // color fill
			mEraserIV.setVisibility(View.VISIBLE);
			mPencilIV.setVisibility(View.VISIBLE);
			mWaterPenIV.setVisibility(View.VISIBLE);
			mPenIV.setVisibility(View.VISIBLE);
			mColorPenIV.setVisibility(View.VISIBLE);
			mColorFillIV.setVisibility(View.INVISIBLE);

			mEraserClickedIV.setVisibility(View.INVISIBLE);
			mPencilClickedIV.setVisibility(View.INVISIBLE);
			mWaterPenClickedIV.setVisibility(View.INVISIBLE);
			mPenClickedIV.setVisibility(View.INVISIBLE);
			mColorPenClickedIV.setVisibility(View.INVISIBLE);
			mColorFillClickedIV.setVisibility(View.VISIBLE);
			break;
		}

		// the color fill tool has no brush of its own
		if (selectBrush != 5) {
			Brush brush = mBrush[selectBrush];
			mDrawingView.setBrush(brush);
			// Reapplies the slider size so the new brush uses the current stroke width.
			setScaledSize(mStrokeFromSeekBarSize);
		}
		this.mSelectBrush = selectBrush;
		// Saved to preferences even for the fill tool, which keeps the previous brush active in
		// the drawing view.
		mPreferenceInfoManager.setSelectPaintingTool(mSelectBrush);
	}

	/**
	 * All animations last 500 ms and move by the view's own height: show slides in from one full
	 * height away, hide slides out the same way. The stretch animation has equal start and end, so
	 * it moves nothing.
	 */
	private void setAnimation() {
		mTopShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mTopShowAction.setDuration(500);

		mBottomShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mBottomShowAction.setDuration(500);

		mTopHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		mTopHiddenAction.setDuration(500);

		mBottomHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		mBottomHiddenAction.setDuration(500);

		mStretchShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mStretchShowAction.setDuration(500);
	}

	private void initColorPickerDialog() {
		mColorPickerPanelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mColorPickerViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Below 500 the picker uses the small dimensions and margins, otherwise the big ones.
		if (mRealWindowHeightDpi < 500) {
			mColorPickerParams = new RelativeLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.color_picker_small_width_size),
					(int) getResources().getDimension(
							R.dimen.color_picker_small_height_size));
			mColorPickerPanelParams.topMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_panel_small_top);
			mColorPickerPanelParams.bottomMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_panel_small_bottom);
			mColorPickerViewParams.topMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_view_small_top);
		} else {
			mColorPickerParams = new RelativeLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.color_picker_big_width_size),
					(int) getResources().getDimension(
							R.dimen.color_picker_big_height_size));
			mColorPickerPanelParams.topMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_panel_big_top);
			mColorPickerPanelParams.bottomMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_panel_big_bottom);
			mColorPickerViewParams.topMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_view_big_top);
		}
		mColorPickerDialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) MainActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.color_picker_layout,
				(ViewGroup) findViewById(R.id.re));
		((LinearLayout) layout.findViewById(R.id.linearLayout_dialog))
				.setLayoutParams(mColorPickerParams);
		((LinearLayout) layout.findViewById(R.id.linearlayout_picker_view))
				.setLayoutParams(mColorPickerViewParams);
		((LinearLayout) layout.findViewById(R.id.linearLayout_panel))
				.setLayoutParams(mColorPickerPanelParams);
		mColorPickerView = (ColorPickerView) layout
				.findViewById(R.id.colorpickerview__color_picker_view);
		mOldColorPanelView = (ColorPanelView) layout
				.findViewById(R.id.colorpickerview__color_panel_old);
		mNewColorPanelView = (ColorPanelView) layout
				.findViewById(R.id.colorpickerview__color_panel_new);

		mColorPickerView.setOnColorChangedListener(this);
		// Picker and old panel both start at the current color, so the old panel shows the color
		// before any change.
		mColorPickerView.setColor(mSelectColor, true);
		mOldColorPanelView.setColor(mSelectColor);

		mColorPickerDialog.setContentView(layout);
	}

	private void setZoomLayoutOnTouch() {
		mZoomLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking with ACTION_MASK strips the pointer index bits, so a second finger
				// arriving reports ACTION_POINTER_DOWN rather than an indexed action code that
				// would match no case below.
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				// This is the time since the gesture's first down event, not the time since the
				// previous event; the drawing view receives it on every down, move and up.
				long downTime = event.getEventTime() - event.getDownTime();
				int fingerCount = event.getPointerCount();
				switch (fingerCount) {
				case 1: // one finger draws or fills
					getRealPoint(event);
					Matrix matrix = new Matrix();
					matrix.reset();
					// Touch points arrive in layout coordinates; inverting the image matrix maps
					// them back into bitmap pixels, so strokes and fills land on the same pixel at
					// any zoom or pan.
					mDrawingView.getImageViewMatrix().invert(matrix);
					float[] pointArray = new float[] { mXYPoint.x, mXYPoint.y };
					matrix.mapPoints(pointArray);
					Point smoothPoint = new Point((int) pointArray[0],
							(int) pointArray[1]);
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						if (!mIsDismissPopupWindow) {
							RectF rectF = mPhotoView.getImageLocation();
							if (rectF != null) {
								// An empty image rectangle counts as inside, so drawing still
								// starts when the photo reports no usable bounds; a null rectangle
								// starts nothing at all.
								boolean inside = rectF.isEmpty() ? true : rectF
										.contains(mXYPoint.x, mXYPoint.y);
								// Tool 5 is color fill, which only records where the finger went
								// down; the fill itself is decided on release.
								if (!mIsZoomOrShift
										&& mSelectBrush != 5
										&& inside) {
									mDrawingView.TouchDown(smoothPoint.x,
											smoothPoint.y, downTime);
									mIsTouchInnerPicture = true;
									mIsNeedSaveDraft = true;
									// Any new stroke or fill start clears the redo list, because
									// redo no longer applies once new content begins.
									mRedoPathArrayList.clear();
								} else if (!mIsZoomOrShift) {
									mFillUpDownX = smoothPoint.x;
									mFillUpDownY = smoothPoint.y;
									mRedoPathArrayList.clear();
								}
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (!mIsDismissPopupWindow) {
							if (!mIsZoomOrShift
									&& mSelectBrush != 5
									&& mIsTouchInnerPicture) {
								mDrawingView.TouchMove(smoothPoint.x,
										smoothPoint.y, downTime);
							} else if (!mIsZoomOrShift) {
								mFillUpMoveX = smoothPoint.x;
								mFillUpMoveY = smoothPoint.y;
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						// The first release after a popup is dismissed is swallowed and only
						// clears the flag, so the tap that closed the popup never draws or fills.
						if (mIsDismissPopupWindow) {
							mIsDismissPopupWindow = false;
						} else {
							if (!mIsZoomOrShift) {
								if (mSelectBrush == 5) {
									// Zero in both move fields means no move arrived for this tap,
									// since they are reset to zero after every fill release; the
									// down point is used, so the distance becomes 0.
									if(mFillUpMoveX ==0 && mFillUpMoveY ==0){
										mFillUpMoveX = mFillUpDownX;
										mFillUpMoveY = mFillUpDownY;
									}
									// The travel between down and last move decides whether the
									// gesture counts as a tap; a fill only runs when it is under
									// 70.
									int dist = PPUtility.getDist(mFillUpDownX,mFillUpMoveX,mFillUpDownY,mFillUpMoveY);
									// The move fields are reset so the next tap without movement
									// is caught by the zero check above.
									mFillUpMoveX = 0;
									mFillUpMoveY = 0;
									// fill only on a tap inside the picture, not on a drag
									if (!mIsFilling
											&& (smoothPoint.x < mDrawingView.getMergedLayer()
											.getWidth() && smoothPoint.y < mDrawingView
											.getMergedLayer().getHeight())
											&& (smoothPoint.x) > 0
											&& (smoothPoint.y) > 0
											&&dist < 70
											) {
										Log.d("20170421fillLog","mDrawingView.getMergedLayer().getWidth(): "+
									                mDrawingView.getMergedLayer().getWidth()+
									                " mDrawingView.getMergedLayer().getHeight(): "+
									                mDrawingView.getMergedLayer().getHeight());
										mIsNeedSaveDraft = true;
										// Set before the task starts so a second tap cannot start
										// another fill while this one runs.
										mIsFilling = true;
										DrawFullColorAsyncTask task = new DrawFullColorAsyncTask();
										task.execute(smoothPoint);
									}
								} else if (mIsTouchInnerPicture) {
									mIsTouchInnerPicture = false;
									mDrawingView.TouchUp(smoothPoint.x, smoothPoint.y, downTime);
									// Undo and the color-picker message are issued only when the
									// drawing view reports the stroke changed the canvas, so a tap
									// that draws nothing adds no undo step.
									if (mDrawingView.getHasDrawCanvas()) {
										// Brush 4 is the eraser, which does not send the
										// color-picker message.
										if (mSelectBrush != 4) {
											mMainActivityHandler
													.sendEmptyMessage(R.id.change_color_from_color_picker);
										}
										mDrawingView.setHasDrawCanvas(false);
										// A mutable ARGB_8888 copy is stored so later strokes on
										// the merged layer do not alter the saved undo state.
										setUndo(mDrawingView.getMergedLayer().copy(
												Bitmap.Config.ARGB_8888, true));
										setUndoAndRedoStatus(1);
									}
								}
							} else {
								// The first one-finger release after a two-finger gesture only
								// ends the zoom or shift mode and draws nothing.
								mIsZoomOrShift = false;
							}
							// The battery check runs on release only while the pen is connected
							// and the battery icon is hidden.
							if (mMozbiiBleWrapper.isConnected()
									&& mBatteryIV.getVisibility() == View.INVISIBLE)
								checkBattery();
						}
						break;
					}
					break;
				case 2: // two fingers zoom and drag
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						zoomAndDragDown(event);
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						// The layout size plus the starting spacing and midpoint are captured when
						// the second finger lands; zoom and drag moves measure against these
						// values.
						mZoomLayoutWidth = mZoomLayout.getWidth();
						mZoomLayoutHeight = mZoomLayout.getHeight();
						mOldDist = PPUtility.getSpacing(event);
						PPUtility.getMidPoint(mMidStart, event);
						PPUtility.getMidPoint(mLastMidStart, event);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						// Lifting one of two fingers sets zoom or shift mode, so the remaining
						// finger's moves and release neither draw nor fill until the next
						// one-finger release clears it.
						mIsZoomOrShift = true;
						zoomAndDragUP(MotionEvent.ACTION_POINTER_UP);
						break;
					case MotionEvent.ACTION_MOVE:
						zoomAndDragMove(event);
						break;
					case MotionEvent.ACTION_UP:
						zoomAndDragUP(MotionEvent.ACTION_UP);
						break;
					}
					break;
				}
				// Redrawn after every touch event, whatever the finger count or action.
				mZoomLayout.invalidate();
				return true;
			}
		});
	}
}
