/*
 * Shows the first screen of an IP camera setup flow, with Back, Next and a help icon all routed
 * through one shared click listener. initViews reads the device type from the launching intent,
 * and Next forwards that value to the step 2 activity, so the caller must supply it before this
 * screen starts.
 */
package com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.oobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.settings.CameraService;

public class PPAddIPCameraStep1Activity extends Activity {
    private static final String TAG = PPAddIPCameraStep1Activity.class.getSimpleName();

    private Button btnNext;
    private Button btnBack;
    private TextView tvInfoIcon;

    private Context context;
    private String deviceType;

    /**
     * Shared CameraService singleton; onCreate registers this activity with it before the views
     * are built.
     */
    private final CameraService sdk = CameraService.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_add_ipcamera_step1);

        this.context = this;

        sdk.register(this);

        initViews();
    }

    private void initViews() {

        this.btnBack = (Button) findViewById(R.id.btn_back);
        this.btnBack.setOnClickListener(this.clickListener);

        this.btnNext = (Button) findViewById(R.id.btn_next);
        this.btnNext.setOnClickListener(this.clickListener);

        this.tvInfoIcon = (TextView) findViewById(R.id.tv_info_Icon);
        // The help icon is a glyph from an icon font, so the typeface and the character code must
        // both be set for the same icon name.
        this.tvInfoIcon.setTypeface(IconFonts.fontLoader.getTypeface("question-circle", -1));
        this.tvInfoIcon.setText(IconFonts.fontLoader.getIconCode("question-circle", -1));
        this.tvInfoIcon.setOnClickListener(this.clickListener);

        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with a bundle that holds DEVICETYPE.
        this.deviceType = this.getIntent().getExtras().getString("DEVICETYPE");
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_next:
                    // Step 2 receives only the device type, while Back just finishes and returns
                    // to whatever started this screen.
                    Intent step2Intent = new Intent(context, PPAddIPCameraStep2Activity.class);
                    step2Intent.putExtra("DEVICETYPE", deviceType);
                    startActivity(step2Intent);
                    break;
                case R.id.tv_info_Icon:
                    Intent iFaqIntent = new Intent(context, PPSettingFaqActivity.class);
                    startActivity(iFaqIntent);
                    break;
            }
        }
    };
}
