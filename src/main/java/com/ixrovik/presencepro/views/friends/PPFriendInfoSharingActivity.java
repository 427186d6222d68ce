/*
 * Lets the user choose which scenes (home, away, vacation, sleep, stay) the selected devices are
 * shared with the current friend; both the friend and the devices come from the FriendsManager
 * singleton. initViews builds the summary label and, when only one device is selected, sets the
 * checkboxes from the scenes the friend already has. Saving with no box checked removes the
 * devices from sharing through a chain of delete requests sent one at a time. Saving with any box
 * checked sends a single friendship update instead. Each server reply arrives through
 * onResponseSuccess or onResponseFailure, which either moves the chain on or stops it, so the
 * handler must stay registered from onResume to onPause.
 */
package com.ixrovik.presencepro.views.friends;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.widget.image.LoadingDialog;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.models.PPSharedDeviceModel;

import java.util.ArrayList;
import java.util.List;

public class PPFriendInfoSharingActivity extends Activity implements ResponseListener {
    private static final String logTag = PPFriendInfoSharingActivity.class.getSimpleName();

    private TextView shareText = null;
    private TextView deviceIcon = null;

    private CheckBox  homeCheck = null;
    private CheckBox  awayCheck = null;
    private CheckBox  vacationCheck = null;
    private CheckBox  sleepCheck = null;
    private CheckBox  stayCheck = null;

    private LinearLayout homeRow = null;
    private LinearLayout awayRow = null;
    private LinearLayout vacationRow = null;
    private LinearLayout sleepRow = null;
    private LinearLayout stayRow = null;

    private Button backButton = null;
    private Button saveButton = null;

    public LoadingDialog loadingDialog = null;

    /**
     * Friend being edited, read once in initViews; saveSharing uses its friendship ID, blocked
     * flag and own-device list.
     */
    PPFriendsInfoModel friendInfo = null;

    private final FriendsManager sharingManager = FriendsManager.getInstance();
    private final ResponseHandler requestHandler = new ResponseHandler(this);

    /**
     * Devices to delete, filled by saveSharing only when every box is unchecked and null
     * otherwise.
     */
    private List<PPSharedDeviceModel> unsharedDevices = null;
    /**
     * Update request body, built only when at least one scene is checked and null otherwise, so at
     * most one of unsharedDevices and updateJson is ever set by a save.
     */
    private JSONObject updateJson = null;
    /**
     * Position of the next device to delete; deleteNextSharedDevice advances it on every call and
     * saveSharing resets it to 0.
     */
    private int deleteIndex = 0; 

