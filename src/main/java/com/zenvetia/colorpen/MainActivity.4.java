package com.zenvetia.colorpen;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.zenvetia.colorpen.database.DataBaseTableFiled.Colors;
import com.zenvetia.colorpen.strokesize.StrokePopupSeekBar;
import com.ufro.android.mozbiisdk.MozbiiBleCallBack;
import java.util.ArrayList;

public class MainActivity extends Activity implements TurnTableListener,
		ColorPickerView.OnColorChangedListener, MozbiiBleCallBack, View.OnClickListener {

	//drawing view
	private DrawingView mDrawingView;

	// others
	private int mSelectBrush;
	private Brush[] mBrush;

	// Preference
	private PreferenceInfoManager mPreferenceInfoManager;

	// History PopupWindow
	private LinearLayout mHistoryPopupWindowLL;

	// History Color
	private int mSelectColor;
	private String mHistoryColorVoteID;
	private ArrayList<Integer> mHistoryColor;
	private ArrayList<View> mHistoryColorView;
	private ArrayList<Colors> mColorsArrayList;
	
	private StrokePopupSeekBar mStrokePopupSeekBar;
	private int mRealWindowHeightDpi;
	
	/**
	 * Sets drawing view brush.
	 * 
	 * @param boundRectF
	 *            the bound rect f
	 */
	private void setDrawingViewBrush(RectF boundRectF){

		//取得目前選取的brush
		mSelectBrush = mPreferenceInfoManager.getSelectPaintingTool();
		// tool 5 draws with the first brush
		Brush brush = mSelectBrush == 5 ? mBrush[0] : mBrush[mSelectBrush];
		//set eraser pen mode
		setPenAndEraserStatus(mSelectBrush);

		//set drawing view brush
		mDrawingView.setBrush(brush);

		// Alpha 0..255 is turned into a whole percent and back to 0..1, so it is rounded down to a
		// hundredth; alpha 128 gives 50, then 0.5.
		int opacity = (int)(100 * 1.f * Color.alpha(mSelectColor) / 255);
		float alphaFloat = ((float)opacity)/100.f;
		if ( mDrawingView != null ) {
			//set color and alpha
			mDrawingView.setDrawColor(mSelectColor);
			mDrawingView.setDrawingAlpha(alphaFloat);
		}

		//set stroke size
		float size = mPreferenceInfoManager.getStrokeSize();
		setStrokeSize(size);
		// A null bound keeps the drawing view's current valid region.
		if(boundRectF != null){
			mDrawingView.setValidRegion(boundRectF);
		}
	}

	/**
	 * Gets database history color.
	 */
	private void getDatabaseHistoryColor(){
		mHistoryColorVoteID = mPreferenceInfoManager.getHistoryColorVoteID();
		// Fills mColorsArrayList for the current vote ID; mHistoryColor is only appended to, so
		// calling this twice without clearing duplicates the history.
		Global.mDataManager.getTheVoteAllColor(mColorsArrayList, mHistoryColorVoteID);
		//update history color array
		for(int i = 0; i < mColorsArrayList.size(); i++){
			mHistoryColor.add(mColorsArrayList.get(i).mColor);
		}
	}

	/**
	 * Update history database.
	 */
	private void updateHistoryDatabase(){
		Global.mDataManager.openDatabase();

		String colorID;
		String timeString;
		int voteColorID = 1;
		timeString = PPUtility.convertUnixTimeToString(PPUtility.getCurrentUnixTime(), "yyyy/MM/dd_HH:mm:ss");
		
		// The list holds at most 20 colors: below 20 a new color is only prepended, otherwise the
		// last (oldest) entry is deleted from both the database and the lists first.
		if(mHistoryColor.size() < 20){
			//update color vote color id in database
			for(int i = 0; i < mColorsArrayList.size(); i++){
				// Vote color IDs are renumbered from 1 before the new color is prepended, so the
				// existing entries become 1..n in list order.
				Global.mDataManager.updateColorVoteColorID(mColorsArrayList.get(i).mColorID, (voteColorID++));
			}
			colorID = PPUtility.getUUID();
			
			Colors colors = new Colors(mHistoryColorVoteID, colorID, mSelectColor, 0, "", timeString, timeString);
			mColorsArrayList.add(0, colors);
			Global.mDataManager.addColor(colors);
		}else{
			colorID = PPUtility.getUUID();
			
			// history is full: drop the oldest color
			Global.mDataManager.deleteTheColor(mColorsArrayList.get(mColorsArrayList.size()-1).mColorID);
			mColorsArrayList.remove(mColorsArrayList.size()-1);
			
			Colors colors = new Colors(mHistoryColorVoteID, colorID, mSelectColor, 0, "", timeString, timeString);
			Global.mDataManager.addColor(colors);

			//update color vote color id in database
			for(int i = 0; i < mColorsArrayList.size(); i++){
				// Here renumbering runs after the oldest entry is removed, so the 19 kept colors
				// get IDs 1..19.
				Global.mDataManager.updateColorVoteColorID(mColorsArrayList.get(i).mColorID, (voteColorID++));
			}
			
			// Removing here keeps mHistoryColor at 19 entries, so prepending the new color brings
			// it back to 20.
			if(mHistoryColor.size() > 19)
				mHistoryColor.remove(mHistoryColor.size()-1);
			mColorsArrayList.add(0, colors);
		}
		
		mHistoryColor.add(0, mSelectColor);
		setHistoryColorStatus();
	}

	/**
	 * Sets history color status.
	 */
	private void setHistoryColorStatus(){
		LinearLayout.LayoutParams layoutParams;

		//回收之前的view
		for(int i = mHistoryColorView.size() - 1; i >= 0; i--){
			mHistoryColorView.remove(i);
		}
		//make sure don't duplicate view
		mHistoryPopupWindowLL.removeAllViews();

		for(int i = 0; i < mHistoryColor.size(); i++){
			//create color view
			View colorView = new View(this);
			//set background(type circle)
			//if dpi < 500 and small circle otherwise big circle
			if(mRealWindowHeightDpi < 500){
				colorView.setBackground(getResources().getDrawable(R.drawable.color_small_circle));
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(R.dimen.history_PopupWindow_color_small_height));
			}else{
				colorView.setBackground(getResources().getDrawable(R.drawable.color_big_circle));
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(R.dimen.history_PopupWindow_color_height));
			}
			//view setting, gravity and margin
			layoutParams.gravity = Gravity.CENTER;
			//color view top margin and bottom margin
			layoutParams.topMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_top);
			layoutParams.bottomMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_bottom);
			//color view background, because it is circle, so need to use GradientDrawable class
			GradientDrawable gradientDrawable = (GradientDrawable)colorView.getBackground();
			gradientDrawable.setColor(mHistoryColor.get(i));
			//first and last views get the start/end margin, the others the mid margin
			if(i == (mHistoryColor.size()-1)|| i == 0){
				if(i == 0){
					layoutParams.leftMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_start_and_end);
					layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_mid);
				}else if(i == (mHistoryColor.size()-1)){
					layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_start_and_end);
				}
			}else{
				layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_mid);
			}

			//update color view
			colorView.setLayoutParams(layoutParams);
			colorView.setOnClickListener(this);
			colorView.measure(0, 0);
			//add color view to array and add into layout
			mHistoryColorView.add(colorView);
			mHistoryPopupWindowLL.addView(colorView);
		}
	}
	
	/**
	 * Sets the scaled size on the seek bar and the drawing view.
	 * 
	 * @param Progress
	 *            the scaled size
	 */
	private void setScaledSize(float Progress) {
		// The seek bar works in integer hundredths of the scaled size; 1.25 becomes 125, and the
		// fraction beyond that is cut off.
		mStrokePopupSeekBar.setProgress((int) (Progress * 100));
		mDrawingView.setDrawingScaledSize(Progress);
	}
	
}
