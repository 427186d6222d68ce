package com.ixrovik.presencepro.views.videos;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.session.DeviceHelper;

import org.junit.Test;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing videos to keep, and recovering them (starred in the cloud). */
public class PPRecoverVideosActivityTest extends AppTestBase {

    private static final String TAG = "test";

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

    /** The cloud's times are UTC: both lists show them in the phone's time zone. */
    @Test
    public void theVideosAreDatedInThePhonesTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            oneRecordingUploaded();
            DeviceHelper files = DeviceHelper.getInstance();
            files.requestFileList(TAG, null, "true", "0", null, null);
            assertTrue(await(files, TAG).ok());
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            String local = new SimpleDateFormat("yyyy-MM-dd h:mm:ss z a")
                    .format(utc.parse(files.getDeviceFileInfo().fileList.get(0).sCreationDate));

            PPRecoverVideosActivity recover = chooseTheVideo();
            idle();
            RecyclerView videos = (RecyclerView) recover.findViewById(R.id.rv_recover_videos);
            assertEquals(local, ((TextView) videos.getChildAt(0).findViewById(R.id.tv_video_date)).getText().toString());
            ListView chosen = (ListView) recover.findViewById(R.id.lv_recover_files);
            assertEquals(local, ((TextView) chosen.getChildAt(0).findViewById(R.id.tv_file_date)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
