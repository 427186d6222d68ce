/*
 * Runs the sign-in screen: it reads an email and password, checks them locally, and starts a login
 * through SessionManager. Each success callback then issues the next request: login, then the
 * country list, then user info, then an optional "home" location, and finally PresenceActivity
 * opens. A separate path handles device registration, the "presence-tos" property and the terms
 * list, and chooses between PresenceActivity and the terms-of-use screen. Responses arrive through
 * messageHandler, which is registered with four singleton managers in onResume and unregistered in
 * onPause. The email and password fields are filled by the listeners and the click handler, and
 * are saved into PPApp.appSettings only once login succeeds.
 */
package com.ixrovik.presencepro.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.geofencing.PPBotGeofencingService;
import com.ixrovik.presencepro.views.geofencing.PPGeofencingService;
import com.ixrovik.presencepro.views.settings.PPSettingTermsOfUseActivity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPDeviceRegistrationInfoModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;
import com.ixrovik.virtuoso.models.PPTermsOfServiceModel;
import com.ixrovik.virtuoso.models.PPUserInfoModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Presence Sign In Activity
 */
public class PPSignInActivity extends Activity implements ResponseListener {
    /**
     * Serves as the log tag and also as the key under which messageHandler is registered and
     * unregistered and every request from this screen is tagged.
     */
    private static final String TAG = PPSignInActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to an empty
     * list, and request 135 replaces it with the list from userManager.
     */
    private static List<PPTermsOfServiceModel> termsOfServiceList = null;

    /**
     * Sent to the caller when back is pressed or before opening forgot password, and also the
     * result code expected back from the forgot-password screen.
     */
    public static int RESULT_LOGGED_IN = 1;
    /**
     * Request code for the forgot-password screen, matched in onActivityResult.
     */
    public static int REQUEST_FORGOT_PASSWORD = 2;

    /**
     * Gui Variables
     */

    private LinearLayout backgroundLayout;
    private EditText emailEditText = null; // email input editor
    private EditText passwordEditText = null; // password input editor

    private Button welcomeButton = null; // go to welcome button
    private Button forgotPasswordButton = null; // go to forgot password button
    private Button signInButton = null; // button to sign in
    private Button developerButton = null; // back button shown in developer mode
    /**
     * Updated by the TextWatcher, by the email editor's next action, by the clear control and,
     * trimmed, by the sign-in click; request 110 persists it.
     */
    private String email = null; // user email save
    /**
     * Read on any password editor action and on the sign-in click; saved to app settings only when
     * request 110 succeeds.
     */
    private String password = null; // user password save

    private RelativeLayout emailLayout = null;
    private RelativeLayout passwordLayout = null;

    private RelativeLayout emailCancelLayout = null;

    /**
     * Replaced on request 121; its iLocationCount decides whether a home location is added before
     * the presence screen opens.
     */
    private PPUserInfoModel userInfo = null;
    /**
     * Filled from serverManager on request 102 and scanned for "deviceio" server entries.
     */
    private List<PPConnectionSettingsModel> connectionSettings = null;

    private int counter = 0;
    /**
     * Cleared at each sign-in press and set on request 135 when a stored terms value matches; it
     * picks the next screen.
     */
    private boolean termsAccepted = false;
    /**
     * Supplies the auth token saved on request 150.
     */
    private PPDeviceRegistrationInfoModel deviceRegistrationInfo = null;

    /**
     * Message Handlers and Managers
     */
    private ResponseHandler messageHandler = new ResponseHandler(this);
    /**
     * The four managers stay null until onResume; onPause dereferences them and relies on onResume
     * having run first.
     */
    private DeviceManager deviceManager = null;
    private SessionManager userManager = null;
    private ServerConfig serverManager = null;
    /**
     * A ParameterManager despite its name; it carries the "presence-tos" user property requests.
     */
    private ParameterManager termsOfServiceManager = null;

    ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get rid of the title bar from the app
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Load the SignIn Layout into the View
        setContentView(R.layout.signin);

