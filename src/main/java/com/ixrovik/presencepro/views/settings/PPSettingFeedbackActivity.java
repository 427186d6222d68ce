package com.ixrovik.presencepro.views.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.AppUtils;

/**
 * A feature request (extra action "feature") or a problem report ("problem"), sent by e-mail to
 * the support address.
 */
public class PPSettingFeedbackActivity extends Activity {

    private boolean isProblem = false;
    private EditText messageEdit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_feedback);

        isProblem = "problem".equals(getIntent().getStringExtra("action"));

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(isProblem ? R.string.settings_pro_report_problem : R.string.settings_pro_request_feature);

        messageEdit = (EditText) findViewById(R.id.et_feedback);

        Button sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        Button backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppUtils.supportEmail));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(isProblem ? R.string.settings_pro_report_problem : R.string.settings_pro_request_feature));
        intent.putExtra(Intent.EXTRA_TEXT, messageEdit.getText().toString());
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.feedback_no_mail_app, Toast.LENGTH_LONG).show();
        }
    }
}
