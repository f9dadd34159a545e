/*
 * Runs a screen that registers a product serial with a license server. The user types four groups
 * of four characters into four boxes, and either picks a Google account from a spinner or types an
 * email address when the device has no account. Typing moves focus from box to box. The next-step
 * row calls handleDialog, which checks the network, the account and the serial, then starts a
 * worker thread that builds the request and calls PPLicenseChecker. On state 1 or 3 that thread
 * saves the activation to PreferenceInfoManager. The thread then posts the state code to mHandler,
 * which shows success and closes the screen, or shows a matching error text. onCreate must run
 * init before initClick, because initClick uses the views and the account list that init fills.
 */
package com.zenvetia.colorpen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class LicenseRegister extends Activity {

	/**
	 * Created in setHandler during onCreate, so it is bound to the UI thread and receives the
	 * registration thread's state code there.
	 */
	private Handler mHandler;

	private TextView mErrorMessage;
	private TextView mNextStepTV;
	private TextView mSellContentTV;

	private LinearLayout mNoPenLL;
	private LinearLayout mNextStepLL;
	private LinearLayout mActiviCodeLL;
	private LinearLayout mEmailLL;
	private LinearLayout mBottomBarLL;

	/**
	 * Read once in init. It decides whether the spinner or the email box is shown, and whether the
	 * next-step click validates a typed email first.
	 */
	private boolean mHasGoogleAccount;
	private EditText mEmailET;

	/**
	 * The account sent with the request. It is the first spinner entry by default, then the
	 * spinner choice, or the trimmed typed email. It stays null if none of these is set.
	 */
	private String mSelectAccount = null;
	private Spinner getAccount;
	/**
	 * The four boxes joined together, set only when each box holds exactly four characters. For
	 * example, ABCD, 1234, EFGH and 5678 give ABCD1234EFGH5678.
	 */
	private String mProductSN = "";
	/**
	 * Filled by PPUtility.getGoogleAccounts in init and used as the spinner's data. It is cleared
	 * first so that running init again does not add the entries twice.
	 */
	private ArrayList<String> mRegAccountNameList = new ArrayList<String>();

	private EditText mProduct_sn1 = null;
	private EditText mProduct_sn2 = null;
	private EditText mProduct_sn3 = null;
	private EditText mProduct_sn4 = null;

	private ProgressDialog mProgressDialog = null;
	private PreferenceInfoManager mPreferenceInfoManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so the title and fullscreen
		// requests come ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.license_register_layout);

		// Keeps the soft keyboard hidden when the screen opens, even though init gives focus to
		// the first serial box.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		init();
		initClick();
		setHandler();
	}

	private void init() {
		mPreferenceInfoManager = PreferenceInfoManager.getInstance(this);
		getAccount = (Spinner) findViewById(R.id.account_spinner);
		mEmailET = (EditText) findViewById(R.id.product_account);

		mRegAccountNameList.clear();

		mHasGoogleAccount = PPUtility.isExistGoogleAccount(this);

		if (mHasGoogleAccount) {
			PPUtility.getGoogleAccounts(this, mRegAccountNameList);
			// Hide the email box
			mEmailET.setVisibility(View.GONE);
			getAccount.setVisibility(View.VISIBLE);
		} else {
			// Hide the spinner
			getAccount.setVisibility(View.GONE);
			mEmailET.setVisibility(View.VISIBLE);
		}
		mNoPenLL = (LinearLayout) findViewById(R.id.linearlayout_no_pen);
		mNextStepLL = (LinearLayout) findViewById(R.id.linearlayout_next_step);
		mActiviCodeLL = (LinearLayout) findViewById(R.id.linearlayout_activicode);
		mEmailLL = (LinearLayout) findViewById(R.id.linearlayout_email);
		mBottomBarLL = (LinearLayout) findViewById(R.id.linearlayout_button);

		mErrorMessage = (TextView) findViewById(R.id.active_code_error_message);
		mNextStepTV = (TextView) findViewById(R.id.textview_next_step);
		mSellContentTV = (TextView) findViewById(R.id.textview_sell_content);
		// On windows shorter than 500, the sales text shrinks and the rows get a smaller height.
		// The one LayoutParams object taken from the activation row is set on all three rows, so
		// the email row and the button bar share it.
		if (Global.mRealWindowHeight < 500) {
			mSellContentTV.setTextSize(getResources().getDimension(
					R.dimen.sell_pen_introduction_small_text_size));
			ViewGroup.LayoutParams layoutParams = mActiviCodeLL
					.getLayoutParams();
			layoutParams.height = (int) getResources().getDimension(
					R.dimen.sell_pen_activicode_linearlayout_small_size);
			mActiviCodeLL.setLayoutParams(layoutParams);
			mEmailLL.setLayoutParams(layoutParams);
			mBottomBarLL.setLayoutParams(layoutParams);
		}

		mProduct_sn1 = (EditText) findViewById(R.id.product_sn1);
		mProduct_sn2 = (EditText) findViewById(R.id.product_sn2);
		mProduct_sn3 = (EditText) findViewById(R.id.product_sn3);
		mProduct_sn4 = (EditText) findViewById(R.id.product_sn4);

		// Each box passes focus forward once it reaches four characters. Boxes two to four also
		// send focus back to the previous box when emptied, so the whole serial can be typed or
		// deleted without tapping each box.
		if (mProduct_sn1 != null) {
			mProduct_sn1.requestFocus();
			mProduct_sn1.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.toString().length() == 4) {
						mProduct_sn2.requestFocus();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}

		if (mProduct_sn2 != null) {
			mProduct_sn2.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.toString().length() == 4) {
						mProduct_sn3.requestFocus();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().length() == 0) {
						mProduct_sn1.requestFocus();
					}
				}
			});
		}

		if (mProduct_sn3 != null) {
			mProduct_sn3.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.toString().length() == 4) {
						mProduct_sn4.requestFocus();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().length() == 0) {
						mProduct_sn2.requestFocus();
					}
				}
			});
		}

		// The last box only recolors the next-step label: dark blue at four characters, gray
		// otherwise. The click is not blocked by this; handleDialog does the length checks.
		if (mProduct_sn4 != null) {
			mProduct_sn4.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.toString().length() == 4) {
						mNextStepTV.setTextColor(getResources().getColor(
								R.color.dark_blue));
					} else {
						mNextStepTV.setTextColor(getResources().getColor(
								R.color.gray));
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.toString().length() == 0) {
						mProduct_sn3.requestFocus();
					}
				}
			});
		}
	}

	private void initClick() {
		if (getAccount != null) {
			getAccount.setFocusable(false);
			// When the list is empty, no adapter or listener is set and mSelectAccount keeps its
			// current value.
			if (getAccount != null && mRegAccountNameList.size() > 0) {
				// The spinner shows the first entry before any selection callback fires, so that
				// entry is taken as the default here.
				mSelectAccount = mRegAccountNameList.get(0);
				ArrayAdapter<String> mAccountName = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_item,
						mRegAccountNameList);
				mAccountName
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				getAccount.setAdapter(mAccountName);
				getAccount
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								mSelectAccount = parent.getSelectedItem()
										.toString();
							}

							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			}
		}

		// Opens SellPenActivity and finishes this screen, so going back does not return here.
		mNoPenLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent sellPenIntent = new Intent();
				sellPenIntent.setClass(LicenseRegister.this, SellPenActivity.class);
				startActivity(sellPenIntent);
				finishThisActivity();
			}
		});

		mNextStepLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a Google account, the typed email must be non-empty and contain text
				// that Linkify recognises as an email address. Linkify.addLinks also adds link
				// spans to the EditText's own text. Only then is mSelectAccount taken from the
				// field.
				if (!mHasGoogleAccount) {
					if (!mEmailET.getText().toString().isEmpty()) {
						if (Linkify.addLinks(mEmailET.getText(),
								Linkify.EMAIL_ADDRESSES)) {
							mSelectAccount = mEmailET.getText().toString()
									.trim();
							handleDialog(mHandler);
						} else {
							Toast.makeText(
									LicenseRegister.this,
									getResources().getString(
											R.string.Com_email_format_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(
								LicenseRegister.this,
								getResources()
										.getString(
												R.string.Prot_setting_active_code_email),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// With a Google account, mSelectAccount already holds the spinner choice from
					// initClick.
					handleDialog(mHandler);
				}
			}
		});
	}

	/**
	 * Validates input on the UI thread. When the input passes, it shows a progress dialog and
	 * starts the registration thread, whose result reaches aHandler as a Message. Every path
	 * returns false, and both callers ignore the result.
	 */
	private boolean handleDialog(final Handler aHandler) {
		if (!PPUtility.isAvailable(this)) { // Check network is available
			// show network connection failed message
			String msg = getResources().getString(
					R.string.Net_network_failed_alert_dlg_message);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			return false;
		}

		boolean isReady = true;
		// Re-checks for an account instead of reading mHasGoogleAccount. When there is none, an
		// empty or null mSelectAccount stops here with the account error.
		if (!PPUtility.isExistGoogleAccount(this)) {
			if (mSelectAccount == null || mSelectAccount.length() == 0) {
				isReady = false;
				mErrorMessage.setVisibility(View.VISIBLE);
				mErrorMessage
						.setText(R.string.Prot_setting_active_code_error_account);
			}
		}
		if (isReady && null != mProduct_sn1 && null != mProduct_sn2
				&& null != mProduct_sn3 && null != mProduct_sn4) {
			String strProduct_sn1 = mProduct_sn1.getText().toString();
			String strProduct_sn2 = mProduct_sn2.getText().toString();
			String strProduct_sn3 = mProduct_sn3.getText().toString();
			String strProduct_sn4 = mProduct_sn4.getText().toString();

			// All four boxes must hold exactly four characters. Otherwise the error shown
			// distinguishes a fully empty serial from a partly filled one.
			if (strProduct_sn1.length() == 4 && strProduct_sn2.length() == 4
					&& strProduct_sn3.length() == 4
					&& strProduct_sn4.length() == 4) {

				mProductSN = strProduct_sn1 + strProduct_sn2 +
							 strProduct_sn3 + strProduct_sn4;

				mProgressDialog = ProgressDialog
						.show(this,
								null,
								getString(R.string.Prot_setting_active_code_message_activating),
								true);
				new Thread() {
					public void run() {
						// Runs off the UI thread because doServerChecker contacts the server. The
						// app's data directory, with a trailing slash, is passed to the checker as
						// its local path.
						String localPath = LicenseRegister.this.getApplicationInfo().dataDir + "/";
						String accountName = "";

                       // Without a Google account, the key sent as accountName is the Wi-Fi MAC
                       // address in upper case, and the typed email goes only as selectAccount.
                       // With an account, accountName is the selected account upper-cased. If the
                       // MAC lookup returns null, accountName stays empty.
                       if (!PPUtility.isExistGoogleAccount(LicenseRegister.this)) {
                            String macAddress = PPLicenseChecker.getWifiMacAddress(LicenseRegister.this);

                            if (macAddress != null) {
                                accountName = macAddress.toUpperCase();
                            }
                        } else {
                            accountName = mSelectAccount.toUpperCase();
                        }
						// Copied into locals so that the request, the checks and the saved
						// preferences all use one set of values.
						String selectAccount = mSelectAccount;
						String productSN = mProductSN;

                       // An empty value skips the request. An empty accountName shows the serial
                       // error, checked first, and an empty selectAccount shows the account error.
                       // No message reaches the handler in that case, but the dialog is still
                       // dismissed below.
                       if (selectAccount.length() > 0 && productSN.length() > 0 && accountName.length() > 0) {
                            String str = PPLicenseChecker.getUrlData("register", productSN,
                                    accountName, 2, selectAccount);
                            PPLicenseChecker licenseChecker = new PPLicenseChecker();
                            int stateCode = licenseChecker.doServerChecker(
                                    "http://sw-license.example/Register/PPRManage.dll?v=100&dt=YOUR_DT_TOKEN",
                                    str, accountName,
                                    localPath);

                            // States 1 and 3 are the two codes mHandler treats as success. The
                            // activation date, serial, account key and active-code mode are saved
                            // on this thread, before the handler sees the code.
                            if (stateCode == 1 || stateCode == 3) {
                                // update preference info
                                final String activeTime = PPUtility.getActivationDateInfo();
                                mPreferenceInfoManager.setCurrentDate(activeTime);
                                mPreferenceInfoManager.setProductSNCode(productSN);
                                mPreferenceInfoManager.setAccount(accountName);
                                mPreferenceInfoManager.setLicenseModeActiveCode(1);
                            }
                            // Every state from the server, success or not, is posted so that
                            // mHandler can show it on the UI thread.
                            Message message = new Message();
                            message.what = stateCode;
                            aHandler.sendMessage(message);

                        } else {

						    if (accountName == null || accountName.length() == 0) {
                                mErrorMessage.setVisibility(View.VISIBLE);
							    mErrorMessage
								    .setText(R.string.Prot_setting_active_code_error_sn);
						    } else if (selectAccount == null || selectAccount.length() == 0) {
                                mErrorMessage.setVisibility(View.VISIBLE);
					            mErrorMessage
							        .setText(R.string.Prot_setting_active_code_error_account);
						    }
                        }
						// Reached on both the request path and the skipped path, so the progress
						// dialog never stays up after the thread ends.
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
					}
				}.start();
			} else {
			    if (strProduct_sn1.length() == 0 && strProduct_sn2.length() == 0
					&& strProduct_sn3.length() == 0 && strProduct_sn4.length() == 0) {
				    mErrorMessage.setVisibility(View.VISIBLE);
				    mErrorMessage
						.setText(R.string.Prot_setting_active_code_error_no_sn);
			    } else {
				    mErrorMessage.setVisibility(View.VISIBLE);
				    mErrorMessage
						.setText(R.string.Prot_setting_active_code_error_sn);
			    }
			
            }
		}
		return false;
	}

	private void setHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message m) {
				// The error view is made visible before the switch. Codes without a case, and -3,
				// leave it showing whatever text it already had.
				mErrorMessage.setVisibility(View.VISIBLE);
				int iStateCode = m.what;
				switch (iStateCode) {
				case 1:
				case 3: {
					// On success, the copy is marked genuine and the novice-guidelines flag is set
					// before a toast is shown and the screen closes.
					mPreferenceInfoManager.setIsGenuine(true);
					mPreferenceInfoManager.setNoviceGuidelines(true);
					Toast.makeText(
							LicenseRegister.this,
							getString(R.string.Prot_setting_active_code_successfully),
							Toast.LENGTH_SHORT).show();
					finishThisActivity();
				}
					break;
				case -3:
					break;
				case -4:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_quota);
					break;
				case -11:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_sn_not_found);
					break;
				case -21:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_sn);
					break;
				case -24:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_server);
					break;
				case -25:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_device_not_found);
					break;
				case -30:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_platform);
					break;
				case -2:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_account);
					break;
				case -1:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_unknow);
					break;
				case -5000:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_unknow);
					break;
				// Codes -5001, -5002 and -5005 share the empty-data text, and -5000 shares the
				// unknown-error text with -1.
				case -5001:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_data_empty);
					break;
				case -5002:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_data_empty);
					break;
				case -5003:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_connect_timeout);
					break;
				case -5004:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_revicer_data_empty);
					break;
				case -5005:
					mErrorMessage
							.setText(R.string.Prot_setting_active_code_error_data_empty);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Both the sell-pen link and a successful registration end the screen through here.
	 */
	private void finishThisActivity() {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a request to the runtime, which may ignore it.
		System.gc();
	}

}
