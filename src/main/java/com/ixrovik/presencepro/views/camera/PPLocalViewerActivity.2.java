package com.ixrovik.presencepro.views.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import camera.command.channel.CommandSender;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CallManager;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.settings.PtzPreset;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import java.util.TimerTask;

/**
 * Activity for local camera viewing. It turns device command callbacks into message codes posted
 * to the main and camera handlers.
 */
public class PPLocalViewerActivity extends Activity implements CameraViewerListener, ResponseListener
{
  /**
   * Used both as the log tag and as the request tag passed to requestLocations.
   */
  public static final String TAG = PPLocalViewerActivity.class.getSimpleName();

  /*
   * Global variables
   */
  public Context appContext = null;
  public final DeviceManager deviceManager = DeviceManager.getInstance();
  public final SessionManager userManager = SessionManager.getInstance();
  public CommandSender commandSender = new CommandSender();

  public JSONObject cameraJson = null;

  //Views
  public View controlsView2 = null;
  public View controlsView1 = null;
  public View controlsView22 = null;
  public TextView statusText = null;
  public TextView countDownText;
  public View cmdView = null;

  /*
   * Variables
   */
  private boolean connectionRequested = false;
  public LocalStreamPlayer cameraController;
  private CallManager callManager = null;
  public PPDeviceCommand deviceCommand = null;
  private boolean isPlaying = false;

  /**
   * Sets the player progress and starts the 30 second countdown on the UI thread.
   */
  private class StartCountdownTask extends TimerTask
  {
    /**
     * A TimerTask runs on the timer's own thread, so the progress and countdown work is moved onto
     * the UI thread.
     */
    @Override
    public void run()
    {

      runOnUiThread(new Runnable()
      {

        @Override
        public void run()
        {
          setPlayerProgress(10);
          // Cancelling the old countdown first keeps at most one running.
          if (countdownTimer != null)
          {
            countdownTimer.cancel();
          }
          countdownTimer = new CountdownTimer(30000L, 1000L);
          countdownTimer.start();
        }
      });

    }
  }

  /**
   * Holds the viewer count reported by viewerCount. 0 is read as no viewers.
   */
  private int activePreset = 0;

  /**
   * Maps each camera parameter report to a handler message code. Two-state reports post one code
   * for 0 and another for 1, and any other value goes to unknownResultCode.
   */
  PPDeviceCommand.PPDeviceCommandInterface deviceCommandListener = new PPDeviceCommand.PPDeviceCommandInterface()
  {

    @Override
    public void throwAway(String name, String commandId)
    {
      Logger.logDebug(TAG, "Threw away = " + name);
    }

    @Override
    public void accessCameraSettings(int val)
    {
      if (val == 0)
      {
        postToCameraHandler(18);
      }
      else if (val == 1)
      {
        postToCameraHandler(17);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "accessCameraSettings(int value) >> " + val);
    }

    @Override
    public void cameraAlarm(int value, String commandId)
    {
      /******** NO Alarm  */
    }

    @Override
    public void cameraCaptureImage(int val, String commandId)
    {

      /******** NO CAPTURE PHOTO HANDLER  */


    }

    @Override
    public void cameraConnectedStatus(int val)
    {
      Logger.logDebug(TAG, "cameraConnectedStatus(int value) >> " + val);

      // Clearing the flag here means the first stream report after a reconnect is handled rather
      // than swallowed by streamStatus.
      deviceCommand.setRequestAllParam(0);

      if (cameraController != null)
      {
        cameraController.release();
        cameraController = null;
      }

      ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);

      // Only the child at index 1 is removed. Child 0 stays in the container across reconnects.
      if (mContainer.getChildAt(1) != null)
      {
        mContainer.removeViewAt(1);
      }



      // On value 6, stream mode 3 only reports not-connected and posts 61. Any other mode ends the
      // active call.
      if (val == 6)
      {
        if (deviceCommand.getStreamMode() == 3)
        {
          Toast.makeText(appContext, getString(R.string.state_not_connected), Toast.LENGTH_SHORT).show();
          setPlayerProgress(12);
          postToCameraHandler(61);
        }
        else
        {
          callManager.endCall();
          Toast.makeText(appContext, getString(R.string.state_video_call_disconnected), Toast.LENGTH_LONG).show();
        }

      }
      else if (val == 7)
      {
        // Value 7 acts only while no connection has been requested. If video is already playing,
        // the app restarts from its launch intent instead of reconnecting.
        if (connectionRequested == false)
        {
          if (isPlaying)
          {
            ((Activity) PresenceActivity.context).finish();

            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            // CLEAR_TOP drops the activities above the relaunched one, so the restart does not
            // stack a second copy on the old task.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
          }
          else
          {
            requestConnection();
            Toast.makeText(appContext, getString(R.string.state_camera_connected), Toast.LENGTH_SHORT).show();
          }
        }
      }
    }

