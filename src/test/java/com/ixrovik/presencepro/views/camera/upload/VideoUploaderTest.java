package com.ixrovik.presencepro.views.camera.upload;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.models.PPDeviceFileDetailsModel;
import com.ixrovik.virtuoso.session.DeviceHelper;
import com.ixrovik.virtuoso.session.DeviceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The recordings of this phone as a camera go to the user's files: thumbnail (800), chunks (801), motion event (700). */
public class VideoUploaderTest extends AppTestBase {

    private static final String TAG = "test";

    private String deviceId;

    /** Signs up and registers this phone as a camera, as the main screen does. */
    private void signedInCamera() {
        signUp("camera@example.com", "password1");
        DeviceManager devices = DeviceManager.getInstance();
        devices.registerDevice(TAG, "23", "N", "Garage");
        assertTrue(await(devices, TAG).ok());
        PPApp.appSettings.setAuthToken(devices.getDeviceRegistrationInfo().sAuthToken);
        deviceId = AppUtils.getDeviceId(RuntimeEnvironment.getApplication());
        PPApp.appSettings.setDeviceId(PPApp.appSettings.getUserId(), deviceId);
    }

    private static String file(String name, int size) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) i;
        }
        out.write(bytes);
        out.close();
        return file.getAbsolutePath();
    }

    private static Callable<Boolean> gone(final String path) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new File(path).exists();
            }
        };
    }

    private List<PPDeviceFileDetailsModel> filesInCloud() {
        DeviceHelper files = DeviceHelper.getInstance();
        files.requestFileList(TAG, null, "true", "0", null, null);
        assertTrue(await(files, TAG).ok());
        return files.getDeviceFileInfo().fileList;
    }

    @Test
    public void aRecordingIsUploadedIntoTheUsersFiles() throws IOException {
        signedInCamera();
        String thumb = file("thumb_1.jpg", 2000);
        String video = file("presencepro_1.mp4", 300000);

        VideoUploader uploader = new VideoUploader();
        uploader.enqueue(thumb, video, 12);
        waitUntil("the video uploaded", gone(video));
        uploader.stop();

        List<PPDeviceFileDetailsModel> files = filesInCloud();
        assertEquals(1, files.size());
        assertEquals(300000, files.get(0).size);
        assertFalse(files.get(0).isIncomplete);
        assertFalse(new File(thumb).exists());
        assertEquals(1, PPApp.appSettings.getVideoCount());
    }

    /** The last chunk says the file is complete, also when the file is a whole number of chunks. */
    @Test
    public void aRecordingOfWholeChunksEndsComplete() throws IOException {
        signedInCamera();
        String thumb = file("thumb_2.jpg", 2000);
        String video = file("presencepro_2.mp4", 2 * 256 * 1024);

        VideoUploader uploader = new VideoUploader();
        uploader.enqueue(thumb, video, 20);
        waitUntil("the video uploaded", gone(video));
        uploader.stop();

        List<PPDeviceFileDetailsModel> files = filesInCloud();
        assertEquals(2 * 256 * 1024, files.get(0).size);
        assertFalse(files.get(0).isIncomplete);
    }

    /** After the thumbnail is refused five times the queue waits; the next recording takes it up again. */
    @Test
    public void aRefusedRecordingGoesUpWithTheNextOne() throws IOException {
        signedInCamera();
        PPApp.appSettings.setDeviceId(PPApp.appSettings.getUserId(), "");
        final String first = file("presencepro_5.mp4", 1000);
        VideoUploader uploader = new VideoUploader();
        uploader.enqueue(file("thumb_5.jpg", 100), first, 3);
        waitUntil("the tries spent", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                java.lang.reflect.Field worker = VideoUploader.class.getDeclaredField("worker");
                worker.setAccessible(true);
                java.lang.reflect.Method retrying = worker.get(uploader).getClass().getDeclaredMethod("isRetrying");
                retrying.setAccessible(true);
                return (Boolean) retrying.invoke(worker.get(uploader));
            }
        });

        PPApp.appSettings.setDeviceId(PPApp.appSettings.getUserId(), deviceId);
        String second = file("presencepro_6.mp4", 2000);
        uploader.enqueue(file("thumb_6.jpg", 100), second, 4);
        waitUntil("both uploaded", gone(second));
        uploader.stop();

        assertFalse(new File(first).exists());
        assertEquals(2, filesInCloud().size());
    }

    /** A recording whose thumbnail is gone is passed over; the queue goes on with the next one. */
    @Test
    public void aRecordingWithoutItsThumbnailLetsTheNextOneGoUp() throws IOException {
        signedInCamera();
        String missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "thumb_7.jpg").getAbsolutePath();
        VideoUploader uploader = new VideoUploader();
        uploader.enqueue(missing, file("presencepro_7.mp4", 1000), 3);
        String video = file("presencepro_8.mp4", 2000);
        uploader.enqueue(file("thumb_8.jpg", 100), video, 4);
        waitUntil("the next recording uploaded", gone(video));
        uploader.stop();

        assertEquals(2000, filesInCloud().get(0).size);
    }

    @Test
    public void aMotionClipIsUploadedAndReportedAsTheCamerasMotionEvent() throws IOException {
        signedInCamera();
        String thumb = file("thumb_3.jpg", 2000);
        String video = file("presencepro_3.mp4", 256 * 1024);
        final boolean[] result = new boolean[2];

        MotionVideoUploader uploader = new MotionVideoUploader(new UploadListener() {
            @Override
            public void onUploadCompleted() {
                result[0] = true;
            }

            @Override
            public void onUploadFailed() {
                result[1] = true;
            }
        });
        uploader.setMedia(thumb, video, 8);
        waitUntil("the clip uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] || result[1];
            }
        });

        assertTrue(result[0]);
        assertFalse(new File(uploader.getThumbnailPath()).exists());
        List<PPDeviceFileDetailsModel> files = filesInCloud();
        assertEquals(256 * 1024, files.get(0).size);
        assertFalse(files.get(0).isIncomplete);
        DeviceManager devices = DeviceManager.getInstance();
        devices.requestCurrentMeasurements(TAG, deviceId);
        assertTrue(await(devices, TAG).ok());
        assertEquals(files.get(0).sId, devices.getParameterValue("fileRef"));
        assertEquals("1", devices.getParameterValue("mediaType"));
    }

    /** Without the thumbnail's file the clip is not uploaded, and the screen hears it failed. */
    @Test
    public void aMotionClipTheCloudRefusesIsReportedFailed() throws IOException {
        signedInCamera();
        PPApp.appSettings.setDeviceId(PPApp.appSettings.getUserId(), "");
        String thumb = file("thumb_4.jpg", 2000);
        String video = file("presencepro_4.mp4", 1000);
        final boolean[] failed = new boolean[1];

        MotionVideoUploader uploader = new MotionVideoUploader(new UploadListener() {
            @Override
            public void onUploadCompleted() {
            }

            @Override
            public void onUploadFailed() {
                failed[0] = true;
            }
        });
        uploader.setMedia(thumb, video, 8);
        waitUntil("the failure reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed[0];
            }
        });

        assertTrue(new File(uploader.getVideoPath()).exists());
        assertTrue(filesInCloud().isEmpty());
    }
}
