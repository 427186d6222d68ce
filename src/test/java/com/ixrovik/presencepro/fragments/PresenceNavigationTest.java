package com.ixrovik.presencepro.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.VideoPicsAdapter;
import com.ixrovik.presencepro.views.camera.upload.VideoUploader;
import com.ixrovik.virtuoso.models.PPDeviceFileDetailsModel;
import com.ixrovik.virtuoso.session.DeviceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The videos list (drawer item 3): what the cameras uploaded, newest first. */
public class PresenceNavigationTest extends AppTestBase {

    private static final String TAG = "test";

    /** As the drawer opens it. */
    private PresenceActivity openVideos() {
        Intent intent = new Intent();
        intent.putExtra("position", 3);
        final PresenceActivity main = launch(PresenceActivity.class, intent);
        waitUntil("the recording listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_videos);
                return list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                        && shows(main.getWindow().getDecorView(), "Garage");
            }
        });
        return main;
    }

    private PPDeviceFileDetailsModel fileInCloud() {
        DeviceHelper files = DeviceHelper.getInstance();
        files.requestFileList(TAG, null, "true", "0", null, null);
        assertTrue(await(files, TAG).ok());
        return files.getDeviceFileInfo().fileList.get(0);
    }

    @Test
    public void anUploadedRecordingIsListed() throws IOException {
        oneRecordingUploaded();
        PresenceActivity main = openVideos();

        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_videos);
        assertTrue(list.getAdapter().getItemCount() == 1);
    }

    /** A new video tapped is marked viewed in the cloud. */
    @Test
    public void tappingANewVideoMarksItViewed() throws IOException {
        oneRecordingUploaded();
        PresenceActivity main = openVideos();
        assertFalse(fileInCloud().isViewed);

        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_videos);
        list.getChildAt(0).findViewById(R.id.rl_video_screen).performClick();
        waitUntil("marked viewed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fileInCloud().isViewed;
            }
        });
    }

    @Test
    public void theStarMarksTheVideoFavourite() throws IOException {
        oneRecordingUploaded();
        PresenceActivity main = openVideos();

        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_videos);
        list.getChildAt(0).findViewById(R.id.cb_video_fav).performClick();
        waitUntil("starred", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fileInCloud().isFavourite;
            }
        });
    }

    /** The row's options: Delete removes the video from the cloud. */
    @Test
    public void theOptionsDeleteTheVideo() throws IOException {
        oneRecordingUploaded();
        PresenceActivity main = openVideos();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_videos);
        tap(list, list.getChildAt(0).findViewById(R.id.btn_video_option));
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) options.findViewById(R.id.list_view);
        shadowOf(rows).populateItems();
        rows.getChildAt(1).performClick();
        waitUntil("deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DeviceHelper files = DeviceHelper.getInstance();
                files.requestFileList(TAG, null, "true", "0", null, null);
                assertTrue(await(files, TAG).ok());
                return files.getDeviceFileInfo().fileList.isEmpty();
            }
        });
    }

    /** A click that comes not through the list's touch (keyboard, accessibility) acts on its own row. */
    @Test
    public void theOptionsActOnTheirOwnRow() throws IOException {
        oneRecordingUploaded();
        secondRecordingUploaded();
        PresenceActivity main = openVideos();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_videos);
        waitUntil("both listed", () -> list.getAdapter().getItemCount() == 2);
        String first = idAt(list, 0);
        final String second = idAt(list, 1);
        tap(list, list.getChildAt(0).findViewById(R.id.tv_video_name));
        list.getChildAt(1).findViewById(R.id.btn_video_option).performClick();
        optionRow(1).performClick();
        waitUntil("the second deleted", () -> !cloudIds().contains(second));
        assertTrue(cloudIds().contains(first));
    }

    /** Only a starred video asks before it goes, starred now or before. */
    @Test
    public void onlyAStarredVideoAsksBeforeDeleting() throws IOException {
        oneRecordingUploaded();
        secondRecordingUploaded();
        PresenceActivity main = openVideos();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_videos);
        waitUntil("both listed", () -> list.getAdapter().getItemCount() == 2);
        final String starred = idAt(list, 0);
        final String plain = idAt(list, 1);

        // a star set on one row asks nothing for another
        list.getChildAt(0).findViewById(R.id.cb_video_fav).performClick();
        waitUntil("starred", () -> fileInCloud().isFavourite);
        tap(list, list.getChildAt(1).findViewById(R.id.btn_video_option));
        optionRow(1).performClick();
        waitUntil("the plain one deleted", () -> !cloudIds().contains(plain));

        // the list comes again from the cloud: the star it holds asks first
        waitUntil("listed again", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        tap(list, list.getChildAt(0).findViewById(R.id.btn_video_option));
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        optionRow(1).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(options, confirm);
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("the starred one deleted", () -> !cloudIds().contains(starred));
    }

    /** A download cut off midway leaves no file and no "saved" notice. */
    @Test
    public void aBrokenDownloadIsNotSaved() throws IOException {
        oneRecordingUploaded();
        PresenceActivity main = openVideos();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the connection drops after the first bytes of the video
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"Presence_clip.mp4\"");
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[100]);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        server.start();
        try {
            PPApp.appSettings.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
            RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_videos);
            tap(list, list.getChildAt(0).findViewById(R.id.btn_video_option));
            optionRow(0).performClick();
            final Dialog progress = ShadowDialog.getLatestDialog();
            waitUntil("the download ended", () -> !progress.isShowing());
        } finally {
            server.stop(0);
        }
        String app = main.getString(R.string.app_name);
        assertFalse(new File(Environment.getExternalStorageDirectory(), app + "/" + app + "_clip.mp4").exists());
        String toast = ShadowToast.getTextOfLatestToast();
        assertFalse(toast != null && toast.startsWith(main.getString(R.string.saved_video)));
    }

    /** A second recording of the camera, uploaded as the first. */
    private void secondRecordingUploaded() throws IOException {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        final File video = new File(cache, "presencepro_2.mp4");
        File thumb = new File(cache, "thumb_2.jpg");
        for (File f : new File[]{video, thumb}) {
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[500]);
            out.close();
        }
        VideoUploader uploader = new VideoUploader();
        uploader.enqueue(thumb.getAbsolutePath(), video.getAbsolutePath(), 5);
        waitUntil("the second recording uploaded", () -> !video.exists());
        uploader.stop();
    }

    private static String idAt(RecyclerView list, int row) {
        return ((VideoPicsAdapter) list.getAdapter()).fileList.get(row).sId;
    }

    /** The ids of the files the cloud holds. */
    private List<String> cloudIds() {
        DeviceHelper files = DeviceHelper.getInstance();
        files.requestFileList(TAG, null, "true", "0", null, null);
        assertTrue(await(files, TAG).ok());
        List<String> ids = new ArrayList<String>();
        for (PPDeviceFileDetailsModel file : files.getDeviceFileInfo().fileList) {
            ids.add(file.sId);
        }
        return ids;
    }

    /** A row of the options dialog just opened: 0 save, 1 delete, 2 cancel. */
    private static View optionRow(int row) {
        AlertDialog options = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) options.findViewById(R.id.list_view);
        shadowOf(rows).populateItems();
        return rows.getChildAt(row);
    }

    /** A finger tap on the view, through the list as the user's touch goes. */
    private static void tap(RecyclerView list, View view) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        float x = at[0] - origin[0] + view.getWidth() / 2f;
        float y = at[1] - origin[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
