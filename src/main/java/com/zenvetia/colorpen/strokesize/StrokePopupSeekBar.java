/*
 * A SeekBar that always keeps its own listener installed in the framework. That listener first
 * forwards each event to the caller's listener, then updates an attached ValuePopupWindow. The
 * popup is updated when tracking starts and on user-driven progress changes. showOrDismissPopup
 * shows it centered over the view given to setView, or dismisses it.
 */
package com.zenvetia.colorpen.strokesize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

public class StrokePopupSeekBar extends SeekBar {
	
	public static final int SHOW    = 0;
	public static final int DISMISS = 1;
	private ValuePopupWindow mPopup;
	private View mView;
	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener;
	/**
	 * Progress changes made in code (fromUser false) reach the caller's listener but leave the
	 * popup value unchanged.
	 */
	private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListenerForPopup = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(mOnSeekBarChangeListener != null)
				mOnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
			
			if(fromUser && mPopup != null) {
				mPopup.setValue(progress);
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if(mOnSeekBarChangeListener != null)
				mOnSeekBarChangeListener.onStartTrackingTouch(seekBar);
			
			if(mPopup != null) {
				mPopup.setValue(seekBar.getProgress());
			}
		}
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if(mOnSeekBarChangeListener != null)
				mOnSeekBarChangeListener.onStopTrackingTouch(seekBar);
		}
	};

	public StrokePopupSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Calling the override with null installs the internal listener even when no caller
		// listener is ever set.
		setOnSeekBarChangeListener(null);
	}
	
	/**
	 * Does nothing until setValuePopupWindow is called. SHOW also needs setView first, because
	 * mView anchors the popup. Mode values other than SHOW and DISMISS are ignored.
	 */
	public void showOrDismissPopup(int mode, float value){
		if(mPopup == null)
			return;
		
		switch(mode) {
		case SHOW:
			mPopup.setValue(value);
			mPopup.showAtLocation(mView, Gravity.CENTER, 0, 0);
			break;
			
		case DISMISS:
			mPopup.dismiss();
			break;
		}
	}
	
	public void setView(View v) {
		mView = v;
	}
	
	@Override
	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener l) {
		super.setOnSeekBarChangeListener(mOnSeekBarChangeListenerForPopup);
		mOnSeekBarChangeListener = l;
	}
	
	public void setValuePopupWindow(ValuePopupWindow popup) {
		mPopup = popup;
		
	}
}
