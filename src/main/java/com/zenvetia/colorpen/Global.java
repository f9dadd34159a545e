/*
 * Holds process-wide static state for the app. The Application subclass creates the shared
 * DataManager and keeps a static reference to itself in onCreate. The other static fields carry
 * screen identifiers, storage folder paths, and filter, rotation and clip settings that activities
 * read and write directly. The /sdcard folder paths are fixed defaults. mDirectory and
 * mColorPenSketchTempDirectory stay unset until LaunchPage.init fills them at startup.
 */
package com.zenvetia.colorpen;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenvetia.colorpen.database.DataManager;

public class Global extends Application implements
        Application.ActivityLifecycleCallbacks {
    public static int mNowActivity;
    /**
     * LaunchPage sets this to true on devices below KITKAT, which makes it use a single external
     * files folder as the store path.
     */
    public static boolean mOldVersion = false;

    public static final int MAIN = 0;
    public static final int MY_COLOR_VOTE = 1;
    public static final int OTHER = 2;

    public static final class LICENSE_MODE {
        static final int PLAY = 0;
        static final int ACTIVE_CODE = 1;
    }

    /**
     * Fixed ID for the history color vote that LaunchPage seeds. Unlike the default vote, it does
     * not get a random UUID, so the ID is the same on every install.
     */
    public static final String HISTORY_ID = "99999999";

    public static boolean mIsShowGuide = false;

    /**
     * Assigned in onCreate and null before it runs.
     */
    public static Global instance;

    public static float mRealWindowWidth;

    public static float mRealWindowHeight;

    public static final int SCREEN_REAL_WIDTH_LIMIT = 500;

    public static DataManager mDataManager;

    public static boolean mIsNeedResetDrawingView = false;

    /**
     * Copied from the store path saved in preferences, each time LaunchPage.init runs.
     */
    public static String mDirectory;

    public static String mMainOriginalPath = "";

    public static String mLineMainPath = "";

    public static String mColorPenSketchDirectory = "/sdcard/ColorPenSketch/";

    public static String mColorPenSketchLineImageDirectory =
            "/sdcard/ColorPenSketch/ColorPenSketchTemplates";

    /**
     * Empty until LaunchPage.init points it at the app cache folder. init also deletes the files
     * directly inside that folder on each launch.
     */
    public static String mColorPenSketchTempDirectory = "";

    public static String mColorPenSketchVoteDirectory =
            "/sdcard/ColorPenSketch/ColorChip/";

    public static String mColorPenSketchLogDirectory =
            "/sdcard/ColorPenSketch/Log";

    public static int mFilter = Define.FILTER.SIMPLE;

    public static int mRotateAngle = 0;

    public static int mThresholdValue = -1;

    public static float[] mRecordClipRectF = null;

    public static final int ACTIVE_CODE_MESSAGE = 1003;

    public static String mLogName = "collectLog.txt";

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so mDataManager and instance
        // are set before any screen uses them.
        mDataManager = DataManager.getInstance(this);
        instance = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
            Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
