/*
 * Lets the user pick the room, or location space, for a device and mirrors each change into
 * StorybookState.locations. initViews reads the device extras, adds a local None entry and asks
 * StoryManager for the location's spaces. refreshRoomList then lists the cached spaces plus None,
 * marking those found in StorybookState.locations. A tap sends an add, remove or create request,
 * and onResponseSuccess, keyed by request id, updates the shared list, chains follow-up requests
 * and redraws. Next either closes the screen or, during OOBE, fetches device goals and opens
 * scenarios or installation.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ixrovik.presencepro.storybook.DialogHelper;
import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.StorybookNavigator;
import com.ixrovik.presencepro.storybook.StorybookState;
import com.ixrovik.presencepro.storybook.adapters.RoomAdapter;
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.Logger;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.StoryManager;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceTypeModel;
import com.ixrovik.virtuoso.models.devices.PPLocationSpaceModel;
import com.ixrovik.virtuoso.models.storybook.Story;

import java.util.ArrayList;
import java.util.List;

public class PPDeviceChooseRoomActivity extends PPBaseCompatActivity implements RoomAdapter.RoomListener, ResponseListener {
    private static final String logTag = PPDeviceChooseRoomActivity.class.getSimpleName();
// Instance
    private RoomAdapter roomAdapter;
    /**
     * Filled from the starting intent; deviceType is -1 when the extra is absent.
     */
    private String deviceId            = null;
    private String deviceName          = null;
    private int deviceType;
    /**
     * Decides what Next does.
     */
    private boolean isOobe;

    /**
     * The last tapped space and its id. The response handlers use selectedSpaceId to know which
     * space to update, delete or drop from the cache, and the 916 reply overwrites it with the
     * created space id.
     */
    private PPLocationSpaceModel selectedSpace;
    private int selectedSpaceId         = -1;
    /**
     * Set by onRoomChanged when removing an unnamed type-13 space. It tells the 914 handler to
     * delete the space after the device has left it.
     */
    private boolean noneSelected        = false;
    /**
     * Appended last on every refresh. It is created in initViews and renamed by onRoomRenamed.
     */
    private PPLocationSpaceModel noneLocation;

