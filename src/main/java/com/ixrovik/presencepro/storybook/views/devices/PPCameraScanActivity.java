/*
 * Scans codes from the back camera's preview and turns a matching one into a device registration
 * request. initCamera opens the camera and attaches a new CameraPreview wired to previewCallback
 * and autoFocusCallback. Each focus result reposts autoFocusRunnable a second later, for as long
 * as previewActive holds. The first frame in which ZBar finds a symbol stops the preview, and the
 * first symbol passing isValidQrCode is parsed by handleQrResult and sent to
 * DeviceManager.registerDevice. The reply comes back through presenter, which is registered only
 * while resumed. A success either opens the connected-device story or marks the device registered
 * and closes.
 */
package com.ixrovik.presencepro.storybook.views.devices;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.ixrovik.presencepro.storybook.DialogHelper;
import com.ixrovik.presencepro.storybook.R;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.settings.Logger;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.StoryManager;
import com.ixrovik.virtuoso.models.storybook.Story;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class PPCameraScanActivity extends Activity implements ResponseListener {
    private static final String logTag = PPCameraScanActivity.class.getSimpleName();

// Instance
    private Camera camera = null;
    /**
     * The view currently in the cameraPreview container. initCamera uses null to tell the first
     * set-up, which also adds the overlay, from a later one, which removes the old view first.
     */
    private CameraPreview preview = null;
    private ImageScanner scanner;
    /**
     * Recreated on each initCamera. releaseCamera removes autoFocusRunnable from the current
     * instance before the camera is dropped.
     */
    private Handler handler = null;
    /**
     * Read by autoFocusRunnable. It is set true once a camera is open and false in releaseCamera,
     * so the refocus loop ends with the camera.
     */
    private boolean previewActive = true;
    private DeviceManager deviceManager = DeviceManager.getInstance();
    /**
     * Built with this activity as its listener and handed to DeviceManager in onResume under
     * logTag.
     */
    private ResponseHandler presenter = new ResponseHandler(this);

    /**
     * Filled as a side effect of verifyChecksum from the second dash-separated part of the code.
     * It is passed to registerDevice only when that checksum matched.
     */
    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The display stays on while this window is shown, so a long scan is not cut off by the
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content view is set after requestWindowFeature, because the platform rejects window
        // features once content has been added.
        setContentView(R.layout.activity_storybook_device_camera_scan);
        ButterKnife.bind(this);

        // Opening the camera here leaves it non-null, so the onResume that follows skips a second
        // open.
        initCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a pause without a stop the camera is still released, so it is opened again here.
        if (camera == null) {
            initCamera();
        }
        deviceManager.registerHandler(presenter, logTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is freed whenever the activity leaves the foreground. onRestart or
        // onResume opens a new one.
        releaseCamera();
        deviceManager.unregisterHandler(logTag);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a stop, onPause has already released the camera. Reopening it here leaves it
        // non-null, so the onResume that follows does not open it twice.
        initCamera();
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    private static Camera openCamera() {
        Camera c = null;

        try {
            // Camera.open takes the first back-facing camera and returns null when there is none.
            // It throws when the camera cannot be opened; that is logged and null is returned as
            // well, and initCamera then finishes.
            c = Camera.open();
        } catch (Exception e) {
            // TODO: handle
            Logger.logDebug(logTag, "Camera unavailable: " + e);
        }
        return c;
    }

    private void initCamera () {
        // The activity is locked to portrait each time the camera is set up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        handler = new Handler();
        camera = openCamera();
        if (camera == null) {
            // Without a camera the activity cannot scan. It closes before any view or scanner is
            // touched, and the registration state below is left as it was.
            finish();
            return;
        }
        // Re-enables the refocus loop that releaseCamera switched off.
        previewActive = true;

        // Create our Preview view and set it as the content of our activity.
        scanner = new ImageScanner();
        // The same density value is given for both axes, so rows and columns of the frame are
        // sampled alike.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        setCameraOrientation(Camera.CameraInfo.CAMERA_FACING_BACK, camera);

        FrameLayout previewContainer = findViewById(R.id.cameraPreview);
        boolean firstInit = (preview == null);
        if (!firstInit) {
            // On a re-init the old preview, still bound to the released camera, is taken out
            // before the new one is added, so the container holds one preview.
            previewContainer.removeView(preview);
        }
        preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
        previewContainer.addView(preview);

        // overlay on top of the camera preview
        if (firstInit) {
            View overlay = getLayoutInflater().inflate(R.layout.layout_storybook_camera_scan_overlay, null);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The overlay is added only on the first set-up. It stays in the content across camera
            // reopens and sits above the preview container.
            addContentView(overlay, lp);
        }

        // Cleared so that an id left from an earlier registration is not read as this scan's
        // result, and so that the registration guard only holds within this scan.
        deviceManager.setRegisteredDeviceId (null);
        IconFonts.LocationPrefs.setDeviceRegistered(false);
    }

    private void setCameraOrientation (int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result;
            // Example: a sensor mounted at 90 degrees with the display at ROTATION_0 gives (90 - 0
            // + 360) % 360 = 90. At ROTATION_270 it gives (90 - 270 + 360) % 360 = 180. Adding 360
            // keeps the operand non-negative before the modulo.
            result = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    private void releaseCamera() {
        if (camera != null) {
            // Cleared first so that a pending autoFocusRunnable does not call autoFocus on the
            // camera being released, nor on the one opened after it.
            previewActive = false;
            handler.removeCallbacks(autoFocusRunnable);
            // Frames and surface events are detached before release, so neither the scan callback
            // nor the preview's surface callbacks reach the freed camera.
            camera.setPreviewCallback(null);
            preview.getHolder().removeCallback(preview);
            camera.release();
            camera = null;

        }
    }

    private Runnable autoFocusRunnable = new Runnable() {
        public void run() {
            if (previewActive)
                camera.autoFocus(autoFocusCallback);
        }
    };

    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The preview size is read on every frame, so the Image dimensions match the buffer
            // handed in.
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // "Y800" makes ZBar read the first width times height bytes as 8-bit luminance. That
            // is the leading plane of the camera's default preview format.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int result = scanner.scanImage(barcode);

            // Any non-zero result ends scanning; zero leaves the callback in place for the next
            // frame.
            if (result != 0) {
                // The callback is detached and the preview stopped before the symbols are handled,
                // so no further frame is scanned. Nothing in this activity restarts the preview,
                // even when no symbol is valid.
                PPCameraScanActivity.this.camera.setPreviewCallback(null);
                PPCameraScanActivity.this.camera.stopPreview();

                SymbolSet syms = scanner.getResults();
                boolean isValid = false;

                for (Symbol sym : syms) {
                    String sQRresult = sym.getData();
                    // The phone vibrates once for each symbol examined until a valid one is found.
                    Vibrator v = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(100);

                    if(isValidQrCode(sQRresult)){
                        isValid = true;
                        handleQrResult(sQRresult);
                        // Only the first valid symbol is handled; any later ones are ignored.
                        break;
                    }
                }

                if(!isValid){
                    Toast.makeText(PPCameraScanActivity.this, getString(R.string.bad_qr_scan), Toast.LENGTH_LONG).show();
                }

            }
        }
    };

    // Mimic continuous auto-focusing
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Every finished focus attempt, successful or not, schedules the next one a second
            // later. Only previewActive or removeCallbacks ends this loop.
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    public boolean isValidQrCode (String result) {
        // Text containing any one of the four markers passes. For example, a code holding only
        // "t=" is accepted here, but handleQrResult then just dismisses the progress because it
        // has no dash.
        return result.contains("fples") || result.contains("s=") || result.contains("-") || result.contains("t=");
    }

    private void handleQrResult (String sQRresult){

        // Shown here and dismissed either by a branch below that sends nothing or by the response
        // callbacks.
        DialogHelper.showProgress(PPCameraScanActivity.this, false);

        String m_sDevServerUrl;
        String m_sDeviceIdPiecesArr[];

        if(sQRresult.contains("s=")){
            // Everything after the first "s=" is kept. For "x?s=1MC01-77" the id becomes
            // "1MC01-77".
            m_sDevServerUrl = sQRresult.substring(sQRresult.indexOf("s=")+2);
            Logger.logDebug(logTag, "This include URL in QRCODE = " + m_sDevServerUrl);
        }else{
            m_sDevServerUrl = sQRresult;
            Logger.logDebug(logTag, "This doesnt include URL in QRCODE = " + m_sDevServerUrl);
        }

        if(m_sDevServerUrl.contains("-")){

            m_sDeviceIdPiecesArr = m_sDevServerUrl.split("-");

            // Exactly two dash parts, with a first part containing "1MC" or "3MC", select a fixed
            // product id. "1MC" is tested first, so a first part holding both gets "2012".
            if(m_sDeviceIdPiecesArr.length == 2 && (m_sDeviceIdPiecesArr[0].contains("1MC") || m_sDeviceIdPiecesArr[0].contains("3MC"))){

                if (IconFonts.LocationPrefs.isRegistrationDisabled()) {
                    // With registration disabled nothing is sent and only the progress is cleared.
                    DialogHelper.dismissProgress();
                }else{
                    if(m_sDeviceIdPiecesArr[0].contains("1MC")) {
                        deviceManager.registerDevice(logTag, m_sDevServerUrl, "2012");
                    }else{
                        deviceManager.registerDevice(logTag, m_sDevServerUrl, "2013");
                    }
                    Logger.logDebug(logTag, "Scanned Moster device id = " + m_sDeviceIdPiecesArr[0]);
                }

            }else {
                // Other dashed ids go through the checksum. On a match, productId was just filled
                // by verifyChecksum; otherwise registration still goes ahead with a null product
                // id.
                if (verifyChecksum(m_sDevServerUrl)) {
                    deviceManager.registerDevice(logTag, m_sDevServerUrl, productId);
                } else {
                    deviceManager.registerDevice(logTag, m_sDevServerUrl, null);
                }
            }
        }else{
            // Text without a dash is not treated as a device id. The progress is cleared and the
            // stopped preview stays stopped.
            DialogHelper.dismissProgress();
        }
    }

    private boolean verifyChecksum (String sQRCode) {

        String [] sSplitScandId = sQRCode.split("-");
        // A mac part, a product id part and a checksum part are needed.
        if (sSplitScandId.length < 3) {
            // qr doesn't have checksum
            return false;
        }

        String sMac = sSplitScandId[0];
        productId = sSplitScandId[1];
        String sCheckSum = sSplitScandId[2];

        // The summed prefix runs up to and including the last dash, while the checksum is taken
        // from the third part. The two line up only when there are exactly three parts.
        String sMacPid = sQRCode.substring(0, sQRCode.lastIndexOf("-")+1);

        Logger.logDebug(logTag, "Scanned this Device ID: " + sQRCode);
        Logger.logDebug(logTag, "Unique Seed (i.e. MAC) = " + sMac);
        Logger.logDebug(logTag, "Product ID = " + productId);
        Logger.logDebug(logTag, "Checksum = " + sCheckSum);

        char[] chCode = new char [sMacPid.length()];
        String [] sCode = new String[sMacPid.length()];
        String [] xCode = new String[sMacPid.length()];

        int nSum = 0;

        for (int i = 0; i < sMacPid.length(); i++) {
            chCode[i] = sMacPid.charAt(i);
            xCode[i] = String.format("0x%02x", (int)chCode[i]);
            sCode[i] = Character.toString(chCode[i]);

            nSum += (int)chCode[i];

            Logger.logDebug(logTag, sCode[i] + " " + xCode[i] + " " + (int)chCode[i] + " " + nSum);

        }

        // "%02x" prints lowercase hex with at least two digits and no upper limit. For example,
        // the prefix "AB-C-" sums to 65+66+45+67+45 = 288 and gives "120", which must equal the
        // checksum text exactly, case included.
        String sCalCheckSum = String.format("%02x", nSum);
        Logger.logDebug(logTag, "SUM = " + sCalCheckSum);

        Logger.logDebug(logTag, "Checksum we were given was " + sCheckSum);

        if (sCalCheckSum.equals(sCheckSum)) {
            Logger.logDebug(logTag, "Checksum is correct ");
            return true;
        } else {
            Logger.logDebug(logTag, "Checksum is Not correct ");
            return false;
        }
    }

    /**
     * responses on success of the request
     */
    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String transactionId) {

        // Only request id 166 is handled; replies to other ids are ignored.
        switch (reqid) {
            case 166: // device registration

                DialogHelper.dismissProgress();

                Logger.logDebug(logTag, "REQ_DEVICE_REGISTRATION RES_SUCCESS");

                //sDeviceId is now save in DeviceManager
                String regGatewayId = deviceManager.getRegisteredDeviceId();
                // An id containing "LCGW" goes on to the connected-device story. Any other id sets
                // the registered flag and closes the scanner.
                if (regGatewayId.contains("LCGW")) {
                    openConnectedDevice(regGatewayId);
                } else {
                    IconFonts.LocationPrefs.setDeviceRegistered(true);
                    finish();
                }
                break;
        }
    }

    /**
     * responses on Failed Request
     */
    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String transactionId) {
        // A failure of any request only clears the progress; the preview is left stopped.
        DialogHelper.dismissProgress();
    }

    private void openConnectedDevice (String deviceId) {

        // When story 2 is absent, the scanner still closes without opening anything.
        Story deviceConnectStory = StoryManager.getInstance().getStory(2);
        if (deviceConnectStory != null) {
            PPDeviceConnectedActivity.start(this, deviceConnectStory, deviceId, 32);
        }
        finish();
    }
}
