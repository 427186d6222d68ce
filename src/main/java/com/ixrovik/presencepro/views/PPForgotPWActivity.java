package com.ixrovik.presencepro.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.SessionManager;

/**
 * Sends the password-reset request (131) for the email given in the extra "email" (or typed in),
 * and returns that email to the sign-in screen in the extra "Email".
 */
public class PPForgotPWActivity extends Activity implements ResponseListener {

    private static final String TAG = PPForgotPWActivity.class.getSimpleName();

    private EditText emailEditText = null;
    private String email = null;

    private ResponseHandler messageHandler = new ResponseHandler(this);
    private SessionManager sessionManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_pw);

        emailEditText = (EditText) findViewById(R.id.et_forgot_email);
        email = getIntent().getStringExtra("email");
        if (email == null) {
            email = getIntent().getStringExtra("Email");
        }
        if (email != null) {
            emailEditText.setText(email);
        }

        Button sendButton = (Button) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailEditText.getText().toString().trim();
                if (email.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    showAlert(getString(R.string.empty_email));
                    return;
                }
                DialogHelper.showProgress(PPForgotPWActivity.this, false);
                sessionManager.requestPasswordReset(TAG, email);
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
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 131) {
            DialogHelper.dismissProgress();
            Logger.logDebug(TAG, "REQ_PASSWORD_RESET SUCCESS");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.forgot_pw_sent, email)).setCancelable(false)
                    .setPositiveButton(getString(R.string.alert_common_okay), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent data = new Intent();
                            data.putExtra("Email", email);
                            setResult(PPSignInActivity.RESULT_LOGGED_IN, data);
                            finish();
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
        if (reqid == 131) {
            DialogHelper.dismissProgress();
            Logger.logError(TAG, "REQ_PASSWORD_RESET ERROR");
            Message msg = messageHandler.obtainMessage(reqid, arg1, arg2, obj);
            DialogHelper.showMessageAlert(this, msg);
        }
    }

    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.alert_common_okay), null);
        builder.create().show();
    }
}
