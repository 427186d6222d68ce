package com.ixrovik.presencepro.views.settings;

import android.content.Intent;
import android.widget.EditText;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A problem report goes out as an e-mail to support (feedback rows). */
public class FeedbackTest extends AppTestBase {

    @Test
    public void aProblemReportIsMailedToSupport() {
        PPSettingFeedbackActivity feedback = launch(PPSettingFeedbackActivity.class, new Intent().putExtra("action", "problem"));
        assertTrue(shows(feedback.getWindow().getDecorView(), feedback.getString(R.string.settings_pro_report_problem)));
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The hall camera stays offline");
        feedback.findViewById(R.id.btn_send).performClick();
        Intent mail = nextScreen(feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getData().toString().startsWith("mailto:"));
        assertEquals(feedback.getString(R.string.settings_pro_report_problem), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The hall camera stays offline", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
