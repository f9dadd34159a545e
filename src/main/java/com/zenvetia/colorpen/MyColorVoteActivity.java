/*
 * Shows the stored color votes in a landscape list and runs a three-mode editor over them, with
 * mAction choosing between browsing (NONE), editing an existing vote (EDIT_VOTE) and building a
 * new one (ADD_VOTE). Most state changes arrive as messages to the static
 * mMyColorVoteActivityHandler, whose what codes are resource ids and whose arg1 and arg2 carry row
 * and color indexes; the adapter is given this handler when it is created. Edits go to the working
 * copies mEditColorVote or mNewColorVote, which are redrawn as a strip of swatch views. Only the
 * confirm button and the delete-vote dialog write through Global.mDataManager, after which both
 * vote lists are cleared and reloaded. Export draws the chosen vote onto a bitmap in
 * ExportColorVoteAsyncTask, saves it as PNG, and then shares it or reports the saved path.
 */
package com.zenvetia.colorpen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.zenvetia.colorpen.database.DataBaseTableFiled.ColorVote;
import com.zenvetia.colorpen.database.DataBaseTableFiled.Colors;
import com.zenvetia.colorpen.structure.ColorsVote;
import com.zenvetia.colorpen.structure.NewColorItem;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.ListViewChildTarget;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Screen that lists color votes, each a named row of colors, and lets the user create, edit,
 * delete, pick or export one. Position 0 of mColorsVoteArrayList always holds the vote with id
 * Global.HISTORY_ID; most handlers ignore arg1 == 0 so that row cannot be edited, chosen or
 * exported here.
 */
public class MyColorVoteActivity extends Activity implements ColorPickerView.OnColorChangedListener , android.view.View.OnClickListener{
	
	/**
	 * Static so the adapter, the export task and the picker callback can reach the current screen.
	 * It is replaced each time onCreate runs, and the adapter keeps whichever instance existed
	 * when it was built.
	 */
	public static Handler mMyColorVoteActivityHandler;
	/**
	 * Mode values stored in mAction and passed to the adapter and to setEditAreaStatus. NONE also
	 * serves as the "no slot" index for mFocusColorIndex and as the color of a new empty slot,
	 * where -1 is the ARGB int 0xFFFFFFFF, opaque white.
	 */
	public static final int EDIT_VOTE			=	0;
	public static final int ADD_VOTE   			=	2;
	public static final int NONE   				=  -1;
	
	//
	private final int PREVIOUS_AND_BACK		=	0;
	/**
	 * Values for the where argument of showWarningCancelVoteEditOrAddOrDeleteDialog; only
	 * PREVIOUS_AND_BACK makes its confirm button also finish the activity.
	 */
	private final int CANCEL_STATUS			=	1;
	
	// Share 對話框 判別
	private final int SHARE					=	0;
	/**
	 * SHARE and LOCAL travel as the export task's action and come back as msg.arg1 of
	 * save_color_vote_finish, where they choose between a share chooser and a saved-path toast.
	 */
	private final int LOCAL					=	1;

	//New Color
	private LinearLayout mAddColorLL;
	private LinearLayout mDeleteColorLL;
	
	//New Vote
	private LinearLayout mAddVoteLL;
	private LinearLayout mDeleteColorVoteLL;
	
	//Edit
	private LinearLayout mConfirmLL;
	private LinearLayout mCancelStatusLL;
	
	private LinearLayout mPreviousLL;
	
	private LinearLayout mActionBarLL;
	
	// Edit Area
	private ListView mColorVoteLV;
	private ColorVoteAdapter mColorVoteAdapter;
	
	// Alert Dialog
	private AlertDialog mUseNewVoteDialog;
	private AlertDialog mWarningAddOrEditOrDeleteVoteDialog;
	private AlertDialog mConfirmDeleteVoteDialog;
	private AlertDialog mVoteNameEmptyDialog;
	private AlertDialog mVoteColorEmptyDialog;
	
	// 存顏色的資訊
	private FrameLayout mColorInfoMainFL;
	private ImageView mColorInfoIV;
	private TextView mColorInfoCodeTV;
	private TextView mColorInfoTransparencyTV;
	private ImageView mColorInfoCancelIV;
	
	// 對話框 格式
	private RelativeLayout.LayoutParams mShareDestinationDialogMainParams;

	// LinearLayout	
	private LinearLayout.LayoutParams mShareDestinationDialogTitleParams;		
	private LinearLayout.LayoutParams mShareDestinationDialogContentParams;
	
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mEditVoteColorsLL;
	private LinearLayout mEditTitleLL;
	private EditText mEditTitleET;
	private TextView mActionBarModeTitleTV;
	
	/**
	 * Selected slot of mNewColorVote in ADD_VOTE. It stays NONE until add color or a tap chooses a
	 * slot, and it is reset to NONE whenever the mode ends.
	 */
	private int mFocusColorIndex							=	NONE;
	
	// Parameter
	private PreferenceInfoManager mPreferenceInfoManager;
	
	private MyOrientationEventListener mOrientationListener;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Current mode: NONE, EDIT_VOTE or ADD_VOTE.
	 */
	private int mAction										=	NONE;
	
	/**
	 * Last color reported by the picker or loaded into it; the change_color_from_color_picker case
	 * copies it into the selected slot.
	 */
	private int mSelectColor								=	Color.BLACK;
	/**
	 * Row of mColorsVoteArrayList being edited, set only by click_vote_to_edit. The confirm and
	 * delete-vote handlers read it to find the vote id, so it only has meaning while in EDIT_VOTE.
	 */
	private int mSelectColorVotePosition					=	-1;
	/**
	 * Selected slot of mEditColorVote. Unlike mFocusColorIndex it defaults to 0 rather than NONE,
	 * so the first slot is highlighted when editing begins.
	 */
	private int mEditModeSelectColorIndex					=	0;
	
	// mTipsManager
	private boolean mIsShowFirstTips						=	false;
	/**
	 * Set when a tips runnable is posted, so the click_tips case knows which pending runnable to
	 * remove and which preference flag to record.
	 */
	private boolean mIsShowSecondTips						=	false;
	
	//判斷匯出是不是進行中
	private boolean mTaskIsRunning							=	false;
	
	private final String TAG								=	"MyColorVoteActivity";
	
	//記錄刪除的色票id
	private ArrayList<String> mDeleteColorId				=	new ArrayList<String>();
	
	//記錄色票表
	private ArrayList<ColorsVote> mColorsVoteArrayList	=	new ArrayList<ColorsVote>();
	/**
	 * Vote rows as returned by getAllColorVoteNote, in that order; handlers scan it to turn a list
	 * row into a vote id.
	 */
	private ArrayList<ColorVote> mDatabaseColorVoteArrayList	=	new ArrayList<ColorVote>() ;
	
	/**
	 * Working copies for ADD_VOTE and EDIT_VOTE. Handlers replace items with new NewColorItem
	 * objects that keep the old id and times, so confirm can tell saved colors (non-empty id) from
	 * new ones (id "").
	 */
	private ArrayList<NewColorItem> mNewColorVote			=	new ArrayList<NewColorItem>();
	private ArrayList<NewColorItem> mEditColorVote			=	new ArrayList<NewColorItem>();
	/**
	 * Swatch views for the active working list, rebuilt together with it, so index i here and in
	 * the working list name the same slot; onClick relies on that match.
	 */
	private ArrayList<View> mEditVoteColorView				=	new ArrayList<View>();
	
	// Animation
	private Animation mTopShowAction						=	null;
	
	// Dialog
	private ProgressDialog mLoadingDialog					=	null;
	private Dialog mShareDestinationDialog;			
	
	// ColorPickerView
	private ColorPickerView mColorPickerView;
	private ColorPanelView mOldColorPanelView;
	private ColorPanelView mNewColorPanelView;
	
	// Dialog With ColorPickerView
	private Dialog mColorPickerDialog;

	// RelativeLayout
	private RelativeLayout.LayoutParams mColorPickerParams;	
	
	// LinearLayout
	private LinearLayout.LayoutParams mColorPickerPanelParams;
	private LinearLayout.LayoutParams mColorPickerViewParams;
	
	// FrameLayout
	private FrameLayout mEditRangeFrameFF;
	
	// mTipsManager
	private TipsManager mTipsManager						=	null;
	private TipsWindow mTipsWindow;
	
	/**
	 * Export layout in pixels. Each swatch is EXPORT_COLOR_WIDTH / 10 = 97 wide with a 7 gap, so
	 * swatch i starts at 43 + 104 * (i mod 10); the tenth spans 979 to 1076, inside the frame that
	 * ends at 1082.
	 */
	private final int EXPORT_VOTE_WIDTH					=	1120;					// 色票表匯出的寬
	private final int EXPORT_VOTE_HEIGHT				=	520;					// 色票表匯出的高
	private final int EXPORT_COLOR_WIDTH				=  970;
	private final int EXPORT_COLOR_HEIGHT				=  100;
	private final int EXPORT_ALPHA_COLOR_HEIGHT			=  40;
	private final int EXPORT_COLOR_GAP_WIDTH			=	7;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	// Window features must be requested before setContentView, so this setup runs ahead of the
	// layout.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	super.onCreate(savedInstanceState);
	setContentView(R.layout.my_color_vote_layout);

	// A non-null bundle means the activity is being recreated from saved state;
	// PPUtility.reStartApp is called with LaunchPage, and the rest of onCreate still runs
	// afterwards.
	if (savedInstanceState != null) {
		PPUtility.reStartApp(this, LaunchPage.class);
	}
	
	mPreferenceInfoManager = PreferenceInfoManager.getInstance(this);
			
