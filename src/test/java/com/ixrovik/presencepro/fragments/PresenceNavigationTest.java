package com.ixrovik.presencepro.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPDeviceFileDetailsModel;
import com.ixrovik.virtuoso.session.DeviceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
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
