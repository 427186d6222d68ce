package com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.viewer;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.camera.SessionPeer;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PPAlfaProIPCameraViewerActivityTest extends AppTestBase {

    /** The URL the player was last asked to play. */
    private static String played() {
        String url = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LibVLC stand-in")) {
            if (item.msg.startsWith("play ")) {
                url = item.msg.substring(5);
            }
        }
        return url;
    }

    /** The viewer of a signed-in user's IP camera, opened as the device list opens it. */
    private PPAlfaProIPCameraViewerActivity openViewer(boolean signUp) {
        if (signUp) {
            signUp("ipcam@example.com", "secret12");
            DeviceManager.getInstance().registerDevice("test", "ipcam-1", "7000");
            assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
        }
        Intent intent = new Intent().putExtra("STATE", 2).putExtra("DEVICE_ID", "ipcam-1").putExtra("desc", "Porch")
                .putExtra("type", 7000).putExtra("robotType", 0);
        final PPAlfaProIPCameraViewerActivity viewer = launch(PPAlfaProIPCameraViewerActivity.class, intent);
        waitUntil("the stream plays", () -> played() != null
                && viewer.findViewById(R.id.lay_playProgress).getVisibility() == View.GONE);
        return viewer;
    }

    @Test
    public void sessionChainEndsWithTheCamerasStreamPlaying() {
        PPAlfaProIPCameraViewerActivity viewer = openViewer(true);
        assertNotNull(viewer.cameraPlayer);
        assertTrue(played(), played().startsWith("rtsp://"));
        assertTrue(played(), played().contains("/ppcvideoserver/"));
    }

    @Test
    public void renamedCameraIsRenamedInTheCloud() {
        PPAlfaProIPCameraViewerActivity viewer = openViewer(true);
        viewer.findViewById(R.id.btn_camera_option).performClick();
        EditText name = (EditText) viewer.findViewById(R.id.camera_name);
        name.setText("Front door");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil("the cloud has the name", () -> {
            DeviceManager.getInstance().requestDeviceList("test");
            await(DeviceManager.getInstance(), "test");
            return "Front door".equals(DeviceManager.getInstance().getDevice("ipcam-1").sDescription);
        });
    }

    @Test
    public void motionRecordingSettingGoesToTheCameraAndItsChangeComesBack() throws Exception {
        PPAlfaProIPCameraViewerActivity viewer = openViewer(true);
        SessionPeer camera = SessionPeer.join(viewer.streamingInfo);
        viewer.findViewById(R.id.btn_camera_option).performClick();
        CompoundButton motion = (CompoundButton) viewer.findViewById(R.id.tb_record_motion);
        motion.performClick();
        waitUntil("the camera has the setting", () -> "1".equals(camera.value("motionStatus")));
        camera.set("motionStatus", "0");
        waitUntil("the viewer shows the camera's change", () -> !motion.isChecked());
        camera.close();
    }
}
