/*
 * Reads the device id, name, type and OOBE flag from the intent extras. It then picks a
 * type-specific label for the title and hint. On Next, the trimmed name is checked and sent as a
 * device update. A successful 154 reply either opens the room chooser (OOBE) or closes the screen.
 * Responses arrive through a handler registered in onResume and removed in onPause. While the rate
 * row is visible, a billing request fills the rate label through reply 255.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;

import com.ixrovik.presencepro.storybook.DialogHelper;
import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.presencepro.storybook.views.PPBaseCompatActivity;
import com.ixrovik.presencepro.storybook.widgets.InputEditRow;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.Logger;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceTypeModel;
import com.ixrovik.virtuoso.session.DeviceManager;

/**
 * Asks for a device name and saves it on the device, then passes name, id, type and the OOBE flag
 * on to the room chooser.
 */
public class PPDeviceNameEditActivity extends PPBaseCompatActivity
    implements ResponseListener {
  /**
   * The same tag is used for handler registration, for unregistration and for each request, so all
   * three must stay identical.
   */
  private static final String logTag = PPDeviceNameEditActivity.class.getSimpleName();

  @BindView(R.id.tv_hint)
  TextView m_HintTV;
  @BindView(R.id.sr_name)
  InputEditRow m_SearchRow;
  @BindView(R.id.layout_elecrate_edit)
  RelativeLayout m_ElecRateRL;
  @BindView(R.id.et_electric_rate)
  EditText m_ElecRateET;
  @BindView(R.id.tv_kwatt)
  TextView m_KwattTV;

  private boolean isOobe;
  private String deviceId = null;
  private String deviceName = null;
  /**
   * Set to -1 when the extra is missing, which falls through to the default label.
   */
  private int deviceType;
  private final DeviceManager deviceManager = DeviceManager.getInstance();
  private final CameraService dataManager = CameraService.getInstance();
  /**
   * Wraps this activity as the ResponseListener; it is registered with deviceManager only between
   * onResume and onPause.
   */
  private final ResponseHandler requestHandler = new ResponseHandler(this);

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_storybook_device_name_edit;
  }

  @Override
  protected View.OnClickListener createRightClickListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    };
  }

  @Override
  protected String getTitleText() {
    return null;
  }

  @Override
  protected void initViews() {
    Intent startingIntent = getIntent();
    deviceId = startingIntent.getStringExtra("EVO_DEVICE_ID");
    deviceName = startingIntent.getStringExtra("EVO_DEVICE_NAME");
    deviceType = startingIntent.getIntExtra("EVO_DEVICE_TYPE", -1);
    isOobe = startingIntent.getBooleanExtra("EVO_DEVICE_IS_OOBE", false);

    PPDeviceInfoModel deviceInfo = DeviceManager.getInstance().getDeviceByType(deviceType);
    PPDeviceTypeModel deviceTypeModel = new PPDeviceTypeModel(this);

    if (deviceInfo != null && deviceTypeModel.isElectricalMeter(deviceInfo.nDeviceCategory)) {
    }

    // The default label is overridden by type: 32 is gateway, 9002 is siren, 10035 is smart plug,
    // and the listed group is sensor. For example, 10014 gives the sensor label and an unlisted
    // type keeps the default.
    int placeNameId = R.string.place_device_name;

    switch (deviceType) {
      case 32:
        placeNameId = R.string.device_name_gateway;
        break;

      case 9002:
        placeNameId = R.string.place_device_siren_name;
        break;

      case 9003:
      case 10014:
      case 10016:
      case 10017:
      case 10019:
      case 10033:
      case 10034:
      case 10038:
        placeNameId = R.string.place_device_sensor_name;
        break;

      case 10035:
        placeNameId = R.string.place_device_smart_plug_name;
        break;
    }

    setTitleText(getString(placeNameId));
    // The chosen label is inserted into the give-your-name template, so the hint names the same
    // kind of device as the title.
    m_HintTV.setText(String.format(getString(R.string.evo_give_your_name), getString(placeNameId)));

    dataManager.register(this);
  }

  @Override
  protected void onResume() {
    super.onResume();

    deviceManager.registerHandler(requestHandler, logTag);

    // Rate info is requested only while the rate row is visible. The progress dialog is dismissed
    // by case 255 or by onResponseFailure.
    if (m_ElecRateRL.getVisibility() == View.VISIBLE) {
      DialogHelper.showProgress(this, false);
      deviceManager.requestBillingInformation(logTag);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    deviceManager.unregisterHandler(logTag);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    dataManager.unregister(this);
  }

  @OnClick(R.id.tv_next)
  public void onNextClicked(View view) {
    validateAndContinue();
  }

  @Override
  public void onResponseSuccess(int reqid, int arg1, int arg2, Object response, String tag) {
    switch (reqid) {
      // On success in OOBE mode this activity is not finished, so it stays on the back stack below
      // the room chooser.
      case 154:
        Logger.logDebug(logTag, "REQ_PUT_UPDATE_DEVICE SUCCESS");
        DialogHelper.dismissProgress();
        if (isOobe) {
          openRoomChooser();
        } else {
          finish();
        }
        break;

      // An empty rate value leaves the label's current text in place.
      case 255:
        DialogHelper.dismissProgress();

        String kwatt = deviceManager.getBillingInfo().getBillingRateValue();
        if (!StringUtils.isEmpty(kwatt)) {
          m_KwattTV.setText(kwatt);
        }
        break;
    }
  }

  @Override
  public void onResponseFailure(int reqid, int arg1, int arg2, Object response, String tag) {
    // Any failure closes an open progress dialog. Only 154 shows a message; other request ids fail
    // silently.
    if (DialogHelper.isProgressShowing()) {
      DialogHelper.dismissProgress();
    }

    switch (reqid) {
      case 154:
        Toast.makeText(this, "Name device failed", Toast.LENGTH_SHORT).show();
        Logger.logError(logTag, "REQ_PUT_UPDATE_DEVICE FAILURE");
        break;
    }
  }

  private void validateAndContinue() {
    // The trimmed name is checked, so the name is sent only when it is non-empty; the spaces
    // between its words stay. Named, the device is no longer new, so the list shows it under
    // this name whether or not a goal is chosen next. The 154 reply then opens the room chooser.
    deviceName = m_SearchRow.getRawContent().trim();
    if (TextUtils.isEmpty(deviceName)) {
      DialogHelper.showMessage(this, R.string.dismiss, getString(R.string.input_device_name));
    } else {
      DialogHelper.showProgress(this, false);
      JSONObject device = new JSONObject();
      device.put("desc", deviceName);
      device.put("newDevice", false);
      deviceManager.updateDevice(logTag, deviceId, device);
    }
  }

  /**
   * Uses the same extra keys that initViews reads, so the next screen gets the same set of values.
   */
  private void openRoomChooser() {
    Intent itScenario = new Intent(this, PPDeviceChooseRoomActivity.class);
    itScenario.putExtra("EVO_DEVICE_NAME", deviceName);
    itScenario.putExtra("EVO_DEVICE_ID", deviceId);
    // The type goes on as the int it arrived as; the room chooser reads it with getIntExtra.
    itScenario.putExtra("EVO_DEVICE_TYPE", deviceType);
    itScenario.putExtra("EVO_DEVICE_IS_OOBE", isOobe);
    startActivity(itScenario);
  }
}
