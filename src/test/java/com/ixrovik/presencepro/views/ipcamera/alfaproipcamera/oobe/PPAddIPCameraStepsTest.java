package com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.oobe;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.devices.PPScenariosActivity;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PPAddIPCameraStepsTest extends AppTestBase {

    private void signUpWithCamera(String deviceId) {
        signUp("ipcam@example.com", "secret12");
        DeviceManager.getInstance().registerDevice("test", deviceId, "7000");
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
    }

    @Test
    public void stepOneHandsTheDeviceTypeToStepTwo() {
        PPAddIPCameraStep1Activity step1 = launch(PPAddIPCameraStep1Activity.class, new Intent().putExtra("DEVICETYPE", "7000"));
        step1.findViewById(R.id.btn_next).performClick();
        Intent next = nextScreen(step1);
        assertEquals(PPAddIPCameraStep2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("7000", next.getStringExtra("DEVICETYPE"));
    }

    @Test
    public void stepThreeHandsTheNetworkAndPasswordToStepFour() {
        Intent intent = new Intent().putExtra("OTHER", false).putExtra("SSID", "HomeNet").putExtra("DEVICETYPE", "7000");
        PPAddIPCameraStep3Activity step3 = launch(PPAddIPCameraStep3Activity.class, intent);
        ((EditText) step3.findViewById(R.id.et_network_password)).setText("wifi-pass");
        step3.findViewById(R.id.btn_next).performClick();
        Intent next = nextScreen(step3);
        assertEquals(PPAddIPCameraStep4Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("HomeNet", next.getStringExtra("SSID"));
        assertEquals("wifi-pass", next.getStringExtra("PASSWORD"));
        assertFalse(next.getBooleanExtra("OTHER", true));
        assertEquals("7000", next.getStringExtra("DEVICETYPE"));
    }

    @Test
    public void stepFourHandsTheActivationKeyAndExistingCamerasToStepFive() {
        signUpWithCamera("ipcam-old");
        Intent intent = new Intent().putExtra("SSID", "HomeNet").putExtra("PASSWORD", "wifi-pass")
                .putExtra("OTHER", false).putExtra("DEVICETYPE", "7000");
        PPAddIPCameraStep4Activity step4 = launch(PPAddIPCameraStep4Activity.class, intent);
        waitUntil("the cameras are known", () -> DeviceManager.getInstance().getDevice("ipcam-old") != null);
        shadowOf(Looper.getMainLooper()).idle();
        step4.findViewById(R.id.btn_next).performClick();
        Intent next = nextScreen(step4);
        assertEquals(PPAddIPCameraStep5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("HomeNet", next.getStringExtra("SSID"));
        assertEquals("wifi-pass", next.getStringExtra("PASSWORD"));
        assertFalse(next.getStringExtra("ACTIVATIONKEY").isEmpty());
        assertEquals(Arrays.asList("ipcam-old"), next.getStringArrayListExtra("EXISTINGDEVICE"));
    }

    @Test
    public void stepSixOffersTheCamerasScenariosFirst() {
        signUpWithCamera("ipcam-new");
        Intent intent = new Intent().putExtra("DEVICEID", "ipcam-new").putExtra("DEFAULTNAME", "IP camera");
        PPAddIPCameraStep6Activity step6 = launch(PPAddIPCameraStep6Activity.class, intent);
        waitUntil("the goals are known", () -> !DeviceManager.getInstance().getDeviceGoals().isEmpty());
        step6.findViewById(R.id.btn_next).performClick();
        Intent next = nextScreen(step6);
        assertEquals(PPScenariosActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ipcam-new", next.getStringExtra("DEVICEID"));
        assertEquals("7000", next.getStringExtra("DEVICETYPE"));
        assertTrue(next.getBooleanExtra("isOOBE", false));
    }

    @Test
    public void stepSevenNamesTheCameraInTheCloud() {
        signUpWithCamera("ipcam-new");
        Intent intent = new Intent().putExtra("DEVICEID", "ipcam-new").putExtra("DEFAULTNAME", "IP camera");
        PPAddIPCameraStep7Activity step7 = launch(PPAddIPCameraStep7Activity.class, intent);
        ((EditText) step7.findViewById(R.id.et_enter_name)).setText("Porch");
        step7.findViewById(R.id.btn_done).performClick();
        waitUntil("the step closes", step7::isFinishing);
        DeviceManager.getInstance().requestDeviceList("test");
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
        assertEquals("Porch", DeviceManager.getInstance().getDevice("ipcam-new").sDescription);
    }

    @Test
    public void stepSevenDoneAtOnceNamesTheCameraWithTheOfferedName() {
        signUpWithCamera("ipcam-new");
        Intent intent = new Intent().putExtra("DEVICEID", "ipcam-new").putExtra("DEFAULTNAME", "Porch camera");
        PPAddIPCameraStep7Activity step7 = launch(PPAddIPCameraStep7Activity.class, intent);
        step7.findViewById(R.id.btn_done).performClick();
        waitUntil("the step closes", step7::isFinishing);
        DeviceManager.getInstance().requestDeviceList("test");
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
        assertEquals("Porch camera", DeviceManager.getInstance().getDevice("ipcam-new").sDescription);
    }

    private static ScanResult network(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    /** Step 2 with the networks a scan found, listed with "other" last. */
    private ListView stepTwoList(PPAddIPCameraStep2Activity[] step2) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet"), network("Cafe")));
        step2[0] = launch(PPAddIPCameraStep2Activity.class, new Intent().putExtra("DEVICETYPE", "7000"));
        step2[0].sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        final ListView list = (ListView) step2[0].findViewById(R.id.lv_wifi);
        waitUntil("the networks are listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void stepTwoHandsThePickedNetworkToStepThree() {
        PPAddIPCameraStep2Activity[] step2 = new PPAddIPCameraStep2Activity[1];
        ListView list = stepTwoList(step2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.rl_connected_ssid).performClick();
        // the phone is on HomeNet, and a later scan comes in before the user goes on
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("HomeNet");
        shadowOf((WifiManager) step2[0].getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(home);
        ListAdapter picked = list.getAdapter();
        step2[0].sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        waitUntil("the new scan listed", () -> list.getAdapter() != picked);
        step2[0].findViewById(R.id.btn_next).performClick();
        Intent next = nextScreen(step2[0]);
        assertEquals(PPAddIPCameraStep3Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("Cafe", next.getStringExtra("SSID"));
        assertFalse(next.getBooleanExtra("OTHER", true));
        assertEquals("7000", next.getStringExtra("DEVICETYPE"));
    }

    @Test
    public void stepTwoOtherNetworkAsksForItsName() {
        PPAddIPCameraStep2Activity[] step2 = new PPAddIPCameraStep2Activity[1];
        ListView list = stepTwoList(step2);
        list.getAdapter().getView(2, null, list).findViewById(R.id.rl_connected_ssid).performClick();
        Intent next = nextScreen(step2[0]);
        assertEquals(PPAddIPCameraStep3Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("OTHER", false));
        PPAddIPCameraStep3Activity step3 = launch(PPAddIPCameraStep3Activity.class, next);
        assertTrue(step3.findViewById(R.id.rl_network_name).isShown());
    }

    @Test
    public void stepFiveShowsTheCodeForTheCameraOnceTheKeyIsFetched() throws Exception {
        signUpWithCamera("ipcam-old");
        Intent intent = new Intent().putExtra("SSID", "Домашняя сеть").putExtra("PASSWORD", "密码-wifi")
                .putExtra("SECURITYTYPE", "WPA2").putExtra("DEFAULTNAME", "IP camera")
                .putStringArrayListExtra("EXISTINGDEVICE", new ArrayList<String>(Arrays.asList("ipcam-old")));
        final PPAddIPCameraStep5Activity step5 = launch(PPAddIPCameraStep5Activity.class, intent);
        final ImageView code = (ImageView) step5.findViewById(R.id.iv_qr_code);
        waitUntil("the code shows", () -> code.getDrawable() != null);
        // the camera reads the network and password as typed, whatever their script
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(text, text.startsWith("ssid=Домашняя сеть&pw=密码-wifi&cloud=https://"));
    }

    @Test
    public void stepTwoRefusesToGoOnWithoutANetwork() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PPAddIPCameraStep2Activity step2 = launch(PPAddIPCameraStep2Activity.class, new Intent().putExtra("DEVICETYPE", "7000"));
        step2.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(step2).getNextStartedActivity());
        assertEquals(step2.getString(R.string.select_wifi_instruction), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepThreeRefusesAnEmptyNetwork() {
        PPAddIPCameraStep3Activity step3 = launch(PPAddIPCameraStep3Activity.class,
                new Intent().putExtra("OTHER", true).putExtra("DEVICETYPE", "7000"));
        step3.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(step3).getNextStartedActivity());
        assertEquals(step3.getString(R.string.enter_network_info_instruction), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepSevenWithoutADeviceOnlyClosesTheFlow() {
        PPAddIPCameraStep7Activity step7 = launch(PPAddIPCameraStep7Activity.class, new Intent().putExtra("DEFAULTNAME", "IP camera"));
        step7.findViewById(R.id.btn_done).performClick();
        assertTrue(step7.isFinishing());
    }

    @Test
    public void stepThreeHandsATypedNetworkNameToStepFour() {
        PPAddIPCameraStep3Activity step3 = launch(PPAddIPCameraStep3Activity.class,
                new Intent().putExtra("OTHER", true).putExtra("DEVICETYPE", "7000"));
        ((EditText) step3.findViewById(R.id.et_network_name)).setText("Hidden net");
        ((EditText) step3.findViewById(R.id.et_network_password)).setText("wifi-pass");
        step3.findViewById(R.id.btn_next).performClick();
        Intent next = nextScreen(step3);
        assertEquals("Hidden net", next.getStringExtra("SSID"));
        assertEquals("wifi-pass", next.getStringExtra("PASSWORD"));
        assertTrue(next.getBooleanExtra("OTHER", false));
    }
}
