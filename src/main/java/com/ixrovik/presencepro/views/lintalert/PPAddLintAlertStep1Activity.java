/*
 * First screen of the lint-alert setup sequence. It shows a fixed layout with an icon-font glyph,
 * clears the shared setup-pending flag and registers itself with the shared CameraService
 * instance. Back finishes this screen, and Next starts step 2, which leads through steps 3 to 5 to
 * the Wi-Fi check screen.
 */
package com.ixrovik.presencepro.views.lintalert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.settings.CameraService;

public class PPAddLintAlertStep1Activity extends Activity {

    private Button backButton = null;
    private Button nextButton = null;
    private Context context = null;
    private final CameraService registry = CameraService.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_lint_alert_step1);

        context = this;
        registry.register(this);
        // Cleared so a new run reaches the Wi-Fi check screen with the flag false. That screen's
        // onPause sets it true, and its onCreate starts a check only when it is true.
        PPApp.appSettings.setLintAlertSetupPending(false);

        initViews();
    }

    public void initViews() {

        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        
        nextButton = (Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(clickListener);

        TextView icon = (TextView) findViewById(R.id.tv_icon);
        icon.setTypeface(IconFonts.fontLoader.getTypeface("dryer", -1));
        icon.setText(IconFonts.fontLoader.getIconCode("dryer", -1));
    }

    /**
     * Buttons are matched by identity, so initViews must have run before any click can be handled.
     * A click on any other view does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("NewApi")
        public void onClick(View v) {

            if(v == backButton)
            {
                PPAddLintAlertStep1Activity.this.finish();
            }
            else if (v == nextButton)
            {
                Intent intent = new Intent(context, PPAddLintAlertStep2Activity.class);
                PPAddLintAlertStep1Activity.this.startActivity(intent);
            }
        }
    };

}
