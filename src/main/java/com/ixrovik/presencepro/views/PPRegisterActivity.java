/*
 * Collects an email and password, checks them locally, and signs the user up through the shared
 * SessionManager, using an operation token requested at the end of onCreate. Server replies come
 * back through the ResponseListener callbacks. The handler is registered with all four singleton
 * managers in onResume and removed from them in onPause. After a sign-up succeeds, the credentials
 * are stored and the "presence-tos" user property is requested; each success path in that chain
 * ends by opening the terms-of-use screen and finishing. Two text watchers swap the explanatory
 * texts for the terms and privacy links once both fields hold text.
 */
package com.ixrovik.presencepro.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.settings.PPSettingPrivacyPolicyActivity;
import com.ixrovik.presencepro.views.settings.PPSettingTermsOfUseActivity;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPOperationTokenModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PPRegisterActivity extends Activity implements ResponseListener {
	/** debugging **/
	private static final String LOG_TAG = PPRegisterActivity.class.getSimpleName();
	/**
	 * Matches any string of eight or more characters other than line terminators, so "abcdefg" is
	 * rejected and "abcdefgh" passes.
	 */
	private Pattern passwordPattern = Pattern.compile("^.{8,}$");
	/** context **/
	private Context context;
	private LinearLayout backgroundLayout;

	/** widgets **/
	private EditText emailInput = null;
	private EditText passwordInput = null;
	private Button welcomeButton = null;
	private Button registerButton = null;
	private Button developerButton = null;
	private RelativeLayout emailLayout = null;
	private RelativeLayout passwordLayout = null;
	private RelativeLayout emailCancelLayout = null;
	private LinearLayout tabLineOneLayout = null;
	private LinearLayout tabLineTwoLayout = null;
	private TextView tvRegisterOne;
	private TextView tvRegisterTwo;
	private TextView tvRegisterThree;

	/** session handler and managers **/
	private String password = null;
	private String email = null;
	private String operationToken = null;
	private PPOperationTokenModel operationTokenModel = null;
	private List<PPConnectionSettingsModel> serverList = null;
	/**
	 * Given to each manager in onResume, and also used in onResponseFailure to build the Message
	 * that the alert helpers display.
	 */
	private ResponseHandler messageHandler = new ResponseHandler(this);
	private SessionManager userController = SessionManager.getInstance();
	private ServerConfig serverConfig = ServerConfig.getInstance();
	private DeviceManager deviceManager = DeviceManager.getInstance();
	private ParameterManager parameterManager = ParameterManager.getInstance();
	/**
	 * Set by the retry button after a failed sign-up and cleared by the next token reply, whether
	 * it succeeds or fails; only while it is set does a successful token reply dismiss the
	 * progress dialog.
	 */
	private boolean retryPending = false;

	/*******************************************************************************************************
	 * Overrides
	 ******************************************************************************************************/
	/** Main **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);

		context = PPRegisterActivity.this;

		/** find widgets pass 1 **/
		// Email
		emailLayout = (RelativeLayout) findViewById(R.id.layout_register_email);
		emailLayout.setBackgroundResource(R.drawable.bg_round_top_white_editor);
		passwordLayout = (RelativeLayout) findViewById(R.id.layout_register_pw);
		passwordLayout.setBackgroundResource(R.drawable.bg_round_bottom_white_editor);
		emailInput = (EditText) findViewById(R.id.et_register_email);
		emailInput.setHint(R.string.edit_email);
		// Password
		passwordInput = (EditText) findViewById(R.id.et_register_pw);
		PasswordTransformationMethod PassWtm = new PasswordTransformationMethod(); 
		passwordInput.setTransformationMethod(PassWtm);
		passwordInput.setHint(R.string.edit_password);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Buttons
		welcomeButton = (Button) findViewById(R.id.btnwelcome);
		welcomeButton.setOnClickListener(clickListener);
		registerButton = (Button) findViewById(R.id.btnregister);
		registerButton.setOnClickListener(clickListener);
		backgroundLayout = (LinearLayout) findViewById(R.id.ll_background);
		developerButton = (Button) findViewById(R.id.btndeveloper);
		developerButton.setOnClickListener(clickListener);

		tvRegisterOne = (TextView) findViewById(R.id.tv_register_one);
		tvRegisterTwo = (TextView) findViewById(R.id.tv_register_two);
		tvRegisterThree = (TextView) findViewById(R.id.tv_register_three);

		tabLineOneLayout = (LinearLayout) findViewById(R.id.ll_tv_tabline_one);
		tabLineOneLayout.setOnClickListener(clickListener);
		tabLineTwoLayout = (LinearLayout) findViewById(R.id.ll_tv_tabline_two);
		tabLineTwoLayout.setOnClickListener(clickListener);

		serverList = new ArrayList<PPConnectionSettingsModel>();

		/** are these developer builds? **/
		if (PPApp.appSettings.isDeveloperMode()) {
			backgroundLayout.setBackgroundResource(R.color.developer_mode);
			welcomeButton.setVisibility(View.GONE);
			developerButton.setVisibility(View.VISIBLE);
		}

		emailCancelLayout = (RelativeLayout) findViewById(R.id.layout_email_cancel);
		emailCancelLayout.setOnClickListener(clickListener);

		// Password focus event
		passwordInput.setOnTouchListener(touchListener);

		// The keyboard's Done action repeats the register button's email, pattern and network
		// checks, and sends a request only while registerButton is enabled, so a sign-up already
		// in flight is not sent twice.
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_DONE) {
					email = emailInput.getText().toString();
					password = passwordInput.getText().toString();

					if (email.isEmpty())
						showMessageAlert(getString(R.string.need_email_message), getString(R.string.need_email_title));
					else if (!passwordPattern.matcher(password).matches())
						showDismissibleAlert(getString(R.string.need_pw));
					else if (!AppUtils.isNetworkAvailable())
						DialogHelper.showAlert(PPRegisterActivity.this, 4);
					else if (registerButton.isEnabled()) {
						// Reads the token cached from the reply to the requestOperationToken call
						// made at the end of onCreate; a null token shows the invalid-token alert
						// instead of signing up.
						operationToken = fetchOperationToken();
						if (operationToken != null) {
							userController.requestSignUp(LOG_TAG, email, password, operationToken, null);
							// Disabling the button blocks repeat submissions until a failure reply
							// or the 134 or 200 success path enables it again.
							registerButton.setEnabled(false);
							DialogHelper.showProgress(context, true);
						} else
							showErrorAlert(getString(R.string.user_token_invalid), getString(R.string.title_error));
					}
					// Returning false lets the editor's default Done handling still run after the
					// checks.
					handled = false;
				}
				return handled;
			}
		});

		emailInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// At this point the email field already holds the new text. Example: with password
				// "x", typing "a" as the email hides the three texts and shows both link rows;
				// deleting the email back to empty restores the texts.
				if (tvRegisterOne.getVisibility() == View.VISIBLE && tvRegisterTwo.getVisibility() == View.VISIBLE
						&& !passwordInput.getText().toString().equals("")) {
					tvRegisterOne.setVisibility(View.GONE);
					tvRegisterTwo.setVisibility(View.GONE);
					tvRegisterThree.setVisibility(View.GONE);
					tabLineOneLayout.setVisibility(View.VISIBLE);
					tabLineTwoLayout.setVisibility(View.VISIBLE);
				} else if (tabLineOneLayout.getVisibility() == View.VISIBLE
						&& tabLineTwoLayout.getVisibility() == View.VISIBLE
						&& emailInput.getText().toString().equals("")) {
					tvRegisterOne.setVisibility(View.VISIBLE);
					tvRegisterTwo.setVisibility(View.VISIBLE);
					tvRegisterThree.setVisibility(View.VISIBLE);
					tabLineOneLayout.setVisibility(View.GONE);
					tabLineTwoLayout.setVisibility(View.GONE);
				}

				// Keeps the email field in step with the input and shows the clear icon only while
				// the field is non-empty.
				email = emailInput.getText().toString();
				if (email != null) {
					if (email.equals(""))
						emailCancelLayout.setVisibility(View.GONE);
					else
						emailCancelLayout.setVisibility(View.VISIBLE);
				}

			}

		});

		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This mirrors the email watcher with the roles swapped: the swap to link rows
				// needs a non-empty email, and the swap back needs an empty password.
				if (tvRegisterOne.getVisibility() == View.VISIBLE && tvRegisterTwo.getVisibility() == View.VISIBLE
						&& !emailInput.getText().toString().equals("")) {
					tvRegisterOne.setVisibility(View.GONE);
					tvRegisterTwo.setVisibility(View.GONE);
					tvRegisterThree.setVisibility(View.GONE);
					tabLineOneLayout.setVisibility(View.VISIBLE);
					tabLineTwoLayout.setVisibility(View.VISIBLE);
				} else if (tabLineOneLayout.getVisibility() == View.VISIBLE
						&& tabLineTwoLayout.getVisibility() == View.VISIBLE
						&& passwordInput.getText().toString().equals("")) {
					tvRegisterOne.setVisibility(View.VISIBLE);
					tvRegisterTwo.setVisibility(View.VISIBLE);
					tvRegisterThree.setVisibility(View.VISIBLE);
					tabLineOneLayout.setVisibility(View.GONE);
					tabLineTwoLayout.setVisibility(View.GONE);
				}

			}

		});

		// fetch token for authentication
		userController.requestOperationToken(LOG_TAG, "1");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each manager is registered under LOG_TAG, and onPause removes each one with the same
		// key.
		userController.registerHandler(messageHandler, LOG_TAG);
		serverConfig.registerHandler(messageHandler, LOG_TAG);
		deviceManager.registerHandler(messageHandler, LOG_TAG);
		parameterManager.registerHandler(messageHandler, LOG_TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		userController.unregisterHandler(LOG_TAG);
		serverConfig.unregisterHandler(LOG_TAG);
		deviceManager.unregisterHandler(LOG_TAG);
		parameterManager.unregisterHandler(LOG_TAG);
	}

	@Override
	public void onBackPressed()	{
		// Result code 1 differs from RESULT_CANCELED (0), which is set when this screen leaves for
		// the terms screen. The welcome and developer buttons also end up here.
		setResult(1);
		finish();
	}

	/*******************************************************************************************************
	 * Private Functions
	 ******************************************************************************************************/
	/** show notify message alert dialog **/
	private void showMessageAlert(String sMessage, String stitle) {
		// The dialog is not cancelable, so only the OK button closes it; that button's listener
		// adds nothing beyond the default dismiss.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(sMessage).setCancelable(false)
		.setPositiveButton(getString(R.string.alert_common_okay), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = alt_bld.create();
		// Title for AlertDialog
		alert.setTitle(stitle);
		alert.show();
	}
	/**
	 * Same as showMessageAlert, but without a title and with a dismiss button.
	 */
	private void showDismissibleAlert(String sMessage) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(sMessage).setCancelable(false)
		.setPositiveButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	/*******************************************************************************************************
	 * Implements
	 ******************************************************************************************************/
	/** Response from Manager **/
	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String logMsg) {
		// The case numbers are manager request ids, named in the trailing comments.
		switch (reqid) {
		case 134: // REQ_PUT_SIGN_TOS
			registerButton.setEnabled(true);
			if (DialogHelper.isProgressShowing())
				DialogHelper.dismissProgress();
			// RESULT_CANCELED is set before opening the terms screen with both flags and
			// finishing, so this activity does not stay on the back stack.
			setResult(RESULT_CANCELED);
			Intent intSetting = new Intent(this, PPSettingTermsOfUseActivity.class);
			intSetting.putExtra("terms_of_service", true);
			intSetting.putExtra("PPC_REGISTER_JUMPTO_TERMS", true);
			startActivity(intSetting);
			this.finish();
			break;
		case 200: // REQ_GET_SYSTEM_OR_USER_PROPERTY
			// TextUtils.isEmpty treats null and "" alike, and either leads straight to the terms
			// screen. A non-empty value calls requestTermsOfService instead, and its 134 reply
			// opens the same screen.
			String sign = AppController.getInstance().getSettings().getString("presence-tos");
			if (TextUtils.isEmpty(sign)) {
				registerButton.setEnabled(true);
				if (DialogHelper.isProgressShowing())
					DialogHelper.dismissProgress();
				setResult(RESULT_CANCELED);
				Intent intSet = new Intent(this, PPSettingTermsOfUseActivity.class);
				intSet.putExtra("terms_of_service", true);
				intSet.putExtra("PPC_REGISTER_JUMPTO_TERMS", true);
				startActivity(intSet);
				this.finish();
			} else
				userController.requestTermsOfService(LOG_TAG);
			Logger.logDebug(LOG_TAG, "REQ_GET_SYSTEM_OR_USER_PROPERTY SUCCESS");
			break;
		case 297: // REQ_GET_OPERATION_TOKEN
			// This only caches the token. After a retry the user still has to submit again,
			// because this branch sends no sign-up request.
			operationToken = fetchOperationToken();
			if (retryPending) {
				if (DialogHelper.isProgressShowing())
					DialogHelper.dismissProgress();
				retryPending = false;
			}
			Logger.logDebug(LOG_TAG, "REQ_GET_OPERATION_TOKEN RES_SUCCESS");
			break;
		case 120: // REQ_POST_NEW_USER_AND_LOCATION
			// store user account data
			PPApp.appSettings.setUserEmail(email);
			PPApp.appSettings.setUserPassword(password);
			PPApp.appSettings.setLoggedIn(true);
			Logger.logDebug(LOG_TAG, "REQ_POST_NEW_USER_AND_LOCATION RES_SUCCESS");
			parameterManager.requestUserProperty(LOG_TAG, "presence-tos");
			break;
		case 102: // REQ_GET_HOST_INFORMATION
			serverList = serverConfig.getConnectionSettings();
			String sHostName, sPortNum, sSSL;
			for (int idx = 0; idx < serverList.size(); idx++) {
				for (int i = 0; i < serverList.get(idx).getServerInformation().size(); i++) {
					if (serverList.get(idx).getServerInformation().get(i).getType().equals("deviceio")) {
						if (serverList.get(idx).getServerInformation().get(i).getSsl().equalsIgnoreCase("true")) {
							sSSL = "true";
							sHostName = "https://" + serverList.get(idx).getServerInformation().get(i).getHost();
						}
						else {
							sSSL = "false";
							sHostName = "http://" + serverList.get(idx).getServerInformation().get(i).getHost();
						}
						sPortNum = serverList.get(idx).getServerInformation().get(i).getPort();
						PPApp.appSettings.setDeviceIoHost(sHostName);
						PPApp.appSettings.setDeviceIoPort(sPortNum);
						PPApp.appSettings.setDeviceIoSsl(sSSL);
						Logger.logDebug(LOG_TAG, "device io,  sHostName = " + sHostName);
						Logger.logDebug(LOG_TAG, "device io,  sPortNum = " + sPortNum);
						Logger.logDebug(LOG_TAG, "device io,  sSSL = " + sSSL);
					}
				}
			}
			Logger.logDebug(LOG_TAG, "REQ_GET_HOST_INFORMATION SUCCESS");
			break;

				default:
					break;
		}
	}

	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String logMsg) {
		// Wraps the failure details in a Message for DialogHelper; it is recycled after the
		// switch.
		Message msg = messageHandler.obtainMessage(reqid, arg1, arg2, obj);

		// Every failure, whatever its request, dismisses the progress dialog and enables the
		// register button again.
		if (DialogHelper.isProgressShowing()) {
			DialogHelper.dismissProgress();
		}
		registerButton.setEnabled(true);
		switch (reqid) {
		case 134: // REQ_PUT_SIGN_TOS
			Logger.logDebug(LOG_TAG, "REQ_PUT_SIGN_TOS ERROR");
			DialogHelper.showMessageAlert(this, msg);
			break;
		case 297: // REQ_GET_OPERATION_TOKEN
			// Cleared here so that a later token reply is not treated as finishing a retry.
			retryPending = false;
			Logger.logError(LOG_TAG, "REQ_GET_OPERATION_TOKEN ERROR");
			break;
		case 200: // REQ_GET_SYSTEM_OR_USER_PROPERTY
			Logger.logDebug(LOG_TAG, "REQ_GET_SYSTEM_OR_USER_PROPERTY ERROR");
			DialogHelper.showMessageAlert(this, msg);
			break;
		case 102: // REQ_GET_HOST_INFORMATION
			Logger.logDebug(LOG_TAG, "REQ_GET_CLOUD_SETTINGS ERROR");
			break;
		case 120: // REQ_POST_NEW_USER_AND_LOCATION
			Logger.logError(LOG_TAG, "REQ_REGISTER ERROR");
			// When the reply carries an object, the alert's button starts a retry. It marks
			// retryPending, shows progress and requests a fresh token, whose success reply
			// dismisses that progress.
			if (obj != null) {
				if (DialogHelper.isProgressShowing())
					DialogHelper.dismissProgress();
				DialogHelper.showMessageAlertWithListener(this, msg, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// retry: fetch a new operation token
						PPRegisterActivity.this.retryPending = true;
						DialogHelper.showProgress(context, true);
						userController.requestOperationToken(PPRegisterActivity.LOG_TAG, "1");
					}
				});
			} else if (arg2 == RequestManager.ERROR_NETWORK || arg2 == RequestManager.ERROR_HTTP || arg2 == RequestManager.ERROR_REPLY) {
				DialogHelper.showAlert(this, 4);
			}
			break;
		default:
			break;
		}
		msg.recycle();
	}

	/*******************************************************************************************************
	 * Private methods
	 ******************************************************************************************************/
	/** fetch operation token for authentication **/
	private String fetchOperationToken() {
		String token = null;
		// Returns whatever token the session manager holds right now; a null token is handled by
		// the callers as invalid.
		operationTokenModel = userController.getOperationToken();
		token = operationTokenModel.getToken();
		return token;
	}
	/** check if parameter string is non-null but blank **/
	public boolean isBlank(String str) {
		// True only for a non-null string that is empty after trimming: "   " gives true, while
		// null and "a " give false.
		return (str != null && str.trim().isEmpty());
	}

	/** showErrorAlert dialog **/
	private void showErrorAlert(String sMessage, String stitle) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(sMessage).setCancelable(false)
		.setPositiveButton(getString(R.string.alert_common_okay), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(stitle);

		alert.show();

	}

	/**
	 * Touching the password field makes the register button visible. Returning false lets the
	 * touch still focus the field and place the cursor.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (passwordInput.getText().toString() != null) {
				registerButton.setVisibility(View.VISIBLE);
			}

			return false;
		}
	};

	@SuppressLint("NewApi")
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.btndeveloper:
				onBackPressed();
				break;
			case R.id.btnregister:
				email = emailInput.getText().toString();
				password = passwordInput.getText().toString();

				if (email.isEmpty())
					showMessageAlert(getString(R.string.need_email_message), getString(R.string.need_email_title));
				else if (!passwordPattern.matcher(password).matches())
					showDismissibleAlert(getString(R.string.need_pw));
				else if (isBlank(password)) {
					showErrorAlert(getString(R.string.user_account_data_error), getString(R.string.title_error));
				} else {

					// The network check runs only after every field check has passed, so input
					// errors are reported before connectivity problems.
					if (!AppUtils.isNetworkAvailable()) {
						DialogHelper.showAlert(PPRegisterActivity.this, 4);
					} else {
						// fetch token for authentication
						operationToken = fetchOperationToken();
						if (operationToken != null) {
							userController.requestSignUp(LOG_TAG, email, password, operationToken, null);
							registerButton.setEnabled(false);
							DialogHelper.showProgress(context, true);
						} else {
							showErrorAlert(getString(R.string.user_token_invalid), getString(R.string.title_error));
						}
					}
				}
				break;
			case R.id.btnwelcome:
				onBackPressed();
				break;
			case R.id.layout_email_cancel:
				// setText("") also fires the email watcher, which hides the clear icon as well and
				// can switch the link rows back to the explanatory texts.
				emailInput.setText("");
				email = emailInput.getText().toString();
				emailCancelLayout.setVisibility(View.GONE);
				emailInput.requestFocus();
				break;
			case R.id.ll_tv_tabline_one:
				// Passes "Reg" as the string "true", unlike the boolean extras sent to the same
				// screen after a sign-up.
				intent = new Intent(PPRegisterActivity.this, PPSettingTermsOfUseActivity.class);
				intent.putExtra("Reg", "true");
				startActivity(intent);
				break;
			case R.id.ll_tv_tabline_two:
				intent = new Intent(PPRegisterActivity.this, PPSettingPrivacyPolicyActivity.class);
				intent.putExtra("Reg", "true");
				startActivity(intent);
				break;
				default:
					break;
			}
		}
	};
}
