package com.ixrovik.presencepro.views.monitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.dialogs.PPKeypadDialogFragment;
import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.ParameterManager;

/**
 * Takes a 4-digit code on a keypad and saves it as the user property the monitoring settings
 * read: PLACE_KEY_INPUT_CODE 1 the numeric code (ppc.api.numericCode), 2 the duress code
 * (ppc.api.duressCode). In setup (PLACE_KEY_IS_SETUP) the saved numeric code completes the setup
 * steps and the monitoring settings open.
 */
public class PPMonitorInputCodeActivity extends Activity implements View.OnClickListener, ResponseListener {
    private static final String logTag = PPMonitorInputCodeActivity.class.getSimpleName();

    @BindView(R.id.circle_1) TextView m_tvCircle1;
    @BindView(R.id.circle_2) TextView m_tvCircle2;
    @BindView(R.id.circle_3) TextView m_tvCircle3;
    @BindView(R.id.circle_4) TextView m_tvCircle4;
    @BindView(R.id.keypad_0) View m_tvKeypad0;
    @BindView(R.id.keypad_1) View m_tvKeypad1;
    @BindView(R.id.keypad_2) View m_tvKeypad2;
    @BindView(R.id.keypad_3) View m_tvKeypad3;
    @BindView(R.id.keypad_4) View m_tvKeypad4;
    @BindView(R.id.keypad_5) View m_tvKeypad5;
    @BindView(R.id.keypad_6) View m_tvKeypad6;
    @BindView(R.id.keypad_7) View m_tvKeypad7;
    @BindView(R.id.keypad_8) View m_tvKeypad8;
    @BindView(R.id.keypad_9) View m_tvKeypad9;
    @BindView(R.id.tv_keypad_clear) TextView m_tvKeypadClear;
    @BindView(R.id.tv_keypad_back) TextView m_tvKeypadBack;
    @BindView(R.id.keypad_back) View m_keypadBack;
    @BindView(R.id.keypad_clear) View m_keypadClear;
    @BindView(R.id.tv_input_code_title) TextView m_tvTitle;
    @BindView(R.id.tv_input_code_tip) TextView m_tvTip;

    private final ParameterManager parameterManager = ParameterManager.getInstance();
    private final ResponseHandler handler = new ResponseHandler(this);
    private final StringBuilder code = new StringBuilder();

    private boolean isSetup = false;
    private int codeType = 1;
    private boolean codeSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_monitor_input_code);
        ButterKnife.bind(this);

        isSetup = getIntent().getBooleanExtra("PLACE_KEY_IS_SETUP", false);
        codeType = getIntent().getIntExtra("PLACE_KEY_INPUT_CODE", 1);

        m_tvTitle.setText(codeType == 2 ? R.string.place_monitor_duress_code : R.string.place_monitor_numeric_code);
        m_tvTip.setText(codeType == 2 ? R.string.place_monitor_input_duress_code_tip : R.string.place_monitor_input_numeric_code_tip);

        View[] keys = {m_tvKeypad0, m_tvKeypad1, m_tvKeypad2, m_tvKeypad3, m_tvKeypad4, m_tvKeypad5,
                m_tvKeypad6, m_tvKeypad7, m_tvKeypad8, m_tvKeypad9, m_keypadBack, m_keypadClear};
        for (View key : keys) {
            key.setOnClickListener(this);
        }
        updateCircles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        parameterManager.registerHandler(handler, logTag);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        parameterManager.unregisterHandler(logTag);
    }

    public void onInputCodeBackClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.keypad_back:
                if (code.length() > 0) {
                    code.setLength(code.length() - 1);
                }
                break;
            case R.id.keypad_clear:
                code.setLength(0);
                break;
            default:
                if (code.length() < 4 && v instanceof TextView) {
                    code.append(((TextView) v).getText().toString().trim());
                }
                break;
        }
        updateCircles();
        if (code.length() == 4) {
            saveCode();
        }
    }

    private void updateCircles() {
        TextView[] circles = {m_tvCircle1, m_tvCircle2, m_tvCircle3, m_tvCircle4};
        for (int i = 0; i < circles.length; i++) {
            circles[i].setText(i < code.length() ? "\u25CF" : "\u25CB");
        }
    }

    private void saveCode() {
        DialogHelper.showProgress(this, false);
        parameterManager.updateUserProperty(logTag, codeType == 2 ? "duressCode" : "numericCode", code.toString());
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        if (reqid != 203) {
            return;
        }
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        if (!codeSaved) {
            codeSaved = true;
            if (codeType == 2) {
                PPKeypadDialogFragment.saveCodes(null, code.toString());
            } else {
                PPKeypadDialogFragment.saveCodes(code.toString(), null);
            }
            if (isSetup) {
                // the code is the last setup step before the settings screen (marker 8)
                DialogHelper.showProgress(this, false);
                parameterManager.updateUserProperty(logTag, "user-proSecurity.OOBEMarker", String.valueOf(8));
                return;
            }
            finish();
            return;
        }
        AppController.getInstance().getSettings().setOobeStep(8);
        // the settings screen offers once to add the support contacts
        AppController.getInstance().getSettings().setAddCallCenterContactNeeded(true);
        startActivity(new Intent(this, PPMonitorSettingActivity.class));
        finish();
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        code.setLength(0);
        updateCircles();
        if (result != null) {
            Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
