/*
 * Handles crashes on any thread by passing the throwable, the activity and its preferences to
 * PPUtility.handleException; only when that returns true does it wait three seconds and call
 * PPUtility.reStartApp with LaunchPage.
 */
package com.zenvetia.colorpen;

import android.app.Activity;

/**
 * 處理未捕捉的例外，並重新啟動程式
 * 
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Activity activity;
    private PreferenceInfoManager mPreferenceInfoManager;

    public MyExceptionHandler(Activity activity) {
        this.activity = activity;
        mPreferenceInfoManager = PreferenceInfoManager.getInstance(this.activity);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (PPUtility.handleException(ex, activity, mPreferenceInfoManager)) {
            try {
                // An interrupt only shortens the wait; the restart still follows.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // do nothing
            }

            PPUtility.reStartApp(activity, LaunchPage.class);
        }
    }
}