	// Replaces the process-wide default handler for uncaught exceptions, not only this activity's.
	Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));
	// Landscape is forced here, again in onResume and on each orientation_change message, and is
	// stored in preferences each time.
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
	// Each case depends on the mode in mAction. A message that arrives in a mode its switch does
	// not list is ignored.
	mMyColorVoteActivityHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (msg.what == R.id.click_vote_to_edit)
			{
				// arg1 is the tapped row. Editing starts only from browsing mode, so a second edit
				// request while a vote is open is dropped.
				if (msg.arg1 != 0) 
				{
					if(mAction != EDIT_VOTE && mAction != ADD_VOTE )
					{
						mSelectColorVotePosition			=	msg.arg1;
						
						// changeColorVoteAdapterStatus receives EDIT_VOTE directly because mAction
						// is set only afterwards. mAction has to be set before closeColorInfo,
						// which hides the edit frame only in NONE and would otherwise hide the
						// area setEditAreaStatus just showed.
						changeColorVoteAdapterStatus(EDIT_VOTE);
						setEditAreaStatus(EDIT_VOTE);
						mAction								=	EDIT_VOTE;
						// Copies the row's item references into the working list; edits replace
						// entries here without touching the displayed row until confirm reloads
						// it.
						mEditColorVote.clear();
						closeColorInfo();
						for (int i = 0; i < mColorsVoteArrayList.get(mSelectColorVotePosition).mColorNumberArrayList.size(); i++) {
							mEditColorVote.add(mColorsVoteArrayList.get(mSelectColorVotePosition).mColorNumberArrayList.get(i));
						}
						setEditColorVoteStatus();
						setActionbarModeTitle();
						mEditTitleET.setText(mColorsVoteArrayList.get(mSelectColorVotePosition).mVoteName);
						// The edit-controls tour is posted with a 600 ms delay unless the
						// preference records that it was already shown.
						if (!mPreferenceInfoManager.getHasShowColorVoteSecondTips()) {
							mMyColorVoteActivityHandler.postDelayed(tipsSecondRunnable, 600);
							mIsShowSecondTips		=	true;
						}
					}
				}

			} else 
			if (msg.what == R.id.change_color_from_color_picker)
			{
				// Sent by onColorChanged. Each new item keeps the slot's id and times, so a saved
				// color is updated rather than inserted on confirm.
				switch (mAction)
				{
					case NONE: break;
					
					// Writes mSelectColor into the selected edit slot and redraws the strip.
					case EDIT_VOTE:
						NewColorItem addColorEdit = new NewColorItem(mSelectColor, false, mEditColorVote.get(mEditModeSelectColorIndex).mColorID,
								mEditColorVote.get(mEditModeSelectColorIndex).mCreateTime, mEditColorVote.get(mEditModeSelectColorIndex).mModifyTime);
						mEditColorVote.set(mEditModeSelectColorIndex, addColorEdit);
						setEditColorVoteStatus();
						break;
					
					case ADD_VOTE:
							boolean hasEmpty	=	false;
							
							for (int i = 0; i < mNewColorVote.size(); i++) {
								if (mNewColorVote.get(i).mIsEmpty) {
									hasEmpty	=	true;
									break;
								}
							}
							
							// Reads mFocusColorIndex, so it expects a slot to have been chosen in
							// ADD_VOTE by add color, a tap or picker_color_to_vote.
							NewColorItem addColor = new NewColorItem(mSelectColor, false, mNewColorVote.get(mFocusColorIndex).mColorID,
									mNewColorVote.get(mFocusColorIndex).mCreateTime, mNewColorVote.get(mFocusColorIndex).mModifyTime);
							mNewColorVote.set(mFocusColorIndex, addColor);
							setAddNewColorVote();
						break;
				}
			} else
			if (msg.what == R.id.click_vote_color_to_choose) {
				// arg1 is the list row and arg2 the color index inside it.
				final int colorsVoteIndex		=	msg.arg1;
				final int colorIndex			=	msg.arg2;
				
				switch (mAction) {
				// While browsing, the tapped color is only shown in the info panel, and the edit
				// frame slides in with mTopShowAction if it was hidden.
				case NONE:
					int colortemp					=	mColorsVoteArrayList.get(colorsVoteIndex).mColorNumberArrayList.get(colorIndex).mColor;
					// Example: the ARGB color 0x800AFF00 gives "#0aff00" and "50%".
					String[] colorNumberStrings 	= 	getColorString(colortemp);
					mColorInfoMainFL.setVisibility(View.VISIBLE);
					mColorInfoCodeTV.setText(colorNumberStrings[0]);
					mColorInfoTransparencyTV.setText(colorNumberStrings[1]);
					mColorInfoIV.setBackgroundColor(colortemp);

					if (mEditRangeFrameFF.getVisibility() == View.GONE
							|| mEditRangeFrameFF.getVisibility() == View.INVISIBLE)
					{
						mEditRangeFrameFF.startAnimation(mTopShowAction);
						mEditRangeFrameFF.setVisibility(View.VISIBLE);
					}	
					
					mColorVoteAdapter.notifyDataSetChanged();
					break;

				// In an edit mode the tapped list color is copied into the selected slot. The size
				// checks skip the copy when the strip is empty or the index is past its end.
				case EDIT_VOTE:
					if (!mEditColorVote.isEmpty() && mEditModeSelectColorIndex < mEditColorVote.size()) {
						int chooseColor 						=	mColorsVoteArrayList.get(colorsVoteIndex).mColorNumberArrayList.get(colorIndex).mColor;
						NewColorItem addColorEdit = new NewColorItem(chooseColor, false, mEditColorVote.get(mEditModeSelectColorIndex).mColorID,
								mEditColorVote.get(mEditModeSelectColorIndex).mCreateTime, mEditColorVote.get(mEditModeSelectColorIndex).mModifyTime);
						mEditColorVote.set(mEditModeSelectColorIndex, addColorEdit);
						
						setEditColorVoteStatus();
						mColorVoteAdapter.notifyDataSetChanged();
					}
					break;
					
				case ADD_VOTE:
					if (!mNewColorVote.isEmpty() && mFocusColorIndex < mNewColorVote.size()) {
						int chooseColor 						=	mColorsVoteArrayList.get(colorsVoteIndex).mColorNumberArrayList.get(colorIndex).mColor;
						NewColorItem addColor = new NewColorItem(chooseColor, false, mNewColorVote.get(mFocusColorIndex).mColorID,
								mNewColorVote.get(mFocusColorIndex).mCreateTime, mNewColorVote.get(mFocusColorIndex).mModifyTime);
						mNewColorVote.set(mFocusColorIndex, addColor);
						
						setAddNewColorVote();
						mColorVoteAdapter.notifyDataSetChanged();
					}
					break;
				}
			} else
			if (msg.what == R.id.click_vote_textview_to_choose) {
				final int colorsVoteIndex		=	msg.arg1;
				
				// Choosing a vote stores its id and its first color as the current choice and
				// closes the screen. This happens only while browsing and never for row 0.
				if (mAction == NONE && colorsVoteIndex != 0) {
					
					// The id is found by matching the row's vote id, so votes sharing a name are
					// told apart; an empty string is stored when none matches.
					String voteID	=	"";
					for (int i = 0; i < mDatabaseColorVoteArrayList.size(); i ++) {
						if (mDatabaseColorVoteArrayList.get(i).mColorVoteID.equals(mColorsVoteArrayList.get(colorsVoteIndex).mVoteID)) {
							voteID	=	mDatabaseColorVoteArrayList.get(i).mColorVoteID;
						}
					}
					mPreferenceInfoManager.setLastSelectColorVoteID(voteID);
					mPreferenceInfoManager.setLastSelectColor(mColorsVoteArrayList.get(colorsVoteIndex).mColorNumberArrayList.get(0).mColor);
					
					finish();
				}
			} else
			if (msg.what == R.id.click_vote_textview_to_choose_export) {
				// The export chooser opens only while browsing and not for row 0.
				if (mAction == NONE && msg.arg1 != 0) {
					showShareDestinationDialog(msg.arg1);
				}
			} else
			if (msg.what == R.id.save_color_vote_finish) {
				// Sent by ExportColorVoteAsyncTask with the mode in arg1 and the PNG path in obj;
				// the loading dialog shown in onPreExecute is closed here.
				mLoadingDialog.dismiss();
				
				String savePath									=	(String) msg.obj;
				switch (msg.arg1)
				{
					case SHARE:
						// The share intent carries the file as an image/png stream. The
						// FileProvider authority string comes from R.string.provider_google.
						File share 								= 	new File(savePath);
							
						Intent shareIntent						=	new Intent(android.content.Intent.ACTION_SEND);	
						shareIntent.setType("image/png");
						
						// Android N and later would throw on a plain file URI.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
							shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MyColorVoteActivity.this,
									MyColorVoteActivity.this.getResources().getString(R.string.provider_google), share));
						} else {
							shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(share));
						}
						startActivity(Intent.createChooser(shareIntent, MyColorVoteActivity.this.getString(R.string.Com_share)));
						
						break;
						
					case LOCAL:
						// LOCAL only reports the saved path in a toast.
						Toast.makeText(MyColorVoteActivity.this, MyColorVoteActivity.this.getString(R.string.Com_saved) + savePath, Toast.LENGTH_SHORT).show();
						break;
				}
				
			} else
			if (msg.what == R.id.picker_color_to_vote) {
				// arg1 is a color to load into the picker; browsing mode has no case, so nothing
				// happens there.
				final int color = msg.arg1;
				switch (mAction) {
				case EDIT_VOTE:
					boolean hasEdit		=	false;
					for (int i = 0; i < mEditColorVote.size(); i++) {
						if (mEditColorVote.get(i).mIsEmpty) {
							hasEdit		=	true;
						}
					}
					// hasEdit can only be true when the list is non-empty, so the test amounts to
					// mEditColorVote.size() > 0. The selected slot is kept and the picker opens
					// with the given color.
					if (hasEdit || mEditColorVote.size() > 0) {
						setEditColorVoteStatus();
						slideEditModeVoteSection();
						mSelectColor		=	color;
						
						if (!mColorPickerDialog.isShowing()) {
							// The true argument asks ColorPickerView to call onColorChanged, which
							// queues change_color_from_color_picker; that is how the color reaches
							// the selected slot.
							mColorPickerView.setColor(mSelectColor, true);
							mOldColorPanelView.setColor(mSelectColor);
							mColorPickerDialog.show();
						}
					}
					break;
					
				case ADD_VOTE:
					// This needs an empty slot or an already selected one. Because the loop does
					// not break, emptyIndex ends at the last empty slot: with [red, empty, empty]
					// the focus moves to 2.
					boolean hasAdd		=	false;
					int emptyIndex		=	NONE;
					for (int i = 0; i < mNewColorVote.size(); i++) {
						if (mNewColorVote.get(i).mIsEmpty) {
							hasAdd		=	true;
							emptyIndex	=	i;
						}
					}
					if (hasAdd || mFocusColorIndex != NONE) {
						if (mNewColorVote.size() > 0) {
							if (hasAdd) {
								mFocusColorIndex						=	emptyIndex;
							}
							
							setAddNewColorVote();
							slideEditModeVoteSection();
							mSelectColor		=	color;
							
							if (!mColorPickerDialog.isShowing()) {
								mColorPickerView.setColor(mSelectColor, true);
								mOldColorPanelView.setColor(mSelectColor);
								mColorPickerDialog.show();
							} else {
								mColorPickerView.setColor(mSelectColor, true);
								mOldColorPanelView.setColor(mSelectColor);
							}
						}
					}
					break;
				}
			} else
			if (msg.what == R.id.click_tips) {
				// Ends whichever tour was started: the pending runnable is removed and the
				// preference is set so it is not offered again. For the first tour mTipsManager is
				// also cleared, so tipsSecondRunnable can build its own manager later.
				if (mIsShowFirstTips) {
					mMyColorVoteActivityHandler.removeCallbacks(tipsRunnable);
					mPreferenceInfoManager.setHasShowColorVoteFirstTips(true);
					mTipsManager		=		null;
					mIsShowFirstTips	=		false;
				}
				if (mIsShowSecondTips) {
					mMyColorVoteActivityHandler.removeCallbacks(tipsSecondRunnable);
					mPreferenceInfoManager.setHasShowColorVoteSecondTips(true);
					mIsShowSecondTips	=		false;
				}
			}	else
			if (msg.what == R.id.long_click_vote_color_to_choose) {
				
				switch (mAction)
				{
				// A long press only shows the info panel, and only in the edit modes, where a
				// short tap copies the color instead.
				case EDIT_VOTE:
				case ADD_VOTE:
					final int colorsVoteIndex	=	msg.arg1;
					final int colorIndex		=	msg.arg2;
					
					int colortemp					=	mColorsVoteArrayList.get(colorsVoteIndex).mColorNumberArrayList.get(colorIndex).mColor;
					String[] colorNumberStrings = getColorString(colortemp);
					mColorInfoMainFL.setVisibility(View.VISIBLE);
					mColorInfoCodeTV.setText(colorNumberStrings[0]);
					mColorInfoTransparencyTV.setText(colorNumberStrings[1]);
					mColorInfoIV.setBackgroundColor(colortemp);

					if (mEditRangeFrameFF.getVisibility() == View.GONE
							|| mEditRangeFrameFF.getVisibility() == View.INVISIBLE) {
						mEditRangeFrameFF.startAnimation(mTopShowAction);
						mEditRangeFrameFF.setVisibility(View.VISIBLE);
					}
					break;
				}
			} else
			if (msg.what == R.id.orientation_change) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			super.handleMessage(msg);
		}
	};
	//--------------EditArea-----------
	init();
}

