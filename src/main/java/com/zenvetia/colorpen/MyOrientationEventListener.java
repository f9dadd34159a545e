/*
 * Snaps raw orientation angles to 0, 90, 180 or 270 and posts an orientation_change message with
 * that value in arg1 to the given handler. An angle counts only when it is strictly within 10
 * degrees of one of these, so 355 gives 0, 85 gives 90, while 45 or an unknown reading sends
 * nothing.
 */
package com.zenvetia.colorpen;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;

/**
 * 處理 Orientation 事件
 * 
 */
public class MyOrientationEventListener extends OrientationEventListener {

	private Handler mHandler;
	private Message mMsg;
	private Context mContext;

	public MyOrientationEventListener(Context context, Handler h) {
		super(context);
		mHandler = h;
		mContext = context;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
			return;

		// A fresh Message each time, since a sent message belongs to the queue and cannot be
		// reused.
		mMsg = new Message();

		// 螢幕朝向
		// 0：螢幕朝上，sensor會朝螢幕下，位於與螢幕平行之平面上
		// 90：螢幕右邊朝下
		// 180：螢幕朝下
		// 270：螢幕左邊朝下

		boolean ignore = true;

		// 螢幕為直立狀態(360)，做 0 之處理
		if (orientation > 350 || orientation < 10) {
			mMsg.arg1 = 0;
			ignore = false;
		}
		// 螢幕左右傾斜
		else if (orientation > 80 && orientation < 100) {
			mMsg.arg1 = 90;
			ignore = false;
		} else if (orientation > 170 && orientation < 190) {
			mMsg.arg1 = 180;
			ignore = false;
		} else if (orientation > 260 && orientation < 280) {
			mMsg.arg1 = 270;
			ignore = false;
		}

		if (!ignore) {
			mMsg.what = R.id.orientation_change;
			// With a null handler the angle is still worked out but nothing is sent.
			if (mHandler != null)
				mHandler.sendMessage(mMsg);
		}
	}
}