// Bindings
    @BindView(R.id.tv_hint)
    TextView m_HintTV;

    @BindView(R.id.lv_rooms)
    ListView m_RoomLV;

    private final DeviceManager deviceManager   = DeviceManager.getInstance();
    private final StoryManager storyManager        = StoryManager.getInstance();
    /**
     * Registered in initViews and unregistered in onDestroy, so it spans the screen's whole life,
     * unlike presenter.
     */
    private final CameraService locationHelper      = CameraService.getInstance();
    private final ResponseHandler presenter         = new ResponseHandler(this);

    @Override
    protected int getLayoutResId () {
        return R.layout.activity_storybook_device_choose_room;
    }

    @Override
    protected View.OnClickListener createRightClickListener () {
        return null;
    }

    @Override
    protected String getTitleText () {
        return getString(R.string.evo_title_choose_room);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("EVO_DEVICE_ID");
        deviceName = intent.getStringExtra("EVO_DEVICE_NAME");
        deviceType = intent.getIntExtra("EVO_DEVICE_TYPE", -1);
        isOobe = intent.getBooleanExtra("EVO_DEVICE_IS_OOBE", false);

        m_HintTV.setText(R.string.evo_choose_room);

        // Starts named "None" and inactive; refreshRoomList recomputes its active state each time.
        noneLocation = new PPLocationSpaceModel(13);
        noneLocation.setName("None");
        noneLocation.setIsActived(false);

        roomAdapter = new RoomAdapter(this, this);
        m_RoomLV.setAdapter(roomAdapter);

        locationHelper.register(this);

        // The progress stays up until the 912 reply or a failure dismisses it.
        DialogHelper.showProgress(PPDeviceChooseRoomActivity.this, false);
        // Every space request here uses the location at StorybookState.selectedIndex.
        storyManager.requestLocationSpaces(StorybookState.selectedIndex, logTag);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        locationHelper.unregister(this);
    }

    @OnClick(R.id.tv_next)
    public void onNextClicked (View view) {
        if (isOobe) {
            DialogHelper.showProgress(PPDeviceChooseRoomActivity.this, false);
            // The type goes as a string; the 275 reply picks the next screen.
            deviceManager.requestDeviceGoalsByType(logTag, String.valueOf(deviceType));
        } else {
            // Outside OOBE, Next only closes; each tap has already sent its own request.
            DialogHelper.dismissProgress();
            finish();
        }
    }

    @Override
    protected void onResume () {
        super.onResume();
        // Both managers get the same presenter under logTag, so space replies and the goals reply
        // all arrive in onResponseSuccess.
        deviceManager.registerHandler(presenter, logTag);
        storyManager.registerHandler(presenter, logTag);
    }

    @Override
    protected void onPause () {
        super.onPause();
        // Handlers are removed on pause, so this screen has no handler registered for a reply that
        // arrives while it is paused.
        deviceManager.unregisterHandler(logTag);
        storyManager.unregisterHandler(logTag);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String transactionId) {
        switch (reqid) {
            case 912: // location spaces loaded
                storyManager.setRoomNames(getResources().getStringArray(R.array.room_items));
                refreshRoomList();
                DialogHelper.dismissProgress();
                break;
            case 913: // device added to space
                updateSelectedSpaces();
                refreshRoomList();
                DialogHelper.dismissProgress();
                break;
            case 914: // device removed from space
                removeSelectedSpace();
                // For None, removal is followed by deleting the space. Returning here keeps the
                // progress up until the 915 reply.
                if (noneSelected) {
                    storyManager.deleteSpace(StorybookState.selectedIndex, selectedSpaceId, logTag);
                    return;
                }
                refreshRoomList();
                DialogHelper.dismissProgress();
                break;
            case 915: // space deleted
                // The deleted space leaves the cache, so the next refresh no longer lists it.
                storyManager.removeCachedSpace (selectedSpaceId);
                refreshRoomList();
                DialogHelper.dismissProgress();
                break;
            case 916: // space created
                // A created space is not yet tied to the device: its new id becomes
                // selectedSpaceId and an add follows, whose 913 reply records it and clears the
                // progress. Choosing a room not yet created therefore runs create, 916, add, 913.
                selectedSpaceId = storyManager.getCreatedSpaceId();
                storyManager.addDeviceToSpace(StorybookState.selectedIndex, deviceId, selectedSpaceId, logTag);
                break;
            case 275: // device goals by type
                Logger.logDebug(logTag, "REQ_GET_DEVICE_GOALS_BY_TYPE SUCCESS");
                DialogHelper.dismissProgress();

                // An empty goal list leads to installation; otherwise the scenarios screen opens.
                if(deviceManager.getDeviceGoals().isEmpty()){
                    goToInstallation();
                } else {
                    openScenarios();
                }
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String transactionId) {
        // A failure only clears the progress. In a chained flow, the steps that already succeeded
        // stay in place.
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
    }

    private void refreshRoomList () {
        // The list is rebuilt from the StoryManager cache on each call.
        roomAdapter.clearItems();
        List<PPLocationSpaceModel> locationSpaces = storyManager.getCachedSpaces ();

        for (PPLocationSpaceModel localSpace : locationSpaces) {
            // A cached space with None's id and type is skipped, so None is listed once, at the
            // end.
            if (localSpace.getId() == noneLocation.getId() && localSpace.getType() == noneLocation.getType()) {
                continue;
            }

            boolean isactived = false;
            // A space is active when its id appears in StorybookState.locations; each cached space
            // scans that list.
            if (StorybookState.locations != null && !StorybookState.locations.isEmpty()) {
                for (PPLocationSpaceModel space : StorybookState.locations) {
                    if (space.getId() == localSpace.getId()) {
                        isactived = true;
                        break;
                    }
                }
            }

            localSpace.setIsActived(isactived);
            roomAdapter.addItem(localSpace);
        }

        boolean isactived = false;
        if (StorybookState.locations != null && !StorybookState.locations.isEmpty()) {

            for (PPLocationSpaceModel space : StorybookState.locations) {
                // Here None's active state compares only the id, not the type.
                if (space.getId() == noneLocation.getId()) {
                    isactived = true;
                    break;
                }
            }
        }

        noneLocation.setIsActived(isactived);
        roomAdapter.addItem(noneLocation);
        roomAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRoomChanged (PPLocationSpaceModel item) {

        this.selectedSpace = item;
        selectedSpaceId = item.getId();

        List<PPLocationSpaceModel> locationSpaces = storyManager.getCachedSpaces ();
        // With a non-empty cache and an id other than -1, the space is treated as existing. An
        // empty cache or an id of -1 leads to createSpace instead.
        if (locationSpaces != null && !locationSpaces.isEmpty() && item.getId () != -1) {
            boolean isExistSpace = false;
            // isExistSpace becomes true only when the item's id is both in the cache and in
            // StorybookState.locations. When that list is null it stays false and the tap adds the
            // device.
            if (StorybookState.locations != null)
            for (PPLocationSpaceModel space : locationSpaces) {
                for (PPLocationSpaceModel localSpace : StorybookState.locations) {
                    if (space.getId() == localSpace.getId()) {
                        if (localSpace.getId() == item.getId()) {
                            isExistSpace = true;
                        }
                    }
                }
            }

            // Tapping a room the device is already in removes it; tapping any other existing room
            // adds it.
            if (isExistSpace) {
                // Both branches send the same remove. They differ only in noneSelected, which
                // makes the 914 handler also delete an unnamed type-13 space.
                if (item.getType() == 13 && TextUtils.isEmpty(item.getName())) {
                    noneSelected = true;
                    DialogHelper.showProgress(PPDeviceChooseRoomActivity.this, false);
                    storyManager.removeDeviceFromSpace(StorybookState.selectedIndex, deviceId, item.getId(), logTag);
                } else {
                    noneSelected = false;
                    DialogHelper.showProgress(PPDeviceChooseRoomActivity.this, false);
                    storyManager.removeDeviceFromSpace(StorybookState.selectedIndex, deviceId, item.getId(), logTag);
                }
            } else {
                // add the device to the selected space
                DialogHelper.showProgress(PPDeviceChooseRoomActivity.this, false);
                storyManager.addDeviceToSpace(StorybookState.selectedIndex, deviceId, item.getId(), logTag);
            }
        } else {
            // call to create the new space if selected one wasn't created
            DialogHelper.showProgress(PPDeviceChooseRoomActivity.this, false);
            storyManager.createSpace(StorybookState.selectedIndex, item, logTag);
        }
    }

    @Override
    public void onRoomRenamed (String sRoomName) {
        // The typed name goes onto the None entry, which then takes the same add, remove or create
        // path as a tapped room.
        noneLocation.setName(sRoomName);
        onRoomChanged(noneLocation);
    }

    /**
     * When StorybookState.changed is false, the list is replaced by the selected space alone.
     * Otherwise the matching entry takes the selected name and type, or the space is appended. A
     * null list is started as a new empty list first.
     */
    private void updateSelectedSpaces () {
        if (StorybookState.changed) {
            if (StorybookState.locations == null) {
                StorybookState.locations = new ArrayList<>();
            }

            boolean isExistSpace = false;
            for (int k = 0; k != StorybookState.locations.size(); k++) {
                PPLocationSpaceModel space = StorybookState.locations.get(k);
                if (space.getId() == selectedSpaceId) {
                    isExistSpace = true;
                    // A matching entry is updated in place, keeping its object, rather than being
                    // replaced.
                    space.setType(selectedSpace.getType());
                    space.setName(selectedSpace.getName());
                    break;
                }
            }

            if (!isExistSpace) {
                StorybookState.locations.add(selectedSpace);
            }
        } else {
            StorybookState.locations = new ArrayList<>();
            StorybookState.locations.add(selectedSpace);
        }
    }

    private void removeSelectedSpace () {
        // Mirrors updateSelectedSpaces. With changed unset the whole list is cleared; otherwise
        // only the first entry with selectedSpaceId is removed, and a null or empty list becomes a
        // new empty one.
        if (StorybookState.changed) {
            if (StorybookState.locations == null || StorybookState.locations.isEmpty()) {
                StorybookState.locations = new ArrayList<>();
                return;
            }

            int nIndex = -1;
            for (int k = 0; k != StorybookState.locations.size(); k++) {
                PPLocationSpaceModel space = StorybookState.locations.get(k);

                if (space.getId() == selectedSpaceId) {
                    nIndex = k;
                    break;
                }
            }

            if (-1 != nIndex) {
                StorybookState.locations.remove(nIndex);
            }
        } else {
            StorybookState.locations = new ArrayList<>();
        }
    }

    private void openScenarios() {
        Intent itScenario = new Intent(this, PPScenariosActivity.class);
        // The type is put as a String here, while this screen reads the same key as an int.
        itScenario.putExtra("EVO_DEVICE_TYPE",String.valueOf(deviceType));
        itScenario.putExtra("EVO_DEVICE_NAME", deviceName);
        itScenario.putExtra("EVO_DEVICE_ID", deviceId);
        itScenario.putExtra("EVO_DEVICE_IS_OOBE", isOobe);
        startActivity(itScenario);
    }

    private void goToInstallation() {

        // When story 4 exists it receives the device type and opens; the branch below runs only
        // without it.
        Story installationStory = storyManager.getStory(4);
        if (installationStory != null) {
            installationStory.setDeviceType(deviceType);
            PPDeviceInstallationActivity.start (this, installationStory);

        } else {

            // Runs before the device lookup, whether or not a device of this type is then found.
            locationHelper.finishActivities();

            // When no device of this type is known, nothing is opened.
            PPDeviceInfoModel item = DeviceManager.getInstance().getDeviceByType(deviceType);
            PPDeviceTypeModel deviceModel = new PPDeviceTypeModel(this);

            if(item != null) {
                Bundle urlBundleInfoLocal = new Bundle();

                // Type 15 uses bundled asset pages; other types use the base URL from preferences.
                if(deviceType == 15) {
                    urlBundleInfoLocal.putString("baseUrl", "file:///android_asset/html/products/");
                } else {
                    urlBundleInfoLocal.putString("baseUrl", IconFonts.LocationPrefs.getBaseUrl());
                }

                urlBundleInfoLocal.putString("deviceType", String.valueOf(deviceType));
                urlBundleInfoLocal.putString("locationId", ""+item.nLocationId);
                urlBundleInfoLocal.putString("deviceId", item.sDeviceId);
                urlBundleInfoLocal.putString("icon", item.sIcon);
                urlBundleInfoLocal.putInt("deviceTypeCategory", item.nDeviceCategory);
                urlBundleInfoLocal.putInt("goalId", item.nGoalId);
                urlBundleInfoLocal.putLong("lastMeasureDateMs", item.lastMeasureDateMs);
                // A null description falls back to the unnamed_device string.
                if(item.sDescription != null) {
                    urlBundleInfoLocal.putString("deviceTitle", item.sDescription);
                } else {
                    urlBundleInfoLocal.putString("deviceTitle", getString(R.string.unnamed_device));
                }

                Logger.logDebug("pullToUpate", "onclick::::onRefreshComplete");
                // Devices with a local UI open the generic setup; others open the thermostat
                // setup, with a flag that is false only for device type 10037.
                if(deviceModel.supportsLocalDeviceUI(item.nDeviceType))
                {
                    StorybookNavigator.getInstance().openSetup(this, urlBundleInfoLocal);

                }else{
                    StorybookNavigator.getInstance().openThermostatSetup(this, urlBundleInfoLocal, item.nDeviceType != 10037);
                }
            }
        }
    }
}
