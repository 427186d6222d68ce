/*
 * Shows device categories for adding a device, lets the user search them and cycle the category
 * filter, and starts pairing for the chosen model. initViews creates the category list that is
 * shared with the adapter and requests the device list. Results come back through uiHandler, which
 * is registered only between onResume and onPause, and onResponseSuccess dispatches them by
 * request id. A category with several models opens PPAddDeviceSubActivity. For a single model, its
 * details are stored in fields that launchPairing and finishPairing read later. Pairing then uses
 * a gateway, shows a gateway chooser, opens camera scanning, opens device setup or shows a
 * message, depending on the gateways found and pairingType.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.DialogHelper;
import com.ixrovik.presencepro.storybook.StorybookNavigator;
import com.ixrovik.presencepro.storybook.StorybookState;
import com.ixrovik.presencepro.storybook.adapters.PPAddDeviceAdapter;
import com.ixrovik.presencepro.storybook.listeners.SimpleTextWatcher;
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.StoryManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.models.PPGatewayInformationModel;
import com.ixrovik.virtuoso.models.storybook.LookupParam;
import com.ixrovik.virtuoso.models.storybook.Model;
import com.ixrovik.virtuoso.models.storybook.PPGetDeviceCategory;
import com.ixrovik.virtuoso.models.storybook.Story;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PPAddDeviceActivity extends PPBaseCompatActivity
        implements PPAddDeviceAdapter.ItemSelectListener, ResponseListener {

    private static final String className = PPAddDeviceActivity.class.getSimpleName();

    /**
     * There are three keys. The right-button listener wraps categoryIndex after 2, so a change to
     * this array's length must be matched there.
     */
    private static final String[] categoryKeys = new String[]{"presence", "myplace",
            "default"};

    private List<PPGetDeviceCategory> categories;
    private PPAddDeviceAdapter adapter;

    @BindView(R.id.layout_email_cancel)
    View m_CancelView;
    @BindView(R.id.rv_devices)
    RecyclerView m_DeviceRV;
    @BindView(R.id.tv_cannot_find_devices)
    View m_NoResultView;
    @BindView(R.id.et_search)
    EditText m_SearchET;

    private StoryManager storyManager = StoryManager.getInstance();
    private final DeviceManager gatewayManager = DeviceManager.getInstance();
    /**
     * A single handler instance serves both managers. Both register it under className in onResume
     * and release it in onPause.
     */
    private final ResponseHandler uiHandler = new ResponseHandler(PPAddDeviceActivity.this);
    private final CameraService controller = CameraService.getInstance();

    private int oauthAppId;
    private String deviceName;
    private int deviceType;
    /**
     * The default of 0 matches none of the 1, 4 or 8 branches. With no story and no gateway it
     * leads to camera scanning, and with no story at all it leads to nothing.
     */
    private int pairingType = 0;
    private List<Integer> dependencyDeviceTypes;

    /**
     * This is an index into categoryKeys, starting at "presence".
     */
    private int categoryIndex = 0;

    @Override
    protected String getRightButtonText() {
        return categoryKeys[categoryIndex];
    }

    @Override
    protected View.OnClickListener createRightClickListener() {
        // Cycles through the category keys and reloads the device list
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, index 2 becomes 3 and is reset to 0, so the keys cycle presence,
                // myplace, default, presence.
                categoryIndex++;
                if (categoryIndex > 2) {
                    categoryIndex = 0;
                }
                // Later requestDevices and requestStories calls read the category from this shared
                // field.
                StorybookState.category = categoryKeys[categoryIndex];
                // The shared list is emptied and the adapter reset, so old categories do not stay
                // on screen while the new list loads.
                categories.clear();
                adapter.resetItems();
                setTitleText(StorybookState.category);
                // The progress dialog stays up until a success response dismisses it or
                // onResponseFailure does.
                DialogHelper.showProgress(PPAddDeviceActivity.this, false);
                gatewayManager.requestDeviceList(className);
            }
        };
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        // 910 reloads the list from storyManager, 911 moves on to pairing, and 151 requests
        // devices for StorybookState.category. Other ids are ignored.
        switch (reqid) {
            case 910:
                DialogHelper.dismissProgress();
                loadCategories();
                break;
            case 911:
                DialogHelper.dismissProgress();
                launchPairing();
                break;
            case 151:
                storyManager.requestDevices(className, StorybookState.category, -1, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        Message msg = uiHandler.obtainMessage(reqid, arg1, arg2, result);
        // Any failed request ends the loading state and leaves the list as it was.
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
        msg.recycle();
    }

    @Override
    public void onItemSelected(PPGetDeviceCategory item) {
        // With more than one model, the sub screen lets the user choose. The else branch calls
        // get(0), so an empty model list throws IndexOutOfBoundsException.
        if (item.getModels().size() > 1) {
            PPAddDeviceSubActivity.launch(this, item);
        } else {
            DialogHelper.showProgress(this, false);
            Model model = item.getModels().get(0);
            // Only the first lookup param is used. Without one, deviceType keeps its value from an
            // earlier selection, or 0.
            if (model.getLookupParams() != null && !model.getLookupParams().isEmpty()) {
                LookupParam lookupParam = model.getLookupParams().get(0);
                deviceType = lookupParam.getDeviceType();
            }
            // Null values leave the previous selection's values in place, because these fields are
            // never reset between selections.
            if (model.getOauthAppId() != null) {
                oauthAppId = model.getOauthAppId();
            }
            if (model.getPairingType() != null) {
                pairingType = model.getPairingType();
            }
            // The English name is preferred, and the model id is used when the name is absent.
            if (model.getName() == null) {
                deviceName = model.getId();
            } else {
                deviceName = model.getName().getEn();
            }
            dependencyDeviceTypes = model.getDependencyDeviceTypes();
            // The story response reaches onResponseSuccess, and launchPairing then reads the
            // fields set above.
            storyManager.requestStories(className, null, model.getId(), 0, StorybookState.category, -1, null);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_storybook_device_add;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.evo_title_add_devices);
    }

    @Override
    protected void initViews() {
        // The adapter holds this same list. loadCategories and the category switch change it in
        // place and then call resetItems.
        categories = new ArrayList<>();
        // The adapter receives the no-result view and the RecyclerView along with the shared list.
        adapter = new PPAddDeviceAdapter(this, m_NoResultView, m_DeviceRV, categories);
        adapter.setItemSelectListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        m_DeviceRV.setLayoutManager(layoutManager);
        m_DeviceRV.setAdapter(adapter);
        m_CancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which hides this cancel view again.
                m_SearchET.setText("");
            }
        });
        m_SearchET.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A deletion such as "cam" to "ca" (before 1, count 0) resets the items before the
                // filter runs with the shorter text.
                if (count < before) {
                    adapter.resetItems();
                }
                if (adapter.getFilter() != null) {
                    adapter.getFilter().filter(s.toString());
                }
                // The cancel control is shown only while the search field holds text.
                if (m_SearchET.getText().toString().equals("")) {
                    m_CancelView.setVisibility(View.GONE);
                } else {
                    m_CancelView.setVisibility(View.VISIBLE);
                }
            }
        });
        controller.register(this);
        DialogHelper.showProgress(this, false);
        // This is the first load. The progress shown just above is dismissed by the response
        // handling.
        gatewayManager.requestDeviceList(className);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This registration pairs with the unregister calls in onPause. Both managers key the
        // handler by className.
        gatewayManager.registerHandler(uiHandler, className);
        storyManager.registerHandler(uiHandler, className);
    }

    @Override
    protected void onPause() {
        super.onPause();
        gatewayManager.unregisterHandler(className);
        storyManager.unregisterHandler(className);
    }

    private void loadCategories() {
        categories.clear();
        // The same list instance the adapter holds is refilled, so no new adapter is needed.
        categories.addAll(storyManager.getCategories());
        adapter.resetItems();
    }

    private void launchPairing() {
        // If storyManager holds story 1, pairing goes through gateway selection. Otherwise
        // pairingType 1 opens camera scanning, 4 opens device setup, and any other value does
        // nothing.
        Story connectDeviceStory = storyManager.getStory(1);
        if (connectDeviceStory != null) {
            selectGatewayAndPair(connectDeviceStory);
        } else if (pairingType == 1) {
            startActivity(new Intent(this, PPCameraScanActivity.class));
        } else if (pairingType == 4) {
            // oauthAppId is passed as text, so it is "0" when no model has supplied one.
            StorybookNavigator.getInstance().openDeviceSetup(this, deviceName,
                    String.valueOf(oauthAppId), deviceType);
        }
    }

    private void selectGatewayAndPair(Story deviceStory) {
        // The gateway list is looked up for the selected model's dependency types. A null or empty
        // result falls through to the pairingType checks.
        ArrayList<PPGatewayInformationModel> gatewayInfoList =
                DeviceManager.getInstance().getGatewayInformation(dependencyDeviceTypes);
        if (gatewayInfoList != null && !gatewayInfoList.isEmpty()) {
            if (gatewayInfoList.size() == 1) {
                // A single gateway is used directly, without the connected and description checks
                // that the chooser applies.
                PPGatewayInformationModel model = gatewayInfoList.get(0);
                finishPairing(model.getDeviceId(), deviceStory);
            } else {
                showGatewayChooser(gatewayInfoList, deviceStory);
            }
        } else if (pairingType == 8) {
            // When no gateway is found, pairingType 8 only shows this message, and every other
            // type opens camera scanning.
            Toast.makeText(this, "You need to purchase gateway first", Toast.LENGTH_SHORT).show();
        } else { //show scanning
            startActivity(new Intent(this, PPCameraScanActivity.class));
        }
    }

    private void showGatewayChooser(ArrayList<PPGatewayInformationModel> gatewayInfoList, final Story deviceStory) {
        // Both arrays have the full list's size. Only connected gateways that have a description
        // fill them, and i counts the entries kept.
        String[] deviceNameitems = new String[gatewayInfoList.size()];
        final String[] deviceId = new String[gatewayInfoList.size()];
        int i = 0;
        for (PPGatewayInformationModel currentGatewayInfo : gatewayInfoList) {
            if (currentGatewayInfo.getIsConnected() && currentGatewayInfo.getDescription() != null) {
                deviceNameitems[i] = currentGatewayInfo.getDescription();
                deviceId[i] = currentGatewayInfo.getDeviceId();
                i++;
            }
        }
        // Only the name array is trimmed, and deviceId keeps its full length. For example, with
        // three gateways where the middle one is offline, i is 2, and names 0 and 1 line up with
        // deviceId 0 and 1.
        deviceNameitems = Arrays.copyOf(deviceNameitems, i);
        DialogHelper.showListDialogById(this, deviceNameitems, R.string.select_gateway,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // whichButton is a position in the trimmed name list, which matches the
                        // same index in deviceId.
                        finishPairing(deviceId[whichButton], deviceStory);
                    }
                });
    }

    private void finishPairing(String deviceId, Story deviceStory) {
        // The chosen gateway id goes into shared StorybookState for later screens. The stored
        // model details are then copied onto the story before OOBE starts.
        StorybookState.selectedLocationId = deviceId;
        deviceStory.setDeviceName(deviceName);
        deviceStory.setOauthAppId(oauthAppId);
        deviceStory.setDeviceType(deviceType);
        deviceStory.setPairingType(pairingType);
        PPDeviceOOBEActivity.launch(this, deviceStory);
    }
}