/**
 * The 100 ms delay lets the swatch just added be laid out before the strip scrolls to its right
 * end.
 */
private void slideEditModeVoteSection() {
	mHorizontalScrollView.postDelayed(new Runnable() {
		@Override
		public void run() {
			mHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
		}
	}, 100);
}

/**
 * Returns {"#rrggbb", "NN%"} for the info panel. Each channel is lowercase hex padded to two
 * digits, and alpha becomes a rounded percentage of 255: alpha 128 gives 128 * 100 / 255 = 50.2,
 * shown as "50%".
 */
private String[] getColorString(int color) {
	int alphaProgress						=	(int) Math.round((Color.alpha(color) * 100.0f / 255));
	
	int r_length, g_length, b_length;
	int red, green, blue;
	red										=	Color.red(color);
	green									=	Color.green(color);
	blue									=	Color.blue(color);
	
	String hexStringR						=	Integer.toHexString(red);
	String hexStringG						=	Integer.toHexString(green);
	String hexStringB						=	Integer.toHexString(blue);
	
	String hexString						=	"#";
	
	r_length								=	hexStringR.length();
	g_length								=	hexStringG.length();
	b_length								=	hexStringB.length();
	
	Log.d(TAG, "A: " + Integer.toHexString(Color.alpha(color)));
	
	// Integer.toHexString drops leading zeros, so a channel of 10 gives "a" and one zero is added
	// to make "0a"; a channel of 0 gives "0" and becomes "00".
	for (int i = 0; i < 2 - r_length; i++) {
		hexString								=	hexString + "0";
	}
	hexString							=	hexString + hexStringR;
	for (int i = 0; i < 2 - g_length; i++) {
		hexString								=	hexString + "0";
	}
	hexString							=	hexString + hexStringG;
	for (int i = 0; i < 2 - b_length; i++) {
		hexString								=	hexString + "0";
	}
	hexString							=	hexString + hexStringB;
	
	// For UI
	String[] colorNumberStringArray		=	new String[2];
	colorNumberStringArray[0]			= 	hexString;
	colorNumberStringArray[1]			=	alphaProgress + "%";
	
	return colorNumberStringArray;
}

/**
 * Produces the same "#rrggbb" text as getColorString without the alpha part; the export task uses
 * it because it prints alpha separately.
 */
private String getColorStringNoAlpha(int color) {

	int r_length, g_length, b_length;
	
	int red, green, blue;

	red										=	Color.red(color);
	green									=	Color.green(color);
	blue									=	Color.blue(color);

	
	String hexStringR						=	Integer.toHexString(red);
	String hexStringG						=	Integer.toHexString(green);
	String hexStringB						=	Integer.toHexString(blue);
	
	String hexString						=	"#";
	
	r_length								=	hexStringR.length();
	g_length								=	hexStringG.length();
	b_length								=	hexStringB.length();
	
	for (int i = 0; i < 2 - r_length; i++) {
		hexString							=	hexString + "0";
	}
	hexString								=	hexString + hexStringR;
	for (int i = 0; i < 2 - g_length; i++) {
		hexString							=	hexString + "0";
	}
	hexString								=	hexString + hexStringG;
	for (int i = 0; i < 2 - b_length; i++) {
		hexString							=	hexString + "0";
	}
	hexString								=	hexString + hexStringB;
	
	return hexString;
}

/**
 * Builds the views and dialogs once per onCreate. It must run after the handler exists, because
 * setColorVoteListView passes the handler to the adapter and the layout listener posts tips on it.
 */
private void init() {
	// The loading dialog cannot be cancelled, so it stays up until the export result closes it in
	// onPostExecute or in the save_color_vote_finish case.
	if (mLoadingDialog == null) {
		mLoadingDialog								=   	new ProgressDialog(MyColorVoteActivity.this, R.style.transparentDialog);
		mLoadingDialog.setCancelable(false);
	}
	/*********************************初始化*****************************************/	
	mColorPickerPanelParams							=		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	mColorPickerViewParams							=		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

	// 設定色彩選擇對話框
	if (Global.mRealWindowHeight < 500)
	{
		mColorPickerParams							=		new RelativeLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.color_picker_small_width_size),
																								(int)this.getResources().getDimension(R.dimen.color_picker_small_height_size)	);
		mColorPickerPanelParams.topMargin			=		(int)this.getResources().getDimension(R.dimen.color_picker_panel_small_top);
		mColorPickerPanelParams.bottomMargin		=		(int)this.getResources().getDimension(R.dimen.color_picker_panel_small_bottom);
		mColorPickerViewParams.topMargin			=		(int)this.getResources().getDimension(R.dimen.color_picker_view_small_top);
	}
	else
	{
		mColorPickerParams							=		new RelativeLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.color_picker_big_width_size),
																								(int)this.getResources().getDimension(R.dimen.color_picker_big_height_size)	);
		mColorPickerPanelParams.topMargin			=		(int)this.getResources().getDimension(R.dimen.color_picker_panel_big_top);
		mColorPickerPanelParams.bottomMargin		=		(int)this.getResources().getDimension(R.dimen.color_picker_panel_big_bottom);
		mColorPickerViewParams.topMargin			=		(int)this.getResources().getDimension(R.dimen.color_picker_view_big_top);
	}

	// COLOR PICKER
	mColorPickerDialog								= 		new Dialog(this, R.style.dialog);
	LayoutInflater layoutInflater 					=		(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View layout 										= 		layoutInflater.inflate(R.layout.color_picker_layout,(ViewGroup) findViewById(R.id.linearLayout_dialog));
	LinearLayout colorPickerLL						= 		(LinearLayout)layout.findViewById(R.id.linearLayout_dialog);
	LinearLayout colorPickerViewLL					=		(LinearLayout)layout.findViewById(R.id.linearlayout_picker_view);
	LinearLayout colorPickerPanelLL				=		(LinearLayout)layout.findViewById(R.id.linearLayout_panel);
	
	colorPickerLL.setLayoutParams(mColorPickerParams);
	colorPickerViewLL.setLayoutParams(mColorPickerViewParams);
	colorPickerPanelLL.setLayoutParams(mColorPickerPanelParams);				
	mColorPickerView 								= 		(ColorPickerView) layout.findViewById(R.id.colorpickerview__color_picker_view);
	mOldColorPanelView 								= 		(ColorPanelView) layout.findViewById(R.id.colorpickerview__color_panel_old);
	mNewColorPanelView 								= 		(ColorPanelView) layout.findViewById(R.id.colorpickerview__color_panel_new);
	
	// The activity is the picker's listener, so every color change in the dialog lands in
	// onColorChanged.
	mColorPickerView.setOnColorChangedListener(this);
	
	mColorPickerView.setColor(mSelectColor, true);
	mOldColorPanelView.setColor(mSelectColor);
	
	mColorPickerDialog.setContentView(layout);
	
	//EditArea
	mEditRangeFrameFF								=		(FrameLayout) findViewById(R.id.framelayout_edit);
	mColorInfoMainFL								=		(FrameLayout) findViewById(R.id.framelayout_color_info_main);
	mColorInfoCodeTV								=		(TextView) findViewById(R.id.textview_color_info_code);
	mColorInfoTransparencyTV						=		(TextView) findViewById(R.id.textview_color_info_transparency);
	mColorInfoIV									=		(ImageView) findViewById(R.id.imageview_color_info);
	mColorInfoCancelIV								=		(ImageView) findViewById(R.id.imageview_color_info_cancel);
	mAddVoteLL										=		(LinearLayout) findViewById(R.id.linearLayout_add_vote);

	mDeleteColorLL									=		(LinearLayout) findViewById(R.id.linearLayout_delete_color);
	mEditVoteColorsLL								=		(LinearLayout) findViewById(R.id.linearLayout_edit_colors);
	mActionBarLL									=		(LinearLayout) findViewById(R.id.linearlayout_actionbar);
	mEditTitleLL									=		(LinearLayout) findViewById(R.id.linearlayout_edittext_color_name);
	mEditTitleET									=		(EditText) findViewById(R.id.edittext_color_name);
	
	mHorizontalScrollView							=		(HorizontalScrollView) findViewById(R.id.sv_color_vote);
	
	mColorVoteLV									=		(ListView) findViewById(R.id.listview_color_vote);
	// The list gets a fixed id so tipsRunnable can find it through
	// R.id.color_vote_list_for_tip_id.
	mColorVoteLV.setId(R.id.color_vote_list_for_tip_id);
	
	mAddColorLL										=		(LinearLayout) findViewById(R.id.linearlayout_add_color);
	mConfirmLL										=		(LinearLayout) findViewById(R.id.linearlayout_confirm);
	mCancelStatusLL									=		(LinearLayout) findViewById(R.id.linearLayout_cancel_status);
	mPreviousLL										=		(LinearLayout) findViewById(R.id.linearlayout_previous);
	mDeleteColorVoteLL								=		(LinearLayout) findViewById(R.id.linearlayout_delete_vote);
	
	mActionBarModeTitleTV							=		(TextView)findViewById(R.id.textview_create_vote_title);
			
	// initClick attaches listeners to the views found above, so it must follow the findViewById
	// calls.
	initClick();
	//------建立色票編輯區的動畫--------------------
	setAnimation();
	//-------設定初值-------
	getColorVoteFromDatabase();
	// The adapter is created here on the filled list, with the current mode NONE.
	setColorVoteListView();
	
	// Waits for the first layout that has a real width, then removes itself so the tips and the
	// scroll happen only once.
	mColorVoteLV.getViewTreeObserver().addOnGlobalLayoutListener(
    	    new ViewTreeObserver.OnGlobalLayoutListener() {
    	    	
    	    	@SuppressLint("NewApi")
				@Override
    	        public void onGlobalLayout() {
    	    		if (mColorVoteLV.getWidth() > 0) {
	    	    		// Below Jelly Bean the older removeGlobalOnLayoutListener name is used,
	    	    		// because the newer method is not available there.
	    	    		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN) {
	    	    			mColorVoteLV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	    	            } else {
	    	            	mColorVoteLV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	    	            }
    	        		
    	        		if (!mPreferenceInfoManager.getHasShowColorVoteFirstTips() && !mIsShowFirstTips) {
    	        			mIsShowFirstTips		=	true;
    	        			mMyColorVoteActivityHandler.postDelayed(tipsRunnable, 500);
    	        		}
    	        		
    	        		// Scrolls to the row whose id matches the last chosen vote id. The loop
    	        		// keeps the last match, and with no match the list scrolls to row 0.
    	        		int listPosition 			= 	0;
    	        		for (int i = 0; i < mColorsVoteArrayList.size(); i ++) {
    	        			if (mColorsVoteArrayList.get(i).mVoteID.equals(mPreferenceInfoManager.getLastSelectColorVoteID())) {
    	        				listPosition	 	=	i;
    	        			}
    	        		}
    	        		
    	        		mColorVoteLV.smoothScrollToPosition(listPosition);
    	    		}
    	        }
    	    }
    );
}

