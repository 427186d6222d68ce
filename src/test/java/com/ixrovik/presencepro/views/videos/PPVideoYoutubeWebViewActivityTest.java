package com.ixrovik.presencepro.views.videos;

import android.content.Intent;
import android.webkit.WebView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PPVideoYoutubeWebViewActivityTest extends AppTestBase {

    /** The help video the home screen opens: the page of the "Youtube" extra; back closes it. */
    @Test
    public void showsTheVideoPageOfTheExtra() {
        Intent intent = new Intent();
        intent.putExtra("Youtube", "https://video.example/embed/help1");
        PPVideoYoutubeWebViewActivity video = launch(PPVideoYoutubeWebViewActivity.class, intent);

        WebView page = (WebView) video.findViewById(R.id.wv_youtube);
        assertEquals("https://video.example/embed/help1", shadowOf(page).getLastLoadedUrl());
        video.findViewById(R.id.btn_back).performClick();
        assertTrue(video.isFinishing());
    }
}
