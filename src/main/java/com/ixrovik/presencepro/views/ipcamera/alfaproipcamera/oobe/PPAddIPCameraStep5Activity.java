/*
 * Shows a QR code holding Wi‑Fi credentials, a cloud address and an activation key for a camera to
 * scan. It then polls the server until a new type-7000 device appears, and opens
 * PPAddIPCameraStep6Activity for it. Each resume requests cloud settings; their response yields
 * the cloud name and, if no key came in the intent, triggers an activation-info request whose
 * response supplies the key. Building the QR text renders the bitmap and arms a one-shot timer
 * that asks for device info. The device-info response either hands off to the next screen or
 * re-arms the timer for 10 s, and pause cancels the timer and drops the handlers.
 */
package com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.oobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Dialogs;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPServerInformationModel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Alfa Pro IP Camera OOBE - Step 5 (shows the QR code for the camera and waits for the new camera)
 */
public class PPAddIPCameraStep5Activity extends Activity implements ResponseListener {

    private static final String TAG = PPAddIPCameraStep5Activity.class.getSimpleName();
    private Context context;
    private ImageView qrCodeImage;
    private Button backButton, tryAgainButton;
    private TextView didntWorkView, supportView, infoIcon;
    private boolean isOther;
    /**
     * The Wi‑Fi and key values come from the launching intent, and homeName and port are filled by
     * the cloud-settings response. newDeviceId is set by findNewDevices or taken from the
     * activated device.
     */
    private String ssid, password, activationKey, securityType, qrCodeInfo, homeName, port, defaultName,
            newDeviceId;
    private ScrollView tryAgainScroll;
    private RelativeLayout qrCodeLayout;
    /**
     * existingDevices holds the device IDs passed in by the previous screen, and newDevices is
     * rebuilt from the current type-7000 devices on each device-info response.
     */
    private ArrayList<String> existingDevices, newDevices;