@Override
protected void onResume() {
	super.onResume();
	
	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
}

@Override
protected void onPause() {
	super.onPause();
}

/**
 * Opens the share-or-save chooser for row votePosition. Any earlier chooser is dismissed first and
 * the field is replaced, so only one is referenced at a time.
 */
public void showShareDestinationDialog(int votePosition) {
	if (mShareDestinationDialog != null) {
		try
		{
			mShareDestinationDialog.dismiss();
		}
		catch (Exception e)
		{
			Log.d(TAG, "showShareDestinationDialog() e: " + e);
		}
	}
	
	mShareDestinationDialog 					=   	new Dialog(this, R.style.LodingDialog);
	
	mShareDestinationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	mShareDestinationDialog.setContentView(R.layout.vote_share_or_save_dialog_layout);													
	// The dialog is shown before its layout params are set; the views below exist once
	// setContentView has run, so the lookups still work.
	mShareDestinationDialog.show();
	mShareDestinationDialog.setCancelable(true);
	
	// 設定對話框排版
	if (Global.mRealWindowHeight < 500)
	{
		mShareDestinationDialogMainParams			=   new RelativeLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.original_and_line_dialog_main_small_width), 
																					(int)this.getResources().getDimension(R.dimen.original_and_line_dialog_main_small_height));
		mShareDestinationDialogMainParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);		
		mShareDestinationDialogMainParams.addRule(RelativeLayout.CENTER_VERTICAL, 	RelativeLayout.TRUE);	
		mShareDestinationDialogTitleParams 			=   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																					(int)this.getResources().getDimension(R.dimen.original_and_line_dialog_title_small_height));
		mShareDestinationDialogContentParams 		=   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
																					(int)this.getResources().getDimension(R.dimen.original_and_line_dialog_content_small_height));
	}	
	else
	{
		mShareDestinationDialogMainParams			=   new RelativeLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.original_and_line_dialog_main_big_width), 
																					(int)this.getResources().getDimension(R.dimen.original_and_line_dialog_main_big_height));
		mShareDestinationDialogMainParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);	
		mShareDestinationDialogMainParams.addRule(RelativeLayout.CENTER_VERTICAL, 	RelativeLayout.TRUE);
		mShareDestinationDialogTitleParams 			=   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																					(int)this.getResources().getDimension(R.dimen.original_and_line_dialog_title_big_height));
		mShareDestinationDialogContentParams 		=   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
																					(int)this.getResources().getDimension(R.dimen.original_and_line_dialog_content_big_height));
	}

	final LinearLayout outsideLL = (LinearLayout)mShareDestinationDialog.findViewById(R.id.linearLayout_outside);
	final LinearLayout mainLL = (LinearLayout)mShareDestinationDialog.findViewById(R.id.linearLayout_dialog);
	mainLL.setLayoutParams(mShareDestinationDialogMainParams);
	
	final LinearLayout titleLL = (LinearLayout)mShareDestinationDialog.findViewById(R.id.linearlayout_title);
	final LinearLayout contentLL = (LinearLayout)mShareDestinationDialog.findViewById(R.id.linearLayout_content);
	titleLL.setLayoutParams(mShareDestinationDialogTitleParams);
	contentLL.setLayoutParams(mShareDestinationDialogContentParams);

	final LinearLayout shareLL											=	(LinearLayout)mShareDestinationDialog.findViewById(R.id.linearLayout_share);
	final LinearLayout saveLocalLL										=	(LinearLayout)mShareDestinationDialog.findViewById(R.id.linearLayout_save_local);
			
	// A tap on the outer layout closes the chooser. The field is nulled so the next call does not
	// dismiss it again.
	outsideLL.setOnClickListener(new View.OnClickListener() 
	{
		public void onClick(View arg0) 
		{
			mShareDestinationDialog.dismiss();
			mShareDestinationDialog								= 	null;
		}
		
	});
	
	shareLL.setOnClickListener(new View.OnClickListener() 
	{ 
	    @Override
	    public void onClick(View v) 
	    {
	    	// Each button starts a new task for the same row and passes SHARE or LOCAL through to
	    	// the finish message.
	    	new ExportColorVoteAsyncTask(votePosition, SHARE).execute();
	    	
			mShareDestinationDialog.dismiss();
			mShareDestinationDialog								= 	null;
	    }  
	}); 
	
	saveLocalLL.setOnClickListener(new View.OnClickListener() 
	{ 
	    @Override
	    public void onClick(View v) 
	    {
	    	new ExportColorVoteAsyncTask(votePosition, LOCAL).execute();
	    	
			mShareDestinationDialog.dismiss();
			mShareDestinationDialog								= 	null;
	    }  
	});
}

/**
 * Hides the color info panel and clears the adapter's focus. The edit frame is hidden only while
 * browsing, because the edit modes keep it open.
 */
private void closeColorInfo() {
	if (mColorInfoMainFL.getVisibility() == View.VISIBLE) {
		mColorInfoMainFL.setVisibility(View.GONE);
	}
	if (mAction == NONE) {
		mEditRangeFrameFF.setVisibility(View.GONE);
	}
	mColorVoteAdapter.resetSelectFocus();
	mColorVoteAdapter.notifyDataSetChanged();
}

