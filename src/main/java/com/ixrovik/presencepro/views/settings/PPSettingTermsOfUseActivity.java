package com.ixrovik.presencepro.views.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.PPRegisterOrSigninActivity;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.SessionManager;

/**
 * Shows the terms of use. Opened by sign-in or sign-up with the extra terms_of_service (and
 * PPC_REGISTER_JUMPTO_TERMS after sign-up), it is the step that accepts them: Accept signs the
 * terms (134) and opens the main screen; Decline returns to the welcome screen. Opened from
 * Settings or with the extra Reg, it only shows them.
 */
public class PPSettingTermsOfUseActivity extends Activity implements ResponseListener {

    private static final String TAG = PPSettingTermsOfUseActivity.class.getSimpleName();

    private boolean acceptRequired = false;

    private ResponseHandler messageHandler = new ResponseHandler(this);
    private SessionManager sessionManager = null;

    private Button acceptButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_terms_of_use);

        acceptRequired = getIntent().getBooleanExtra("terms_of_service", false);
        Logger.logDebug(TAG, "terms_of_service = " + acceptRequired + " from sign-up = "
                + getIntent().getBooleanExtra("PPC_REGISTER_JUMPTO_TERMS", false) + " Reg = " + getIntent().getStringExtra("Reg"));

        View acceptLayout = findViewById(R.id.ll_accept_terms);
        Button backButton = (Button) findViewById(R.id.btn_back);
        acceptButton = (Button) findViewById(R.id.btn_accept);
        Button declineButton = (Button) findViewById(R.id.btn_decline);

        if (acceptRequired) {
            acceptLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else {
            acceptLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptButton.setEnabled(false);
                DialogHelper.showProgress(PPSettingTermsOfUseActivity.this, false);
                sessionManager.requestTermsOfService(TAG);
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionManager = SessionManager.getInstance();
        sessionManager.registerHandler(messageHandler, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
        sessionManager.unregisterHandler(TAG);
    }

    @Override
    public void onBackPressed() {
        if (acceptRequired) {
            startActivity(new Intent(this, PPRegisterOrSigninActivity.class));
        }
        finish();
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 134) {
            Logger.logDebug(TAG, "REQ_PUT_SIGN_TOS SUCCESS");
            DialogHelper.dismissProgress();
            PPApp.startServices();
            startActivity(new Intent(this, PresenceActivity.class));
            finish();
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 134) {
            Logger.logError(TAG, "REQ_PUT_SIGN_TOS ERROR");
            DialogHelper.dismissProgress();
            acceptButton.setEnabled(true);
            DialogHelper.showMessageAlert(this, messageHandler.obtainMessage(reqid, arg1, arg2, obj));
        }
    }
}