    private final CameraService connectionManager = CameraService.getInstance();
    private final DeviceManager deviceManager = DeviceManager.getInstance();
    private final FriendsManager friendsManager = FriendsManager.getInstance();
    /**
     * One handler object is registered with each manager under TAG and routes their responses to
     * onResponseSuccess and onResponseFailure.
     */
    private final ResponseHandler responseListener = new ResponseHandler(this);
    /**
     * The timer and task are guarded by this activity's monitor. Both are null when no poll is
     * pending, which the activation-info handler checks.
     */
    private TimerTask timeoutTask = null;
    private Timer timeoutTimer = null;
    /**
     * Assigned in onResume, so onPause and the response handlers assume onResume has already run.
     */
    private ServerConfig settingsManager = null;
    private DeviceManager activationManager = null;
    /**
     * The side of the square QR view in pixels, taken from the screen width in initViews.
     */
    private int qrSize = 0, qrHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_ipcamera_step5);
        context = this;
        connectionManager.register(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Event Register
        deviceManager.registerHandler(responseListener, TAG);
        settingsManager = ServerConfig.getInstance();
        settingsManager.registerHandler(responseListener, TAG);
        activationManager = DeviceManager.getInstance();
        friendsManager.registerHandler(responseListener, TAG);

        // The identifier sent with the settings request is the device UUID and the user ID joined
        // by "::".
        String sDeviceId = AppUtils.getDeviceUuid(this) + "::" + PPApp.appSettings.getUserId();

        // Without a network only an error dialog is shown and no poll is armed, so nothing happens
        // until the next resume.
        if(!AppUtils.isNetworkAvailable()){
            Dialogs.showResourceMessageDialog(context, R.string.communication_error);
        }else{
            // The first poll is armed before the settings request, so the wait for the camera
            // starts even if that request fails. Every resume runs this again, replacing any
            // pending poll.
            scheduleTimeout(30*1000); // Timeout is set to 30sec
            settingsManager.requestCloudSettings(TAG, sDeviceId, null);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Event Deregister
        cancelTimeout();
        deviceManager.unregisterHandler(TAG);
        settingsManager.unregisterHandler(TAG);
        friendsManager.unregisterHandler(TAG);
    }

    private void initViews(){
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        tryAgainButton = (Button) findViewById(R.id.btn_try_again);
        tryAgainButton.setOnClickListener(clickListener);
        didntWorkView = (TextView) findViewById(R.id.tv_didnt_work);
        didntWorkView.setOnClickListener(clickListener);
        tryAgainScroll = (ScrollView) findViewById(R.id.sv_try_again);
        supportView = (TextView) findViewById(R.id.tv_support);
        supportView.setOnClickListener(clickListener);
        infoIcon = (TextView) findViewById(R.id.tv_info_Icon);
        infoIcon.setTypeface(IconFonts.fontLoader.getTypefaceForType(0));
        infoIcon.setTypeface(IconFonts.fontLoader.getTypeface("question-circle", Color.WHITE));
        infoIcon.setText(IconFonts.fontLoader.getIconCode("question-circle", Color.WHITE));
        infoIcon.setOnClickListener(clickListener);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qr_code);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.rl_qr_code);
        qrCodeLayout.setOnClickListener(clickListener);

        // Setting qr image size as device resolution, in order to make maximum size as possible
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The QR view is a square as wide as the screen. For example, a 1080-pixel-wide display
        // gives a 1080×1080 view, and the 1440-pixel bitmap is shown in it.
        qrSize = size.x;
        qrHeight = qrSize;
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(qrSize,qrHeight);
        qrCodeImage.setLayoutParams(parms);
        isOther = getIntent().getBooleanExtra("OTHER", false);
        ssid = getIntent().getStringExtra("SSID");
        password = getIntent().getStringExtra("PASSWORD");
        activationKey = getIntent().getStringExtra("ACTIVATIONKEY");
        securityType = getIntent().getStringExtra("SECURITYTYPE");
        existingDevices = new ArrayList<>();
        // This is null if the extra is absent, and then findNewDevices and isNewDeviceAdded never
        // report a new device.
        existingDevices = getIntent().getStringArrayListExtra("EXISTINGDEVICE");
    }



    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object responsedata, String tag) {
        switch(reqid){
            case 102:{ // REQ_GET_CLOUD_SETTINGS
                    // The cloud name is the text after the last '/' of the server URL, so
                    // "host/api/abc" gives "abc". With no '/', lastIndexOf returns -1 and the
                    // whole URL is used.
                    int index = PPApp.getServerUrl().lastIndexOf("/");
                    homeName = PPApp.getServerUrl().substring(index+1, PPApp.getServerUrl().length());
                    // This default port is replaced by the port of each server entry of type
                    // "appapi"; with several such entries the last one wins.
                    port = PPApp.appSettings.getDeviceIoPort();
                    List<PPConnectionSettingsModel> connectionSettingList= settingsManager.getConnectionSettings();
                    for(PPConnectionSettingsModel currConnSetting : connectionSettingList){
                        List<PPServerInformationModel> serverInfoList = currConnSetting.getServerInformation();
                        for(PPServerInformationModel currServerInfo : serverInfoList){
                            if(currServerInfo.getType().equals("appapi")){
                                port = currServerInfo.getPort();
                                Logger.logDebug(TAG, "Home name = " + homeName);
                                Logger.logDebug(TAG, "Port = " + port);
                            }
                        }
                    }
                    // If activation key is empty, need to get activation key
                    if(StringUtils.isEmpty(activationKey)){
                        if(!AppUtils.isNetworkAvailable()){
                            Dialogs.showResourceMessageDialog(context, R.string.communication_error);
                        }else{
                            activationManager.requestDeviceActivationInfo(TAG, Integer.toString(7000));
                        }
                    }else{
                        buildQrCodeInfo();
                    }
                Logger.logDebug(TAG, "REQ_GET_CLOUD_SETTINGS SUCCESS");
                break;
            }
            case 159: // REQ_GET_DEVICE_ACTIVATION_INFO_AT_LOCATION
                // An empty key here leaves the screen unchanged and builds no QR.
                activationKey = activationManager.getDeviceActivationInfo().getActivationKey();
                if(!StringUtils.isEmpty(activationKey)){
                    // Showing QR code
                    if(qrCodeLayout.getVisibility() == View.GONE){
                        qrCodeLayout.setVisibility(View.VISIBLE);
                        tryAgainScroll.setVisibility(View.GONE);
                        tryAgainButton.setVisibility(View.GONE);
                    }
                    // Schedule the timeout timer
                    if(timeoutTimer == null){
                        scheduleTimeout(30*1000); // Timeout is set to 30sec
                    }

                    buildQrCodeInfo();
                }
                Logger.logDebug(TAG, "REQ_GET_DEVICE_ACTIVATION_INFO_AT_LOCATION SUCCESS");
                break;
            case 165: { // REQ_GET_DEVICE_SEPARATE_INFO
                PPDeviceInfoModel deviceModel = deviceManager.getActivatedDevice();
                // No activated device yet, so poll again in 10 s.
                if(deviceModel == null){
                    Logger.logDebug(TAG, "CHECKING NEW IP CAMERA");
                    scheduleTimeout(10*1000);
                }else{
                    // Refreshes newDevices and may set newDeviceId before the check below.
                    findNewDevices();
                    if(isNewDeviceAdded()){
                        defaultName = deviceManager.getDefaultDeviceName(7000);
                        Intent it = new Intent(context, PPAddIPCameraStep6Activity.class);
                        // When the list grew but no unknown ID was found, the activated device's
                        // ID is used instead.
                        if(StringUtils.isEmpty(newDeviceId)){
                            deviceModel = deviceManager.getActivatedDevice();
                            newDeviceId = deviceModel.sDeviceId;
                        }
                        it.putExtra("DEVICEID", newDeviceId);
                        it.putExtra("DEFAULTNAME", defaultName);
                        // No poll is re-armed after this hand-off, so polling stops once the next
                        // screen opens.
                        startActivity(it);

                    }else{
                        Logger.logDebug(TAG, "CHECKING NEW IP CAMERA 2");
                        scheduleTimeout(10*1000);
                    }

                }
                Logger.logDebug(TAG, "REQ_GET_DEVICE_SEPARATE_INFO SUCCESS");
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object responsedata, String tag) {
        switch(reqid){
            case 102: // REQ_GET_CLOUD_SETTINGS
                // The 30 s poll armed in onResume still runs after this failure, but no QR is
                // built.
                Logger.logError(TAG, "REQ_GET_CLOUD_SETTINGS FAILURE");
                break;
            case 159: // REQ_GET_DEVICE_ACTIVATION_INFO_AT_LOCATION
                // The failure payload's text, if any, is shown as the error message, so
                // responsedata must be non-null here.
                if(!StringUtils.isEmpty(responsedata.toString())){
                    Dialogs.showInfoDialog(context, responsedata.toString(), context.getString(R.string.error));
                }
                Logger.logError(TAG, "REQ_GET_DEVICE_ACTIVATION_INFO_AT_LOCATION FAILURE");
                break;
            case 165: // REQ_GET_DEVICE_SEPARATE_INFO
                Logger.logError(TAG, "REQ_GET_DEVICE_SEPARATE_INFO FAILURE");
                // A failed poll is retried after 10 s, so polling carries on through server
                // errors.
                scheduleTimeout(10*1000);
                break;
            case 275: // REQ_GET_DEVICE_GOALS_BY_TYPE
                Logger.logError(TAG, "REQ_GET_DEVICE_GOALS_BY_TYPE FAILURE");
                break;
            case 291: // REQ_GET_FRIENDS
                Logger.logError(TAG, "REQ_GET_FRIENDS FAILURE");
                break;
            default:
                break;
        }

    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String sURL;
            Intent itSupport;
            switch(v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_try_again:
                // With no key, Try again requests one. With a key it only returns to the QR view,
                // since the code is already built.
                if(StringUtils.isEmpty(activationKey)){
                        if(!AppUtils.isNetworkAvailable()){
                            Dialogs.showResourceMessageDialog(context, R.string.communication_error);
                        }else{
                            activationManager.requestDeviceActivationInfo(TAG, Integer.toString(7000));
                        }
                    }else{
                        qrCodeLayout.setVisibility(View.VISIBLE);
                        tryAgainScroll.setVisibility(View.GONE);
                        tryAgainButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.tv_didnt_work: // Showing additional wording

                    // Swaps the QR for the help text and Try again button, while polling continues
                    // in the background.
                    qrCodeLayout.setVisibility(View.GONE);
                    tryAgainScroll.setVisibility(View.VISIBLE);
                    tryAgainButton.setVisibility(View.VISIBLE);

                    break;
                case R.id.tv_support: // Send an email to support
                    // Opens the mail app with a fixed support address as the recipient.
                    sURL = "mailto:support@company.example";
                    itSupport = new Intent(Intent.ACTION_SENDTO, Uri.parse(sURL));
                    startActivity(itSupport);
                    break;
                case R.id.tv_info_Icon: // Show faq page
                    Intent i = new Intent(context, PPSettingFaqActivity.class);
                    startActivity(i);
                    break;
                default: // Do nothing
                    break;
            }
        }
    };

    // QR code information is composed based on SSID, Password, cloud path, and key
    // Preformat is 'ssid=?&pw=?&cloud=?&key=?'
    private void buildQrCodeInfo(){
        StringBuilder sbQRCODEinfo = new StringBuilder();
        sbQRCODEinfo.append("ssid=");
        sbQRCODEinfo.append(ssid);
        sbQRCODEinfo.append("&pw=");
        sbQRCODEinfo.append(password);
        sbQRCODEinfo.append("&cloud=");
        sbQRCODEinfo.append("https://");
        sbQRCODEinfo.append(homeName);
        sbQRCODEinfo.append("&key=");
        sbQRCODEinfo.append(activationKey);
        // Password and key are masked in the log
        Logger.logDebug(TAG, "Information for QR Code = ssid=" + ssid + "&pw=***&cloud=https://" + homeName + "&key=***");
        qrCodeInfo = sbQRCODEinfo.toString();

        // qrCodeInfo must be set before showQrCode, which encodes it.
        showQrCode();

        // Each build arms a fresh 25 s poll, replacing any already pending.
        scheduleTimeout(25*1000); // Timeout is set to 25sec

    }

    // Scheduling Timer: when it fires, the device info is requested again
    private synchronized void scheduleTimeout(long delay) {
        // Any pending poll is cancelled first, so at most one is pending at a time, and each call
        // creates a new Timer with its own background thread.
        cancelTimeout();
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            public void run() {
                try {
                    // The request is sent first, then the fields are cleared, if they still hold
                    // this poll, so the response handler sees no pending poll. If the request
                    // throws, cancelTimeout is skipped and the fields stay set.
                    deviceManager.requestDeviceSeparateInfo(TAG);
                    synchronized (PPAddIPCameraStep5Activity.this) {
                        if (timeoutTask == this) {
                            cancelTimeout();
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        // The task is one-shot and runs once after delay milliseconds. Repeated polling comes only
        // from the response handlers calling scheduleTimeout again.
        timeoutTimer.schedule(timeoutTask, delay);
    }

    // Canceling timer
    private synchronized void cancelTimeout() {
        if (timeoutTimer != null) {
            // A cancelled Timer cannot be scheduled again, which is why scheduleTimeout creates a
            // new one each time.
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * This is true when the current type-7000 list is longer than the list from the previous step,
     * or when a new device ID was found. It is false while either list is null.
     */
    private boolean isNewDeviceAdded(){
        boolean isNew = false;
        if(newDevices != null && existingDevices != null){
            Logger.logDebug(TAG, "New device array = " + newDevices.size());
            Logger.logDebug(TAG, "device array = " + existingDevices.size());
            // For example, existing [A,B] and current [B,C] have equal sizes, but C set
            // newDeviceId, so the result is true.
            if(newDevices.size() > existingDevices.size() || !StringUtils.isEmpty(newDeviceId)){
                isNew = true;
            }
        }

        return isNew;
    }

    private void findNewDevices(){
        // Rebuilt from scratch on each call. When existingDevices is null the list stays empty and
        // newDeviceId keeps its earlier value.
        newDevices = new ArrayList<>();
        boolean isExistingDevice;

        if(existingDevices != null){
            List<PPDeviceInfoModel> deviceList = deviceManager.getDevices();
            for(PPDeviceInfoModel deviceInfo : deviceList){
                // Only devices of type 7000 are compared against the list from the previous
                // screen.
                if(deviceInfo.nDeviceType == 7000){
                    newDevices.add(deviceInfo.sDeviceId);
                }
            }

            // Each non-empty ID missing from existingDevices becomes newDeviceId, so with several
            // the last in list order wins. For example, existing [A] and current [A,B] give B.
            for(String newDeviceID : newDevices){
                if(!StringUtils.isEmpty(newDeviceID)){
                    isExistingDevice = false;
                    for(String deviceId : existingDevices){
                        if(!StringUtils.isEmpty(deviceId) && newDeviceID.equals(deviceId)){
                            isExistingDevice = true;
                        }
                    }
                    if(!isExistingDevice){
                        newDeviceId = newDeviceID;
                        Logger.logDebug(TAG, "New device ID  = " + newDeviceId);
                    }

                }
            }
        }

    }

    // Creating bitmap information for QR code
    public void showQrCode() {
        try {
            // Rendered at 1440×1440 with a one-module quiet zone, so the matrix is at least 1440
            // pixels on each side.
            com.google.zxing.qrcode.QRCodeWriter writer = new com.google.zxing.qrcode.QRCodeWriter();
            EnumMap<com.google.zxing.EncodeHintType, Object> hints = new EnumMap<com.google.zxing.EncodeHintType, Object>(com.google.zxing.EncodeHintType.class);
            hints.put(com.google.zxing.EncodeHintType.MARGIN,1);
            // UTF-8, so a network name or password beyond Latin-1 reaches the camera as typed.
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");

            com.google.zxing.common.BitMatrix result = writer.encode(qrCodeInfo, com.google.zxing.BarcodeFormat.QR_CODE, 1440, 1440, hints);
            int width = result.getWidth();
            int height = result.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    // Pixels are laid out row by row in ARGB: set modules are opaque black and the
                    // rest opaque white.
                    pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }

            // Bitmap composition for qr image
            Bitmap bmQRBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmQRBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            qrCodeImage.setImageBitmap(bmQRBitmap);
        }catch(WriterException e) {
          e.printStackTrace();
        }
    }

}