private void initClick() {
	mDeleteColorVoteLL.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The delete-vote button is visible only in EDIT_VOTE. Deleting is refused when
			// history row 0 has no colors and there is only one other row, as in rows [history
			// with 0 colors, A]; otherwise the confirm dialog is shown.
			if (mColorsVoteArrayList.get(0).mColorNumberArrayList.size() == 0 && mColorsVoteArrayList.size() == 2) {
				Toast.makeText(MyColorVoteActivity.this, MyColorVoteActivity.this.getResources().getString(R.string.vote_no_history_cant_delete_vote), Toast.LENGTH_SHORT).show();
			} else {
				showConfirmDeleteVoteDialog();
			}
		}
	});
	
	mColorInfoCancelIV.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeColorInfo();
		}
	});
	
	mAddColorLL.setOnClickListener(new View.OnClickListener() 
	{
		@Override	
		public void onClick(View v) 
		{	
			switch (mAction)
			{
			case ADD_VOTE:
				// A vote has at most 20 slots. An empty slot is reused before a new one is added:
				// with [red, empty, blue] the focus moves to 1 and nothing is appended.
				if (mNewColorVote.size() < 20) {
					boolean hasEdit			=	false;
					int editPosition		=	NONE;
					
					for (int i = 0; i < mNewColorVote.size(); i++) {
						if (mNewColorVote.get(i).mIsEmpty) {
							hasEdit			=	true;
							editPosition	=	i;
							break;
						}
					}
					
					if (hasEdit) {
						mFocusColorIndex				=	editPosition;
						setAddNewColorVote();
					} else {
						String currentTime = PPUtility.convertUnixTimeToString(PPUtility.getCurrentUnixTime(), Define.DATE_PATTERN);
						// New slots are empty, have no database id yet (""), and carry NONE (-1)
						// as their color.
						NewColorItem addColor 			=	new NewColorItem(NONE, true, "", currentTime, currentTime);
						mNewColorVote.add(addColor);
						mFocusColorIndex				=	mNewColorVote.size() - 1;
						setAddNewColorVote();
					}
					
					slideEditModeVoteSection();
				} else {
					Toast.makeText(MyColorVoteActivity.this, MyColorVoteActivity.this.getResources().getString(R.string.Com_limit_has_been_reached), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case EDIT_VOTE:
				// Follows the same rules as ADD_VOTE, but on mEditColorVote and
				// mEditModeSelectColorIndex.
				if (mEditColorVote.size() < 20) {
					boolean hasEdit			=	false;
					int editPosition		=	NONE;
					
					for (int i = 0; i < mEditColorVote.size(); i++) {
						if (mEditColorVote.get(i).mIsEmpty) {
							hasEdit			=	true;
							editPosition	=	i;
							break;
						}
					}
					
					if (hasEdit) {
						mEditModeSelectColorIndex		=	editPosition;
						setEditColorVoteStatus();
					} else {
						String currentTime = PPUtility.convertUnixTimeToString(PPUtility.getCurrentUnixTime(), Define.DATE_PATTERN);
						NewColorItem addColor 			=	new NewColorItem(NONE, true, "", currentTime, currentTime);
						mEditColorVote.add(addColor);
						mEditModeSelectColorIndex		=	mEditColorVote.size() - 1;
						setEditColorVoteStatus();
					}
					slideEditModeVoteSection();
				} else {
					Toast.makeText(MyColorVoteActivity.this, MyColorVoteActivity.this.getResources().getString(R.string.Com_limit_has_been_reached), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	});
	
	mDeleteColorLL.setOnClickListener(new View.OnClickListener() 
	{
		@Override	
		public void onClick(View v) 
		{	
			switch (mAction)
			{
			case ADD_VOTE:
				// Removes the selected slot and selects the one before it, clamped to 0: removing
				// index 2 of three slots selects 1, and removing index 0 keeps 0.
				if (!mNewColorVote.isEmpty() && mFocusColorIndex < mNewColorVote.size()) {
					int last		=	mFocusColorIndex - 1;
					mNewColorVote.remove(mFocusColorIndex);
					mFocusColorIndex				=	last;
					
					if (mFocusColorIndex < 0) {
						mFocusColorIndex			=	0;
					}			
					
					setAddNewColorVote();
				}
				break;
				
			case EDIT_VOTE:
				if (!mEditColorVote.isEmpty() && mEditModeSelectColorIndex < mEditColorVote.size()) {
					int last		=	mEditModeSelectColorIndex - 1;
					// The removed color's id is kept so confirm can delete it from the database;
					// nothing is deleted yet.
					mDeleteColorId.add(mEditColorVote.get(mEditModeSelectColorIndex).mColorID);
					mEditColorVote.remove(mEditModeSelectColorIndex);
					mEditModeSelectColorIndex		=	last;
					
					if (mEditModeSelectColorIndex < 0) {
						mEditModeSelectColorIndex				=	0;
					}
					
					setEditColorVoteStatus();
				}
				break;
			}
		}
	});
	
	mAddVoteLL.setOnClickListener(new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Starting a new vote clears the working list and the strip. mAction is set before
			// closeColorInfo for the same reason as in click_vote_to_edit.
			mFocusColorIndex					=		NONE;
			mNewColorVote.clear();
			for (int i = mEditVoteColorView.size() - 1; i >= 0; i--) {
				mEditVoteColorView.remove(i);
			}
			mEditVoteColorsLL.removeAllViews();
			mAction = ADD_VOTE;
			
			closeColorInfo();
			
			changeColorVoteAdapterStatus(mAction);
			setEditAreaStatus(mAction);
			setActionbarModeTitle();
			
			if (!mPreferenceInfoManager.getHasShowColorVoteSecondTips()) {
				mMyColorVoteActivityHandler.postDelayed(tipsSecondRunnable, 600);
				mIsShowSecondTips		=	true;
			}
		}
	});
	
	mConfirmLL.setOnClickListener(new View.OnClickListener() 
	{
		@Override	
		public void onClick(View v) 
		{			
			// hasColors is true when the vote may be saved: the list is non-empty and its first
			// slot has a color. Otherwise the empty color dialog is shown.
			boolean hasColors			=		true;
			
			if (mAction == ADD_VOTE) {
				if (mNewColorVote.isEmpty() || mNewColorVote.get(0).mIsEmpty) {
					hasColors	=	false;
				} else {
					hasColors	=	true;
				}				
			} else if(mAction == EDIT_VOTE) {
				if (mEditColorVote.isEmpty() || mEditColorVote.get(0).mIsEmpty) {
					hasColors	=	false;
				} else {
					hasColors	=	true;
				}
			}
			
			if (hasColors) {
				if (!mEditTitleET.getText().toString().equals(""))
				{
					switch (mAction)
					{
					case ADD_VOTE:
						String timeStamp = PPUtility.convertUnixTimeToString(PPUtility.getCurrentUnixTime(), Define.DATE_PATTERN);
						// A new vote gets a fresh UUID. Each non-empty slot is stored as a Colors
						// row under that id with its slot index i, so empty slots leave gaps:
						// [red, empty, blue] stores indexes 0 and 2. The colors are added before
						// the vote row itself.
						ColorVote newVote 				=	new ColorVote(PPUtility.getUUID(), mEditTitleET.getText().toString().trim(), timeStamp, timeStamp);
						String currentTime				=		PPUtility.convertUnixTimeToString(PPUtility.getCurrentUnixTime(), Define.DATE_PATTERN);
						
						for (int i = 0; i < mNewColorVote.size(); i ++) {
							if (!mNewColorVote.get(i).mIsEmpty) {
								String colorUUID			=	PPUtility.getUUID();
								Colors addColor 			=	new Colors(newVote.mColorVoteID, colorUUID, mNewColorVote.get(i).mColor, i, "", currentTime, currentTime);
								Global.mDataManager.addColor(addColor);
							}
						}
						Global.mDataManager.addColorVote(newVote);
						
						break;
						
					case EDIT_VOTE:
						// The vote id is found by matching the edited row's vote id against the
						// database list.
						String voteID						=		"";
						for (int i = 0; i < mDatabaseColorVoteArrayList.size(); i ++) {
							if (mDatabaseColorVoteArrayList.get(i).mColorVoteID.equals(mColorsVoteArrayList.get(mSelectColorVotePosition).mVoteID)) {
								voteID = mDatabaseColorVoteArrayList.get(i).mColorVoteID;
							}
						}
						Global.mDataManager.updateColorVoteName(voteID, mEditTitleET.getText().toString().trim());
						
						for (int i = 0; i < mEditColorVote.size(); i ++) {
							currentTime				=			PPUtility.convertUnixTimeToString(PPUtility.getCurrentUnixTime(), Define.DATE_PATTERN);
							// Slots with id "" were added in this session; they are inserted with
							// a new UUID, which is written back into the item. Slots that already
							// had an id are updated with their color and a new modify time. Empty
							// slots are skipped in both cases.
							if (mEditColorVote.get(i).mColorID.equals("") && !mEditColorVote.get(i).mIsEmpty) {
								Colors addColor 			=	new Colors(voteID, PPUtility.getUUID(), mEditColorVote.get(i).mColor, i, "", currentTime, currentTime);
								mEditColorVote.get(i).mColorID = addColor.mColorID;
								Global.mDataManager.addColor(addColor);
							} else {
								if (!mEditColorVote.get(i).mIsEmpty) {
									Global.mDataManager.updateColor(mEditColorVote.get(i).mColorID, mEditColorVote.get(i).mColor, currentTime);
								}
							}
						}
						// Deletions recorded by the delete color button run last, after the
						// inserts and updates.
						if (!mDeleteColorId.isEmpty()) {
							for (int i = 0; i < mDeleteColorId.size(); i ++) {
								Global.mDataManager.deleteTheColor(mDeleteColorId.get(i));
							}
						}
						
						break;
					}
			
					// After saving, the lists are reloaded from the database, so indexes into
					// mColorsVoteArrayList held elsewhere are no longer valid. The slot choice is
					// reset as cancel and delete do.
					mAction			   						= NONE;				
					mFocusColorIndex						=	NONE;
					mEditModeSelectColorIndex				=	0;
					mEditTitleET.setText("");
			
					// setEditAreaStatus(NONE) also clears mDeleteColorId, so it must come after
					// the deletes above.
					setEditAreaStatus(mAction);
			
					// Both lists are cleared before the reload because getColorVoteFromDatabase
					// only appends to them.
					mDatabaseColorVoteArrayList.clear();
					mColorsVoteArrayList.clear();
					
					getColorVoteFromDatabase();
					
					changeColorVoteAdapterStatus(mAction);
					setActionbarModeTitle();
					
					// Offers to make row 1 of the reloaded list the current vote.
					showUseNewVoteDialog();
				} else {
					showVoteTitleEmptyDialog();
				}
			} else {
				showVoteColorEmptyDialog();
			}
		}
	});
	
	mCancelStatusLL.setOnClickListener(new View.OnClickListener() 
	{
		@Override	
		public void onClick(View v) 
		{
			// Cancel drops the working state without writing anything. Recorded deletions go with
			// it when setEditAreaStatus(NONE) clears mDeleteColorId.
			mFocusColorIndex					=		NONE;
			mEditModeSelectColorIndex			=		0;
			for (int i = mEditVoteColorView.size() - 1; i >= 0; i--) {
				mEditVoteColorView.remove(i);
			}
			mAction								=		NONE;
			mEditVoteColorsLL.removeAllViews();
			
			mEditTitleET.setText("");
			setEditAreaStatus(mAction);
			
			changeColorVoteAdapterStatus(mAction);
			setActionbarModeTitle();
		}
	});

	mPreviousLL.setOnClickListener(new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// In an edit mode the back arrow asks first, and confirming there also finishes the
			// activity.
			switch (mAction)
			{
			case NONE:
				finish();
				break;
				
			case EDIT_VOTE:
				showWarningCancelVoteEditOrAddOrDeleteDialog(PREVIOUS_AND_BACK);
				break;
				
			case ADD_VOTE:
				showWarningCancelVoteEditOrAddOrDeleteDialog(PREVIOUS_AND_BACK);
				break;
			}
		}
	});
}

/**
 * Shows the mode title in the edit modes and hides it while browsing. INVISIBLE is used rather
 * than GONE, so the title keeps its space.
 */
private void setActionbarModeTitle() {
	switch (mAction) 
	{
	case NONE:
		mActionBarModeTitleTV.setVisibility(View.INVISIBLE);
		break;
		
	case EDIT_VOTE:
		mActionBarModeTitleTV.setText(getResources().getString(R.string.Com_modify_color_vote));
		mActionBarModeTitleTV.setVisibility(View.VISIBLE);
		break;
		
	case ADD_VOTE:
		mActionBarModeTitleTV.setText(getResources().getString(R.string.Com_create_new_color_vote));
		mActionBarModeTitleTV.setVisibility(View.VISIBLE);
		break;
	}
}

/**
 * Rebuilds the whole ADD_VOTE strip from mNewColorVote on every change, so callers update the list
 * and the selection first and then call this.
 */
private void setAddNewColorVote() {
	for (int i = mEditVoteColorView.size() - 1; i >= 0; i--) {
		mEditVoteColorView.remove(i);
	}
	mEditVoteColorsLL.removeAllViews();
	
	for (int i = 0; i < mNewColorVote.size(); i++)
	{
		View v 								=	new View(this);
		LinearLayout.LayoutParams param 	= 	new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.color_vote_editing_color_height_width), 
																				(int)this.getResources().getDimension(R.dimen.color_vote_editing_color_height_width));
		param.gravity						    = 	Gravity.CENTER;
		
		// Each swatch tints layers 0 and 2 of the frame drawable with the slot color; layer 1 is
		// left as drawn.
		LayerDrawable ld 					=	(LayerDrawable) this.getResources().getDrawable(R.drawable.edit_color_vote_select_color_frame);
		
		if (i == mFocusColorIndex)
		{	
			// A selected empty slot is drawn transparent so only the selection background shows.
			// An unselected empty slot is tinted with its -1 color, which is opaque white.
			if (mNewColorVote.get(i).mIsEmpty) {
				ld.getDrawable(0).setColorFilter(this.getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC);
				ld.getDrawable(2).setColorFilter(this.getResources().getColor(R.color.transparent), PorterDuff.Mode.SRC);
			} else {
				ld.getDrawable(0).setColorFilter(mNewColorVote.get(i).mColor, PorterDuff.Mode.SRC);
				ld.getDrawable(2).setColorFilter(mNewColorVote.get(i).mColor, PorterDuff.Mode.SRC);
			}

			// The selected slot stacks bg_selected_color_rectangle under the swatch, which is
			// inset by the color_rectangle dimensions so the background shows around it.
			Drawable[] layersSelected_Color			=	{  
										        			this.getResources().getDrawable(R.drawable.bg_selected_color_rectangle),  
										        			ld,  
										        		};
			LayerDrawable lds					= 	new LayerDrawable(layersSelected_Color); 
			lds.setLayerInset(1, 
					(int)this.getResources().getDimension(R.dimen.color_rectangle_left), 
					(int)this.getResources().getDimension(R.dimen.color_rectangle_top), 
						(int)this.getResources().getDimension(R.dimen.color_rectangle_right), 
						(int)this.getResources().getDimension(R.dimen.color_rectangle_bottom)); 
			
			v.setBackground(lds);
		}
		else
		{
			ld.getDrawable(0).setColorFilter(mNewColorVote.get(i).mColor, PorterDuff.Mode.SRC);
			ld.getDrawable(2).setColorFilter(mNewColorVote.get(i).mColor, PorterDuff.Mode.SRC);
			
			Drawable[] layersSelected_Color					=	{ 
												        			ld, 
												        		};
			LayerDrawable lds							= 	new LayerDrawable(layersSelected_Color); 
			lds.setLayerInset(0, 
					(int)this.getResources().getDimension(R.dimen.color_rectangle_left), 
					(int)this.getResources().getDimension(R.dimen.color_rectangle_top), 
						(int)this.getResources().getDimension(R.dimen.color_rectangle_right), 
						(int)this.getResources().getDimension(R.dimen.color_rectangle_bottom)); 
			
			v.setBackground(lds);
		}
		
		// Every swatch except the last gets a right margin.
		if (i != mNewColorVote.size() - 1) {
			param.rightMargin           =	(int)this.getResources().getDimension(R.dimen.history_PopupWindow_color_margin_right);
		}
		
		v.setLayoutParams(param);
		// Taps go to onClick, which finds the slot by comparing the view with the entries of
		// mEditVoteColorView.
		v.setOnClickListener(this);
		v.measure(0, 0);
		mEditVoteColorView.add(v);
		mEditVoteColorsLL.addView(v);
	}
}

