package com.zenvetia.colorpen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.ufro.android.mozbiisdk.MozbiiBleCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements TurnTableListener,
        ColorPickerView.OnColorChangedListener, MozbiiBleCallBack, View.OnClickListener {

	private PreferenceInfoManager mPreferenceInfoManager;
	private ImageView mUndoIV, mRedoIV;
	private ImageView mCompareIV, mEdgeDetectionIV;
	private int mShowing;
	private int mRealWindowHeightDpi;
	private int mSelectColor;
	private RelativeLayout.LayoutParams mOrignialOrLineDialogMainParams;
	private LinearLayout.LayoutParams mDialogTitleParams;
	private LinearLayout.LayoutParams mDialogContentParams;
	private PhotoView mPhotoView;
	private DrawingView mDrawingView;
	private FrameLayout mFrameLayout;
	private String mLoadPicturePath, mSaveImagePath;
	private AlertDialog mWarningCleanDialog, mCrashReportDialog;
	private AlertDialog mSaveDraftDialog;
	private Bitmap mRedoBitmap, mUndoBitmap;
	private boolean mIsOriginal;
	private boolean mIsPNGFile;
	private boolean mIsNeedSaveDraft;
	private ArrayList<String> mUndoPathArrayList;
	private ArrayList<String> mRedoPathArrayList;

	private AlertDialog mWarningNewCanvasDialog;
	private Dialog mShowOriginalOrLineImageDialog;
	private Dialog mShowShareDestinationDialog;

    /**
     * Status 0 greys only undo, 1 greys only redo, 2 greys both; any other value leaves both icons
     * unchanged.
     */
    private void setUndoAndRedoStatus(int status) {
        switch (status) {
            case 0:
                mUndoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_undo_g));
                mRedoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.redo_selector));
                break;
            case 1:
                mUndoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.undo_selector));
                mRedoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_redo_g));
                break;
            case 2:
                mUndoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_undo_g));
                mRedoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_redo_g));
                break;
            default:
                break;
        }
    }
    /**
     * Undo files are deleted from disk, but redo paths are only dropped from the list; the cached
     * undo and redo bitmaps are recycled and set to null so later code sees them as absent.
     */
    private void resetUndoRedo() {
        for (int m = 0; m < mUndoPathArrayList.size(); m++) {
            File tmp = new File(mUndoPathArrayList.get(m));
            tmp.delete();
        }

        mUndoPathArrayList.clear();
        mRedoPathArrayList.clear();
        setUndoAndRedoStatus(2);

        if (mUndoBitmap != null) {
            mUndoBitmap.recycle();
            mUndoBitmap = null;
        }

        if (mRedoBitmap != null) {
            mRedoBitmap.recycle();
            mRedoBitmap = null;
        }
        // delete temp folder
        deleteTemp();
    }

    /**
     * The media scan makes the log file visible to other apps over a USB connection.
     */
    private void saveDataBaseData() {
		Run_Backup_new_part1();
        Toast.makeText(this,"Database is copied.", Toast.LENGTH_LONG).show();
		String path[] = { Global.mDirectory +"/" + "pplog.txt" };
		callMediaScanner(path);
	}

    private void showWarningNewCanvasDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.canvas_new_msg)
                .setPositiveButton(R.string.Com_add_new, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        mCompareIV.setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_canvas_top_function_line_draft_vs_org_img_g));
                        mEdgeDetectionIV.setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_canvas_top_function_switch_img_mode_g));
                        // Deleting the saved image files and clearing the stored draft paths must
                        // happen before the undo reset, which clears the undo path list this step
                        // walks.
                        deleteLastImageAndResetStatus();
                        mIsNeedSaveDraft = false;
                        // -1 marks that neither the original nor the line image is being shown.
                        mShowing = -1;
                        resetUndoRedo();

                        // An empty canvas keeps its drawing view and is only cleared; a canvas
                        // with a loaded picture gets a new drawing view sized to the reloaded
                        // empty image.
                        if (mPhotoView.isEmptyCanvas()) {
                            if (mDrawingView != null)
                                mDrawingView.clean();
                            // This copy becomes the first undo entry, so undo after a new canvas
                            // returns to the blank layer; it needs a non-null drawing view even
                            // though the clean call above checks for null.
                            setUndo(mDrawingView.getMergedLayer().copy(
                                    Bitmap.Config.ARGB_8888, true));
                        } else {
                            if (mDrawingView != null) {
                                mDrawingView.clean();
                            }
                            // The old drawing view is detached and its bitmaps released before the
                            // empty image is reloaded, and setDrawingView builds a new one; the
                            // stored colour and alpha are reapplied because the new view does not
                            // carry them over.
                            mFrameLayout.removeView(mDrawingView);
                            mDrawingView.releaseBrushSizeBitmaps();
                            mDrawingView.release();
                            mDrawingView = null;
                            mPhotoView.reLoadEmptyImage();

                            setDrawingView();
                            if (mDrawingView != null) {
                                // Opacity as a fraction rounded down to two decimals: an alpha of
                                // 128 gives 128 * 100 / 255 = 50.19, truncated to 50, so 0.50; 255
                                // gives 1.00.
                                float alpha = (float) ((int) (((float) Color
                                        .alpha(mSelectColor) * 100f) / 255f)) / 100f;
                                mDrawingView.setDrawColor(mSelectColor);
                                mDrawingView.setDrawingAlpha(alpha);
                            }
                        }
                        // Every way of closing these dialogs sets the field to null, so a null
                        // field means no dialog of that kind is open.
                        mWarningNewCanvasDialog = null;
                    }
                })
                .setNegativeButton(R.string.Com_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mWarningNewCanvasDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mWarningNewCanvasDialog = null;
                    }
                });
        mWarningNewCanvasDialog = builder.create();
        mWarningNewCanvasDialog.show();
    }
    /**
     * Any dialog still open is dismissed first, so only one is ever held in the field; a failed
     * dismiss is logged and ignored.
     */
    public void showOriginalOrLineImageDialog() {
        if (mShowOriginalOrLineImageDialog != null) {
            if (mShowOriginalOrLineImageDialog != null) {
                try {
                    mShowOriginalOrLineImageDialog.dismiss();
                } catch (Exception e) {
                    Log.d("ColorPen_MainActivity", "showOriginalOrLineImageDialog() e: " + e);
                }
            }
        }

        // Dialog size depends on the window height.
        if (mRealWindowHeightDpi < 500) {
            mOrignialOrLineDialogMainParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(
                            R.dimen.original_and_line_dialog_main_small_width),
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_main_small_height));
            // -1 equals RelativeLayout.TRUE, so both rules centre the dialog area.
            mOrignialOrLineDialogMainParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            mOrignialOrLineDialogMainParams.addRule(
                    RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            mDialogTitleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_title_small_height));
            mDialogContentParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_content_small_height));
        } else {
            mOrignialOrLineDialogMainParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(
                            R.dimen.original_and_line_dialog_main_big_width),
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_main_big_height));
            mOrignialOrLineDialogMainParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            mOrignialOrLineDialogMainParams.addRule(
                    RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            mDialogTitleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_title_big_height));
            mDialogContentParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_content_big_height));

        }

        mShowOriginalOrLineImageDialog = new Dialog(this, R.style.LodingDialog);
        mShowOriginalOrLineImageDialog
                .requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowOriginalOrLineImageDialog
                .setContentView(R.layout.original_or_line_dialog_layout);
        mShowOriginalOrLineImageDialog.show();
        mShowOriginalOrLineImageDialog.setCancelable(true);

        LinearLayout original_or_line_linearlayout = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearLayout_outside);
        LinearLayout original_image_linearlayout = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearLayout_dialog);
        original_image_linearlayout.setLayoutParams(mOrignialOrLineDialogMainParams);
        LinearLayout original_or_line_top_linearlayout = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearlayout_title);
        LinearLayout original_or_line_content_linearlayout = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearLayout_content);
        original_or_line_top_linearlayout.setLayoutParams(mDialogTitleParams);
        original_or_line_content_linearlayout.setLayoutParams(mDialogContentParams);

        LinearLayout original_image = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearLayout_orignial_image);
        LinearLayout line_image = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearLayout_transfer_line_image);
        // The empty listener takes taps on the outer area so they do nothing instead of reaching
        // the views behind.
        original_or_line_linearlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        original_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startToEdgeDetection(0);
            }
        });
        line_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startToEdgeDetection(1);
            }
        });
    }
    /**
     * Tag 0 opens edge detection with the original image and 1 with the line image; any other tag
     * keeps the last value of mIsOriginal.
     */
    private void startToEdgeDetection(int tag) {
        // Go To EdgeDetection.
        Global.mNowActivity = 2;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (tag) {
            case 0:// Original image.
                mIsOriginal = true;
                break;
            case 1:// Line image.
                mIsOriginal = false;
                break;
            default:
                break;
        }
        bundle.putBoolean("IS_PNG_FILE", mIsPNGFile);
        bundle.putString("IMAGE_PATH", mLoadPicturePath);
        bundle.putBoolean("ORIGINAL_OR_LINE", mIsOriginal);
        intent.putExtras(bundle);
        intent.setClass(MainActivity.this, EdgeDetection.class);
        // The dialog is dismissed and dropped before the new activity starts, so returning here
        // does not show it again.
        mShowOriginalOrLineImageDialog.dismiss();
        mShowOriginalOrLineImageDialog =  null;
        startActivity(intent);
    }
    /**
     * The big size branch reuses the dimensions of the original-or-line dialog.
     */
    public void showShareDestinationDialog() {
        if (mShowShareDestinationDialog != null) {
            if (mShowShareDestinationDialog != null) {
                try {
                    mShowShareDestinationDialog.dismiss();
                } catch (Exception e) {
                    Log.d("ColorPen_MainActivity", "showShareDestinationDialog() e: " + e);
                }
            }
        }

        mShowShareDestinationDialog = new Dialog(this, R.style.LodingDialog);
        mShowShareDestinationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowShareDestinationDialog.setContentView(R.layout.share_dialog_layout);
        mShowShareDestinationDialog.show();
        mShowShareDestinationDialog.setCancelable(true);

        RelativeLayout.LayoutParams dialoguser_params;
        if (mRealWindowHeightDpi < 500) {
            dialoguser_params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(
                            R.dimen.share_dialog_small_width_size),
                    (int) getResources().getDimension(
                            R.dimen.share_dialog_small_height_size));
        } else {
            dialoguser_params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(
                            R.dimen.original_or_line_dialog_big_width_size),
                    (int) getResources().getDimension(
                            R.dimen.original_or_line_dialog_big_height_size));
        }
        dialoguser_params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        dialoguser_params.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);

        LinearLayout outside_linearlayout = (LinearLayout) mShowShareDestinationDialog
                .findViewById(R.id.linearLayout_outside);
        LinearLayout dialog_user_area_linearlayout = (LinearLayout) mShowShareDestinationDialog
                .findViewById(R.id.linearLayout_frame);
        dialog_user_area_linearlayout.setLayoutParams(dialoguser_params);

        ArrayList destination = getShareDestination();
        ListView mListView = (ListView) mShowShareDestinationDialog
                .findViewById(R.id.listview_destination);
        ShareDestinationAdapter sa = new ShareDestinationAdapter(this,
                destination);
        mListView.setAdapter(sa);

        // A tap outside the list closes the dialog without sharing.
        outside_linearlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowShareDestinationDialog.dismiss();
                mShowShareDestinationDialog = null;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Shares the last saved image as a file URI to the chosen package; the chooser
                // lists only that package's matching activities.
                File image = new File(mSaveImagePath);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.setPackage((String) destination.get(position));
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                startActivity(Intent.createChooser(share,MainActivity.this.getString(R.string.Com_share)));
                mShowShareDestinationDialog.dismiss();
                mShowShareDestinationDialog = null;
            }
        });
    }

    /**
     * Keeps only packages from a fixed list or whose names contain "mms" or "mail", in the order
     * the package manager returns them; each appears once even when it has several share
     * activities. An empty result gives an empty list.
     */
    private ArrayList<String> getShareDestination() {
        ArrayList<String> shareName = new ArrayList<String>();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if (packageName.equals("com.facebook.katana")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals("com.sina.weibo")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals("com.facebook.orca")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.contains("mms")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.contains("mail")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals("com.google.android.gm")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals("jp.naver.line.android")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals("com.tencent.mm")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals("com.instagram.android")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals("com.dropbox.android")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals("com.google.android.apps.photos")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals("com.google.android.apps.plus")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals("com.whatsapp")
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                }
            }
        }
        return shareName;
    }

    /**
     * Both stored image paths are set to empty strings after deletion and saved to preferences, so
     * no draft is reloaded later.
     */
    private void deleteLastImageAndResetStatus() {
        File lineImage = new File(Global.mLineMainPath);
        lineImage.delete();
        File orignialImage = new File(Global.mMainOriginalPath);
        orignialImage.delete();
        Global.mLineMainPath = "";
        Global.mMainOriginalPath = "";

        for (int i = 0; i < mUndoPathArrayList.size(); i++) {
            File tempFile = new File(mUndoPathArrayList.get(i));
            tempFile.delete();
        }
        mPreferenceInfoManager.setHasDraftImage(false);
        mPreferenceInfoManager.setLastLineImagePath(Global.mLineMainPath);
        mPreferenceInfoManager.setLastOriginalImagePath(Global.mMainOriginalPath);
    }

    private void showWarningCleanDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.canvas_clean_msg)
                .setPositiveButton(R.string.Com_clean, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        mPreferenceInfoManager.setHasDraftImage(false);
                        mIsNeedSaveDraft = false;
                        resetUndoRedo();
                        if (mDrawingView != null) {
                            mDrawingView.clean();
                        }
                        // The cleared layer is copied as the new base undo state; this runs even
                        // when the drawing view is null, unlike the clean call above.
                        setUndo(mDrawingView.getMergedLayer().copy(
                                Bitmap.Config.ARGB_8888, true));
                        mWarningCleanDialog = null;
                    }
                })
                .setNegativeButton(R.string.Com_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mWarningCleanDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mWarningCleanDialog = null;
                    }
                });
        mWarningCleanDialog = builder.create();
        mWarningCleanDialog.show();
    }
    private void showSaveDraftDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.save_draft_content)
                .setPositiveButton(R.string.Com_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The draft bitmap takes the photo's size and holds only the merged
                        // drawing layer, drawn at the origin with no scaling.
                        Bitmap comparedBitmap = Bitmap.createBitmap(mPhotoView
                                .getBitmap().getWidth(), mPhotoView.getBitmap()
                                .getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(comparedBitmap);
                        canvas.drawBitmap(mDrawingView.getMergedLayer(), new Matrix(),
                                null);
                        // Saving runs on a background task, so the draft flag is set before the
                        // file is written.
                        new SaveDraftImageTask().execute(comparedBitmap);
                        mPreferenceInfoManager.setHasDraftImage(true);
                        mSaveDraftDialog = null;
                    }
                })
                .setNegativeButton(R.string.Com_give_up, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mIsNeedSaveDraft = false;
                        deleteLastImageAndResetStatus();
                        // Giving up discards the stored draft and closes the activity; the field
                        // is cleared afterwards because the dialog callback still runs after
                        // finish.
                        finish();
                        mSaveDraftDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mSaveDraftDialog = null;
                    }
                });
        mSaveDraftDialog = builder.create();
        mSaveDraftDialog.show();
    }
    /**
     * Reporting passes the crash file path to the log collector; confirming only closes the
     * dialog.
     */
    private void showCrashReportDialog(final String path) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.Com_crash_dialog_content)
                .setPositiveButton(R.string.Com_report, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        LogCollector mLogCollector = new LogCollector(
                                MainActivity.this);
                        PPUtility.logCollect(mLogCollector, MainActivity.this,
                                mPreferenceInfoManager, path);
                        mCrashReportDialog = null;
                    }
                })
                .setNegativeButton(R.string.Com_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mCrashReportDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mCrashReportDialog = null;
                    }
                });
        mCrashReportDialog = builder.create();
        mCrashReportDialog.show();
    }
}