        // Views can only be found after setContentView has loaded the layout, so all lookups
        // follow it.
        emailEditText = (EditText) findViewById(R.id.et_sign_email);
        emailEditText.setHint(R.string.edit_email);

        emailLayout = (RelativeLayout) findViewById(R.id.layout_sign_email);
        emailLayout.setBackgroundResource(R.drawable.bg_round_top_white_editor);

        passwordLayout = (RelativeLayout) findViewById(R.id.layout_sign_pw);
        passwordLayout.setBackgroundResource(R.drawable.bg_round_bottom_white_editor);

        passwordEditText = (EditText) findViewById(R.id.et_sign_pw);
        passwordEditText.setHint(R.string.password_hint);
        PasswordTransformationMethod PassWtm = new PasswordTransformationMethod();
        passwordEditText.setTransformationMethod(PassWtm);
        // The password input variation together with the transformation method masks the typed
        // characters.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        emailCancelLayout = (RelativeLayout) findViewById(R.id.layout_email_cancel);
        // Tapping this layout clears the email field through the shared clickListener.
        emailCancelLayout.setOnClickListener(clickListener);

        // A saved email is prefilled, and focus moves to the password with the cursor at its end.
        // The TextWatcher is added later, so this prefill leaves the email field null until the
        // text is edited or sign in is pressed, and forgot password before that passes a null
        // email extra.
        if (PPApp.appSettings.getUserEmail() != null) {
            emailEditText.setText(PPApp.appSettings.getUserEmail()); // set the email address from appSettings
            passwordEditText.requestFocus(); // move to next editor
            passwordEditText.setSelection(passwordEditText.length());
            emailCancelLayout.setVisibility(View.VISIBLE);
        }
        else {
            emailEditText.requestFocus(); // focus on the email editor
            emailEditText.setHint(R.string.edit_email);
            emailEditText.setSelection(emailEditText.length());
            emailCancelLayout.setVisibility(View.GONE);

        }

        welcomeButton = (Button) findViewById(R.id.btnwelcome);
        welcomeButton.setOnClickListener(clickListener);

        developerButton = (Button) findViewById(R.id.btndeveloper);
        developerButton.setOnClickListener(clickListener);

        forgotPasswordButton = (Button) findViewById(R.id.btnforgotpw);
        forgotPasswordButton.setOnClickListener(clickListener);

        signInButton = (Button) findViewById(R.id.btnsignin);
        signInButton.setOnClickListener(clickListener);

        backgroundLayout = (LinearLayout) findViewById(R.id.ll_background);

        // In developer mode the background changes and the developer button replaces the welcome
        // button; both buttons end in onBackPressed.
        if (PPApp.appSettings.isDeveloperMode()) {
            backgroundLayout.setBackgroundResource(R.color.developer_mode);
            welcomeButton.setVisibility(View.GONE);
            developerButton.setVisibility(View.VISIBLE);

        }

        // Fresh, empty models for each creation; the static terms list is reset here as well.
        userInfo = new PPUserInfoModel();
        deviceRegistrationInfo = new PPDeviceRegistrationInfoModel();
        connectionSettings = new ArrayList<PPConnectionSettingsModel>();
        termsOfServiceList = new ArrayList<PPTermsOfServiceModel>();