private void setAnimation() {
	// Slides a view down from 5% of its own height above its place to its place over 600 ms; it is
	// used whenever the edit frame is shown.
	mTopShowAction							=	new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
																		Animation.RELATIVE_TO_SELF, -0.05f,Animation.RELATIVE_TO_SELF, 0.0f);
	mTopShowAction.setDuration(600);
}

/**
 * Passes the mode to the adapter and refreshes the list.
 */
private void changeColorVoteAdapterStatus(int action) {
	mColorVoteAdapter.setAction(action);
	setColorVoteListView();
}

/**
 * NONE also clears mDeleteColorId. The two edit modes show the same controls except delete vote,
 * which is visible only in EDIT_VOTE, and the frame animates in only when it was GONE.
 */
private void setEditAreaStatus(int status) {
	switch (status)
	{
	case NONE:
		mEditRangeFrameFF.setVisibility(View.GONE);
		mDeleteColorId.clear();
		mConfirmLL.setVisibility(View.GONE);
		mCancelStatusLL.setVisibility(View.GONE);
		mAddVoteLL.setVisibility(View.VISIBLE);
		mAddColorLL.setVisibility(View.INVISIBLE);
		mEditTitleLL.setVisibility(View.INVISIBLE);
		mHorizontalScrollView.setVisibility(View.INVISIBLE);
		mDeleteColorLL.setVisibility(View.INVISIBLE);
		mDeleteColorVoteLL.setVisibility(View.INVISIBLE);
		break;
		
	case EDIT_VOTE:
		if (mEditRangeFrameFF.getVisibility() == View.GONE)
		{
			mEditRangeFrameFF.startAnimation(mTopShowAction);
			mEditRangeFrameFF.setVisibility(View.VISIBLE);
		}
		
		mConfirmLL.setVisibility(View.VISIBLE);
		mCancelStatusLL.setVisibility(View.VISIBLE);
		mAddVoteLL.setVisibility(View.GONE);
		mAddColorLL.setVisibility(View.VISIBLE);
		mEditTitleLL.setVisibility(View.VISIBLE);
		mHorizontalScrollView.setVisibility(View.VISIBLE);
		mDeleteColorLL.setVisibility(View.VISIBLE);
		mDeleteColorVoteLL.setVisibility(View.VISIBLE);
		break;
		
	case ADD_VOTE:
		if (mEditRangeFrameFF.getVisibility() == View.GONE) {
			mEditRangeFrameFF.startAnimation(mTopShowAction);
			mEditRangeFrameFF.setVisibility(View.VISIBLE);
		}
		
		mConfirmLL.setVisibility(View.VISIBLE);
		mCancelStatusLL.setVisibility(View.VISIBLE);
		mAddVoteLL.setVisibility(View.GONE);
		mAddColorLL.setVisibility(View.VISIBLE);
		mEditTitleLL.setVisibility(View.VISIBLE);
		mHorizontalScrollView.setVisibility(View.VISIBLE);
		mDeleteColorLL.setVisibility(View.VISIBLE);
		mDeleteColorVoteLL.setVisibility(View.INVISIBLE);
		break;
	}
}

private void setColorVoteListView() {
	// The adapter is created once, on the first call from init; later calls only refresh it.
	if (mColorVoteAdapter == null) {
		mColorVoteAdapter			    	= 		new ColorVoteAdapter(this, mColorsVoteArrayList, mMyColorVoteActivityHandler);
		mColorVoteAdapter.setAction(mAction);
		mColorVoteLV.setAdapter(mColorVoteAdapter);
	} else {
		mColorVoteAdapter.notifyDataSetChanged();
	}
}

/**
 * Appends to both lists, so callers must clear them first. Example: votes loaded as [A, H, B],
 * with H having the history id, become [H, A, B], since H is inserted at 0 and the others are
 * appended.
 */
private void getColorVoteFromDatabase() {
	// Fills mDatabaseColorVoteArrayList. Each vote's colors are then fetched by its id and wrapped
	// as non-empty NewColorItem objects.
	Global.mDataManager.getAllColorVoteNote(mDatabaseColorVoteArrayList);
	for (int i = 0; i < mDatabaseColorVoteArrayList.size(); i ++) {
		ArrayList<Colors> colors 		= 	new ArrayList<Colors>();				
		
		Global.mDataManager.getTheVoteAllColor(colors, mDatabaseColorVoteArrayList.get(i).mColorVoteID);
		
		ArrayList<NewColorItem> colorItems = new ArrayList<NewColorItem>();
		for (int j = 0; j < colors.size(); j ++) {
			colorItems.add(new NewColorItem(colors.get(j).mColor, false, colors.get(j).mColorID, 
					colors.get(j).mColorCreateTime, colors.get(j).mColorModifyTime));
		}
		ColorsVote colorVote = new ColorsVote(mDatabaseColorVoteArrayList.get(i).mColorVoteName, colorItems, mDatabaseColorVoteArrayList.get(i).mColorVoteID);
		
		// The vote with id Global.HISTORY_ID is always kept at the top of the list
		if (mDatabaseColorVoteArrayList.get(i).mColorVoteID.equals(Global.HISTORY_ID)) {
			mColorsVoteArrayList.add(0, colorVote);
		} else {
			mColorsVoteArrayList.add(colorVote);
		}
	}
	
	// Puts the Global.HISTORY_ID vote at index 0 even if it was not the first loaded. It overwrites
	// the entry at 0 and does not move the other rows.
	for (int i = 0; i < mColorsVoteArrayList.size(); i ++) {
		if (mColorsVoteArrayList.get(i).mVoteID.equals(Global.HISTORY_ID)) {
			mColorsVoteArrayList.set(0, mColorsVoteArrayList.get(i));
		}
	}
}

/**
 * EDIT_VOTE counterpart of setAddNewColorVote. It has no special case for empty slots, so every
 * slot is tinted with its own color and a new empty slot shows as opaque white.
 */
private void setEditColorVoteStatus() {
	for (int i = mEditVoteColorView.size() - 1; i >= 0; i--) {
		mEditVoteColorView.remove(i);
	}
	mEditVoteColorsLL.removeAllViews();
	
	for (int i = 0; i < mEditColorVote.size(); i++)
	{
		View v 								= 	new View(this);
		LinearLayout.LayoutParams param 	= 	new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.color_vote_editing_color_height_width), 
				(int)this.getResources().getDimension(R.dimen.color_vote_editing_color_height_width));
		param.gravity						    = 	Gravity.CENTER;
		
		if (i == mEditModeSelectColorIndex)
		{	
			LayerDrawable ld 					=	(LayerDrawable) this.getResources().getDrawable(R.drawable.edit_color_vote_select_color_frame);
			ld.getDrawable(0).setColorFilter(mEditColorVote.get(i).mColor, PorterDuff.Mode.SRC);
			ld.getDrawable(2).setColorFilter(mEditColorVote.get(i).mColor, PorterDuff.Mode.SRC);

			Drawable[] layersSelected_Color					=	{  
												        			this.getResources().getDrawable(R.drawable.bg_selected_color_rectangle),  
												        			ld,  
												        		};
			LayerDrawable lds							= 	new LayerDrawable(layersSelected_Color); 
			lds.setLayerInset(1, 
							(int)this.getResources().getDimension(R.dimen.color_rectangle_left), 
							(int)this.getResources().getDimension(R.dimen.color_rectangle_top), 
							(int)this.getResources().getDimension(R.dimen.color_rectangle_right), 
							(int)this.getResources().getDimension(R.dimen.color_rectangle_bottom)); 
			
			v.setBackground(lds);
		}
		else
		{
			LayerDrawable ld 					=	(LayerDrawable) this.getResources().getDrawable(R.drawable.edit_color_vote_select_color_frame);
			ld.getDrawable(0).setColorFilter(mEditColorVote.get(i).mColor, PorterDuff.Mode.SRC);
			ld.getDrawable(2).setColorFilter(mEditColorVote.get(i).mColor, PorterDuff.Mode.SRC);
			
			Drawable[] layersSelected_Color					=	{ 
												        			ld, 
												        		};
			LayerDrawable lds							= 	new LayerDrawable(layersSelected_Color); 
			lds.setLayerInset(0, 
							(int)this.getResources().getDimension(R.dimen.color_rectangle_left), 
							(int)this.getResources().getDimension(R.dimen.color_rectangle_top), 
							(int)this.getResources().getDimension(R.dimen.color_rectangle_right), 
							(int)this.getResources().getDimension(R.dimen.color_rectangle_bottom)); 
			
			v.setBackground(lds);
		}
		
		if (i != mEditColorVote.size() - 1) {
			param.rightMargin           =	(int)this.getResources().getDimension(R.dimen.history_PopupWindow_color_margin_right);
		}
		
		v.setLayoutParams(param);
		v.setOnClickListener(this);
		v.measure(0, 0);
		mEditVoteColorView.add(v);
		mEditVoteColorsLL.addView(v);
	}
}

@Override
protected void onDestroy() {
	// Sets Global.mNowActivity to Global.MAIN before the activity is torn down.
	Global.mNowActivity =	Global.MAIN;
	super.onDestroy();
}

/**
 * Shared by all swatch views. The first tap selects a slot; a second tap on the selected slot
 * opens the picker with its color, unless the slot is empty.
 */
@Override
public void onClick(View v) 
{
	switch (mAction)
	{
	case EDIT_VOTE:
		int choose	=	NONE;
		for (int i = 0; i < mEditColorVote.size(); i++) {
			// The loop runs over the working list but indexes mEditVoteColorView; both have the
			// same length because the strip is rebuilt from the list.
			if (mEditVoteColorView.get(i) == v) {
				choose		=	i;
				break;
			}
		}
		
		if (choose != NONE) {
			if (mEditModeSelectColorIndex != choose) {
				mEditModeSelectColorIndex				=	choose;
				setEditColorVoteStatus();
			} else {
				if (!mEditColorVote.get(choose).mIsEmpty) {
					mSelectColor	=	mEditColorVote.get(choose).mColor;
					
					if (!mColorPickerDialog.isShowing()) {
						mColorPickerView.setColor(mSelectColor, true);
						mOldColorPanelView.setColor(mSelectColor);
						mColorPickerDialog.show();
					}
				}
			}
		}
		
		break;
		
	case ADD_VOTE:
		int chooseAdd	=	NONE;
		for (int i = 0; i < mNewColorVote.size(); i++) {
			if (mEditVoteColorView.get(i) == v) {
				chooseAdd		=	i;
				break;
			}
		}
		
		if (chooseAdd != NONE) {
			if (mFocusColorIndex != chooseAdd) {
				mFocusColorIndex				=	chooseAdd;
				setAddNewColorVote();
			} else {
				if (!mNewColorVote.get(chooseAdd).mIsEmpty) {
					mSelectColor	=	mNewColorVote.get(chooseAdd).mColor;
					
					if (!mColorPickerDialog.isShowing()) {
						mColorPickerView.setColor(mSelectColor, true);
						mOldColorPanelView.setColor(mSelectColor);
						mColorPickerDialog.show();
					}
				}
			}
		}
		
		break;
	}
}

