package com.ixrovik.presencepro.views.camera;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.PPIntroActivity;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ParameterManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

public class PPLocalViewerActivityTest extends AppTestBase {

    private static final String CAMERA = "camera-1";

    /** A signed-in user with a remote phone camera, its viewer opened as the device list opens it. */
    private PPLocalViewerActivity openViewer() {
        return openViewer(true);
    }

    private PPLocalViewerActivity openViewer(boolean signUp) {
        if (signUp) {
            signUp("viewer@example.com", "secret12");
        }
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
        assertTrue(played(), played().startsWith("rtsp://" + sid + ":" + sid + "@127.0.0.1"));
        assertTrue(played(), played().endsWith("/ppcvideoserver/" + sid));
    }

    @Test
    public void motionRecordingSettingGoesOutToTheCamerasSession() throws Exception {
        PPLocalViewerActivity viewer = openViewer();
        waitUntilPlaying(viewer);
        SessionPeer camera = SessionPeer.join(viewer.streamingInfo);
        viewer.findViewById(R.id.btn_camera_option).performClick();
        viewer.findViewById(R.id.tb_record_motion).performClick();
        waitUntil("the camera has the setting", () -> "1".equals(camera.value("motionStatus")));
        camera.close();
    }

    @Test
    public void flashSettingGoesOutAndTheCamerasChangeComesBack() throws Exception {
        PPLocalViewerActivity viewer = openViewer();
        waitUntilPlaying(viewer);
        SessionPeer camera = SessionPeer.join(viewer.streamingInfo);
        viewer.findViewById(R.id.btn_camera_option).performClick();
        CompoundButton flash = (CompoundButton) viewer.findViewById(R.id.tb_camera_flash);
        flash.performClick();
        waitUntil("the camera has the flash on", () -> "1".equals(camera.value("ppc.flashOn")));
        camera.set("ppc.flashOn", "0");
        waitUntil("the viewer shows the flash off", () -> !flash.isChecked());
        camera.close();
    }

    @Test
    public void optionsPanelOpensAndCloses() {
        PPLocalViewerActivity viewer = openViewer();
        waitUntilPlaying(viewer);
        viewer.findViewById(R.id.btn_camera_option).performClick();
        waitUntil("the options show", () -> viewer.optionsLayout.isShown());
        viewer.findViewById(R.id.btn_camera_option).performClick();
        waitUntil("the options close", () -> !viewer.optionsLayout.isShown());
    }

    @Test
    public void vantagePointAddedGoesToTheCameraAndIsListed() throws Exception {
        PPLocalViewerActivity viewer = openViewer();
        waitUntilPlaying(viewer);
        SessionPeer camera = SessionPeer.join(viewer.streamingInfo);
        viewer.findViewById(R.id.btn_camera_option).performClick();
        viewer.findViewById(R.id.layout_option_vantage_points).performClick();
        viewer.findViewById(R.id.layout_option_vantage_point_addition).performClick();
        viewer.findViewById(R.id.tv_vantage_point_next).performClick();
        waitUntil("the camera has the point", () -> "0".equals(camera.value("vantageSequence")));
        viewer.onBackPressed();
        viewer.findViewById(R.id.layout_option_vantage_points).performClick();
        waitUntil("the point's row shows", () -> viewer.findViewById(R.id.layout_option_vantage_point_one).isShown());
        camera.close();
    }

