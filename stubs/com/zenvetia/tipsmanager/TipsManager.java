/*
 * Stand-in for the tips tour library: plays tips one after another. A tap on a tip sends
 * R.id.click_tips to the handler and goes on to the next tip.
 */
package com.zenvetia.tipsmanager;

import android.os.Handler;
import android.view.View;

import java.util.ArrayList;

public class TipsManager {

    private Handler mHandler;
    private ArrayList<TipsWindow> mTips = new ArrayList<TipsWindow>();
    private int mIndex = -1;

    public TipsManager(Handler handler) {
        mHandler = handler;
    }

    public void add(TipsWindow tipsWindow) {
        mTips.add(tipsWindow);
    }

    public void play() {
        mIndex = -1;
        showNext();
    }

    private void showNext() {
        mIndex++;
        if (mIndex >= mTips.size()) {
            return;
        }
        final TipsWindow tip = mTips.get(mIndex);
        tip.show(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tip.isButtonDismiss()) {
                    return;
                }
                tip.dismiss();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(R.id.click_tips);
                }
                showNext();
            }
        });
    }
}