/**
 * Shown by confirm when the first slot has no color; the field is cleared when the dialog is
 * dismissed.
 */
private void showVoteColorEmptyDialog() {
	AlertDialog.Builder builder			=	new AlertDialog.Builder(MyColorVoteActivity.this);
	builder.setMessage(R.string.Com_input_color);
	builder.setPositiveButton(R.string.Com_confirm, new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();			
			mVoteColorEmptyDialog							=	null;
		}
	});
	
	mVoteColorEmptyDialog				=	builder.create();
	mVoteColorEmptyDialog.show();
}

/**
 * Shown by confirm when the title field is empty.
 */
private void showVoteTitleEmptyDialog() {
	AlertDialog.Builder builder			=	new AlertDialog.Builder(MyColorVoteActivity.this);
	builder.setMessage(R.string.canvas_vote_title_empty_dialog_content);
	builder.setPositiveButton(R.string.canvas_vote_empty_work, new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();			
			mVoteNameEmptyDialog							=	null;
		}
	});
	
	mVoteNameEmptyDialog				=	builder.create();
	mVoteNameEmptyDialog.show();
}

/**
 * Yes makes row 1, the first row after the history row, the current vote with its first color,
 * using the freshly reloaded list. Which vote sits there depends on the order getAllColorVoteNote
 * returns.
 */
private void showUseNewVoteDialog() {
	AlertDialog.Builder builder				=		new AlertDialog.Builder(MyColorVoteActivity.this);
	builder.setMessage(R.string.vote_use_new_vote_dialog_content);
	builder.setPositiveButton(R.string.Com_yes, new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mPreferenceInfoManager.setLastSelectColorVoteID(mColorsVoteArrayList.get(1).mVoteID);
			mPreferenceInfoManager.setLastSelectColor(mColorsVoteArrayList.get(1).mColorNumberArrayList.get(0).mColor);
			mColorVoteAdapter.notifyDataSetChanged();
			dialog.dismiss();			
			mUseNewVoteDialog							=	null;
		}
	});
	
	builder.setNegativeButton(R.string.Com_no, new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mWarningAddOrEditOrDeleteVoteDialog					=	null;
		}
	});

	mUseNewVoteDialog				=	builder.create();
	mUseNewVoteDialog.show();
}

/**
 * Builds the leave-editing prompt for the current mode. Confirming resets the mode and the strip
 * as the cancel button does, and finishes when where is PREVIOUS_AND_BACK. With mAction NONE, no
 * message or confirm button is set.
 */
private void showWarningCancelVoteEditOrAddOrDeleteDialog(final int where) {
	AlertDialog.Builder builder			=	new AlertDialog.Builder(MyColorVoteActivity.this);
	switch (mAction) {
	case EDIT_VOTE:
		builder.setMessage(R.string.cancel_edit_vote_msg_content);
		builder.setPositiveButton(R.string.Com_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFocusColorIndex					=		NONE;
				mEditModeSelectColorIndex			=		0;
				for (int i = mEditVoteColorView.size() - 1; i >= 0; i--) {
					mEditVoteColorView.remove(i);
				}
				
				mAction								=		NONE;
				mEditVoteColorsLL.removeAllViews();
				
				mEditTitleET.setText("");
				setEditAreaStatus(mAction);
				
				changeColorVoteAdapterStatus(mAction);
				dialog.dismiss();			
				mWarningAddOrEditOrDeleteVoteDialog							=	null;
				if (where == PREVIOUS_AND_BACK) {
					finish();
				}
			}
		});
		break;
		
	case ADD_VOTE:
		builder.setMessage(R.string.cancel_add_vote_msg_content);
		builder.setPositiveButton(R.string.Com_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mFocusColorIndex					=		NONE;
				mEditModeSelectColorIndex			=		0;
				for (int i = mEditVoteColorView.size() - 1; i >= 0; i--) {
					mEditVoteColorView.remove(i);
				}
				
				mAction								=		NONE;
				mEditVoteColorsLL.removeAllViews();
				
				mEditTitleET.setText("");
				setEditAreaStatus(mAction);
				
				changeColorVoteAdapterStatus(mAction);
				dialog.dismiss();			
				mWarningAddOrEditOrDeleteVoteDialog							=	null;
				if (where == PREVIOUS_AND_BACK) {
					finish();
				}
			}
		});
		break;
	}
	
	builder.setNegativeButton(R.string.Com_no, new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mWarningAddOrEditOrDeleteVoteDialog					=	null;
		}
	});
	
	// Cancelling with back or an outside tap also clears the field.
	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			mWarningAddOrEditOrDeleteVoteDialog					=	null;
		}
	});

	mWarningAddOrEditOrDeleteVoteDialog				=	builder.create();
	mWarningAddOrEditOrDeleteVoteDialog.show();
}

/**
 * Asks before deleting the vote open in EDIT_VOTE, which is located through
 * mSelectColorVotePosition.
 */
private void showConfirmDeleteVoteDialog() {
	AlertDialog.Builder builder			=	new AlertDialog.Builder(MyColorVoteActivity.this);
	builder.setMessage(R.string.confirm_delete_vote_msg_content);
	builder.setPositiveButton(R.string.Com_confirm, new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The vote id is found by the row's vote id, as in the other handlers.
			String voteID			=		"";
			for (int i = 0; i < mDatabaseColorVoteArrayList.size(); i ++) {
				if (mDatabaseColorVoteArrayList.get(i).mColorVoteID.equals(mColorsVoteArrayList.get(mSelectColorVotePosition).mVoteID)) {
					voteID	=	mDatabaseColorVoteArrayList.get(i).mColorVoteID;
				}
			}
			// When the deleted vote was the current one, the current choice moves to position 1 of
			// the list as it was before deletion, or to the next one when position 1 is the deleted
			// vote (the history vote when no other is left).
			if (mColorsVoteArrayList.size() > 1) {
				if (voteID.equals(mPreferenceInfoManager.getLastSelectColorVoteID())) {
					// Worked cases: with rows [H, A, B] and A current at 1, other = 2 and B
					// becomes current; deleting B at 2 picks A at 1; with rows [H, A], deleting A
					// picks H at 0. This runs before the reload because these indexes refer to the
					// old list.
					int other = mSelectColorVotePosition != 1 ? 1 : (mColorsVoteArrayList.size() > 2 ? 2 : 0);
					mPreferenceInfoManager.setLastSelectColorVoteID(mColorsVoteArrayList.get(other).mVoteID);
					mPreferenceInfoManager.setLastSelectColor(mColorsVoteArrayList.get(other).mColorNumberArrayList.get(0).mColor);
				}
			}
			
			// Deletes the colors still in the working list, then the vote row.
			for (int i = 0; i < mEditColorVote.size(); i++) {
				Global.mDataManager.deleteTheColor(mEditColorVote.get(i).mColorID);
			}
			
			Global.mDataManager.deleteColorVote(voteID);
			
			mDatabaseColorVoteArrayList.clear();
			mColorsVoteArrayList.clear();
			
			getColorVoteFromDatabase();
			
			// The screen then returns to browsing, as with cancel.
			mFocusColorIndex					=		NONE;
			mEditModeSelectColorIndex			=		0;
			for (int i = mEditVoteColorView.size() - 1; i >= 0; i--) {
				mEditVoteColorView.remove(i);
			}
			
			mAction								=		NONE;
			mEditVoteColorsLL.removeAllViews();
			
			mEditTitleET.setText("");
			setEditAreaStatus(mAction);
			
			changeColorVoteAdapterStatus(mAction);
			
			dialog.dismiss();			
			mConfirmDeleteVoteDialog							=	null;
		}
	});
	
	builder.setNegativeButton(R.string.Com_cancel, new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			mConfirmDeleteVoteDialog					=	null;
		}
	});
	
	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			mConfirmDeleteVoteDialog					=	null;
		}
	});

	mConfirmDeleteVoteDialog				=	builder.create();
	mConfirmDeleteVoteDialog.show();
}

/**
 * Builds and plays the five-step tour of the edit controls, each step aimed at a view by id. It
 * does nothing while mTipsManager is set, so it never starts on top of another tour.
 */
final Runnable tipsSecondRunnable		=	new Runnable() 
{				
	@Override
	public void run() 
	{
		if (mTipsManager == null) {
			mTipsManager = new TipsManager(mMyColorVoteActivityHandler);
			
			String[] desp = new String[] {	MyColorVoteActivity.this.getString(R.string.Tips_color_vote_create_color), 	
													MyColorVoteActivity.this.getString(R.string.Tips_color_vote_delete_color), 
													MyColorVoteActivity.this.getString(R.string.Tips_color_vote_name_color),
													MyColorVoteActivity.this.getString(R.string.Tips_color_vote_cancel_create_color),
													MyColorVoteActivity.this.getString(R.string.Tips_color_vote_confirm_create_color),
													};
			
			// id[i] is the target for desp[i], so the two arrays must keep the same length and
			// order.
			int[] id = new int[] {R.id.linearlayout_add_color, R.id.linearLayout_delete_color,
									R.id.edittext_color_name, R.id.linearLayout_cancel_status, R.id.linearlayout_confirm};

			for (int i = 0; i < desp.length; i ++) {
				mTipsWindow = new TipsWindow(MyColorVoteActivity.this);		
				
				mTipsWindow.setDescription(desp[i]);
				
				mTipsWindow.setMainTarget(new ViewTarget(id[i], MyColorVoteActivity.this));
				
				
				mTipsWindow.setMainTargetVisible(true);
				mTipsWindow.setButtonDismiss(true);
				mTipsWindow.setDrawType(FocusRegionType.RECT);
				
				mTipsManager.add(mTipsWindow);
			}
			
			mTipsManager.play();
		}
		
	}
};

/**
 * Builds the four-step tour of the list screen. Steps 0 to 2 target child views inside the list
 * found through R.id.color_vote_list_for_tip_id, passing 1 with the child id; step 3 targets the
 * add-vote button directly.
 */
