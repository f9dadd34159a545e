/*
 * Keeps the app's lasting settings and flags in the default SharedPreferences behind one shared
 * instance. The first getInstance call builds that instance, and init fetches the preferences
 * object from that call's context. Each getter reads one key and falls back to a fixed default
 * when the key was never written. Each setter writes one key through edit().apply(), which updates
 * memory at once and writes to disk in the background. Apart from the preferences object the
 * accessors share no state, so they can be called in any order.
 */
package com.zenvetia.colorpen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

public class PreferenceInfoManager {

	/**
	 * Key strings each value is stored under. Renaming one leaves values saved under the old name
	 * unreachable, so its getter returns the default instead.
	 */
	private static final String   STORE                            = "STORE";
	private static final String   PAINTING_TOOL                    = "PAINTING_TOOL";
	private static final String   STROKE_SIZE                      = "STROKE_SIZE";
	private static final String   SELECT_COLOR                     = "SELECT_COLOR";
	private static final String   FIRST_RUN_APP                    = "FIRST_RUN_APP";
	private static final String   LAST_SELECT_COLOR_VOTE_ID        = "LAST_SELECT_COLOR_VOTE_ID";
	private static final String   HISTORY_COLOR_VOTE_ID            = "HISTORY_COLOR_VOTE_ID";
	private static final String   IS_GENUINE                       = "IS_GENUINE";
	private static final String   CURRENT_DATE                     = "CURRENT_DATE";
	private static final String   PRODUCT_SN_CODE                  = "PRODUCT_SN_CODE";
	private static final String   ACCOUNT                          = "ACCOUNT";
	private static final String   LICENSE_MODE_ACTIVE_CODE         = "LICENSE_MODE_ACTIVE_CODE";
	private static final String   LINE_IMAGE_PATH                  = "LINE_IMAGE_PATH";
	private static final String   ORIGINAL_IMAGE_PATH              = "ORIGINAL_IMAGE_PATH";
	private static final String   HAS_DRAWING_IMAGE                = "HAS_DRAWING_IMAGE";
	private static final String   PROMOTION_AD_COUNT               = "PROMOTION_AD_COUNT";
	private static final String   NOVICE_GUIDELINES                = "NOVICE_GUIDELINES";
	private static final String   HAS_SHOW_MAIN_TIPS               = "HAS_SHOW_MAIN_TIPS";
	private static final String   HAS_SHOW_COLOR_VOTE_FIRST_TIPS   = "HAS_SHOW_COLOR_VOTE_FIRST_TIPS";
	private static final String   HAS_SHOW_COLOR_VOTE_SECOND_TIPS  = "HAS_SHOW_COLOR_VOTE_SECOND_TIPS";
	private static final String   HAS_CRASH                        = "HAS_CRASH";
	private static final String   SCREEN_ORIENTATION               = "SCREEN_ORIENTATION";
	private static final String   DANGEROUS_PERMISSION             = "DANGEROUS_PERMISSION";
	private static final String   CAMERA_PERMISSION                = "CAMERA_PERMISSION";
	
	/**
	 * Set once by init and never replaced. Every accessor dereferences it, so none of them works
	 * before getInstance has run.
	 */
	private SharedPreferences                   mPreferences       = null;
	/**
	 * Process-wide single instance, created lazily by getInstance and kept for the life of the
	 * process.
	 */
	private static PreferenceInfoManager        mInstance          = null;
	/**
	 * Overwritten with the caller's context on every getInstance call, while the preferences
	 * object keeps the one fetched from the first call.
	 */
	private static Context                      mContext           = null;
	
	private PreferenceInfoManager(Context context) {
		init(context);
	}
	
	/**
	 * Only the first call's context reaches the constructor; later calls return the existing
	 * instance and just replace mContext.
	 */
	public static PreferenceInfoManager getInstance (Context context) {
		mContext = context;
		
		if(mInstance == null){
			mInstance = new PreferenceInfoManager(context);
		}
		return mInstance;
	}
	
