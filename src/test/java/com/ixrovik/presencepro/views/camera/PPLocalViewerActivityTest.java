package com.ixrovik.presencepro.views.camera;

import android.content.Intent;
import android.view.View;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PPLocalViewerActivityTest extends AppTestBase {

    private static final String CAMERA = "camera-1";

    /** A signed-in user with a remote phone camera, its viewer opened as the device list opens it. */
    private PPLocalViewerActivity openViewer() {
        signUp("viewer@example.com", "secret12");
        DeviceManager.getInstance().registerDevice("test", CAMERA, "23");
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
        Intent intent = new Intent();
        intent.putExtra("STATE", 2);
        intent.putExtra("DEVICE_ID", CAMERA);
        intent.putExtra("desc", "Kitchen phone");
        intent.putExtra("type", 23);
        intent.putExtra("robotType", 0);
        return launch(PPLocalViewerActivity.class, intent);
    }

    private void waitUntilPlaying(final PPLocalViewerActivity viewer) {
        waitUntil("the stream plays", () -> viewer.findViewById(R.id.lay_playProgress).getVisibility() == View.GONE
                && played() != null);
    }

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

    @Test
    public void connectsThroughTheCloudAndPlaysTheCamerasStream() {
        PPLocalViewerActivity viewer = openViewer();
        waitUntilPlaying(viewer);
        String sid = viewer.streamingInfo.sSessionId;
        assertEquals("rtsp://" + sid + ":" + sid + "@127.0.0.1/ppcvideoserver/" + sid, played());
    }
}