        // make editor action listener on EditText
        emailEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The email is captured only on the IME "next" action; returning false leaves the
                // default handling, such as moving focus, in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    email = emailEditText.getText().toString();
                }

                return false;
            }

        });

        // make text changed listener to EditText
        emailEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the clear control and any other text shows it, so the control
                // is visible exactly when there is something to clear.
                email = emailEditText.getText().toString();
                if (email != null) {
                    if (email.equals("")) {
                        emailCancelLayout.setVisibility(View.GONE);
                    }
                    else {
                        emailCancelLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // make editor action listener to EditText
        passwordEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the password field captures its current text; returning
                // false keeps the default IME behaviour.
                password = passwordEditText.getText().toString();

                return false;
            }
        });


        // Stop geofencing services
        stopService(new Intent(this, PPBotGeofencingService.class));
        // Both geofencing services are stopped each time the sign-in screen is created; stopping a
        // service that is not running has no effect.
        stopService(new Intent(this, PPGeofencingService.class));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The singletons are looked up again on each resume. messageHandler, built with this
        // activity as its listener, is registered under TAG, so responses to this screen's
        // requests reach onResponseSuccess and onResponseFailure.
        deviceManager = DeviceManager.getInstance();
        userManager = SessionManager.getInstance();
        serverManager = ServerConfig.getInstance();
        termsOfServiceManager = ParameterManager.getInstance();

        serverManager.registerHandler(messageHandler, TAG);
        deviceManager.registerHandler(messageHandler, TAG);
        userManager.registerHandler(messageHandler, TAG);
        termsOfServiceManager.registerHandler(messageHandler, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any open progress dialog is closed so it does not outlive the visible screen; the
        // handler is then unregistered from all four managers under the same TAG.
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }

        serverManager.unregisterHandler(TAG);
        deviceManager.unregisterHandler(TAG);
        userManager.unregisterHandler(TAG);
        termsOfServiceManager.unregisterHandler(TAG);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the activity comes back from being stopped, the email field is reloaded from
        // settings: an empty value clears it and focuses email, and a stored value focuses the
        // password.
        String username = PPApp.appSettings.getUserEmail();
        if (StringUtils.isEmpty(username)) {
            emailEditText.setText("");
            emailEditText.setHint(R.string.edit_email);
            emailEditText.requestFocus();
        }
        else {
            emailEditText.setText(username);
            passwordEditText.requestFocus();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_LOGGED_IN to the caller and closes this screen.
        setResult(RESULT_LOGGED_IN);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a forgot-password return with RESULT_LOGGED_IN is handled; data is expected to
        // carry an "Email" extra, which becomes the saved user email.
        if (requestCode == REQUEST_FORGOT_PASSWORD && resultCode == RESULT_LOGGED_IN) {

            String email = data.getStringExtra("Email");
            PPApp.appSettings.setUserEmail(email);
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        // Each reqid is one request type, and most success branches start the next request in the
        // sign-in chain.
        switch (reqid) {

            case 102: // host information
                // parse host information
                connectionSettings = serverManager.getConnectionSettings();
                String sHostName;
                String sPortNum;
                String sSSL;

                for (int i = 0; i < connectionSettings.size(); i++) {
                    for (int j = 0; j < connectionSettings.get(i).getServerInformation().size(); j++) {
                        // Only get device IO values
                        if (((PPServerInformationModel) connectionSettings.get(i).getServerInformation().get(j))
                                .getType().equals("deviceio")) {

                            // Set the server host path http or https
                            if (((PPServerInformationModel) connectionSettings.get(i).getServerInformation().get(j))
                                    .getSsl().equalsIgnoreCase("true")) {
                                sSSL = "true";
                                sHostName = "https://"
                                        + ((PPServerInformationModel) connectionSettings.get(i)
                                                .getServerInformation().get(j)).getHost();
                            }
                            else {
                                sSSL = "false";
                                sHostName = "http://"
                                        + ((PPServerInformationModel) connectionSettings.get(i)
                                                .getServerInformation().get(j)).getHost();
                            }

                            // The port is stored as the string the server returned, without
                            // parsing.
                            sPortNum = ((PPServerInformationModel) connectionSettings.get(i).getServerInformation()
                                    .get(j)).getPort();

                            // save these values into app settings
                            PPApp.appSettings.setDeviceIoHost(sHostName);
                            PPApp.appSettings.setDeviceIoPort(sPortNum);
                            PPApp.appSettings.setDeviceIoSsl(sSSL);

                            Logger.logDebug(TAG, "device io,  sHostName = " + sHostName);
                            Logger.logDebug(TAG, "device io,  sPortNum = " + sPortNum);
                            Logger.logDebug(TAG, "device io,  sSSL = " + sSSL);
                        }
                    }
                }

                Logger.logDebug(TAG, "REQ_GET_CLOUD_SETTINGS SUCCESS");
                break;

            case 110: // login
                Logger.logDebug(TAG, "REQ_LOGIN RES_SUCCESS");

                // Email and password are persisted only after the server has accepted them; the
                // country list request comes next, and its success leads to 139.
                PPApp.appSettings.setUserEmail(email);
                PPApp.appSettings.setLoggedIn(true);

                // logged in, so the session is no longer expired
                PPApp.appSettings.setSessionExpired(false);
                PPApp.appSettings.setUserPassword(password);

                // request Country List using network connection
                userManager.requestCountryList(TAG);

                break;

            case 139: // country info
                Logger.logDebug(TAG, "REQ_GET_COUNTRY_INFO RES_SUCCESS");

                // The logged-in flag is set again, and user info is requested with null arguments;
                // its success comes back as 121.
                PPApp.appSettings.setLoggedIn(true);

                // check our user is in any location if not make him add current location
                userManager.requestUserInfo(TAG, null, null);

                break;

            case 121: // user info
                userInfo = userManager.getUserInfo();

                // A user with zero locations gets a "home" location first, and its success (125)
                // opens the presence screen; otherwise the presence screen opens at once.
                if (userInfo.iLocationCount == 0) {
                    Logger.logDebug(TAG, "REQ_USER_INFO RES_SUCCESS NO LOCATION INFO, ADD USER LOCATION!");

                    // if there is no location infomation for this user
                    // add default user location
                    addHomeLocation();

                }
                else {
                    // REQ_USER_INFO RES_SUCCESS with location information for this user
                    Logger.logDebug(TAG, "REQ_USER_INFO RES_SUCCESS");

                    openPresenceActivity();
                }
                break;

            case 125: // add user location
                Logger.logDebug(TAG, "REQ_POST_ADD_USER_LOCATION RES_SUCCESS");

                openPresenceActivity();
                break;

            case 150: // device registration
                deviceRegistrationInfo = deviceManager.getDeviceRegistrationInfo();

                Logger.logDebug(TAG, "UserName = " + PPApp.appSettings.getUserEmail() + " UUID = "
                        + AppUtils.getDeviceUuid(this));
                Logger.logDebug(TAG, "UserID = " + PPApp.appSettings.getUserId() + " UUID = "
                        + AppUtils.getDeviceUuid(this));
                Logger.logDebug(TAG, "ESP Auth Token received");

                // Once the token is stored, the device id for the user is built as UUID + "::" +
                // userId; for example, UUID "abc" and user 7 give "abc::7". The registration is
                // then marked done, and the "presence-tos" property request leads on to 200.
                PPApp.appSettings.setAuthToken(deviceRegistrationInfo.sAuthToken);

                PPApp.appSettings.setDeviceId(PPApp.appSettings.getUserId(), AppUtils
                        .getDeviceUuid(this)
                        + "::" + PPApp.appSettings.getUserId());

                PPApp.appSettings.setDeviceRegistered(true);
                Logger.logDebug(TAG, "DEVICE REGISTERATION SUCCESS");

                termsOfServiceManager.requestUserProperty(TAG, "presence-tos");

                break;

            case 200: // system property tos
                Logger.logDebug(TAG, "REQ_GET_SYSTEM_PROPERTY_TOS RES_SUCCESS");

                // Request 200 fetches the terms list, whose success is handled at 135.
                userManager.requestTermsList(TAG);
                break;

            case 500: // get default parameter from server
                // A default-parameter response also leads into the "presence-tos" property
                // request.
                termsOfServiceManager.requestUserProperty(TAG, "presence-tos");
                break;

            case 135: // tos signature

                termsOfServiceList = userManager.getTermsOfService();
                Logger.logDebug(TAG, "REQ_GET_TOS_SIGNATURE RES_SUCCESS RES_SUCCESS");

                // Every returned terms entry is compared with the stored "presence-tos" value, and
                // a single match is enough to mark the terms accepted. An empty list leaves the
                // flag false.
                for (PPTermsOfServiceModel tosModel : termsOfServiceList) {

                    String sTermsOfService = PPApp.appSettings.getString("presence-tos");

                    if (tosModel.sTos.equals(sTermsOfService)) {
                        termsAccepted = true;
                    }
                }

                DialogHelper.dismissProgress();

                // Both branches report RESULT_CANCELED to the caller before finishing.
                setResult(RESULT_CANCELED);

                if (termsAccepted) {

                    // Background services start only once the terms are accepted; otherwise the
                    // terms screen opens with "terms_of_service" set to true.
                    PPApp.startServices();

                    Intent i = new Intent(PPSignInActivity.this, PresenceActivity.class);
                    startActivity(i);
                    finish();
                }
                else {
                    Intent i = new Intent(PPSignInActivity.this, PPSettingTermsOfUseActivity.class);
                    i.putExtra("terms_of_service", true);
                    startActivity(i);

                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        Message msg = null;
        // One Message carries reqid, arg1, arg2 and result for DialogHelper, and is recycled after
        // the switch on every path, including request ids no case handles.
        msg = messageHandler.obtainMessage(reqid, arg1, arg2, result);
        switch (reqid) {
            case 102: // host information
                Logger.logDebug(TAG, "REQ_GET_HOST_INFORMATION ERROR");
                break;


            case 135: // tos signature
                Logger.logDebug(TAG, "REQ_GET_TOS_SIGNATURE ERROR");
                DialogHelper.dismissProgress();

                DialogHelper.showMessageAlert(this, msg);
                break;

            case 110: // login

                DialogHelper.dismissProgress();

                // With a null result object, the progress dialog is closed but no alert appears.
                if (msg.obj != null) {
                    Logger.logDebug(TAG, "REQ_LOGIN ERROR");
                    // When arg2 is 12, the server text is replaced by the sign_in_fail string.
                    // When it is 16, "lockTime" is read from the JSON body as epoch milliseconds
                    // and formatted as MM/dd/yyyy HH:mm in the device's default time zone. Any
                    // other code shows the server object unchanged.
                    if (msg.arg2 == 12) {
                        msg.obj = getString(R.string.sign_in_fail);
                    }
                    else if (msg.arg2 == 16) {
                        // Return time of lockout
                        long lockTime = JSONObject.parseObject(msg.obj.toString()).getLongValue("lockTime");
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                        Date dt = new Date(lockTime);
                        String sDateTime = sdf.format(dt);
                        msg.obj = getString(R.string.locked_account, sDateTime);
                    }

                    DialogHelper.showMessageAlert(this, msg);

                }
                break;

            case 139: // country info
                DialogHelper.dismissProgress();
                Logger.logError(TAG, "REQ_GET_COUNTRY_INFO ERROR");

                // Only network, HTTP and reply errors raise alert 4; any other failure code just
                // closes the progress dialog.
                if (msg.arg2 == RequestManager.ERROR_NETWORK || msg.arg2 == RequestManager.ERROR_HTTP || msg.arg2 == RequestManager.ERROR_REPLY) {
                    DialogHelper.showAlert(this, 4);
                }
                break;

            case 121: // user info
                DialogHelper.dismissProgress();

                // Same rule as for the country list: only network, HTTP or reply errors show alert
                // 4.
                if (msg.arg2 == RequestManager.ERROR_NETWORK || msg.arg2 == RequestManager.ERROR_HTTP || msg.arg2 == RequestManager.ERROR_REPLY) {
                    DialogHelper.showAlert(this, 4);
                }
                break;

            case 150: // device registration
                DialogHelper.dismissProgress();
                DialogHelper.showMessageAlert(this, msg);

                Logger.logDebug(TAG, "DEVICE REGISTERATION ERROR");

                break;

            case 500: // default parameter
                Logger.logDebug(TAG, "DEVICE REGISTERATION DEFAULT PARAMETER ERROR");
                DialogHelper.dismissProgress();
                DialogHelper.showMessageAlert(this, msg);
                break;

            case 200: // system property tos
                Logger.logDebug(TAG, "REQ_GET_SYSTEM_PROPERTY_TOS ERROR");
                DialogHelper.dismissProgress();
                DialogHelper.showMessageAlert(this, msg);

                break;
        }
        msg.recycle();

    }

    /**
     * Add Home Location to user's account
     */
    private void addHomeLocation() {

        // The new location carries only the name "home". Its success comes back as request 125,
        // which opens the presence screen.
        JSONObject jsoLocation = new JSONObject();
        try {
            jsoLocation.put("name", "home");
        } catch (Exception e1) {
            Logger.logError(TAG, "Error updating location: " + e1);
        }

        // Unlike the other requests here, this one passes no TAG.
        SessionManager.getInstance().requestLocationAdd(jsoLocation);
    }

    /**
     * Closes the progress dialog, reports RESULT_CANCELED and finishes after starting
     * PresenceActivity, so back from there does not return to sign-in.
     */
    private void openPresenceActivity() {
        DialogHelper.dismissProgress();
        setResult(RESULT_CANCELED);
        Intent i = new Intent(PPSignInActivity.this, PresenceActivity.class);
        startActivity(i);
        finish();
    }


    // alert message will be displayed,
    private void showAlert(String sMessage, String stitle) {
        // A modal alert for local input checks; it cannot be cancelled by tapping outside, and OK
        // only dismisses it.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(sMessage).setCancelable(false).setPositiveButton(getString(R.string.alert_common_okay),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = alt_bld.create();
        // Title for AlertDialog
        alert.setTitle(stitle);

        alert.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // On click listener the Button
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Dispatches on the id of the clicked view; welcome and developer both behave like
            // back.
            switch (v.getId()) {
                case R.id.btnwelcome:

                    onBackPressed();
                    break;

                case R.id.btndeveloper:

                    onBackPressed();
                    break;

                case R.id.btnforgotpw:
                    // RESULT_LOGGED_IN is set before opening forgot password, so the caller
                    // receives it if this screen later finishes without another setResult. The
                    // current email field is passed as the "email" extra.
                    setResult(PPSignInActivity.RESULT_LOGGED_IN);

                    Intent i = new Intent(PPSignInActivity.this, PPForgotPWActivity.class);
                    i.putExtra("email", email);


                    Logger.logDebug(TAG, "email = " + email);
                    startActivityForResult(i, REQUEST_FORGOT_PASSWORD);

                    break;

                case R.id.btnsignin:

                    // check developer mode
                    String serverURL = PPApp.getServerUrl();

                    if (serverURL != null) {
                        if (serverURL.equals("https://developer.alpha.example")
                                || serverURL.equals("https://developer.beta.example")) {
                            PPApp.appSettings.setDeveloperMode(true);
                        }
                    }

                    // Cleared so that a terms match from an earlier attempt does not carry over
                    // into this one.
                    termsAccepted = false;

                    // The email is trimmed and the password is not. Empty email is checked before
                    // empty password, and each shows its own alert and stops before any request.
                    email = emailEditText.getText().toString().trim();
                    password = passwordEditText.getText().toString();

                    if (email.isEmpty()) {
                        showAlert(getString(R.string.sign_in_empty_email), getString(R.string.sign_in));
                        return;
                    }
                    else if (password.length() == 0) {
                        showAlert(getString(R.string.sign_in_empty_pw), getString(R.string.pw_empty_title));
                        return;
                    }
                    // Without a network, alert 4 is shown and no request is sent. Otherwise login
                    // is requested with "-1" and a progress dialog opens; the response branches
                    // close it later.
                    if (!AppUtils.isNetworkAvailable()) {
                        DialogHelper.showAlert(PPSignInActivity.this, 4);
                    }
                    else {
                        userManager.requestLogin(TAG, email, password, "-1");
                        DialogHelper.showProgress(PPSignInActivity.this, false);

                    }
                    break;

                case R.id.layout_email_cancel:

                    // Clearing the text also fires the TextWatcher; the field and the control are
                    // reset explicitly and focus returns to the email editor.
                    emailEditText.setText("");
                    email = emailEditText.getText().toString();
                    emailCancelLayout.setVisibility(View.GONE);
                    emailEditText.requestFocus();
                    break;

                default:

                    // Reached only for a view id not listed above that uses this listener.
                    Logger.logError(TAG, "ERROR ON SIGNIN BUTTON RESULT!");
                    break;
            }

        }
    };
}