    @Override
    public void flashStatus(int val, String commandId)
    {

      if (val == 0)
      {
        postToCameraHandler(9);
      }
      else if (val == 1)
      {
        postToCameraHandler(8);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "flashStatus(int value) >> " + val);
    }

    @Override
    public void motionStatus(int val, String commandId)
    {
      if (val == 0)
      {
        postToCameraHandler(20);
      }
      else if (val == 1)
      {
        postToCameraHandler(19);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "motionStatus(int value) >> " + val);
    }

    @Override
    public void motionCountDownTime(int val)
    {
      postToCameraHandler(14);
      Logger.logDebug(TAG, "motionCountDownTime(int value) >> " + val);
    }

    @Override
    public void motionActivatedAlarm(int val, String commandId)
    {
      deviceCommand.setMotionActivatedAlarm(val);
      postToCameraHandler(77);
      Logger.logDebug(TAG, "motionActivatedAlarm(int value) >> " + val);
    }

    @Override
    public void cameraName(String val)
    {
      postToCameraHandler(21);
    }

    @Override
    public void pingPong(int val)
    {
      postToMainHandler(22);
      Logger.logDebug(TAG, "pingPong(int value) >>" + val);
    }

    @Override
    public void viewerCount(int val){
      // The viewer count is stored in activePreset, and streamStatus reads it. With no viewers
      // left while the stream status is 1, the player stops and the device parameters are sent
      // again.
      activePreset = val;

      if (activePreset == 0 && deviceCommand.getStreamStatus() == 1)
      {

        stopPlayer();
        sendDeviceParams();
      postToCameraHandler(7);

      }
      Logger.logDebug(TAG, "viewerCount(int value) >>" + val);
    }

    @Override
    public void robotVantageTimer(PtzPreset point, String commandId) {
      // Code 84 is also posted after a vantage name change, so both preset updates end with it.
      postToCameraHandler(86);
      postToCameraHandler(84);
      Logger.logDebug(TAG, "robotVantageTimer(int value) >> " + point.getTimerSeconds());

    }

    @Override
    public void cameraFocus(int val, String commandId)
    {
      postToCameraHandler(70);

      Logger.logDebug(TAG, "cameraFocus(int value) >> " + val);
    }

    @Override
    public void robotVantageConfigurationStatus(int val, String commandId)
    {

    }

    @Override
    public void robotMotionDirection(int val, int val2, String commandId)
    {
    }

    @Override
    public void robotVantageMoveToIndex(int val, String commandId)
    {

    }

    @Override
    public void privacyText(String sValue)
    {
      // Privacy text updates both handlers with the same code.
      postToMainHandler(32);
      postToCameraHandler(32);
    }

    @Override
    public void visualCountDown(int val, String commandId)
    {
      /******** No Countdown   */
    }

    @Override
    public void speakerVolume(int val, String commandId)
    {
      postToCameraHandler(83);
      Logger.logDebug(TAG, "speakerVolume(int value) >> " + val);
    }

    @Override
    public void robotOrientation(int val, String commandId)
    {
      /********* NO robotOrientation  */
    }

    @Override
    public void robotVantageSphericalCoordinates(PtzPreset point, String commandId)
    {
      Logger.logDebug(TAG, "robotVantageSphericalCoordinates: zoom(%s), horiz(%s), vert(%s)",
        point.getZoom(), point.getHorizontalRotation(), point.getVerticalRotation());
    }

