/*
 * Collects the network name and password the camera should use, then passes them with the device
 * type to step 4. When OTHER is false, the SSID comes from the intent, the name field is hidden
 * and only the password is asked for; otherwise both fields are shown. Text watchers copy each
 * field into ssid and password on every change, so the Next button and the password field's Done
 * action both read the current values.
 */
package com.ixrovik.presencepro.views.ipcamera.alfaproipcamera.oobe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.settings.PPSettingFaqActivity;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.settings.CameraService;
import com.ixrovik.virtuoso.settings.StringUtils;

public class PPAddIPCameraStep3Activity extends Activity {
    private static final String TAG = PPAddIPCameraStep3Activity.class.getSimpleName();

    private TextView tvTitle;
    private TextView tvEnterNetworkInfo;

    private Button btnNext;
    private Button btnBack;

    private TextView tvInfoIcon;

    private EditText etNetworkName;
    private EditText etNetworkPassword;

    private RelativeLayout rlNetworkName;
    private RelativeLayout rlNetworkPassword;

    private Context context;

    /**
     * Filled from the SSID extra, or from the name field while it is edited.
     */
    private String ssid;
    /**
     * Holds the PASSWORD extra until the password field changes. getStringExtra gives null when
     * the caller set no such extra, and that null is forwarded to step 4.
     */
    private String password;
    private String deviceType;

    /**
     * True when the user enters both the name and the password; read from the OTHER extra, which
     * defaults to false.
     */
    private boolean otherDevice;

    private final CameraService sdk = CameraService.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_add_ipcamera_step3);

        this.context = this;

        sdk.register(this);

        initViews();
    }

    private void initViews() {

        this.btnBack = (Button) findViewById(R.id.btn_back);
        this.btnBack.setOnClickListener(this.clickListener);

        this.btnNext = (Button) findViewById(R.id.btn_next);
        this.btnNext.setOnClickListener(this.clickListener);

        this.rlNetworkPassword = (RelativeLayout) findViewById(R.id.rl_network_password);
        this.rlNetworkName = (RelativeLayout) findViewById(R.id.rl_network_name);

        this.etNetworkPassword = (EditText) findViewById(R.id.et_network_password);
        // The password field takes focus first and the keyboard is forced open, since the password
        // row is shown in both modes.
        this.etNetworkPassword.requestFocus();

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        this.etNetworkName = (EditText) findViewById(R.id.et_network_name);
        this.tvEnterNetworkInfo = (TextView) findViewById(R.id.tv_enter_network_info);

        this.tvInfoIcon = (TextView) findViewById(R.id.tv_info_Icon);
        this.tvInfoIcon.setTypeface(IconFonts.fontLoader.getTypeface("question-circle", -1));
        this.tvInfoIcon.setText(IconFonts.fontLoader.getIconCode("question-circle", -1));
        this.tvInfoIcon.setOnClickListener(this.clickListener);

        this.tvTitle = (TextView) findViewById(R.id.tv_title);

        this.otherDevice = this.getIntent().getBooleanExtra("OTHER", false);
        this.deviceType = this.getIntent().getStringExtra("DEVICETYPE");

        // A network picked from the list only needs its password
        if (!this.otherDevice) {
            this.ssid = this.getIntent().getStringExtra("SSID");
            this.password = this.getIntent().getStringExtra("PASSWORD");

            // GONE removes the name row from the layout, so ssid keeps the value from the extra.
            this.rlNetworkName.setVisibility(View.GONE);
            this.tvEnterNetworkInfo.setText(R.string.enter_network_info_password_instruction);
            this.tvTitle.setText(R.string.enter_password_info_title);
        }

        this.etNetworkName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Next from the name field, the cursor moves to the end of the password and
                // ssid is read once more. Returning false lets the keyboard's default focus move
                // still happen.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    etNetworkPassword.setSelection(etNetworkPassword.length());
                    ssid = etNetworkName.getText().toString();

                    Logger.logDebug(TAG, "Network Name = " + ssid);
                }

                return false;
            }
        });

        this.etNetworkName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies the whole field into ssid on every keystroke; count is only logged.
                ssid = etNetworkName.getText().toString();

                Logger.logDebug(TAG, "Count = " + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        this.etNetworkPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the password field commits the password. In OTHER mode it only moves the
                // cursor to the end of the name field, leaving the user to press Next; otherwise
                // it starts step 4 directly, since the SSID came from the intent.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    password = etNetworkPassword.getText().toString();

                    if (otherDevice) {
                        etNetworkName.setSelection(etNetworkName.length());
                    } else {
                        // Step 4 receives the same four extras that the Next button sends.
                        Intent step4Intent = new Intent(context, PPAddIPCameraStep4Activity.class);
                        step4Intent.putExtra("SSID", ssid);
                        step4Intent.putExtra("PASSWORD", password);
                        step4Intent.putExtra("OTHER", otherDevice);
                        step4Intent.putExtra("DEVICETYPE", deviceType);
                        startActivity(step4Intent);
                    }
                }

                // Returning false leaves the keyboard's own Done handling in place.
                return false;
            }
        });

        this.etNetworkPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same mirroring as the name watcher, so password tracks the field even without
                // Done.
                password = etNetworkPassword.getText().toString();

                Logger.logDebug(TAG, "Count = " + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back finishes this screen and returns to the activity that launched it.
            switch(v.getId()){
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_next:
                    // Blocks when the SSID is empty. An SSID with an empty password still lets the
                    // flow continue.
                    if (StringUtils.isEmpty(ssid)) {
                        Toast.makeText(context, getString(R.string.enter_network_info_instruction), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    Intent step4Intent = new Intent(context, PPAddIPCameraStep4Activity.class);
                    step4Intent.putExtra("SSID", ssid);
                    step4Intent.putExtra("PASSWORD", password);
                    step4Intent.putExtra("OTHER", otherDevice);
                    step4Intent.putExtra("DEVICETYPE", deviceType);
                    startActivity(step4Intent);
                    break;
                case R.id.tv_info_Icon:
                    // The help icon opens the FAQ screen, as on the earlier steps.
                    Intent iFaqIntent = new Intent(context, PPSettingFaqActivity.class);
                    startActivity(iFaqIntent);
                    break;
            }
        }
    };
}