	/**
	 * The null check makes repeated calls harmless. Default shared preferences are one file per
	 * package, so any context of the app gives the same data.
	 */
	private void init(Context context) {
		if(mPreferences == null){
			mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
	}
	
	public String getStoreFilePath(){
		return mPreferences.getString(STORE, "");
	}
	
	public void setStoreFilePath(String storePath){
		mPreferences.edit().putString(STORE, storePath).apply();
	}
	
	public int getSelectPaintingTool(){
		return mPreferences.getInt(PAINTING_TOOL, 0);
	}
	
	public void setSelectPaintingTool(int selectPaintingTool){
		mPreferences.edit().putInt(PAINTING_TOOL, selectPaintingTool).apply();
	}
	
	/**
	 * Returns 0.25 until a stroke size has been saved.
	 */
	public float getStrokeSize(){
		return mPreferences.getFloat(STROKE_SIZE, 0.25f);
	}
	
	public void setStrokeSize(float strokeSize){
		mPreferences.edit().putFloat(STROKE_SIZE, strokeSize).apply();
	}
	
	public int getLastSelectColor(){
		return mPreferences.getInt(SELECT_COLOR, 0);
	}
	
	public void setLastSelectColor(int theColor){
		mPreferences.edit().putInt(SELECT_COLOR, theColor).apply();
	}
	
	/**
	 * Defaults to true, so a fresh install reports a first run until false is stored through
	 * setIsFirstRunApp.
	 */
	public boolean getIsFirstRunApp(){
		return mPreferences.getBoolean(FIRST_RUN_APP, true);
	}
	
	public void setIsFirstRunApp(boolean isFirstRun){
		mPreferences.edit().putBoolean(FIRST_RUN_APP, isFirstRun).apply();
	}
	
	public String getLastSelectColorVoteID(){
		return mPreferences.getString(LAST_SELECT_COLOR_VOTE_ID, "");
	}
	
	public void setLastSelectColorVoteID(String voteid){
		mPreferences.edit().putString(LAST_SELECT_COLOR_VOTE_ID, voteid).apply();
	}
	
	public String getHistoryColorVoteID(){
		return mPreferences.getString(HISTORY_COLOR_VOTE_ID, "");
	}
	
	public void setHistoryColorVoteID(String voteid){
		mPreferences.edit().putString(HISTORY_COLOR_VOTE_ID, voteid).apply();
	}
	
	/**
	 * Reads false until true is stored, so an install that never set the flag counts as not
	 * genuine.
	 */
	public boolean getIsGenuine(){
		return mPreferences.getBoolean(IS_GENUINE, false);
	}
	
	public void setIsGenuine(boolean isGenuine){
		mPreferences.edit().putBoolean(IS_GENUINE, isGenuine).apply();
	}
	
	public String getCurrentDate(){
		return mPreferences.getString(CURRENT_DATE, "");
	}
	
	public void setCurrentDate(String currentDate){
		mPreferences.edit().putString(CURRENT_DATE, currentDate).apply();
	}
	
	public String getProductSNCode(){
		return mPreferences.getString(PRODUCT_SN_CODE, "");
	}
	
	public void setProductSNCode(String pnCode){
		mPreferences.edit().putString(PRODUCT_SN_CODE, pnCode).apply();
	}
	
	public String getAccount(){
		return mPreferences.getString(ACCOUNT, "");
	}
	
	public void setAccount(String account){
		mPreferences.edit().putString(ACCOUNT, account).apply();
	}
	
	/**
	 * Falls back to 1, unlike the other int values here, which fall back to 0.
	 */
	public int getLicenseModeActiveCode(){
		return mPreferences.getInt(LICENSE_MODE_ACTIVE_CODE, 1);
	}
	
	public void setLicenseModeActiveCode(int activeCode){
		mPreferences.edit().putInt(LICENSE_MODE_ACTIVE_CODE, activeCode).apply();
	}
	
	public String getLastLineImagePath(){
		return mPreferences.getString(LINE_IMAGE_PATH, "");
	}
	
	public void setLastLineImagePath(String lineImagePath){
		mPreferences.edit().putString(LINE_IMAGE_PATH, lineImagePath).apply();
	}
	
	public String getLastOriginalImagePath(){
		return mPreferences.getString(ORIGINAL_IMAGE_PATH, "");
	}
	
	public void setLastOriginalImagePath(String originalImagePath){
		mPreferences.edit().putString(ORIGINAL_IMAGE_PATH, originalImagePath).apply();
	}

	public boolean getHasDraftImage(){
		return mPreferences.getBoolean(HAS_DRAWING_IMAGE, false);
	}
	
	public void setHasDraftImage(boolean hasDraftImage){
		mPreferences.edit().putBoolean(HAS_DRAWING_IMAGE, hasDraftImage).apply();
	}
	
	/**
	 * Falls back to 0; PromotionAdActivity's skip button stores -1 here, a value the default can
	 * never produce.
	 */
	public int getPromotionAdCount(){
		return mPreferences.getInt(PROMOTION_AD_COUNT, 0);
	}
	
	public void setPromotionAdCount(int promotionAdCount){
		mPreferences.edit().putInt(PROMOTION_AD_COUNT, promotionAdCount).apply();
	}
	
	public boolean getNoviceGuidelines(){
		return mPreferences.getBoolean(NOVICE_GUIDELINES, false);
	}
	
	public void setNoviceGuidelines(boolean noviceGuidelines){
		mPreferences.edit().putBoolean(NOVICE_GUIDELINES, noviceGuidelines).apply();
	}
	
	public boolean getHasShowMainTips(){
		return mPreferences.getBoolean(HAS_SHOW_MAIN_TIPS, false);
	}
	
	public void setHasShowMainTips(boolean hasShowMainTips){
		mPreferences.edit().putBoolean(HAS_SHOW_MAIN_TIPS, hasShowMainTips).apply();
	}
	
	public boolean getHasShowColorVoteFirstTips(){
		return mPreferences.getBoolean(HAS_SHOW_COLOR_VOTE_FIRST_TIPS, false);
	}
	
	public void setHasShowColorVoteFirstTips(boolean hasShowColorVoteFirstTips){
		mPreferences.edit().putBoolean(HAS_SHOW_COLOR_VOTE_FIRST_TIPS, hasShowColorVoteFirstTips).apply();
	}
	
	public boolean getHasShowColorVoteSecondTips(){
		return mPreferences.getBoolean(HAS_SHOW_COLOR_VOTE_SECOND_TIPS, false);
	}
	
	public void setHasShowColorVoteSecondTips(boolean hasShowColorVoteSecondTips){
		mPreferences.edit().putBoolean(HAS_SHOW_COLOR_VOTE_SECOND_TIPS, hasShowColorVoteSecondTips).apply();
	}
	
	/**
	 * Despite the name this is a String, and an empty string means nothing has been stored.
	 */
	public String getHasCrashPath(){
		return mPreferences.getString(HAS_CRASH, "");
	}
	
	public void setHasCrashPath(String hasCrash){
		mPreferences.edit().putString(HAS_CRASH, hasCrash).apply();
	}
	
	/**
	 * Falls back to the sensor-driven landscape constant, not a fixed landscape one.
	 */
	public int getScreenOrientation(){
		return mPreferences.getInt(SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
	public void setScreenOrientation(int screenOrientation){
		mPreferences.edit().putInt(SCREEN_ORIENTATION, screenOrientation).apply();
	}
	
	/**
	 * Both permission flags read false until explicitly saved.
	 */
	public boolean getDangerousPermission(){
		return mPreferences.getBoolean(DANGEROUS_PERMISSION, false);
	}
	
	public void setDangerousPermission(boolean dangerousPermission){
		mPreferences.edit().putBoolean(DANGEROUS_PERMISSION, dangerousPermission).apply();
	}
	
	public boolean getCameraPermission(){
		return mPreferences.getBoolean(CAMERA_PERMISSION, false);
	}
	
	public void setCameraPermission(boolean cameraPermission){
		mPreferences.edit().putBoolean(CAMERA_PERMISSION, cameraPermission).apply();
	}
}
