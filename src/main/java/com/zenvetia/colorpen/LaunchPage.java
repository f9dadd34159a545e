/*
 * Runs the startup screen and prepares storage and data before opening MainActivity. On Android M
 * and later it first sends the user to a separate permission activity, and init runs only after
 * every permission comes back granted. init fixes the store path, empties the cache folder and
 * creates the sketch folders. On the first run it seeds the database with a default vote of twelve
 * colors and a history vote, and copies twenty template images from assets while a progress bar
 * fills. On later runs it removes temporary images instead. Both paths end by posting
 * goMainActivityRunnable after 2 seconds, and a main-thread Handler links the background tasks
 * back to the UI.
 */
package com.zenvetia.colorpen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvetia.colorpen.database.DataBaseTableFiled.ColorVote;
import com.zenvetia.colorpen.database.DataBaseTableFiled.Colors;
import com.zenvetia.colorpen.database.DataManager;
import com.zenvetia.permissionsmanager.PermissionMain;
import com.zenvetia.permissionsmanager.PermissionsPref;
import com.zenvetia.permissionsmanager.PermissionsResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LaunchPage extends Activity {

    private final int PERMISSIONS_MANAGER_REQUESTCODE = 2012;

    private final String TAG = "LaunchPage";

    private Bitmap mBitmap;

    private Handler mGoMainActivityHandler;

    private PreferenceInfoManager mPreferenceInfoManager;

    private ProgressBar mProgressBar;

    private ProgressDialog mSetDefaultColorVoteDialog;

    private DataManager mDataManager;

    private double mAvailableExternalMemorySize;

    private AlertDialog mStorageNotEnoughDialog;

    private TextView mProgressTitleTV;

    private TextView mProgressTV;

    private boolean mIsRET_NO_FOUND = false;

    private ImageView mLaunchIV;

    private boolean mHasInit = false;

    private MyOrientationEventListener mOrientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_page_layout);

        if (savedInstanceState != null) {
            // A non-null bundle means the system is re-creating this activity, so the app is
            // restarted from the launch page. The rest of onCreate still runs.
            PPUtility.reStartApp(this, LaunchPage.class);
        }

        mPreferenceInfoManager = PreferenceInfoManager.getInstance(this);

        // From here on, uncaught exceptions on every thread go to MyExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));

        /**
         * 鎖定螢幕的旋轉.
         */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The orientation is also saved in preferences. onResume and onActivityResult repeat both
        // steps so the lock holds after the screen is shown again.
        mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mDataManager = DataManager.getInstance(this);

        mLaunchIV = (ImageView) findViewById(R.id.imageView);


        // onCreate runs on the main thread, so this Handler posts to the main thread. It handles
        // the seeding-finished signal, license messages and progress updates, and it also runs the
        // delayed goMainActivityRunnable.
        mGoMainActivityHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if (msg.what == R.id.set_default_color_vote_finish) {
                    if (mSetDefaultColorVoteDialog != null) {
                        if (mSetDefaultColorVoteDialog.isShowing()) {
                            mSetDefaultColorVoteDialog.dismiss();
                        }
                    }

                    // The first-run flag is cleared only after seeding completes. If the app
                    // closes midway, the next launch seeds again.
                    mPreferenceInfoManager.setIsFirstRunApp(false);
                    mGoMainActivityHandler
                            .postDelayed(goMainActivityRunnable, 2000);

                } else if (msg.what == Global.ACTIVE_CODE_MESSAGE) {

                    // For arg1 values 1 or 3, the active-code license mode is set and the
                    // activation date is stored. Any other value sets the same mode without a
                    // date, as long as mIsRET_NO_FOUND is false.
                    if (msg.arg1 == 1
                            || msg.arg1 == 3) {

                        mPreferenceInfoManager.setLicenseModeActiveCode(1);
                        String curDate = PPUtility.getActivationDateInfo();
                        mPreferenceInfoManager.setCurrentDate(curDate);

                    } else {
                        if (!mIsRET_NO_FOUND)
                            mPreferenceInfoManager.setLicenseModeActiveCode(1);
                    }

                } else if (msg.what == R.id.update_progress) {
                    mProgressBar.setProgress(msg.arg1);
                }

                // Passes the message on to the base Handler after the branches above have run.
                super.handleMessage(msg);
            }
        };

        // On M and later the permissions are granted at runtime. A saved true flag skips the
        // permission screen; otherwise init waits for onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!mPreferenceInfoManager.getDangerousPermission()) {
                checkPermissions();

            } else {
                // mHasInit is the same guard onActivityResult uses, so init runs once per activity
                // instance whichever path reaches it first.
                if(!mHasInit) {
                    init();
                    mHasInit = true;
                }
            }
        } else {
            init();
            mHasInit = true;
        }
    }

    private void init() {

        // These views are looked up here and not in onCreate, so the progress tasks depend on init
        // having run.
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar_initial);
        mProgressTitleTV = (TextView) findViewById(R.id.textview_progress_title);
        mProgressTV = (TextView) findViewById(R.id.textview_progress);

        // The store path is chosen once and kept in preferences, so later launches reuse the saved
        // value.
        if (mPreferenceInfoManager.getStoreFilePath().isEmpty()) {
            setApplicationStorePath();
        }

        Global.mDirectory = mPreferenceInfoManager.getStoreFilePath();
        Global.mColorPenSketchTempDirectory = getCacheDir().getAbsolutePath();

        Log.d(TAG, "Global.mDirectory: " + Global.mDirectory);
        Log.d(TAG, "Global.mColorPenSketchTempDirectory: "
                + Global.mColorPenSketchTempDirectory);

        /**
         * 檢查所需路徑是否存在,沒有指定路徑在根目錄.
         */
        File colorpenDirFile = new File(Global.mColorPenSketchDirectory);
        File colorPenSketchLineImage = new File(
                Global.mColorPenSketchLineImageDirectory);

        File colorPenSketchLog = new File(
                Global.mColorPenSketchLogDirectory);

        // Only files directly inside the cache folder are removed. File.delete fails on a
        // non-empty subfolder, so such a subfolder stays.
        File folder = new File(Global.mColorPenSketchTempDirectory);
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }


        // mkdir creates only the last path level. The ColorPenSketch folder must exist before the
        // Templates and Log folders inside it, so the order of these checks matters.
        if (!colorpenDirFile.exists()) {
            colorpenDirFile.mkdir();
        }

        if (!colorPenSketchLineImage.exists()) {
            colorPenSketchLineImage.mkdir();
        }

        if (!colorPenSketchLog.exists()) {
            colorPenSketchLog.mkdir();
        }

        /**
         * 取的狀態看是不是第一次.
         */
        if (mPreferenceInfoManager.getIsFirstRunApp() == true) {

            // First run: the progress widgets are shown because seeding takes a while.
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressTitleTV.setVisibility(View.VISIBLE);
            mProgressTV.setVisibility(View.VISIBLE);

            mAvailableExternalMemorySize = PPUtility.getSDCardAvailSize(this, "/sdcard/");

            // When the free space reported for /sdcard/ is below 60, nothing is seeded. The
            // first-run flag stays true, so the next launch checks the space again.
            if (mAvailableExternalMemorySize < 60) {
                showStorageNotEnoughDialog();
            } else {
                setDefaultColorVote();
            }

        } else {

            // Later runs: the progress widgets are hidden and only the temp cleanup runs before
            // moving on.
            mProgressBar.setVisibility(View.GONE);
            mProgressTitleTV.setVisibility(View.GONE);
            mProgressTV.setVisibility(View.GONE);

            DeleteTempImageAsyncTask deleteTempImageAsyncTask = new DeleteTempImageAsyncTask();
            deleteTempImageAsyncTask.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied whenever the screen returns to the foreground.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mPreferenceInfoManager
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void showStorageNotEnoughDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.menu_storage_not_enough);
        // The dialog cannot be cancelled, so confirming is the only way out. Confirming closes
        // this screen without ever opening MainActivity.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.Com_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        mStorageNotEnoughDialog = null;

                        finish();
                    }
                });

        mStorageNotEnoughDialog = builder.create();

        mStorageNotEnoughDialog.show();
    }

    /**
     * Posted from both the seeding path and the cleanup path.
     */
    private final Runnable goMainActivityRunnable = new Runnable() {
        @Override
        public void run() {

            // removeCallbacks drops any still-pending post of this same runnable, so MainActivity
            // is started only once.
            mGoMainActivityHandler.removeCallbacks(goMainActivityRunnable);

            Intent intent = new Intent();
            intent.setClass(LaunchPage.this, MainActivity.class);
            startActivity(intent);

            // Finishing keeps the back button from returning to the launch screen.
            finish();
        }
    };

    /**
     * 檢查位置與儲存空間的權限.
     */
    private void checkPermissions() {
        /**
         * Prepare Permission Manager Action Intent.
         */
        ArrayList<String> reqPermi = new ArrayList<String>();

        // The three lists run in parallel: entry i of the reasons and of the manual-setting texts
        // belongs to permission i in reqPermi. Keep their order and lengths matched.
        ArrayList<String> permisReson = new ArrayList<String>();

        ArrayList<String> permisSetting = new ArrayList<String>();

        reqPermi.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        reqPermi.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        reqPermi.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        reqPermi.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        permisReson.add(getResources().getString(
                R.string.Com_permissions_access_location_reason));
        permisReson.add(getResources().getString(
                R.string.Com_permissions_access_coarse_location_reason));
        permisReson.add(getResources().getString(
                R.string.Com_permissions_read_external_reason));
        permisReson.add(getResources().getString(
                R.string.Com_permissions_write_external_reason));

        permisSetting.add(getResources().getString(R.string.Com_permissions_manual_access_location_reason));
        permisSetting.add(getResources().getString(R.string.Com_permissions_manual_access_coarse_location_reason));
        permisSetting.add(getResources().getString(R.string.Com_permissions_manual_read_external));
        permisSetting.add(getResources().getString(R.string.Com_permissions_manual_write_external));

        // The preferences object goes to PermissionMain as a Serializable extra under the key
        // PERMISSION_PREF.
        PermissionsPref permissionPreference = new PermissionsPref(reqPermi,
                permisReson, permisSetting, true);

        Intent permissionIntent = new Intent();

        Bundle permissionsBundle = new Bundle();

        permissionsBundle.putSerializable("PERMISSION_PREF",
                permissionPreference);

        permissionIntent.putExtras(permissionsBundle);

        permissionIntent.setClass(this, PermissionMain.class);

        // The outcome comes back to onActivityResult under PERMISSIONS_MANAGER_REQUESTCODE.
        startActivityForResult(permissionIntent,
                PERMISSIONS_MANAGER_REQUESTCODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the VM to collect garbage as this screen goes away.
        System.gc();
    }

    private void setDefaultColorVote() {
        // Seeding runs on a background thread so the progress bar can update while twenty images
        // are written.
        SetDefaultColorVoteAsyncTask setDefaultColorVoteAsyncTask = new SetDefaultColorVoteAsyncTask();
        setDefaultColorVoteAsyncTask.execute();
    }

    class SetDefaultColorVoteAsyncTask extends
            AsyncTask<Void, Integer, String> {

        Message msg;

        @Override
        protected void onPreExecute() {
            msg = new Message();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            // max must equal the length of imagesName and the divisor 20 in onProgressUpdate;
            // change all three together.
            int max = 20;

            ColorVote colorVote = null;
            Colors colors = null;

            // The same timestamp is used for both the creation time and the update time of the
            // default vote.
            String convertDateTime = PPUtility.convertUnixTimeToString(
                    PPUtility.getCurrentUnixTime(), Define.DATE_PATTERN);

            // The default vote gets a fresh UUID. Each color row below points back to it through
            // colorVote.mColorVoteID.
            colorVote = new ColorVote(PPUtility.getUUID(), getResources()
                    .getString(R.string.default_color_vote_name),
                    convertDateTime, convertDateTime);
            /**
             * 12種預設顏色仔這裡設定
             */
            for (int colorid = 0; colorid < 12; colorid++) {

                // Each color gets its own UUID and a new timestamp, and colorid is stored as its
                // index.
                String colorsUUID = PPUtility.getUUID();

                convertDateTime = PPUtility.convertUnixTimeToString(PPUtility.getCurrentUnixTime(), Define.DATE_PATTERN);

                // Every index from 0 to 11 has a case, so colors is always freshly built before
                // addColor and never left from the previous pass.
                switch (colorid) {
                    case 0:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(R.color.pink), colorid, "pink", convertDateTime, convertDateTime);
                        break;
                    case 1:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(
                                R.color.red), colorid, "red", convertDateTime, convertDateTime);
                        break;
                    case 2:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(
                                R.color.purple), colorid, "purple", convertDateTime, convertDateTime);
                        break;
                    case 3:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(
                                R.color.orange), colorid, "orange", convertDateTime, convertDateTime);
                        break;
                    case 4:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(
                                R.color.brown), colorid, "brown", convertDateTime, convertDateTime);
                        break;
                    case 5:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(
                                R.color.green), colorid, "green", convertDateTime, convertDateTime);
                        break;
                    case 6:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(
                                R.color.yellow), colorid, "yellow", convertDateTime, convertDateTime);
                        break;
                    case 7:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(
                                R.color.dark_blue), colorid, "dark blue", convertDateTime, convertDateTime);
                        break;
                    case 8:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(
                                R.color.blue), colorid, "blue", convertDateTime, convertDateTime);
                        break;
                    case 9:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(
                                R.color.gray), colorid, "gray", convertDateTime, convertDateTime);
                        break;
                    case 10:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(
                                R.color.white), colorid, "white", convertDateTime, convertDateTime);
                        break;
                    case 11:
                        colors = new Colors(colorVote.mColorVoteID, colorsUUID, getResources().getColor(
                                R.color.black), colorid, "black", convertDateTime, convertDateTime);
                        break;
                }
                // The color rows are written before their vote row is added.
                mDataManager.addColor(colors);
            }

            mDataManager.addColorVote(colorVote);

            convertDateTime = PPUtility.convertUnixTimeToString(PPUtility.getCurrentUnixTime(), Define.DATE_PATTERN);
            // The history vote uses the fixed Global.HISTORY_ID, and that ID is saved in
            // preferences.
            ColorVote historyColorVote = new ColorVote(Global.HISTORY_ID, getResources().getString(R.string.history_color_vote_name), convertDateTime, convertDateTime);
            mDataManager.addColorVote(historyColorVote);
            mPreferenceInfoManager.setHistoryColorVoteID(historyColorVote.mColorVoteID);

            // The default vote becomes the last selected vote.
            mPreferenceInfoManager.setLastSelectColorVoteID(colorVote.mColorVoteID);

            for (int i = 0; i < max; i++) {

                // Templates are read from the assets subfolder lineImage.
                String assetsFolder = "lineImage" + File.separator;

                String imagesName[] =
                        {"2048x1536_1_ppcp.png", "2048x1536_2_ppcp.png", "2048x1536_3_ppcp.png",
                                "2048x1536_4_ppcp.png", "2048x1536_5_ppcp.png", "2048x1536_6_ppcp.png",
                                "2048x1536_7_ppcp.png", "2048x1536_8_ppcp.png", "2048x1536_9_ppcp.png",
                                "2048x1536_10_ppcp.png", "2048x1536_11_ppcp.png", "2048x1536_12_ppcp.png",
                                "2048x1536_13_ppcp.png", "2048x1536_14_ppcp.png", "2048x1536_15_ppcp.png",
                                "2048x1536_16_ppcp.png", "2048x1536_17_ppcp.png", "2048x1536_18_ppcp.png",
                                "2048x1536_19_ppcp.png", "2048x1536_20_ppcp.png"
                        };

                // Each asset is decoded and then saved under the same file name in the Templates
                // folder. PNG is lossless, so the quality value 100 has no effect.
                Bitmap bitmap = PPUtility.getImageFromAssetsFile(LaunchPage.this, assetsFolder +
                        imagesName[i]);

                File file = new File(Global.mColorPenSketchLineImageDirectory, imagesName[i]);

                Log.d("20180611joshLoga", "匯入圖集 : " + i);

                // A file that cannot be written is only logged, and seeding goes on with the next
                // image.
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();

                    // Asks the media scanner to index the new file. This is sent only after the
                    // write has succeeded.
                    LaunchPage.this.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(file)));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Reports the zero-based index; onProgressUpdate turns it into a count.
                publishProgress(i);
            }

            return "ok";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Worked example: i = 4 gives position 5 and 5 * 100 / 20 = 25%. The last image, i =
            // 19, gives 100%, using integer division.
            int position = values[0] + 1;
            mProgressBar.setProgress(position);

            String progress = String.valueOf(position * 100 / 20) + "%";
            mProgressTV.setText(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // doInBackground always returns ok, so this branch always runs.
            if (result.equals("ok")) {

                // mkdirs recreates the cache folder, including any parent folders, if it has gone
                // missing.
                File file = new File(Global.mColorPenSketchTempDirectory);
                if(!file.exists()){
                   file.mkdirs();
                }

                // The Handler then dismisses the dialog if one is showing, clears the first-run
                // flag and posts the move to MainActivity.
                mGoMainActivityHandler
                        .sendEmptyMessage(R.id.set_default_color_vote_finish);
            }
        }
    }

    class DeleteTempImageAsyncTask extends
            AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... arg0) {

            // The temp folder is deleted only while the static MainActivity.mIsOnCreate flag is
            // true.
            if (MainActivity.mIsOnCreate) {
                // 檢查這個路徑是不是存在
                // 有就刪除
                File file = new File(
                        Global.mColorPenSketchTempDirectory);
                if (file.exists()) {
                    PPUtility.delFolder(Global.mColorPenSketchTempDirectory);
                }
            }

            return "ok";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            mSetDefaultColorVoteDialog.setProgress(values[0] + 1);
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {

                // The temp folder is created again after any deletion, so the path is available
                // again afterwards.
                File file = new File(Global.mColorPenSketchTempDirectory);
                if(!file.exists()){
                    boolean created = file.mkdirs();

                    Log.d("20170407joshLog", "a su: " + created);
                }else{
                    Log.d("20170407joshLog", "b");
                }

                // Keeps the launch screen up for 2 seconds before MainActivity opens.
                mGoMainActivityHandler
                        .postDelayed(goMainActivityRunnable, 2000);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Does no background work and then sends R.id.load_finish to mGoMainActivityHandler.
     */
    class LoadImageAsyncTask extends
            AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... arg0) {

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {

                mGoMainActivityHandler.sendEmptyMessage(R.id.load_finish);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * 刪除付費相關的檔案.
     *
     * @param context
     */
    public void deletePaymentFile(Context context) {

        // Removes three files from the app data folder. The result of each delete is ignored.
        IsDelete(context.getApplicationInfo().dataDir + "/" + "lite.dat");
        IsDelete(context.getApplicationInfo().dataDir + "/" + "lite2.dat");
        IsDelete(context.getApplicationInfo().dataDir + "/" + "code.dat");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns true when the file is absent; otherwise it returns the result of the delete. True
     * therefore means the file is no longer there.
     */
    private boolean IsDelete(String path) {

        File file = new File(path);
        if (file.exists()) {
            return file.delete();
        }

        return true;
    }

    /**
     * 設定 Application 儲存路徑.
     */
    private void setApplicationStorePath() {

        // On devices below KITKAT the flag is set, and the branch below stores a single external
        // files folder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Global.mOldVersion = true;
        }

        if (Global.mOldVersion == true) {

            String cachePath = "";
            // External storage is used when it is mounted or cannot be removed; otherwise the
            // internal files folder is used.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                // getExternalFilesDir returns null while shared storage is unavailable; the
                // internal folder is used then.
                File externalFilesDir = getExternalFilesDir("");
                if (externalFilesDir != null) {
                    cachePath = externalFilesDir.getPath();
                } else {
                    cachePath = getFilesDir().getPath();
                }
                Log.d(TAG, "Launch_page external cachePath: " + cachePath);
            } else {
                cachePath = getFilesDir().getPath();
                Log.d(TAG, "Launch_page internal cachePath: " + cachePath);
            }

            mPreferenceInfoManager.setStoreFilePath(cachePath);

        } else if (mPreferenceInfoManager.getStoreFilePath().equals("")) {

            /**
             * 有第二個外部儲存且其根目錄不為空時使用它,否則使用第一個.
             */
            String storePath = null;
            // This branch runs only while no path is saved yet.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {

                // getExternalFilesDirs returns one app folder per storage volume, with the primary
                // volume first. An entry is null when its volume is unavailable.
                File[] file = getExternalFilesDirs("");
                Log.d(TAG, "Launch_page file.length: " + file.length);
                if (file.length >= 2) {
                    if (file[1] != null) {
                        // Splitting at Android gives the volume root; for example,
                        // /storage/card/Android/data/pkg/files yields /storage/card/.
                        String[] split = file[1].toString().split("Android");

                        File fileDir = new File(split[0]);
                        File[] dirFiles = fileDir.listFiles();
                        // An empty or unreadable secondary root makes the code fall back to the
                        // primary volume. The secondary volume is used only when its root lists at
                        // least one entry.
                        if (dirFiles == null || dirFiles.length == 0) {
                            storePath = file[0].getPath();
                        } else {
                            storePath = file[1].getPath();
                        }

                        Log.d(TAG, "Launch_page file[1].getPath(): " + file[1].getPath());
                        Log.d(TAG, "Launch_page file[0].getPath(): " + file[0].getPath());
                    } else {
                        storePath = file[0].getPath();
                        Log.d(TAG, "Launch_page file[0].getPath(): " + file[0].getPath());
                    }
                } else {
                    storePath = file[0].getPath();
                    Log.d(TAG, "Launch_page else file.length file[0].getPath(): "
                            + file[0].getPath());
                }
            } else {
                // With no mounted storage storePath stays null, and null is saved as the store path.
                Log.d(TAG, "Launch_page 沒有掛載SDCARD");
            }

            mPreferenceInfoManager.setStoreFilePath(storePath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult");
        // Returning from PermissionMain can leave the orientation changed, so landscape is locked
        // again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mPreferenceInfoManager
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // A matching request code with no data falls to the last branch and closes the app.
        if (requestCode == PERMISSIONS_MANAGER_REQUESTCODE && data != null) {

            // A status of 0 means the permission screen returned results; any other status, or
            // backing out of that screen, closes the app as a denial does.
            if (data.getExtras().getInt("ActivityPermissionsResultStatus") == 0) {

                // The result holds parallel lists indexed from 0 to mRequestNumber - 1.
                PermissionsResult permissionsResult = (PermissionsResult) data.getSerializableExtra("PermissionsResultStatus");

                boolean isAllow = true;

                for (int i = 0; i < permissionsResult.mRequestNumber; i++) {

                    // A single denial makes isAllow false. The loop does not stop there, so every
                    // entry is still logged.
                    if (permissionsResult.mIsGranted.get(i) != true) {
                        isAllow = false;
                    }

                    Log.d("20151207joshLog", "mPermissionsResult.mManifestPermission.get(" + i + "): " +
                            permissionsResult.mManifestPermission.get(i));

                    Log.d("20151207joshLog", "mPermissionsResult.mHasRequest.get(" + i + "): " +
                            permissionsResult.mHasRequest.get(i));

                    Log.d("20151207joshLog", "mPermissionsResult.mIsGranted.get(" + i + "): " +
                            permissionsResult.mIsGranted.get(i));
                }

                // When everything is granted, the next launch on M or later skips the permission
                // screen. When something is denied, the screen appears again next time.
                mPreferenceInfoManager.setDangerousPermission(isAllow);

                if (isAllow) {

                    if (!mHasInit) {
                        init();
                        mHasInit = true;
                    }

                } else {
                    // A denial closes the app without running init.
                    finish();
                }
            } else {
                finish();
            }
        } else if (requestCode == PERMISSIONS_MANAGER_REQUESTCODE) {
            finish();
        }
    }
}