    @Override
    public void twitterWarningStatus(int val)
    {
      if (val == 0)
      {
        postToCameraHandler(46);
      }
      else if (val == 1)
      {
        postToCameraHandler(45);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "twitterWarningStatus(int value) >> " + val);
    }

    @Override
    public void twitterAutoShareStatus(int val, String commandId)
    {
      if (val == 0)
      {
        postToCameraHandler(44);
      }
      else if (val == 1)
      {

        // With auto-share on, code 43 is posted only when the Twitter status is 1. Otherwise
        // locations are requested again instead.
        if (deviceCommand.getTwitterStatus() == 1)
        {
          postToCameraHandler(43);
        }
        else
        {
          userManager.requestLocations(TAG);
        }
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "twitterAutoShareStatus(int value) >> " + val);
    }

    @Override
    public void timeZone(String sValue)
    {
     postToMainHandler(71);
     }



    @Override
    public void robotVantageName(PtzPreset point, String commandId)
    {

      postToCameraHandler(85);
      postToCameraHandler(84);
      Logger.logDebug(TAG, "robotVantageName(String name) >> " + point.getName());
    }

    @Override
    public void robotVantageSequence(String value, String commandId)
    {
      postToCameraHandler(87);
    }

    @Override
    public void blackOutScreenStatus(int val, String commandId)
    {
      if (val == 0)
      {
        postToCameraHandler(40);
      }
      else if (val == 1)
      {
        postToCameraHandler(39);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "blackOutScreenStatus(int value) >> " + val);
    }

    @Override
    public void motionRecordSeconds(int val, String commandId)
    {
      postToCameraHandler(41);
      Logger.logDebug(TAG, "PPCameraUtils.CameraParameter.MOTION_RECORD_SECONDS");
    }

    @Override
    public void charging(int val)
    {
      /********* NO charging   */
    }

    @Override
    public void audioStreaming(int val)
    {
      if (val == 0)
      {
        postToCameraHandler(4);
      }
      else if (val == 1)
      {
        postToCameraHandler(3);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "audioStreaming(int value) >> " + val);
    }

    @Override
    public void videoStreaming(int val)
    {
      if (val == 0)
      {
        postToCameraHandler(16);
      }
      else if (val == 1)
      {
        postToCameraHandler(15);
      }
      else
      {
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "videoStreaming(int value) >>" + val);
    }

    @Override
    public void version(final String sValue)
    {
    /********* NO VERSION   */
    }

    @Override
    public void errorCode(int val)
    {
      Logger.logDebug(TAG, "errorCode(int value) >> " + val);
    }

    @Override
    public void robotConnection(int val)
    {
      // Any nonzero value counts as the second state here. Unlike the other two-state reports,
      // nothing reaches unknownResultCode.
      if (val == 0)
      {
        postToCameraHandler(63);
      }
      else
      {
          postToCameraHandler(64);
      }
      Logger.logDebug(TAG, "robotConnection(int value) >> " + val);
    }

    @Override
    public void detectAudio(int val)
    {
      if (val == 0)
      {
        postToCameraHandler(57);
      }
      else if (val == 1)
      {
        postToCameraHandler(58);
      }
      else
      {
        // handle unknown
        unknownResultCode(val);
      }
      Logger.logDebug(TAG, "detectAudio(int value) >> " + val);
    }

    @Override
    public void commandResponse(final String sValue)
    {
      /******** NO commandResponse  */

    }

    @Override
    public void alwaysRecordMax(int val)
    {
      if (val == 0)
      {

        postToCameraHandler(54);
      }
      else if (val == 1)
      {
        postToCameraHandler(55);
      }
      else
      {
        unknownResultCode(val);
      }
    }

    @Override
    public void rapidMotionStatus(int val)
    {
      postToCameraHandler(42);
      Logger.logDebug(TAG, "rapidMotionStatus(int value) >> " + val);
    }

    @Override
    public void selectedCamera(int val, String commandId)
    {
      // Values other than 0 and 1 are only logged, not passed to unknownResultCode.
      if (val == 0)
      {
        postToCameraHandler(2);
      }
      else if (val == 1 || val == 1)
      {
        postToCameraHandler(1);
      }
      Logger.logDebug(TAG, "selectedCamera(int value) >> " + val);
    }