    @Test
    public void videoCallStartsAndEnds() {
        PPLocalViewerActivity viewer = openViewer();
        waitUntilPlaying(viewer);
        AudioManager audio = (AudioManager) viewer.getSystemService(Context.AUDIO_SERVICE);
        viewer.findViewById(R.id.tb_video_call).performClick();
        waitUntil("the call is on", () -> viewer.deviceCommand.getCallStatus() == 1);
        assertTrue(viewer.videoCallToggle.isChecked());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        viewer.findViewById(R.id.tb_video_call).performClick();
        waitUntil("the call is over", () -> viewer.deviceCommand.getCallStatus() == 0);
        assertFalse(viewer.videoCallToggle.isChecked());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void lostNetworkStopsThePlayerAndSaysSo() {
        PPLocalViewerActivity viewer = openViewer();
        waitUntilPlaying(viewer);
        ConnectivityManager connectivity = (ConnectivityManager) viewer.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        viewer.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        waitUntil("the viewer says there is no network",
                () -> shows(viewer.getWindow().getDecorView(), viewer.getString(R.string.text_state_no_network)));
        assertNull(viewer.streamPlayer);
    }

    @Test
    public void backLeavesTheViewerOnceTheStreamPlays() {
        PPLocalViewerActivity viewer = openViewer();
        waitUntilPlaying(viewer);
        viewer.findViewById(R.id.btn_camera_option).performClick();
        waitUntil("the options show", () -> viewer.optionsLayout.isShown());
        viewer.findViewById(R.id.layout_option_motion_detection).performClick();
        viewer.onBackPressed();
        assertTrue(viewer.optionsLayout.isShown());
        assertTrue(viewer.findViewById(R.id.layout_option_main).isShown());
        assertFalse(viewer.isFinishing());
        waitUntil("back is allowed", () -> {
            viewer.onBackPressed();
            return viewer.isFinishing();
        });
        assertNull(viewer.streamPlayer);
    }

    @Test
    public void revokedKeyRestartsTheAppSignedOut() {
        signUp("viewer@example.com", "secret12");
        DeviceManager.getInstance().registerDevice("test", CAMERA, "23");
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
        cloud.revoke(app.getSettings().getApiKey());
        Intent intent = new Intent();
        intent.putExtra("STATE", 2);
        intent.putExtra("DEVICE_ID", CAMERA);
        intent.putExtra("desc", "Kitchen phone");
        PPLocalViewerActivity viewer = launch(PPLocalViewerActivity.class, intent);
        // the library restarts the app at its splash, which leads to the welcome screen (StartTest)
        assertEquals(PPIntroActivity.class.getName(), nextScreen(viewer).getComponent().getClassName());
        assertNull(app.getSettings().getApiKey());
    }

    @Test
    public void pauseStopsThePlayerAndFreesTheLocks() {
        signUp("viewer@example.com", "secret12");
        DeviceManager.getInstance().registerDevice("test", CAMERA, "23");
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
        Intent intent = new Intent();
        intent.putExtra("STATE", 2);
        intent.putExtra("DEVICE_ID", CAMERA);
        intent.putExtra("desc", "Kitchen phone");
        intent.setClassName(RuntimeEnvironment.getApplication(), PPLocalViewerActivity.class.getName());
        ActivityController<PPLocalViewerActivity> controller = Robolectric.buildActivity(PPLocalViewerActivity.class, intent).setup();
        PPLocalViewerActivity viewer = controller.get();
        waitUntilPlaying(viewer);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertNull(viewer.streamPlayer);
        waitUntil("the player stops", () -> ShadowLog.getLogsForTag("LibVLC stand-in").stream().anyMatch(l -> l.msg.equals("release")));
    }

    @Test
    public void videoClipRecordsUntilTappedAgainThenSaves() {
        PPLocalViewerActivity viewer = openViewer();
        waitUntilPlaying(viewer);
        viewer.findViewById(R.id.tb_stream_recording).performClick();
        viewer.findViewById(R.id.btn_take_photo).performClick();
        waitUntil("recording shows", () -> shows(viewer.getWindow().getDecorView(), viewer.getString(R.string.recording_live)));
        viewer.findViewById(R.id.btn_take_photo).performClick();
        waitUntil("saving shows", () -> shows(viewer.getWindow().getDecorView(), viewer.getString(R.string.saving_cloud)));
    }

    @Test
    public void twitterLinkOpensTheAuthorizePageAndASuccessLinks() {
        PPLocalViewerActivity viewer = openViewer();
        waitUntilPlaying(viewer);
        viewer.findViewById(R.id.layout_twitter_username).performClick();
        WebView web = (WebView) viewer.findViewById(R.id.wv_twitter_login);
        assertEquals(cloud.url() + "/auth/authorize/2?PRESENCE_API_KEY=" + app.getSettings().getApiKey(),
                shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, cloud.url() + "/auth/success");
        assertEquals(1, viewer.deviceCommand.getTwitterStatus());
    }

    @Test
    public void recordingInProgressWaitsForTheUserBeforeConnecting() {
        signUp("viewer@example.com", "secret12");
        DeviceManager.getInstance().registerDevice("test", CAMERA, "23");
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
        DeviceManager.getInstance().setParameter("test", "recordStatus", "1", CAMERA);
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
        Intent intent = new Intent();
        intent.putExtra("STATE", 2);
        intent.putExtra("DEVICE_ID", CAMERA);
        intent.putExtra("desc", "Kitchen phone");
        PPLocalViewerActivity viewer = launch(PPLocalViewerActivity.class, intent);
        waitUntil("the recording notice shows", () -> viewer.findViewById(R.id.btn_connect).isShown());
        assertNull(played());
        viewer.findViewById(R.id.btn_connect).performClick();
        waitUntilPlaying(viewer);
    }

    @Test
    public void idleViewerIsAskedToContinueWatching() {
        signUp("viewer@example.com", "secret12");
        ParameterManager.getInstance().updateUserProperty("test", "android-free-countdown_timer_total_seconds", "1");
        assertEquals(1, await(ParameterManager.getInstance(), "test").arg1);
        PPLocalViewerActivity viewer = openViewer(false);
        waitUntilPlaying(viewer);
        final View continueWatching = viewer.findViewById(R.id.btn_continue_watching);
        waitUntil("the viewer is asked to continue", () -> continueWatching.isShown()
                && shows(viewer.getWindow().getDecorView(), viewer.getString(R.string.text_state_viewer_idle)));
        continueWatching.performClick();
        waitUntil("the stream plays on", () -> !continueWatching.isShown()
                && viewer.findViewById(R.id.lay_playProgress).getVisibility() == View.GONE);
    }
}