    private Context context = null;
    private Handler handler = new Handler();
    private Runnable pendingTask = null;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends_info_sharing);

        context = this;

        this.initViews();
    }

    // ==================
    // Initialization
    // ==================

    public void initViews() {
        shareText = (TextView) findViewById(R.id.tv_share);
        deviceIcon = (TextView) findViewById(R.id.iv_device_icon);

        homeCheck = (CheckBox) findViewById(R.id.cb_home);
        awayCheck = (CheckBox) findViewById(R.id.cb_away);
        sleepCheck = (CheckBox) findViewById(R.id.cb_sleep);
        vacationCheck = (CheckBox) findViewById(R.id.cb_vacation);
        stayCheck = (CheckBox) findViewById(R.id.cb_stay);

        homeRow = (LinearLayout) findViewById(R.id.ll_row_home);
        homeRow.setBackgroundResource(R.drawable.list_bg_top);
        awayRow = (LinearLayout) findViewById(R.id.ll_row_away);
        awayRow.setBackgroundResource(R.drawable.list_bg);
        sleepRow = (LinearLayout) findViewById(R.id.ll_row_sleep);
        sleepRow.setBackgroundResource(R.drawable.list_bg);
        vacationRow = (LinearLayout) findViewById(R.id.ll_row_vacation);
        vacationRow.setBackgroundResource(R.drawable.list_bg);
        stayRow = (LinearLayout) findViewById(R.id.ll_row_stay);
        stayRow.setBackgroundResource(R.drawable.list_bg_bottom);

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(clickListener);

        // The label code below needs at least one selected device, because the single-device
        // branch reads index 0 directly.
        friendInfo = sharingManager.getCurrentFriend();

        // Friend's full name
        StringBuilder m_FullName = new StringBuilder();
        m_FullName.append(friendInfo.getFullName());

        // Device descriptions
        StringBuilder m_DeviceText = new StringBuilder();
        int m_DeviceCount = sharingManager.getSelectedDevices().size();
        // For devices A, B, C the loop builds "A,B and C": the counter is 1 for A (less than 2, so
        // a comma follows), 2 for B (the last branch, no comma) and 3 for C (equal to the count,
        // so the and-word from resources comes first). Two devices give "A and B".
        if (m_DeviceCount > 1) {
            // Append them by CSV-style, with an "and" before the last device
            int m_LooperCount = 1;
            for (PPDeviceInfoModel deviceInfo : sharingManager.getSelectedDevices()) {
                if (m_LooperCount == m_DeviceCount) {
                    m_DeviceText.append(" ");
                    m_DeviceText.append(getString(R.string.friend_share_mode_and));
                    m_DeviceText.append(" ");
                    m_DeviceText.append(deviceInfo.sDescription);
                } else if (m_LooperCount < m_DeviceCount - 1) {
                    m_DeviceText.append(deviceInfo.sDescription);
                    m_DeviceText.append(",");
                } else {
                    m_DeviceText.append(deviceInfo.sDescription);
                }
                m_LooperCount++;
            }
        } else {
            // Only one, create label for friend sharing selected device
            m_DeviceText.append(sharingManager.getSelectedDevices().get(0).sDescription);
        }
        // The format string takes the device text as its first argument and the friend's name as
        // its second.
        shareText.setText(String.format(context.getString(R.string.friends_friend_info_sharing_details), m_DeviceText.toString(), m_FullName.toString()));

        // Dialog Loading
        loadingDialog = new LoadingDialog(this);

        // Setup device icon
        setupDeviceIcon(deviceIcon);

        // Update scene checkboxes
        updateSceneChecks(m_DeviceCount);

        // Click Stuff
        homeCheck.setOnClickListener(clickListener);
        awayCheck.setOnClickListener(clickListener);
        sleepCheck.setOnClickListener(clickListener);
        vacationCheck.setOnClickListener(clickListener);
        stayCheck.setOnClickListener(clickListener);

        homeRow.setOnClickListener(clickListener);
        awayRow.setOnClickListener(clickListener);
        sleepRow.setOnClickListener(clickListener);
        vacationRow.setOnClickListener(clickListener);
        stayRow.setOnClickListener(clickListener);
    }

    /**
     * Only the first selected device's icon is shown, even when several are selected; its device
     * type picks the icon name, the typeface and the glyph.
     */
    private void setupDeviceIcon(TextView icon) {
        final PPDeviceInfoModel deviceInfo = sharingManager.getSelectedDevices().get(0);
        final String deviceIcon = IconFonts.fontLoader.getIconNameForType(deviceInfo.nDeviceType);
        icon.setTypeface( IconFonts.fontLoader.getTypeface(deviceIcon, deviceInfo.nDeviceType));
        icon.setText( IconFonts.fontLoader.getIconCode(deviceIcon, deviceInfo.nDeviceType) );
    }

    /**
     * With exactly one device, each box is checked when the friend already has that scene for the
     * device's ID. With several devices the method changes nothing, so a save then applies
     * whatever the user checks to all of them.
     */
    public void updateSceneChecks(int deviceCount) {
        if (deviceCount == 1) {
            final PPDeviceInfoModel deviceInfo = sharingManager.getSelectedDevices().get(0);

            // A null friend leaves every box unchecked.
            if (friendInfo != null && friendInfo.containsScene("HOME", deviceInfo.sDeviceId))
                homeCheck.setChecked(true);
            else
                homeCheck.setChecked(false);
            if (friendInfo != null && friendInfo.containsScene("AWAY", deviceInfo.sDeviceId))
                awayCheck.setChecked(true);
            else
                awayCheck.setChecked(false);
            if (friendInfo != null && friendInfo.containsScene("VACATION", deviceInfo.sDeviceId))
                vacationCheck.setChecked(true);
            else
                vacationCheck.setChecked(false);
            if (friendInfo != null && friendInfo.containsScene("SLEEP", deviceInfo.sDeviceId))
                sleepCheck.setChecked(true);
            else
                sleepCheck.setChecked(false);
            if (friendInfo != null && friendInfo.containsScene("STAY", deviceInfo.sDeviceId))
                stayCheck.setChecked(true);
            else
                stayCheck.setChecked(false);
        }
    }

    // ==========================
    // Verifying Activity Status
    // ==========================

    @Override
    protected void onResume() {
        super.onResume();

        // Registered under logTag so the matching unregister in onPause removes this handler.
        // Delete and update responses come back through onResponseSuccess and onResponseFailure.
        sharingManager.registerHandler(requestHandler, logTag);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Closing the progress dialog here keeps it from outliving the screen while a request is
        // still pending.
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
        sharingManager.unregisterHandler(logTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(pendingTask);
    }

    // ==============
    // Click Events
    // ==============

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // A tap on a row flips that row's checkbox, so the whole row works as a toggle. Taps
            // on the checkboxes themselves reach the default case, so the box's own toggle is the
            // only effect.
            switch (view.getId()) {
                case R.id.btn_back:
                    finish();
                    break;

                case R.id.btn_save:
                    saveSharing();
                    break;

                case R.id.ll_row_home:
                    if(homeCheck.isChecked())
                        homeCheck.setChecked(false);
                    else
                        homeCheck.setChecked(true);
                    break;
                case R.id.ll_row_away:
                    if(awayCheck.isChecked())
                        awayCheck.setChecked(false);
                    else
                        awayCheck.setChecked(true);
                    break;
                case R.id.ll_row_vacation:
                    if(vacationCheck.isChecked())
                        vacationCheck.setChecked(false);
                    else
                        vacationCheck.setChecked(true);
                    break;
                case R.id.ll_row_sleep:
                    if(sleepCheck.isChecked())
                        sleepCheck.setChecked(false);
                    else
                        sleepCheck.setChecked(true);
                    break;
                case R.id.ll_row_stay:
                    if(stayCheck.isChecked())
                        stayCheck.setChecked(false);
                    else
                        stayCheck.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    };

    // ====================
    // Sharing Features
    // ====================

    public void saveSharing() {
        // The progress dialog is shown before any request goes out and stays up until a reply ends
        // the save or the screen finishes.
        DialogHelper.showProgress(this, false);

        // Clearing the state of any earlier save means a retry after a failure starts the delete
        // chain again from the first device.
        unsharedDevices = null;
        updateJson = null;
        deleteIndex = 0;

        // It stays true only when none of the five boxes is checked.
        Boolean bIsDeleteOperation = true; //flag for devices we need to remove from the sharing list.
        StringBuilder sbEvents = new StringBuilder();

        // Checked scenes are joined with commas in a fixed order, so home and sleep give
        // "HOME,SLEEP"; the length check keeps a comma off the front.
        if(homeCheck.isChecked()) {
            bIsDeleteOperation = false;
            sbEvents.append("HOME");
        }
        if(awayCheck.isChecked()) {
            bIsDeleteOperation = false;
            if(sbEvents.length() > 0)
                sbEvents.append(",AWAY");
            else
                sbEvents.append("AWAY");
        }
        if(vacationCheck.isChecked()) {
            bIsDeleteOperation = false;
            if (sbEvents.length() > 0)
                sbEvents.append(",VACATION");
            else
                sbEvents.append("VACATION");
        }
        if(sleepCheck.isChecked()) {
            bIsDeleteOperation = false;
            if (sbEvents.length() > 0)
                sbEvents.append(",SLEEP");
            else
                sbEvents.append("SLEEP");
        }
        if(stayCheck.isChecked()) {
            bIsDeleteOperation = false;
            if (sbEvents.length() > 0)
                sbEvents.append(",STAY");
            else
                sbEvents.append("STAY");
        }

        List<PPDeviceInfoModel> listDevices = sharingManager.getSelectedDevices();

        //get a list of shared devices to be removed from the friends sharing array.
        if (friendInfo != null && bIsDeleteOperation) {
            if (friendInfo.getOwnDevicesCount() > 0) {
                unsharedDevices = new ArrayList<PPSharedDeviceModel>(friendInfo.getOwnDevicesCount());
                for (PPSharedDeviceModel fd : friendInfo.m_OwnDevices) {
                    boolean unSharedDevice = false;
                    for (PPDeviceInfoModel listD : listDevices) {
                        if (listD.sDeviceId.equals(fd.getDeviceID())) {
                            unSharedDevice = true;
                            break;
                        }
                    }

                    if (unSharedDevice) {
                        unsharedDevices.add(fd);
                    }
                }
            }
        }

        // Json Object for list of details
        if (!bIsDeleteOperation && listDevices.size() > 0) {
            updateJson = new JSONObject();
            JSONObject jObject = new JSONObject();
            try {
                updateJson.put("UserKey", PPApp.appSettings.getApiKey());
                updateJson.put("friendshipId",friendInfo.getFriendshipID());
                updateJson.put("friendObj", jObject);
                JSONObject friend = new JSONObject();
                JSONArray m_OwnedDevices = new JSONArray();
                friend.put("blocked", friendInfo.isBlocked());
                friend.put("ownDevices",m_OwnedDevices);
                jObject.put("friend",friend);
                for (PPDeviceInfoModel device : listDevices) {
                    JSONObject deviceData = new JSONObject();
                    deviceData.put("id",device.sDeviceId);
                    deviceData.put("events",sbEvents.toString());
                    m_OwnedDevices.add(deviceData);
                }
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }

        logUpdateJson();

        // Starts the chain. With nothing to delete, this first call sends the update at once or,
        // if there is no update either, closes the screen.
        deleteNextSharedDevice();
    }

    /**
     * Called once from saveSharing and then once after each successful delete reply. With three
     * devices, the first three calls send deletes for indexes 0, 1 and 2, and the fourth call
     * finds the index equal to the size and completes. The increment comes last, so the completion
     * check in the same call still sees the index just sent and does not fire until the next call.
     */
    public void deleteNextSharedDevice() {
        //http request to delete the shared device once the previous request is returned.
        if (unsharedDevices != null && deleteIndex < unsharedDevices.size()) {
            PPSharedDeviceModel sdm = (PPSharedDeviceModel)unsharedDevices.get(deleteIndex);
            sharingManager.deleteSharedDevice(logTag, friendInfo.getFriendshipID(), sdm.getDeviceID());
        }

        // If all devices had been unshared and we have a json object we can now send the json object to put for sharing
        if (unsharedDevices == null || deleteIndex == unsharedDevices.size()) {
            if (updateJson != null) {
                sharingManager.updateFriendship(logTag, updateJson);
            }
            else {
                // or we are done
                if (DialogHelper.isProgressShowing()) {
                    DialogHelper.dismissProgress();
                }
                // This closes a save that had nothing to update, either after its last delete
                // reply or straight away when nothing was queued.
                finish();
            }
        }

        deleteIndex++;
    }

    /**
     * Logs a shallow copy of the request with UserKey removed, so the API key stays out of the log
     * while updateJson keeps it for sending.
     */
    public void logUpdateJson() {
        StringBuilder showAll = new StringBuilder();

        // JSON, without the user key
        if (updateJson != null) {
            JSONObject logJson = new JSONObject();
            logJson.putAll(updateJson);
            logJson.remove("UserKey");
            showAll.append(logJson.toString());

        }

        if (showAll.length() > 0) {
            Logger.logDebug(logTag, "Update JSON: ");
            Logger.logDebug(logTag, showAll.toString());
        }
    }

    // =========================
    // ResponseListener Methods
    // =========================

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object rConn, String extra) {
        // A successful update ends the save. A successful delete moves the chain to the next
        // device or, after the last one, to completion.
        switch (reqid) {
            case 292: // update friendship
                finish();
                Logger.logDebug(logTag,"REQ_PUT_UPDATE_FRIENDSHIP SUCCESS");
                break;

            case 294: // delete shared device
                deleteNextSharedDevice();
                Logger.logDebug(logTag,"REQ_DELETE_SHARED_DEVICE SUCCESS");
                break;

            default:
                Logger.logError(logTag,"Unknown message in FIRST INFO SHARING server communications handler.");
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object rConn, String extra) {
        // Errors are logged and reported. The delete chain stops, the progress dialog closes and
        // the screen stays open so the user can save again.
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
        // The toast text is looked up from the arg2 error code.
        Toast.makeText(context, AppUtils.getErrorMessage(arg2), Toast.LENGTH_SHORT).show();
        switch (reqid) {
            case 292: // update friendship
                Logger.logError(logTag,"REQ_PUT_UPDATE_FRIENDSHIP ERROR");
                break;

            case 294: // delete shared device
                Logger.logError(logTag,"REQ_DELETE_SHARED_DEVICE ERROR");
                break;

            default:
                Logger.logError(logTag,"Unknown message in FIRST INFO SHARING server communications handler.");
                break;
        }
    }
}
