package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.fragments.DevicesFragment;
import com.ixrovik.presencepro.fragments.FriendsFragment;
import com.ixrovik.presencepro.fragments.PresenceFragment;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Scans a QR code from the back camera preview for the legacy add-device and friend flows.
 * A device code is handed to DevicesFragment (scannedCode), which registers it when it resumes;
 * with the "Friends" extra the scanned text goes to FriendsFragment (pendingScan) and is also
 * returned to the caller as "scannedCode".
 */
public class PPCameraScanActivity extends Activity {

    public static final String EXTRA_SCANNED_CODE = "scannedCode";

    private Camera camera;
    private CameraPreview preview;
    private ImageScanner scanner;
    private Handler handler;
    private boolean previewActive = false;
    private boolean forFriends = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_scan);

        Intent intent = getIntent();
        forFriends = intent.getBooleanExtra("Friends", false);
        String deviceName = intent.getStringExtra("DeviceName");
        TextView title = (TextView) findViewById(R.id.tv_title);
        if (deviceName != null) {
            title.setText(deviceName);
        }

        handler = new Handler();
        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void startCamera() {
        try {
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            return;
        }
        previewActive = true;
        preview = new CameraPreview(this, camera, previewCallback, autoFocusCallback);
        FrameLayout container = (FrameLayout) findViewById(R.id.cameraPreview);
        container.removeAllViews();
        container.addView(preview);
    }

    private void releaseCamera() {
        if (camera != null) {
            previewActive = false;
            camera.setPreviewCallback(null);
            preview.getHolder().removeCallback(preview);
            camera.release();
            camera = null;
        }
    }

    private final Runnable autoFocusRunnable = new Runnable() {
        public void run() {
            if (previewActive && camera != null) {
                camera.autoFocus(autoFocusCallback);
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            handler.postDelayed(autoFocusRunnable, 1000);
        }
    };

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera cam) {
            Camera.Size size = cam.getParameters().getPreviewSize();
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            if (scanner.scanImage(barcode) == 0) {
                return;
            }
            SymbolSet syms = scanner.getResults();
            for (Symbol sym : syms) {
                String text = sym.getData();
                if (text != null && text.length() > 0) {
                    cam.setPreviewCallback(null);
                    cam.stopPreview();
                    previewActive = false;
                    onCodeScanned(text);
                    return;
                }
            }
        }
    };

    /** Hands the scanned text on as the caller's readers expect and closes the scanner. */
    public void onCodeScanned(String text) {
        if (forFriends) {
            // The friends list adds the friend named in the code when it refreshes.
            FriendsFragment.pendingScan = text;
            Intent result = new Intent();
            result.putExtra(EXTRA_SCANNED_CODE, text);
            setResult(RESULT_OK, result);
        } else if (text.contains("-")) {
            DevicesFragment.scannedCode = text;
            // Brings the device list forward, which registers the code when it resumes.
            PresenceFragment.pendingCameraRefresh = true;
            setResult(RESULT_OK);
        } else {
            Toast.makeText(this, getString(R.string.bad_qr_scan), Toast.LENGTH_LONG).show();
            if (camera != null) {
                previewActive = true;
                camera.setPreviewCallback(previewCallback);
                camera.startPreview();
            }
            return;
        }
        finish();
    }
}