final Runnable tipsRunnable			=	new Runnable() 
{				
	@Override
	public void run() 
	{
		if (mTipsManager == null) {
			mTipsManager = new TipsManager(mMyColorVoteActivityHandler);
			
			String[] desp = new String[] {	MyColorVoteActivity.this.getString(R.string.Tips_color_vote_info), 	
												MyColorVoteActivity.this.getString(R.string.Tips_color_vote_choose), 
												MyColorVoteActivity.this.getString(R.string.Tips_color_vote_export),
												MyColorVoteActivity.this.getString(R.string.Tips_color_vote_create_new_vote),
												};
			
			int[] id = new int[] {R.id.for_tips_view, R.id.textview_color_vote_name, R.id.textview_color_vote_name,
									R.id.linearLayout_add_vote};

			for (int i = 0; i < desp.length; i ++) {
				mTipsWindow = new TipsWindow(MyColorVoteActivity.this);		
				
				mTipsWindow.setDescription(desp[i]);
				mTipsWindow.setDrawType(FocusRegionType.RECT);
				
				// Step 0 is drawn as a circle; this overwrites the RECT set just above.
				if (i == 0) {
					mTipsWindow.setDrawType(FocusRegionType.CIRCLE);
				}
				
				if (i != 3) {
					mTipsWindow.setMainTarget(new ListViewChildTarget(R.id.color_vote_list_for_tip_id, 1, id[i], MyColorVoteActivity.this));
				} else {
					mTipsWindow.setMainTarget(new ViewTarget(id[i], MyColorVoteActivity.this));
				}
				
				
				mTipsWindow.setMainTargetVisible(true);
				mTipsWindow.setButtonDismiss(true);
				
				mTipsManager.add(mTipsWindow);
			}
			
			mTipsManager.play();
		}
		
	}
};

/**
 * Called by ColorPickerView. It mirrors the color in the new-color panel and queues
 * change_color_from_color_picker. mSelectColor is set after the send, which still works because
 * the handler runs the message later on the same main thread.
 */
@Override
public void onColorChanged(int color) {
	if (mNewColorPanelView != null) {
		mNewColorPanelView.setColor(mColorPickerView.getColor());
	}
	
	mMyColorVoteActivityHandler.sendEmptyMessage(R.id.change_color_from_color_picker);
	
	mSelectColor 		    				= color;
}

/**
 * In an edit mode, back opens the leave-editing prompt and returns false without passing the key
 * to super.onKeyDown, so leaving is up to the prompt. While browsing, back behaves normally.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Prevent the Android back button to close the App without asking the user
	// 攔截 Android Devices 上 實體按鍵( back key )的中斷事件 
	if (keyCode == KeyEvent.KEYCODE_BACK) 
	{
		switch (mAction)
		{
		case EDIT_VOTE:
			showWarningCancelVoteEditOrAddOrDeleteDialog(PREVIOUS_AND_BACK);
			break;
			
		case ADD_VOTE:
			showWarningCancelVoteEditOrAddOrDeleteDialog(PREVIOUS_AND_BACK);
			break;
		}
		
		if (mAction != NONE)
			return false;
		else
			return super.onKeyDown(keyCode, event);
	}
	
	return super.onKeyDown(keyCode, event);
}

/**
 * Inner task, so it reads mColorsVoteArrayList and the activity's resources directly.
 * chooseVoteIndex is a row index into that list as it stands when doInBackground runs.
 */
class ExportColorVoteAsyncTask extends AsyncTask<Void, Integer, String>
{
	String 								path 					=		"";
	int 								chooseVoteIndex			=		-1;
	int 								action;
	
	/**
	 * action is SHARE or LOCAL and is returned unchanged in the finish message.
	 */
	ExportColorVoteAsyncTask(int voteIndex, int action) {
		chooseVoteIndex		=	voteIndex;
		this.action			=	action;
	}
	
	//Runs on the UI thread before doInBackground(Params...).
	@Override	
	protected void onPreExecute() 
	{
		// Shows the non-cancelable loading dialog, which stays until onPostExecute or the finish
		// message dismisses it.
		if (mLoadingDialog != null && !mLoadingDialog.isShowing())
		 mLoadingDialog.show();
	}
	
	@Override
	protected String doInBackground(Void... arg0) {
		// Runs off the main thread. The drawing below uses a fixed 1120 by 520 ARGB_8888 bitmap,
		// whatever the screen size.
		String voteName				=		mColorsVoteArrayList.get(chooseVoteIndex).mVoteName;
		
		Canvas canvas				=		new Canvas();
		Paint paint					=		new Paint();
		Paint squarePaint			=		new Paint();
		Paint strokePaint			=		new Paint();
		
		squarePaint.setStyle(Paint.Style.FILL);
		squarePaint.setAntiAlias(true);
		squarePaint.setColor(Color.WHITE);
		squarePaint.setStrokeWidth(3);
		
		Paint txtPaint				=		new Paint();
		
		txtPaint.setColor(MyColorVoteActivity.this.getResources().getColor(R.color.brown));
		txtPaint.setTextSize(45);
		txtPaint.setAntiAlias(true);
		txtPaint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		
		strokePaint.setStrokeWidth(1);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(MyColorVoteActivity.this.getResources().getColor(R.color.brown));
		
		Bitmap bitmap				=		Bitmap.createBitmap(EXPORT_VOTE_WIDTH, EXPORT_VOTE_HEIGHT, Bitmap.Config.ARGB_8888);
		canvas.setBitmap(bitmap);
		
		Bitmap background	=	BitmapFactory.decodeResource(getResources(),  
				R.drawable.bg);
		
		// The bg resource is drawn unscaled at the origin.
		canvas.drawBitmap(background, 0, 0,new Paint());
		
		// Draws the vote name and a colon as a 45-pixel bold title at (38, 56); the size is then
		// reduced to 20 for the per-color labels.
		canvas.drawText(voteName + ":", 38, 56, txtPaint);
		
		// One framed band at y 135 to 245 holds the first ten colors; a second band at 345 to 455
		// is added when there are ten or more.
		if (mColorsVoteArrayList.get(chooseVoteIndex).mColorNumberArrayList.size() < 10) {
			canvas.drawRect(new Rect(38, 135, 1082, 245), strokePaint);
		}
		
		if (mColorsVoteArrayList.get(chooseVoteIndex).mColorNumberArrayList.size() >= 10) {
			canvas.drawRect(new Rect(38, 135, 1082, 245), strokePaint);
			canvas.drawRect(new Rect(38, 345, 1082, 455), strokePaint);
		}
		
		txtPaint.setTextSize(20);
		txtPaint.setColor(MyColorVoteActivity.this.getResources().getColor(R.color.brown));
		
		Rect rfill			=		new Rect();
		Paint colorPaint	=		new Paint();
		colorPaint.setAntiAlias(true);
		
		// Next x position of the first and the second row
		int firstRowX					=		43;
		int secondRowX					=		43;
		
		for (int i = 0; i < mColorsVoteArrayList.get(chooseVoteIndex).mColorNumberArrayList.size(); i ++) {
			int color		=		mColorsVoteArrayList.get(chooseVoteIndex).mColorNumberArrayList.get(i).mColor;
			String colorString				=		getColorStringNoAlpha(color);
			
			// Alpha as a rounded percentage, as in getColorString: 255 gives "100%".
			String alphaString				=		Math.round(Color.alpha(color) * 100.0f / 255) + "%";
			
			// The swatch is drawn fully opaque from the RGB channels, while the small chip above
			// it uses colorPaint with the full ARGB value, so only the chip shows the
			// transparency.
			paint.setColor(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)));
			
			colorPaint.setColor(color);
			
			Rect tfill		=		new Rect();
			// Colors 0 to 9 go in the first row and every later one in the second; with the
			// editor's 20-slot limit each row holds at most ten. Example: i = 1 gives a swatch at
			// x 147 to 244, y 140 to 240, and a chip at x 147 to 195, y 85 to 125.
			if (i < 10) {
				rfill.left		=		firstRowX;

				rfill.top			=		140;

				rfill.right			=		firstRowX + EXPORT_COLOR_WIDTH / 10;

				rfill.bottom		=		140 + EXPORT_COLOR_HEIGHT;

				tfill.left			=		firstRowX;
				tfill.top			=		85;
				tfill.right			=		firstRowX + 48;
				tfill.bottom		=		85 + EXPORT_ALPHA_COLOR_HEIGHT;
				
				firstRowX					=		rfill.right + EXPORT_COLOR_GAP_WIDTH;
			} else {
				rfill.left			=		secondRowX; 

				rfill.top			=		350;

				rfill.right			=		secondRowX + EXPORT_COLOR_WIDTH / 10;

				rfill.bottom 		= 		350 + EXPORT_COLOR_HEIGHT;
				
				tfill.left			=		secondRowX;
				tfill.top			=		295;
				tfill.right			=		secondRowX + 48;
				tfill.bottom		=		295 + EXPORT_ALPHA_COLOR_HEIGHT;
				
				secondRowX					=		rfill.right + EXPORT_COLOR_GAP_WIDTH;
			}
					
			canvas.drawRect(tfill, colorPaint);
			
			canvas.drawRect(rfill, paint);
			
			// The hex code sits 27 pixels below the swatch (y 267 in the first row). The alpha
			// text sits just right of the chip, 15 pixels above its bottom (y 110).
			canvas.drawText(colorString, rfill.left + 5,rfill.bottom + 27, txtPaint);
			
			canvas.drawText(alphaString, tfill.right + 3,tfill.bottom - 15, txtPaint);
		}
		
		// The file name is the vote name plus a yyyy-MM-dd_HH-mm-ss time stamp, written in
		// Global.mColorPenSketchVoteDirectory, which is created if missing.
		final String timestamp         =   PPUtility.getCurrentTimeString("yyyy-MM-dd_HH-mm-ss"); 
		
		//----------CheckDirectoryExistence-----------------
		File checkDir	= new File(Global.mColorPenSketchVoteDirectory);
		if (!checkDir.exists()) {
			checkDir.mkdirs();
		}
			
		File file = new File(Global.mColorPenSketchVoteDirectory, voteName + "_" + timestamp + ".png");
		
		// path is set before writing, but onPostExecute forwards it only when the result is "ok".
		path			=	file.getAbsolutePath();
		FileOutputStream fOut = null;
		String result	=	"fail";
		try {
			fOut = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 is ignored. On success, a media scanner
			// broadcast asks for the new file to be indexed.
			boolean isCompress				=	bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);				

			if (isCompress) {
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
				sendBroadcast(intent);
				result	=	"ok";
			} 
		} catch (IOException e) {
		} finally {
			try {
				if (fOut != null) {
					fOut.close();
				}
		    } catch (IOException ioe) {
				// A failure while closing the stream turns an earlier "ok" into "fail".
				result	=	"fail";
		    }
		}
		// "ok" only when the file was written; otherwise no finish message is sent.
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		// On "ok" the mode and path go to the handler, which closes the loading dialog; any other
		// result closes it here.
		if (result.equals("ok")) {
			Message msg				=	new Message();
			msg.what				=	R.id.save_color_vote_finish;
			msg.arg1				=	action;
			msg.obj					=	path;
			mMyColorVoteActivityHandler.sendMessage(msg);
		} else {
			mLoadingDialog.dismiss();
		}
	}
	
}
}
