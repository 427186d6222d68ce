package com.ixrovik.presencepro.views.videos;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.camera.upload.VideoUploader;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.session.DeviceHelper;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16, J17: choosing videos to keep, and recovering them (starred in the cloud). */
public class PPRecoverVideosActivityTest extends AppTestBase {

    private static final String TAG = "test";

    /** Signs up, registers this phone as a camera and uploads one recording of it. */
    private void oneRecordingUploaded() throws IOException {
        signUp("camera@example.com", "password1");
        DeviceManager devices = DeviceManager.getInstance();
        devices.registerDevice(TAG, "23", "N", "Garage");
        assertTrue(await(devices, TAG).ok());
        PPApp.appSettings.setAuthToken(devices.getDeviceRegistrationInfo().sAuthToken);
        PPApp.appSettings.setDeviceId(PPApp.appSettings.getUserId(), AppUtils.getDeviceId(RuntimeEnvironment.getApplication()));
        final File video = file("presencepro_1.mp4", 5000);
        VideoUploader uploader = new VideoUploader();
        uploader.enqueue(file("thumb_1.jpg", 500).getAbsolutePath(), video.getAbsolutePath(), 5);
        waitUntil("the recording uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !video.exists();
            }
        });
        settle(); // the replies on their way reach the uploader before it stops
        uploader.stop();
    }

    private static File file(String name, int size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    /** Opens the screen and chooses the one video. */
    private PPRecoverVideosActivity chooseTheVideo() {
        PPRecoverVideosActivity recover = launch(PPRecoverVideosActivity.class);
        final RecyclerView videos = (RecyclerView) recover.findViewById(R.id.rv_recover_videos);
        waitUntil("the video listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return videos.getChildCount() == 1;
            }
        });
        videos.getChildAt(0).performClick();
        return recover;
    }

    private boolean starredInCloud() {
        DeviceHelper files = DeviceHelper.getInstance();
        files.requestFileList(TAG, null, "true", "0", null, null);
        assertTrue(await(files, TAG).ok());
        return files.getDeviceFileInfo().fileList.get(0).isFavourite;
    }

    @Test
    public void aChosenVideoIsRecovered() throws IOException {
        oneRecordingUploaded();
        PPRecoverVideosActivity recover = chooseTheVideo();
        assertEquals(1, ((ListView) recover.findViewById(R.id.lv_recover_files)).getAdapter().getCount());

        recover.findViewById(R.id.btn_recover).performClick();
        waitUntil("recovered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return starredInCloud();
            }
        });
    }

    @Test
    public void aChosenVideoTappedBelowIsUnchosen() throws IOException {
        oneRecordingUploaded();
        PPRecoverVideosActivity recover = chooseTheVideo();
        ListView chosen = (ListView) recover.findViewById(R.id.lv_recover_files);
        idle();

        chosen.getChildAt(0).performClick();
        idle();

        assertEquals(0, chosen.getAdapter().getCount());
        assertFalse(recover.findViewById(R.id.btn_recover).isEnabled());
        RecyclerView videos = (RecyclerView) recover.findViewById(R.id.rv_recover_videos);
        assertEquals(View.INVISIBLE, videos.getChildAt(0).findViewById(R.id.tv_selected).getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