    @Override
    public void recordStreamStatus(int val)
    {
      Logger.logDebug(TAG, "PPCameraUtils.CameraParameter.RECORD_STREAM_STATUS(int value) >> " + val);
    }

    @Override
    public void motionSensitivity(int val, String commandId)
    {

      postToCameraHandler(69);
      Logger.logDebug(TAG, "motionSensitivity(int value) >> " + val);
    }

    @Override
    public void streamStatus(int val, String commandId)
    {

      // The request-all flag makes this method alternate: a stream-on report sets the flag, and
      // the next report of any value only clears it and posts nothing. So reports 1 then 0 give
      // one code 5 and no stream-off.
      if (deviceCommand.isRequestAllParam() == false)
      {
        if (val == 1)
        {
          deviceCommand.setRequestAllParam(1);
          postToCameraHandler(5);
          if (deviceCommandListener != null)
          {
            deviceCommandListener.getLatestParamFromServer(true);
          }
          Logger.logDebug(TAG, "STREAM ON " + val);
        }
        else if (val == 0)
        {
          // A stream-off is shown only when no viewers remain. The field starts at 0, so before
          // any viewer report it always passes.
          if(activePreset == 0) {
            postToCameraHandler(6);
            Logger.logDebug(TAG, "STREAM OFF " + val);
          }
        }
        else
        {
          unknownResultCode(val);
        }
      }
      else
      {
        deviceCommand.setRequestAllParam(0);
      }
      Logger.logDebug(TAG, "streamStatus(int value) >> " + val);

    }

    @Override
    public void isInCall(int val)
    {
      if (val == 1)
      {
        // Code 37 is skipped when the call status is already 1, so a repeated in-call report does
        // not post it again.
        if (deviceCommand.getCallStatus() != 1)
        {
          postToCameraHandler(37);
        }
      }
      else
      {
        postToCameraHandler(38);
      }
    }

    @Override
    public void viewerStatus(PPDeviceCommand.PPViewerDetails m_ViewerDetail)
    {
      Logger.logDebug(TAG, "viewerStatus(PPViewerDetails m_ViewerDetail) >>" + m_ViewerDetail.toString());

    }

    @Override
    public void countDown(int val, String commandId)
    {
      /********  NO Seconds Left Countdown  */
    }

    @Override
    public void startCall(String sValue)
    {
      // Only "1" and "0" are acted on. Any other string is just logged.
      if (sValue.equalsIgnoreCase(String.valueOf(1)))
      {
        postToCameraHandler(35);
        isNotInCall();
        callManager.startCall("");
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The main handler receives 35 seven seconds after the camera handler does.
        new Handler().postDelayed(new Runnable()
        {
          @Override
          public void run()
          {
            Logger.logDebug(TAG, "startCall Runnable");
            postToMainHandler(35);


          }
        }, 7000L);
      }
      else if (sValue.equalsIgnoreCase(String.valueOf(0)))
      {
        // The call status is reset before ending the call, so a repeated "0" does not end it
        // twice.
        if (deviceCommand.getCallStatus() == 1)
        {
          deviceCommand.setCallStatus(0);
          postToCameraHandler(36);
          callManager.endCall();

        }
      }

      Logger.logDebug(TAG, "accessCameraSettings(int value) >> " + sValue);

    }



    @Override
    public void playSound(String sounds, String cmdId)
    {

    }

    @Override
    public void videoCallSessionId(String value)
    {

    }

    @Override
    public void unknownResultCode(int val)
    {
      Logger.logDebug(TAG, "unknownResultCode(int value) >>" + val);
    }

    // Asks the camera for all parameters on every second call
    @Override
    public void getLatestParamFromServer(boolean val)
    {
      // The counter resets right after sending, so it cycles 1, 2, 1, 2 and only the second call
      // of each pair reaches the camera.
      deviceCommand.incrementRequestAllParamCount();
      if (deviceCommand.getRequestAllParamCount() == 2)
      {
        commandSender.send("{\"requestAllParams\":true}");
        deviceCommand.resetRequestAllParamCount();
      }
    }

    @Override
    public void notification(String message, String commandId)
    {
    }
  };

}
