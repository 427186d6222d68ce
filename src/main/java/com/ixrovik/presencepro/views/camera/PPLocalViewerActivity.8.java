package com.ixrovik.presencepro.views.camera;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.models.PPUserInfoModel;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class PPLocalViewerActivity extends Activity implements CameraViewerListener, ResponseListener {

    public static final String TAG = PPLocalViewerActivity.class.getSimpleName();

    public Context appContext = null;
    public final DeviceManager deviceManager = DeviceManager.getInstance();
    public final SessionManager userManager = SessionManager.getInstance();


    public JSONObject cameraJson = null;
    public TextView statusView;

    public View cameraNameLayout = null;

    public View controlsView2 = null;
    public View recordingLayout = null;
    public View focusPanel = null;
    public View controlsView1 = null;
    public View controlsView22 = null;
    public View audioPanel = null;
    public boolean autoReconnect = true;
    public View cameraFlashLayout = null;

    public ToggleButton audioToggle = null;
    public EditText cameraNameEdit = null;

    public View accessLayout = null;

    public View armCountdownLayout = null;
    public View cmdView = null;
    public View maxRecordLayout = null;

    public View controlsView9 = null;
    public View motionAlarmLayout = null;
    public View speakerVolumeLayout = null;

    public TextView hintText = null;
    public EditText portInput = null;

    public int vantagePointIndex = 0;
    public EditText vantagePointNameEdit;
    public View presetListPanel = null;
    public EditText displayNameEdit = null;
    public TextView flashIcon = null;

    public String displayName = null;
    private PPUserInfoModel userInfo = null;
    public PPDeviceCommand deviceCommand = null;

    @SuppressWarnings("ConstantConditions")
    public void expandSecondaryView(View v) {
        // Toggles the secondary container of the given row. The arrow image is optional, but the
        // container must exist in the row.
        final View m_laySecondaryContainer = v.findViewById(R.id.lay_secondary_container);
        ImageView iv_Arrow = (ImageView) v.findViewById(R.id.img_arrow);

        if (m_laySecondaryContainer.getVisibility() == View.VISIBLE) {
            m_laySecondaryContainer.setVisibility(View.GONE);
            if (iv_Arrow != null) {
                iv_Arrow.setImageResource(R.drawable.adpt_arrow);
            }
        } else {

            if (iv_Arrow != null) {
                iv_Arrow.setImageResource(R.drawable.adpt_arrow_down);
            }

            m_laySecondaryContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setupWheelPicker(final View v, final int min, final int max, final int step, int current) {

        WheelPicker wheelPicker = (WheelPicker)v.findViewById(R.id.wheelpicker );

        // Labels and the selection listener are rebuilt only when the item count changes. A picker
        // reused with a different range of the same size keeps its earlier labels and its
        // listener, which captured the earlier min and step.
        int old_size = wheelPicker.getData().size();
        // Item count for the range, inclusive at both ends. For example, min 0, max 40 and step 10
        // give 5 items. Step must be non-zero, and the fill loops below assume min <= max.
        int new_size = (Math.abs(max - min) / step) + 1;
        boolean regen_data = old_size != new_size ? true : false;

        switch (v.getId()){

            // The default branch sits first but still only catches ids not listed below, so every
            // other picker gets duration labels.
            default:
                // all remaining pickers show durations
                if (regen_data) {
                    List<String> list = new ArrayList<>(new_size);
                    for (int i = min; i <= max; i = i + step) {
                        list.add(formatDuration(i));
                    }
                    wheelPicker.setData(list);
                }
                break;
            case R.id.layout_speaker_volume:

                if (regen_data) {
                    List<String> list = new ArrayList<>(new_size);
                    for (int i = min; i <= max; i = i + step) {
                        list.add(formatVolume(i, max));
                    }
                    wheelPicker.setData(list);
                }
                break;
            case R.id.layout_motion_sensitivity:
                if (regen_data) {
                    List<String> list = new ArrayList<>(new_size);
                    for (int i = min; i <= max; i = i + step) {
                        list.add(formatSensitivity(i));
                    }
                    wheelPicker.setData(list);
                }
                break;
            case R.id.layout_motion_alarm:
                if (regen_data) {
                    List<String> list = new ArrayList<>(new_size);
                    for (int i = min; i <= max; i = i + step) {
                        list.add(formatMotionAlarm(i));
                    }
                    wheelPicker.setData(list);
                }
                break;
        }

        // Maps the stored value back to a wheel index with integer division. For example, current
        // 30, min 0 and step 10 select index 3. A value between steps lands on the lower item.
        wheelPicker.setSelectedItemPosition((current - min) / step);

        // The picker is locked only when access is exactly 0. focusCameraName instead requires
        // exactly 1 before allowing edits.
        if (deviceCommand.getAccessCameraSettings() == 0) {
            wheelPicker.setEnabled(false);
        } else {
            wheelPicker.setEnabled(true);
        }

        if (regen_data) {

            wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                @Override
                public void onItemSelected(WheelPicker picker, Object data, int position) {

                    switch (v.getId()) {
                        case R.id.layout_time_between_recordings: {
                            // Inverse of the index mapping above, so the value written always lies
                            // on the min + k*step grid.
                            int TimeBetweenRecordingsValue = step * position + min;
                            // never go below 60 seconds between recordings
                            if(TimeBetweenRecordingsValue <= 60){
                                // Both 60 and anything below it store 60. updateTimeBetweenText
                                // shows that value as "as fast as possible".
                                TimeBetweenRecordingsValue = 60;
                            }
                            deviceCommand.setRapidMotionStatus(TimeBetweenRecordingsValue);
                            postToMainHandler(42);
                            deviceCommandListener.rapidMotionStatus(deviceCommand.getRapidMotionStatus());
                            break;
                        }
                        case R.id.layout_speaker_volume: {
                            int SpeakerVolumeValue = step * position + min;
                            deviceCommand.setSpeakerVolume(SpeakerVolumeValue);
                            postToMainHandler(83);
                            deviceCommandListener.speakerVolume(deviceCommand.getSpeakerVolume(), null);
                            break;
                        }

                        case R.id.layout_motion_countdown: {
                            int Countdown = step * position + min;
                            deviceCommand.setMotionCountDownTime(Countdown);
                            postToMainHandler(14);
                            deviceCommandListener.motionCountDownTime(deviceCommand.getMotionCountDownTime());
                            break;
                        }

                        case R.id.layout_motion_sensitivity: {
                            int Sensitivity = step * position + min;
                            deviceCommand.setMotionSensitivity(Sensitivity);
                            postToMainHandler(69);
                            deviceCommandListener.motionSensitivity(deviceCommand.getMotionSensitivity(), null);

                            break;
                        }

                        case R.id.layout_motion_alarm: {
                            int alarm = step * position + min;
                            deviceCommand.setMotionActivatedAlarm(alarm);
                            postToMainHandler(77);
                            deviceCommandListener.motionActivatedAlarm(deviceCommand.getMotionActivatedAlarm(), null);

                            break;
                        }

                        case R.id.layout_option_vantage_point_time:
                            int seconds = step * position + min;
                            deviceCommand.setVantagePointTimer(vantagePointIndex, seconds);
                            postToMainHandler(86);
                            deviceCommandListener.robotVantageTimer(deviceCommand.getVantagePointAtIndex(vantagePointIndex), null);
                            break;
                        case R.id.layout_record_motion_max_duration:
                            int MaxRecordTime = step * position + min;
                            deviceCommand.setMotionRecordSeconds(MaxRecordTime);
                            postToMainHandler(41);
                            deviceCommandListener.motionRecordSeconds(deviceCommand.getMotionRecordSeconds(), null);

                            break;
                    }

                }
            });
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The WebView reports load progress from 0 to 100. It is forwarded as buffer progress
            // before the default handling runs.
            setBufferProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    public void updateSpeakerVolume(int progress, final int max) {
        // Updates the model and the label only. Listeners are not notified here, unlike the picker
        // path.
        deviceCommand.setSpeakerVolume(progress);
        TextView volumeSubText = (TextView) speakerVolumeLayout.findViewById(R.id.tv_speaker_volume_subtext);
        volumeSubText.setText(formatVolume(progress, max));
    }

    public void updateFlashIndicator() {
        int flashOn = deviceCommand.getFlashOn();
        // -1 hides the flash control entirely. Only 1 and 0 choose an icon below. Any other value
        // leaves the icon as it was.
        if (flashOn == -1) {
            cameraFlashLayout.setVisibility(View.GONE);
        } else if (deviceCommand.getSelectedCamera() == 0) {
            cameraFlashLayout.setVisibility(View.VISIBLE);
            cameraFlashLayout.setAlpha(0.8f);
            flashIcon.setText("\uea29");
        } else {
            cameraFlashLayout.setVisibility(View.VISIBLE);
            cameraFlashLayout.setAlpha(1f);

            if (deviceCommand.getFlashOn() == 1) {
                flashIcon.setText("\uea2a");
            } else if (deviceCommand.getFlashOn() == 0) {
                flashIcon.setText("\uea29");
            }
        }
    }
    public void focusCameraName() {
        if (deviceCommand.getAccessCameraSettings() == 1) {
            cameraNameEdit.requestFocus();
            // Puts the cursor after the last character so typing appends to the current name.
            cameraNameEdit.setSelection(cameraNameEdit.length());
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    public void bindCameraNameListener() {
        cameraNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on a hardware Enter key or the IME Done action. Returning false leaves the
                // event unconsumed, so the default editor handling still runs.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    cameraNameEdit.clearFocus();
                    // The model is updated before the listener and the handler see the change, so
                    // both read the new name.
                    deviceCommand.setCameraName(cameraNameEdit.getText().toString());
                    deviceCommandListener.cameraName(cameraNameEdit.getText().toString());
                    postToMainHandler(21);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    sendDeviceNameUpdate();
                }
                return false;
            }
        });
    }

    public void bindVantagePointNameListener() {
        vantagePointNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    vantagePointNameEdit.clearFocus();
                    // Vantage point names are trimmed before storing. The camera name and the
                    // privacy text are stored as typed.
                    deviceCommand.setVantagePointName(vantagePointIndex, vantagePointNameEdit.getText().toString().trim());
                    deviceCommandListener.robotVantageName(deviceCommand.getVantagePointAtIndex(vantagePointIndex), null);
                    postToMainHandler(85);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    public void bindDisplayNameListener() {

        displayNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    displayNameEdit.clearFocus();
                    // The panel toggle flips the preset list's current open state rather than
                    // forcing it closed.
                    displayName = displayNameEdit.getText().toString().toString();
                    expandSecondaryView(presetListPanel);
                    postToCameraHandler(48);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    public void bindPrivacyTextListener() {

        portInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    portInput.clearFocus();
                    // Unlike the other name fields, no handler message is posted here. Only the
                    // model and the listener are updated.
                    deviceCommand.setPrivacyWarningText(portInput.getText().toString());

                    deviceCommandListener.privacyText(portInput.getText().toString());

                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                }
                return false;
            }
        });
    }

    public void updateArmCountdownText(int m_CountDownValueInSecond) {

        TextView m_tvArmAfterCountdownSubtext = (TextView) armCountdownLayout.findViewById(R.id.tv_arm_after_countdown_subtext);
        m_tvArmAfterCountdownSubtext.setText(formatDuration(m_CountDownValueInSecond));
    }

    public void updateSensitivityText(int sensitivity) {

        TextView m_tvArmAfterSensitivitySubtext = (TextView) cmdView
                .findViewById(R.id.tv_arm_after_sensitivity_subtext);
        m_tvArmAfterSensitivitySubtext.setText(formatSensitivity(sensitivity));

    }

    public void updateMotionAlarmText(int times) {
        TextView tvArmAfterMotionActivatedAlarmSubtext = (TextView) motionAlarmLayout.findViewById(R.id.tv_arm_after_motion_alarm_subtext);
        tvArmAfterMotionActivatedAlarmSubtext.setText(formatMotionAlarm(times));

    }

    public void updateMaxRecordText(int m_MaxRecordTime) {

        TextView m_tvMaxRecordingTimeSubText = (TextView) maxRecordLayout.findViewById(R.id.tv_max_record_time_subtext);
        m_tvMaxRecordingTimeSubText.setText("" + formatDuration(m_MaxRecordTime));
    }

    public void updateTimeBetweenText(int m_TimeBetweenRecordings) {

        TextView m_tvTimeBetweenRecordingsSubtext = (TextView) controlsView9.findViewById(R.id.tv_time_between_recordings_subtext);

        // Values at or below 60 match the floor the picker listener enforces, so they show the "as
        // fast as possible" text instead of a duration.
        if(m_TimeBetweenRecordings <= 60){
            m_tvTimeBetweenRecordingsSubtext.setText(getResources().getString(R.string.text_record_as_fast_as_possible));
        }
        else {

            String sTimeRecordings = formatDuration(m_TimeBetweenRecordings);
            if (sTimeRecordings != null) {

                // formatDuration builds its text from resource strings. This literal only matches
                // if those resources produce exactly that text.
                if (sTimeRecordings.equals("0 sec ")) {
                    m_tvTimeBetweenRecordingsSubtext.setText(getString(R.string.text_record_as_fast_as_possible));
                } else {
                    m_tvTimeBetweenRecordingsSubtext.setText(formatDuration(m_TimeBetweenRecordings));
                }
            }
        }
    }

    public void updateTimeText(int timeinseconds) {
        hintText.setText(formatDuration(timeinseconds));
    }

    public String formatVolume(int progress, final int max) {
        // The division is integer before Math.round, so the ratio is already truncated. For
        // example, progress 7 and max 20 give 35, and progress 1 and max 3 give 33. Max must be
        // non-zero. Any ratio that truncates to 0 shows the muted label.
        int volumeRatio = Math.round((progress * 100) / max);
        String sVolume;
        if (volumeRatio == 0) {
            sVolume = appContext.getResources().getString(R.string.speaker_volume_muted);
        } else {
            sVolume = getString(R.string.speaker_volume_sub, volumeRatio) +"%";
        }

        return sVolume;
    }

    public String formatDuration(int seconds) {
        // Splits a second count into parts. For example, 3725 gives 1 hour, 2 minutes and 5
        // seconds. A value under 60 shows seconds only. Under an hour, minutes always show, and
        // zero seconds are left out. From an hour up, zero minutes and zero seconds are both left
        // out.
        int hours = seconds / 3600; // Take the integer part of hours
        int minutes = (seconds - (hours * 3600)) / 60; // Take the integer part of minutes
        int seconds1 = seconds - (hours * 3600) - (minutes * 60); // Take the integer part of seconds
        String m_strTime;
        if (seconds < 60) {
            m_strTime = seconds1 + " " + PPApp.appContext.getString(R.string.time_sec);
        } else if (seconds < 3600) {
            m_strTime = minutes + " " + PPApp.appContext.getString(R.string.time_min);
            if (seconds1 > 0) {
                m_strTime += " " + seconds1 + " " + PPApp.appContext.getString(R.string.time_sec);
            }
        } else {
            m_strTime = seconds / 3600 + " " + PPApp.appContext.getString(R.string.time_hour);
            if (minutes > 0) {
                m_strTime += " " + minutes + " " + PPApp.appContext.getString(R.string.time_min);
            }
            if (seconds1 > 0) {
                m_strTime += " " + seconds1 + " " + PPApp.appContext.getString(R.string.time_sec);
            }
        }
        return m_strTime;
    }

    public String formatSensitivity(int nSettingValue) {
        final String sLabel;

        // Only 0, 10, 20, 30 and 40 have labels. Any other value is logged and shown with a
        // placeholder, so picker ranges for sensitivity must stay on that grid.
        switch (nSettingValue) {

            case 0:
                sLabel = getString(R.string.sensitivity_tiny);
                break;

            case 10:
                sLabel = getString(R.string.sensitivity_small);
                break;

            case 20:
                sLabel = getString(R.string.sensitivity_normal);
                break;

            case 30:
                sLabel = getString(R.string.sensitivity_large);
                break;

            case 40:
                sLabel = getString(R.string.sensitivity_huge);
                break;

            default:
                Logger.logDebug(TAG, "sensitivity = " + nSettingValue);
                sLabel = "INVALID SETTING!!!";
        }
        return sLabel;
    }

    public String formatMotionAlarm(int nSettingValue) {

        String Text;

        Logger.logDebug(TAG, "HumanReadableMotionAlarm = " + nSettingValue);

        // Valid settings are 0 to 4. Anything else is logged and shown with a placeholder.
        switch (nSettingValue) {
            case 0:
                Text = appContext.getResources().getString(R.string.video_setting_disable_text);
                break;
            case 1:
                Text = appContext.getResources().getString(R.string.motion_alarm_sound);
                break;
            case 2:
                Text = appContext.getResources().getString(R.string.motion_alarm_beep_1_time);
                break;
            case 3:
                Text = appContext.getResources().getString(R.string.motion_alarm_beep_2_time);
                break;
            case 4:
                Text = appContext.getResources().getString(R.string.motion_alarm_beep_3_time);
                break;

            default:
                Logger.logDebug(TAG, "motion activate alarm = " + nSettingValue);
                Text = "INVALID SETTING!!!";
        }

        return Text;

    }
    public void loadDisplayName() {
        // An empty or missing first name falls back to the e-mail address. With no '@' in the
        // address, split returns the whole address as element 0.
        if (PPApp.appSettings.getUserFirstName() == null || PPApp.appSettings.getUserFirstName().equalsIgnoreCase("")) {
            // fall back to the part of the e-mail address before '@'
            String userName = userInfo.sUserEmail;
            String[] arrayUserName = null;

            arrayUserName = userName.split("@");
            displayName = arrayUserName[0].toString();
        } else {
            // A missing or empty last name yields the first name alone, without a trailing space.
            if (PPApp.appSettings.getUserFirstName() != null && PPApp.appSettings.getUserLastName() != null) {
                if (PPApp.appSettings.getUserLastName().equals("")) {
                    displayName = PPApp.appSettings.getUserFirstName();
                } else {
                    displayName = PPApp.appSettings.getUserFirstName() + " " + PPApp.appSettings.getUserLastName();
                }
            } else {
                displayName = PPApp.appSettings.getUserFirstName();
            }
        }
        // In all the paths above, displayName ends up non-null, so the handler message is always
        // posted.
        if (displayName != null) {
            postToCameraHandler(53);
        } else {
            displayName = "";
        }
    }

    public void refreshAllSettings() {
        cameraNameEdit.setText(deviceCommand.getCameraName());
        updateArmCountdownText(deviceCommand.getMotionCountDownTime());
        updateSensitivityText(deviceCommand.getMotionSensitivity());
        updateMaxRecordText(deviceCommand.getMotionRecordSeconds());
        updateTimeBetweenText(deviceCommand.getRapidMotionStatus());
        updateMotionAlarmText(deviceCommand.getMotionActivatedAlarm());

        // Only 1 and 0 post a flash message. Other values, such as the -1 that hides the control,
        // post nothing.
        if (deviceCommand.getFlashOn() == 1) {
            postToCameraHandler(8);
        } else if (deviceCommand.getFlashOn() == 0) {
            postToCameraHandler(9);
        }
        // Audio, video, access and always-record are treated as on only for exactly 1. Every other
        // value takes the off branch.
        if (deviceCommand.getAudioStreaming() == 1) {

            postToCameraHandler(3);
        } else {
            postToCameraHandler(4);
        }

        if (deviceCommand.getVideoStreaming() == 1) {
            postToCameraHandler(15);
        } else {
            postToCameraHandler(16);
        }

        if (deviceCommand.getAccessCameraSettings() == 1) {
            postToCameraHandler(17);
        } else {
            postToCameraHandler(18);
        }

        if (deviceCommand.getAlwaysRecordMaxStatus() == 1) {
            postToCameraHandler(55);
        } else{
            postToCameraHandler(54);
        }

        // The vantage point message is posted only when at least one location exists.
        if(deviceCommand.getVantagePointLocations().size() > 0) {
            postToCameraHandler(84);
        }
    }

    /**
     * TimerTask runs on the timer's background thread, so the progress and countdown work is moved
     * to the UI thread.
     */
    private class StartCountdownTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setPlayerProgress(10);

                    // Any running countdown is cancelled first, so only one countdown ticks at a
                    // time.
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                    }
                    // 30000 ms total with a tick every 1000 ms, which gives 30 one-second ticks.
                    countdownTimer = new CountdownTimer(30000L, 1000L);
                    countdownTimer.start();
                }
            });
        }
    }

}
