/*
 * Wi-Fi check screen at the end of the setup sequence. When the pending flag is set and Wi-Fi is
 * connected, it runs a WifiConnectionChecker behind a progress dialog. StatusHandler then turns
 * each result code into an error alert, a move to Wi-Fi step 2 with the received SSIDs, or an
 * 8-second retry. The retry uses Timer fields shared by onRestart, onBackPressed, the Back button
 * and the handler, and each of them cancels these first. onPause sets the pending flag, so any
 * later onCreate starts a check at once.
 */
package com.ixrovik.presencepro.views.lintalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.ConnectionChecker;
import com.ixrovik.presencepro.network.WifiConnectionChecker;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.settings.CameraService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PPAddLintAlertWifiStep1Activity extends Activity {

    private Context context;
    private Button backButton;
    /**
     * Static, so the SSIDs from the last successful check outlive this activity instance; each
     * success replaces the list rather than adding to it. Wi-Fi step 2 gets it as extra "ssidList".
     */
    private static ArrayList<String> ssidList = new ArrayList<String>();

    private Timer   timer = null;
    private TimerTask timerTask = null;

    private ConnectionChecker wifiConnector = null;
    /**
     * Built during field initialization on the thread that creates the activity. The no-argument
     * Handler therefore takes that thread's Looper, and handleMessage runs there, not on the Timer
     * thread.
     */
    private final StatusHandler statusHandler = new StatusHandler(this);
    private final CameraService registry = CameraService.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_lint_alert_wifi_step1);

        context = this;
        wifiConnector = new WifiConnectionChecker();

        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        registry.register(this);

        // Step 1 clears this flag, so the first visit only shows the screen. A check starts here
        // only for an instance created after some onPause has set the flag.
        if(PPApp.appSettings.isLintAlertSetupPending()){
            startStatusCheck();
            Logger.logDebug("PPAddLintAlertWifiStep1Activity", "onCreate start status");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.logDebug("PPAddLintAlertWifiStep1Activity", "onRestart start status");
        // Coming back to this screen replaces any scheduled retry with a new one. It skips the
        // connectivity test and progress dialog that startStatusCheck uses.
        cancelTimers();
        startTimeoutTimer();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Set on every pause, including the pause when step 2 is started. It stays set until step
        // 1 clears it.
        PPApp.appSettings.setLintAlertSetupPending(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        cancelTimers();
    }

    private void startStatusCheck(){
        // If Wi-Fi is down, nothing starts and no retry is scheduled, so the screen waits until
        // onRestart.
        if(AppUtils.isWifiConnected()){
            wifiConnector.startCheck(statusHandler);
            DialogHelper.showProgress(context,true);
        }
    }

    private void startTimeoutTimer(){
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.logDebug("PPAddLintAlertWifiStep1Activity", "startWithTimer status");
                // Runs on the Timer's background thread; the checker is given statusHandler, whose
                // handleMessage processes the result codes.
                wifiConnector.startCheck(statusHandler);
            }
        };
        // retry the check after 8 seconds
        timer.schedule(timerTask, 8000L);
    }

    /**
     * Cancels and nulls both the Timer and its task. This makes it harmless to call twice or when
     * nothing is scheduled, and startTimeoutTimer relies on it to drop the old pair.
     */
    private void cancelTimers(){
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v == backButton)
            {
                PPAddLintAlertWifiStep1Activity.this.finish();
                cancelTimers();
            }

        }
    };

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Once the activity is collected, a message only dismisses the progress dialog.
     */
    private static class StatusHandler extends Handler {

        private final WeakReference<PPAddLintAlertWifiStep1Activity> activityRef;

        public StatusHandler(PPAddLintAlertWifiStep1Activity activity){
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            PPAddLintAlertWifiStep1Activity wkRef = activityRef.get();

            // Runs before the null check, so the dialog shown by startStatusCheck is dismissed for
            // every code, even when the activity is gone.
            if(DialogHelper.isProgressShowing()){
                DialogHelper.dismissProgress();
            }

            if(wkRef != null){
                switch (msg.what) {

                    // error
                    case 0:
                        wkRef.cancelTimers();
                        wkRef.showAlert(wkRef.getResources().getString(R.string.lint_alert_error));
                        Logger.logError("PPAddLintAlertWifiStep1Activity", "STATUS_ERROR");
                        break;

                    // success, msg.obj holds the received SSIDs
                    case 1:
                        Logger.logDebug("PPAddLintAlertWifiStep1Activity","STATUS_SUCCESS");
                        wkRef.cancelTimers();

                        if(msg.obj != null){
                            // Replaces the static list. When msg.obj is null, the list from the
                            // previous success is sent instead, which is empty if no success has
                            // happened yet.
                            ssidList = (ArrayList<String>) msg.obj;
                            for(String ssid : ssidList){
                                Logger.logDebug("PPAddLintAlertWifiStep1Activity","RECEIVED ssid = " + ssid);
                            }
                        }

                        Intent intent = new Intent(wkRef.context, PPAddLintAlertWifiStep2Activity.class);
                        intent.putStringArrayListExtra("ssidList", ssidList);
                        wkRef.startActivity(intent);
                        break;

                    // exception, retry while this screen is on top
                    case -1:
                        Logger.logError("PPAddLintAlertWifiStep1Activity","STATUS_EXCEPTION");
                        Logger.logDebug("PPAddLintAlertWifiStep1Activity","TopActivity == " + AppUtils.getTopActivity(wkRef.context));
                        String sTopActivity = AppUtils.getTopActivity(wkRef.context);
                        wkRef.cancelTimers();

                        // A substring test on the top activity's name. The retry is scheduled only
                        // while this screen is in front, so failures after leaving it end the
                        // retry loop.
                        if(sTopActivity != null && sTopActivity.contains("PPAddLintAlertWifiStep1Activity")){
                            wkRef.startTimeoutTimer();
                        }
                        break;

                    default:
                        Logger.logError("PPAddLintAlertWifiStep1Activity","Unknown message");
                        break;
                }
            }

        }
    }

    private void showAlert(String msg){

        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage(msg).setCancelable(
                false).setPositiveButton(getString(R.string.alert_common_okay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog cannot be cancelled, so this button is its only exit. It goes
                        // through the shared registry rather than finishing this screen alone.
                        registry.finishActivities();
                    }
                });
        AlertDialog alert = alt_bld.create();
        alert.show();
    }
}
