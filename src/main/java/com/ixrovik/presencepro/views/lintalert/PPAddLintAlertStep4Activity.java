package com.ixrovik.presencepro.views.lintalert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.settings.CameraService;

/**
 * Fourth setup screen, which only navigates. It shows a fixed layout and registers with the shared
 * CameraService instance; Back finishes this screen and Next starts step 5.
 */
public class PPAddLintAlertStep4Activity extends Activity {

    private Button backButton = null;
    private Button nextButton = null;
    private Context context = null;
    private final CameraService registry = CameraService.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_lint_alert_step4);

        context = this;
        // Registered like every other setup screen, in the registry whose finishActivities() the
        // Wi-Fi check screen's error alert calls.
        registry.register(this);

        initViews();
    }

    public void initViews() {

        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        
        nextButton = (Button)findViewById(R.id.btn_next);
        nextButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("NewApi")
        public void onClick(View v) {

            // Only the two buttons are matched, by identity, so they must be assigned in initViews
            // before any click is handled.
            if(v == backButton)
            {
                PPAddLintAlertStep4Activity.this.finish();
            }
            else if (v == nextButton)
            {
                Intent intent = new Intent(context, PPAddLintAlertStep5Activity.class);
                PPAddLintAlertStep4Activity.this.startActivity(intent);
            }
        }
    };

}
