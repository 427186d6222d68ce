/*
 * Lists the models of one device category passed from PPAddDeviceActivity and starts pairing for
 * the model the user picks. launch stores the category in a static cache and puts only the
 * returned key in the intent, and initViews reads the category back or finishes when there is
 * none. Picking a model saves its details in fields and requests stories. Any success response
 * then runs the same pairing path as the category screen: gateway selection, camera scanning or
 * device setup.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;

import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.DialogHelper;
import com.ixrovik.presencepro.storybook.StorybookNavigator;
import com.ixrovik.presencepro.storybook.StorybookState;
import com.ixrovik.presencepro.storybook.adapters.PPAddSubDeviceAdapter;
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.StoryManager;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.SoftLruCache;
import com.ixrovik.virtuoso.models.PPGatewayInformationModel;
import com.ixrovik.virtuoso.models.storybook.LookupParam;
import com.ixrovik.virtuoso.models.storybook.Model;
import com.ixrovik.virtuoso.models.storybook.PPGetDeviceCategory;
import com.ixrovik.virtuoso.models.storybook.Story;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PPAddDeviceSubActivity extends PPBaseCompatActivity
        implements PPAddSubDeviceAdapter.ModelSelectListener, ResponseListener {

    @BindView(R.id.rv_devices)
    RecyclerView m_DeviceRV;

    private int pairingType = 0;
    private StoryManager storyManager = StoryManager.getInstance();
    private static final String className = PPAddDeviceSubActivity.class.getSimpleName();
    private final ResponseHandler uiHandler = new ResponseHandler(this);
    private final CameraService controller = CameraService.getInstance();
    /**
     * The cache is static, so an entry added by launch outlives the calling activity and is shared
     * by every instance.
     */
    private static SoftLruCache<PPGetDeviceCategory> categoryCache
            = new SoftLruCache<>();

    private PPGetDeviceCategory category;
    private PPAddSubDeviceAdapter adapter;
    private String deviceName;
    private List<Integer> dependencyDeviceTypes;
    private int deviceType;
    private int oauthAppId;

    public static void launch(Context context, PPGetDeviceCategory category) {
        // The key is a Long, sent as a long extra and read back with getLong in initViews.
        Long key = categoryCache.addValue(category);

        Intent intent = new Intent(context, PPAddDeviceSubActivity.class);
        intent.putExtra("StorybookDeviceModel", key);
        context.startActivity(intent);
    }

    @Override
    protected View.OnClickListener createRightClickListener() {
        // With no listener, and the base class's default null right text, the right button is
        // never made visible.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_storybook_device_add_sub;
    }

    @Override
    protected String getTitleText() {
        // The empty title is replaced in initViews with the category name or id.
        return "";
    }

    @Override
    protected void initViews() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When the extra is missing or the cache has no entry for the key, category stays
            // null.
            if (extras.containsKey("StorybookDeviceModel")) {
                category = categoryCache.getValue(extras.getLong(
                        "StorybookDeviceModel"));
            }
        }
        if (category == null) {
            // Returning right after finish skips the adapter setup and the CameraService
            // registration.
            finish();
            return;
        }
        // The English category name is preferred, and the category id is used when the name is
        // absent.
        setTitleText(category.getName() == null ? category.getId() :
                category.getName().getEn());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        m_DeviceRV.setLayoutManager(layoutManager);
        adapter = new PPAddSubDeviceAdapter(this, category.getModels());
        adapter.setListener(this);
        m_DeviceRV.setAdapter(adapter);
        // This registration pairs with the unregister call in onDestroy.
        controller.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        storyManager.registerHandler(uiHandler, className);
    }

    @Override
    protected void onPause() {
        super.onPause();
        storyManager.unregisterHandler(className);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in initViews.
        controller.unregister(this);
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        // reqid is not checked, so every success response dismisses progress and starts pairing.
        DialogHelper.dismissProgress();
        launchPairing();
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        DialogHelper.dismissProgress();
    }

    @Override
    public void onModelSelected(Model item) {
        // The progress dialog stays up until a success or failure response dismisses it.
        DialogHelper.showProgress(this, false);
        // Null values and a missing lookup param leave the previous selection's values in place.
        if (item.getOauthAppId() != null) {
            oauthAppId = item.getOauthAppId();
        }
        if (item.getPairingType() != null) {
            pairingType = item.getPairingType();
        }
        if (item.getLookupParams() != null && !item.getLookupParams().isEmpty()) {
            LookupParam lookupParam = item.getLookupParams().get(0);
            deviceType = lookupParam.getDeviceType();
        }
        if (item.getName() == null) {
            deviceName = item.getId();
        } else {
            deviceName = item.getName().getEn();
        }
        dependencyDeviceTypes = item.getDependencyDeviceTypes();

        // launchPairing, run from onResponseSuccess, reads the fields set above, so they must be assigned
        // before this call.
        storyManager.requestStories(className, null, item.getId(),
                0, StorybookState.category,
                -1,
                null);
    }

    private void launchPairing() {
        // If story 1 is present, pairing goes through gateway selection. Otherwise pairingType 1
        // opens camera scanning, 4 opens device setup, and any other value does nothing.
        Story connectDeviceStory = storyManager.getStory(1);
        if (connectDeviceStory != null) {
            selectGatewayAndPair(connectDeviceStory);
        } else if (pairingType == 1) {
            startActivity(new Intent(this, PPCameraScanActivity.class));
        } else if (pairingType == 4) {
            StorybookNavigator.getInstance().openDeviceSetup(this, deviceName,
                    String.valueOf(oauthAppId), deviceType);
        }
    }

    private void selectGatewayAndPair(Story deviceStory) {
        ArrayList<PPGatewayInformationModel> gatewayInfoList =
                DeviceManager.getInstance().getGatewayInformation(dependencyDeviceTypes);
        if (gatewayInfoList != null && !gatewayInfoList.isEmpty()) {
            // A single gateway is used directly. Several gateways open the chooser. With none,
            // pairingType 8 only shows a message, and every other type opens camera scanning.
            if (gatewayInfoList.size() == 1) {
                PPGatewayInformationModel model = gatewayInfoList.get(0);
                finishPairing(model.getDeviceId(), deviceStory);
            } else {
                showGatewayChooser(gatewayInfoList, deviceStory);
            }
        } else if (pairingType == 8) {
            Toast.makeText(this, "You need to purchase gateway first", Toast.LENGTH_SHORT).show();
        } else { //show scanning
            startActivity(new Intent(this, PPCameraScanActivity.class));
        }
    }

    private void showGatewayChooser(ArrayList<PPGatewayInformationModel> gatewayInfoList, final Story deviceStory) {
        // Only connected gateways that have a description are kept, and i counts them. The trimmed
        // names stay index-aligned with deviceId, so whichButton selects the matching id.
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
        deviceNameitems = Arrays.copyOf(deviceNameitems, i);
        DialogHelper.showListDialogById(this, deviceNameitems, R.string.select_gateway,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finishPairing(deviceId[whichButton], deviceStory);
                    }
                });
    }

    private void finishPairing(String deviceId, Story deviceStory) {
        // The gateway id goes into shared StorybookState, and the saved model details are copied
        // onto the story for OOBE.
        StorybookState.selectedLocationId = deviceId;
        deviceStory.setDeviceName(deviceName);
        deviceStory.setOauthAppId(oauthAppId);
        deviceStory.setDeviceType(deviceType);
        deviceStory.setPairingType(pairingType);
        PPDeviceOOBEActivity.launch(this, deviceStory);
    }
}
