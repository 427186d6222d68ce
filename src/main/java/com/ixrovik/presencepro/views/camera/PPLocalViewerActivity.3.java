package com.ixrovik.presencepro.views.camera;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.session.DeviceManager;

/**
 * Local camera viewer screen that also receives camera viewer and response callbacks. Its option
 * panels are switched only by toggling view visibility.
 */
public class PPLocalViewerActivity extends Activity implements CameraViewerListener,
        ResponseListener {
    public static final String TAG = PPLocalViewerActivity.class.getSimpleName();
    public final DeviceManager deviceManager = DeviceManager.getInstance();
    public TextView titleText, signalText;
    public TextView errorText, infoText;
    public View cameraNameLayout = null, controlsView2 = null, recordingLayout = null, focusPanel = null;
    public View controlsView1 = null, controlsView22 = null, audioPanel = null;
    public boolean autoReconnect = true;
    public View cameraNameLayout2 = null, accessLayout = null, controlsView7 = null;
    public ToggleButton flipToggle = null;
    /**
     * Holds a vantage slot index taken from the device command, not a position in the three-entry
     * sequence shown on screen.
     */
    public int vantagePointIndex = 0;
    public View cameraSwitchLayout = null, cameraBackOption = null;
    public Button cameraOptionButton = null;

    /**
     * Must be set before any vantage option is clicked, since the listener dereferences it without
     * a null check.
     */
    public PPDeviceCommand deviceCommand = null;

    // Message codes: 85 vantage state change, 86 show vantage point,
    // 87 vantage point update, 88 end of position change.
    View.OnClickListener optionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_option_change_position:
                    deviceCommand.setVantageConfigurationStatus(vantagePointIndex + 1, false);
                    postToMainHandler(88);
                    // errorText and signalText are relabelled Next and Cancel for the positioning
                    // step.
                    errorText.setText(R.string.btn_next);
                    signalText.setText(R.string.cancel);
                    cameraBackOption.setVisibility(View.GONE);
                    infoText.setVisibility(View.GONE);
                    focusPanel.setVisibility(View.GONE);
                    signalText.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    controlsView22.setVisibility(View.VISIBLE);
                    audioPanel.setVisibility(View.GONE);
                    cameraSwitchLayout.setVisibility(View.GONE);
                    break;
                case R.id.layout_option_twitter_connection:
                    cameraBackOption.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the option button's layout space, while motion detection
                    // below uses GONE and collapses it.
                    cameraOptionButton.setVisibility(View.INVISIBLE);
                    controlsView2.setVisibility(View.GONE);
                    recordingLayout.setVisibility(View.GONE);
                    focusPanel.setVisibility(View.GONE);
                    controlsView1.setVisibility(View.VISIBLE);
                    cameraNameLayout.setVisibility(View.GONE);
                    controlsView22.setVisibility(View.GONE);
                    audioPanel.setVisibility(View.GONE);
                    // Each option panel turns autoReconnect off. Nothing in this listener sets it
                    // back to true.
                    autoReconnect = false;
                    break;
                case R.id.tv_vantage_point_cancel:
                    // audioPanel visibility selects the branch. When visible, cancelling also
                    // removes the current index from the sequence before ending the change.
                    if (audioPanel.getVisibility() == View.VISIBLE) {
                        deviceCommand.removeIndexFromVantageSequence(vantagePointIndex);
                        postToCameraHandler(87);
                        postToMainHandler(87);
                        postToMainHandler(88);
                        // Both branches post their messages first and then run controlsView7's own
                        // click handling.
                        controlsView7.performClick();
                    } else {
                        postToMainHandler(88);
                        controlsView7.performClick();
                    }
                    break;
                case R.id.tv_vantage_point_next:
                    // Same visibility test as cancel, but here the visible case skips saving.
                    if (audioPanel.getVisibility() == View.VISIBLE) {
                        controlsView7.performClick();
                    } else {
                        // Order matters: the status is cleared, the index is added to the
                        // sequence, and the update and end messages go to the main handler. Only
                        // then does the camera get the state change and show messages before the
                        // point is displayed.
                        deviceCommand.setVantageConfigurationStatus(0, false);
                        deviceCommand.addIndexToVantageSequence(vantagePointIndex);
                        postToMainHandler(87);
                        postToMainHandler(88);
                        postToCameraHandler(85);
                        postToCameraHandler(86);
                        showVantagePoint();
                    }
                    break;
                case R.id.layout_option_streaming:
                    cameraBackOption.setVisibility(View.VISIBLE);
                    cameraOptionButton.setVisibility(View.INVISIBLE);
                    controlsView2.setVisibility(View.GONE);
                    recordingLayout.setVisibility(View.VISIBLE);
                    focusPanel.setVisibility(View.GONE);
                    controlsView1.setVisibility(View.GONE);
                    cameraNameLayout.setVisibility(View.GONE);
                    controlsView22.setVisibility(View.GONE);
                    audioPanel.setVisibility(View.GONE);
                    autoReconnect = false;
                    break;
                case R.id.layout_option_motion_detection:
                    cameraBackOption.setVisibility(View.VISIBLE);
                    cameraOptionButton.setVisibility(View.GONE);
                    controlsView2.setVisibility(View.VISIBLE);
                    recordingLayout.setVisibility(View.GONE);
                    focusPanel.setVisibility(View.GONE);
                    controlsView1.setVisibility(View.GONE);
                    cameraNameLayout.setVisibility(View.GONE);
                    controlsView22.setVisibility(View.GONE);
                    audioPanel.setVisibility(View.GONE);
                    autoReconnect = false;
                    break;
                case R.id.layout_option_vantage_points:
                    cameraBackOption.setVisibility(View.VISIBLE);
                    cameraOptionButton.setVisibility(View.INVISIBLE);
                    controlsView2.setVisibility(View.GONE);
                    recordingLayout.setVisibility(View.GONE);
                    focusPanel.setVisibility(View.VISIBLE);
                    controlsView1.setVisibility(View.GONE);
                    cameraNameLayout.setVisibility(View.GONE);
                    controlsView22.setVisibility(View.GONE);
                    audioPanel.setVisibility(View.GONE);
                    signalText.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    refreshVantageSlots();
                    updateViewCountLabels();
                    autoReconnect = false;
                    break;
                case R.id.tv_vantage_points_edit:
                    toggleEditMode();
                    break;
                case R.id.layout_option_vantage_point_addition:
                    // The free slot is chosen before the status is set, so the status carries that
                    // slot plus one.
                    vantagePointIndex = deviceCommand.getFirstAvailableIndex();
                    deviceCommand.setVantageConfigurationStatus(vantagePointIndex + 1, true);
                    postToMainHandler(88);
                    // Unlike the other flows, the state change and show messages go to the main
                    // handler here.
                    postToMainHandler(85);
                    postToMainHandler(86);
                    errorText.setText(R.string.btn_next);
                    signalText.setText(R.string.cancel);
                    cameraBackOption.setVisibility(View.GONE);
                    infoText.setVisibility(View.GONE);
                    focusPanel.setVisibility(View.GONE);
                    signalText.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.VISIBLE);
                    controlsView22.setVisibility(View.VISIBLE);
                    cameraSwitchLayout.setVisibility(View.GONE);
                    break;
                case R.id.iv_vantage_point_one:
                    // 0, 1 and 2 are positions in the vantage sequence. The slot found there is
                    // stored in vantagePointIndex and then removed. The three delete cases differ
                    // only in position.
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(0);
                    deviceCommand.removeIndexFromVantageSequence(vantagePointIndex);
                    postToCameraHandler(87);
                    postToMainHandler(87);
                    // Labels are refreshed after removal so the counts match the shortened
                    // sequence.
                    updateViewCountLabels();
                    // Delete vantage point option.
                    break;
                case R.id.iv_vantage_point_two:
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(1);
                    deviceCommand.removeIndexFromVantageSequence(vantagePointIndex);
                    postToCameraHandler(87);
                    postToMainHandler(87);
                    updateViewCountLabels();
                    // Delete vantage point option.
                    break;
                case R.id.iv_vantage_point_three:
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(2);
                    deviceCommand.removeIndexFromVantageSequence(vantagePointIndex);
                    postToCameraHandler(87);
                    postToMainHandler(87);
                    updateViewCountLabels();
                    // Delete vantage point option.
                    break;
                case R.id.layout_option_vantage_point_one:
                    // Selecting an entry reuses the sequence position lookup and then moves the
                    // camera to that slot.
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(0);
                    postToCameraHandler(85);
                    postToCameraHandler(86);
                    showVantagePoint();
                    break;
                case R.id.layout_option_vantage_point_two:
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(1);
                    postToCameraHandler(85);
                    postToCameraHandler(86);
                    showVantagePoint();
                    break;
                case R.id.layout_option_vantage_point_three:
                    vantagePointIndex = deviceCommand.getVantageSequenceAtIndex(2);
                    postToCameraHandler(85);
                    postToCameraHandler(86);
                    showVantagePoint();
                    break;
                default:
                    Logger.logError(TAG, "Error in option menu handle clicker: " + v);
                    break;
            }

        }
    };



}
