/*
 * Drives the splash screen: it picks the server address, fetches an emergency notice, then either
 * signs the saved user in and registers the device or sends a new user to the register-or-sign-in
 * screen. The notice result arrives on EmergencyHandler, which shows the notice or calls
 * proceedToNextScreen. That method shows a no-connection dialog, starts lint alert setup, starts a
 * login guarded by a 30-second timeout, or schedules welcomeTask after 3 seconds. Login responses
 * come back through onResponseSuccess, where each success starts the next request until
 * startNextActivity leaves the screen. Handlers are registered with the session and device
 * managers in onResume and unregistered in onPause, where the pending timeout is also dropped.
 */
package com.ixrovik.presencepro.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.UrlRequester;
import com.ixrovik.presencepro.fragments.PresenceNavigation;
import com.ixrovik.presencepro.network.HttpGetRequester;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.lintalert.PPAddLintAlertWifiStep1Activity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.models.PPDeviceRegistrationInfoModel;
import com.ixrovik.virtuoso.models.PPLoginByKeyModel;
import com.ixrovik.virtuoso.models.PPUserModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PPIntroActivity extends Activity implements ResponseListener
{

    /**
     * TAG is both the key for registering and unregistering with the managers and the tag passed
     * on every manager request.
     */
    private static final String TAG = PPIntroActivity.class.getSimpleName();
    /**
     * Static so it outlives this activity; it is set true once a key login succeeds and nothing in
     * this class resets it.
     */
    public static boolean loginKeySucceeded = false;


    private PPLoginByKeyModel loginModel = null;
    private PPUserModel userModel = null;
    private Context context;
    /**
     * Set in onCreate to an HttpGetRequester and reused by onRestart to fetch the notice again.
     */
    private UrlRequester emergencyLoader = null;
    /**
     * Holds the most recent notice text delivered to EmergencyHandler.
     */
    private String emergencyContent = null;
    private WebView emergencyWebView = null;


    /**
     * Passed to both managers as the target for their responses; it is built with this activity as
     * its ResponseListener.
     */
    private final ResponseHandler messageHandler = new ResponseHandler(this);
    /**
     * Carries the notice result and also runs timeoutTask and welcomeTask, so removing callbacks
     * from it cancels either task.
     */
    private final EmergencyHandler emergencyHandler = new EmergencyHandler(this);
    private final SessionManager loginManager = SessionManager.getInstance();
    private final DeviceManager deviceManager = DeviceManager.getInstance();
    /**
     * Tracks only dialogs from showMessageDialog so onPause can dismiss them; the notice dialog
     * from showAlertDialog is not stored here.
     */
    private AlertDialog currentDialog = null;

    @Override
    protected void onResume()
    {
        super.onResume();
        // Pairs with the unregister calls in onPause, both keyed by TAG, so the handler is
        // registered only while the activity is in the foreground.
        loginManager.registerHandler(messageHandler, TAG);
        deviceManager.registerHandler(messageHandler, TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);

        // Hidden until an HTML notice arrives; EmergencyHandler then makes it visible.
        this.emergencyWebView = (WebView) findViewById(R.id.wv_emergency);

        context = this;
        loginModel = new PPLoginByKeyModel();
        userModel = new PPUserModel();
        emergencyLoader = new HttpGetRequester();


        // With no saved server address the default one is applied; otherwise the saved one is
        // applied again through setServerUrl.
        if (PPApp.appSettings.getServerUrl() == null)
            PPApp.setServerUrl("https://app.homeapp.example", this);
        else
            PPApp.setServerUrl(PPApp.appSettings.getServerUrl(), this);

        // Checked after the choice above, so this flag overrides both the default and the saved
        // address.
        if(PPApp.appSettings.isUsingPrestoServer())
        {
            PPApp.setServerUrl("https://presto.vendor.example", this);
        }


        // Debug builds read the notice from the current server, release builds from a fixed host;
        // the reply goes to emergencyHandler, which decides what happens next.
        if (PPApp.isDebug)
        {
            this.emergencyLoader.request(this.emergencyHandler, PPApp.getServerUrl() + "/emergency.txt");
            Logger.logDebug(TAG, "Debug Emergency txt URL = " + PPApp.getServerUrl() + "/emergency.txt");
        }
        else
        {
            this.emergencyLoader.request(this.emergencyHandler, "https://www.vendor.example/emergency.txt");
            Logger.logDebug(TAG, "Release Emergency txt URL = https://www.vendor.example/emergency.txt");
        }
        // Marked before the notice or login finish, so it holds even if this screen is left early.
        PPApp.appSettings.setIntroShown(true);

    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Clearing the flag means that after returning from lint alert setup, the next
        // proceedToNextScreen call starts a login instead of reopening setup.
        if(PPApp.appSettings.isLintAlertSetupPending())
        {
            PPApp.appSettings.setLintAlertSetupPending(false);
        }

        // The notice is fetched on every restart, so the flow through EmergencyHandler and
        // proceedToNextScreen runs once more.
        if (PPApp.isDebug)
        {
            this.emergencyLoader.request(this.emergencyHandler, PPApp.getServerUrl() + "/emergency.txt");
            Logger.logDebug(TAG, "Debug Emergency txt URL = " + PPApp.getServerUrl() + "/emergency.txt");
        }
        else
        {
            this.emergencyLoader.request(this.emergencyHandler, "https://www.vendor.example/emergency.txt");
            Logger.logDebug(TAG, "Release Emergency txt URL = https://www.vendor.example/emergency.txt");
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String sReqKey)
    {
        // Each success starts the next request: 110 leads to a key login, 111 to a user info
        // request, 121 to registerCamera, and 150 stores the registration and leaves the screen.
        switch (reqid)
        {
            // login by user name
            case 110:
                loginManager.requestLoginByKey(TAG, null, null, null);
                Logger.logDebug(TAG, "REQ_GET_LOGIN_USERNAME SUCCESS");
            break;

            // login by key
            case 111:
                loginKeySucceeded = true;
                loginManager.requestUserInfo(TAG, null, null);
                Logger.logDebug(TAG, "REQ_GET_LOGIN_KEY SUCCESS");
            break;

            // user info
            case 121:
                registerCamera();
                Logger.logDebug(TAG, "REQ_GET_USER_INFO SUCCESS");
            break;

            // device registration
            case 150:

                // Read back from the device manager, which holds the reply to the registration
                // request.
                PPDeviceRegistrationInfoModel deviceRegisterInfo = deviceManager.getDeviceRegistrationInfo();
                Logger.logDebug(TAG, "UserName = " + PPApp.appSettings.getUserEmail() + " UUID = " + AppUtils.getDeviceUuid(this));
                Logger.logDebug(TAG, "UserID = " + PPApp.appSettings.getUserId() + " UUID = " + AppUtils.getDeviceUuid(this));
                Logger.logDebug(TAG, "ESP Auth Token received");

                // Token, device id and registered flag are saved before leaving, so registerCamera
                // on a later launch skips registration.
                PPApp.appSettings.setAuthToken(deviceRegisterInfo.sAuthToken);
                // The device id joins the device UUID and the user id; with UUID "abc" and user id
                // 42 the stored value is "abc::42".
                PPApp.appSettings.setDeviceId(PPApp.appSettings.getUserId(), AppUtils.getDeviceUuid(this) + "::" + PPApp.appSettings.getUserId());
                PPApp.appSettings.setDeviceRegistered(true);
                Logger.logDebug(TAG, "DEVICE REGISTERATION SUCCESS");

                startNextActivity();

                break;

        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String sReqKey)
    {
        // Wraps the response fields in a Message only to read them; it is never sent and is
        // recycled at the end.
        Message msg = this.messageHandler.obtainMessage(reqid, arg1, arg2, obj);

        switch (reqid)
        {
            // login by user name
            case 110:
                // A failure that is reported here ends the wait; any other is left to the timeout.
                if (msg.arg2 == RequestManager.ERROR_HTTP || msg.arg2 == 12 || msg.arg2 == 16 || !AppUtils.isNetworkAvailable())
                    this.emergencyHandler.removeCallbacks(this.timeoutTask);
                // These three branches exclude one another, but the no-connection dialog below is
                // decided separately and can follow any of them.
                if (msg.arg2 == RequestManager.ERROR_HTTP)
                {
                    Logger.logError(TAG, "REQ_LOGIN ERROR");
                    IconFonts.onLoginFailed(TAG);
                }
                else if (msg.arg2 == 12)
                {
                    PPApp.appSettings.setLoginValid(false);
                    IconFonts.onLoginFailed(TAG);
                }
                // account locked
                else if (msg.arg2 == 16)
                {
                    // The failure payload is parsed as JSON, lockTime is read as epoch
                    // milliseconds, and it is formatted in the device's default time zone for the
                    // message.
                    long lockTime = JSONObject.parseObject(msg.obj.toString()).getLongValue("lockTime");
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                    Date dt = new Date(lockTime);
                    String sDateTime = sdf.format(dt);

                    showMessageDialog(getString(R.string.locked_account, sDateTime));
                }

                if (!AppUtils.isNetworkAvailable())
                    showMessageDialog(getString(R.string.intro_no_connection));
                Logger.logError(TAG, "REQ_GET_LOGOUT FAILURE");
                break;

            // login by key
            case 111:
                // Only an HTTP error or a lost connection cancels the timeout here; any other
                // key-login failure leaves timeoutTask to report it after 30 seconds.
                if (msg.arg2 == RequestManager.ERROR_HTTP || !AppUtils.isNetworkAvailable())
                    this.emergencyHandler.removeCallbacks(this.timeoutTask);
                if (msg.arg2 == RequestManager.ERROR_HTTP)
                {
                    Logger.logError(TAG, "REQ_LOGIN ERROR");
                    IconFonts.onLoginFailed(TAG);
                }

                if (!AppUtils.isNetworkAvailable())
                    showMessageDialog(getString(R.string.intro_no_connection));
                Logger.logError(TAG, "REQ_GET_LOGIN_KEY FAILURE");
                break;

            // user info
            case 121:
                // Only logged; a timeout posted by proceedToNextScreen, if still pending, is what
                // reports this failure.
                Logger.logError(TAG, "REQ_GET_USER_INFO FAILURE");
                break;
        }
        msg.recycle();
    }

    private void showAlertDialog(String msg)
    {
        // Non-cancelable, so the OK button is the only way out, and it continues through
        // proceedToNextScreen just as a missing notice does.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(PPIntroActivity.this);
        alt_bld.setMessage(msg);
        alt_bld.setCancelable(false);
        alt_bld.setIcon(R.drawable.ic_rules_big);
        alt_bld.setTitle(getResources().getString(R.string.notification_alert));
        alt_bld.setPositiveButton(getString(R.string.alert_common_okay), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                proceedToNextScreen();
            }
        });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }

    private void showMessageDialog(String msg)
    {
        // Its button also calls proceedToNextScreen, so with no network the user sees this dialog
        // again until a connection returns.
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(PPIntroActivity.this);
        alt_bld.setMessage(msg);
        alt_bld.setCancelable(false);
        alt_bld.setPositiveButton(getString(R.string.dismiss), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                proceedToNextScreen();
            }
        });
        currentDialog = alt_bld.create();
        currentDialog.show();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (this.currentDialog != null)
        {
            this.currentDialog.dismiss();
            this.currentDialog = null;
        }
        // Cancels a pending login timeout so it cannot fire while paused; welcomeTask is not
        // removed here.
        this.emergencyHandler.removeCallbacks(this.timeoutTask);
        loginManager.unregisterHandler(TAG);
        deviceManager.unregisterHandler(TAG);
    }

    private void registerCamera()
    {
        // Registration runs once; the flag saved on a 150 success sends later launches straight to
        // startNextActivity.
        if (!PPApp.appSettings.isDeviceRegistered())
        {
            // A camera name saved under "ppc.cameraName::" plus this device's id is used when
            // present, otherwise the default device name.
            if(PPApp.appSettings.getString("ppc.cameraName::" + AppUtils.getDeviceId(this)) != null)
            {
                String sLocalCameraName = PPApp.appSettings.getString("ppc.cameraName::" + AppUtils.getDeviceId(this));
                deviceManager.registerDevice(TAG, "23", "N", sLocalCameraName);
            }
            else
            {
                deviceManager.registerDevice(TAG, "23", "N", AppUtils.getDefaultDeviceName());
            }
        }
        else
        {
            startNextActivity();
        }
    }

    private void startNextActivity()
    {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = null;

        // Only a VIEW intent carries a link; a plain launch leaves data null.
        if (action != null && Intent.ACTION_VIEW.equals(action))
        {
            data = intent.getData();
        }

        // Services start before whichever of the three screens is opened.
        PPApp.startServices();

        // For a link ending in "/media/ABC?userName=u", startIndex is the last slash and endIndex
        // the start of "?userName", so mediaID is "ABC"; without that query the whole remainder
        // after the last slash is used.
        if(data != null && data.toString().contains("homeapp.example"))
        {
            final String url = data.toString();
            int startIndex = url.lastIndexOf("/");
            int endIndex = url.indexOf("?userName");
            String mediaID = url.substring(startIndex + 1, endIndex == -1 ? url.length() : endIndex);
            PresenceNavigation.openedFromVideoLink = true;
                Intent updateUI = new Intent(this, PresenceActivity.class);
                updateUI.putExtra("position", 3);
                updateUI.putExtra("mediaID", mediaID);
            startActivity(updateUI);
            Logger.logDebug(TAG, "startNextActivity:VIDEO");
        }
        else if (!PPApp.appSettings.isLocalCameraActive() && !PPApp.appSettings.isCameraRestartRequested())
        {
            Intent updateUI = new Intent(this, PresenceActivity.class);
            startActivity(updateUI);
            Logger.logDebug(TAG, "startNextActivity:PresenceActivity");
        }
        else
        {
            Intent updateUI = new Intent(this, PresenceActivity.class);
            updateUI.putExtra("position", 2);
            startActivity(updateUI);
            Logger.logDebug(TAG, "startNextActivity:CAMERA-RESTART");
        }

        // Finishing removes the splash from the back stack so Back does not return to it.
        finish();
    }

    private void proceedToNextScreen()
    {
        // Network is checked before login state, so a logged-in user without a connection gets the
        // dialog rather than a login attempt.
        if (!AppUtils.isNetworkAvailable())
        {
            this.showMessageDialog(getString(R.string.intro_no_connection));
        }
        else if (PPApp.appSettings.isLoggedIn())
        {
            if(PPApp.appSettings.isLintAlertSetupPending())
            {
                // Started without finishing, so this activity stays underneath and onRestart runs
                // when the user comes back.
                Intent i = new Intent(this, PPAddLintAlertWifiStep1Activity.class);
                startActivity(i);
            }
            else
            {
                loginManager.requestLogin(TAG, PPApp.appSettings.getUserEmail(), PPApp.appSettings.getUserPassword(), "-1");
                // Removing before posting keeps at most one timeout pending; it reports failure 30
                // seconds later unless a failure path or onPause cancels it first.
                this.emergencyHandler.removeCallbacks(this.timeoutTask);
                this.emergencyHandler.postDelayed(this.timeoutTask, 30000);
            }
        }
        else
        {
            // Not logged in: the welcome screen opens after 3 seconds, and removing first keeps
            // repeated calls from queuing it twice.
            this.emergencyHandler.removeCallbacks(this.welcomeTask);
            this.emergencyHandler.postDelayed(this.welcomeTask, 3000);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Static with a weak reference so a pending message does not keep a destroyed activity alive;
     * if the activity is gone the message is dropped.
     */
    private static class EmergencyHandler extends Handler
    {
        private final WeakReference<PPIntroActivity> activityRef;

        public EmergencyHandler(PPIntroActivity a)
        {
            this.activityRef = new WeakReference<PPIntroActivity>(a);
        }

        @Override
        public void handleMessage(Message msg)
        {
            PPIntroActivity wkRef = this.activityRef.get();

            if (wkRef != null)
            {
                // Values -1, 0, 1 and any unlisted value go straight on to proceedToNextScreen;
                // only 2 shows a notice.
                switch (msg.what)
                {
                    // no emergency notice could be loaded
                    case -1:
                    case 0:
                    case 1:
                        wkRef.proceedToNextScreen();
                        Logger.logDebug(TAG, "NO EMERGENCY GO TO NEXT ACTIVITY");
                        break;

                    // emergency notice loaded
                    case 2:
                        // With a null payload nothing more is done for this message.
                        if (msg.obj != null)
                        {
                            wkRef.emergencyContent = (String) msg.obj;

                            // Any notice containing "text/html" anywhere is loaded as a page in
                            // the WebView; any other text goes into the notice dialog.
                            if (wkRef.emergencyContent.contains("text/html"))
                            {
                                wkRef.emergencyWebView.setVisibility(View.VISIBLE);
                                wkRef.emergencyWebView.loadData(wkRef.emergencyContent, "text/html", null);
                                Logger.logDebug(TAG, "FOUND text/html");
                            }
                            else
                            {
                                wkRef.showAlertDialog(wkRef.emergencyContent);
                                Logger.logDebug(TAG, "FOUND text");
                            }
                        }
                        break;

                    default:
                        wkRef.proceedToNextScreen();
                        Logger.logDebug(TAG, "GO TO NEXT ACTIVITY");
                        break;
                }
            }
        }
    }

    /**
     * Runs 30 seconds after a login starts unless cancelled, reporting the login as failed through
     * IconFonts.
     */
    private Runnable timeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            IconFonts.onLoginFailed(TAG);
        }
    };

    /**
     * Opens the register-or-sign-in screen and finishes this one; it is scheduled only for users
     * who are not logged in.
     */
    private Runnable welcomeTask = new Runnable()
    {
        @Override
        public void run()
        {
            Intent i = new Intent(PPIntroActivity.this, PPRegisterOrSigninActivity.class);
            startActivity(i);
            finish();
        }
    };
}
