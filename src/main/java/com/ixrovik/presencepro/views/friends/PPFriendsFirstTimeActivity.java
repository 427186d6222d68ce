package com.ixrovik.presencepro.views.friends;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.SessionManager;

/**
 * Asks for the first and last name friends will see, before the friends tab opens the first
 * time. Saves them (122), reloads the user info (121) and returns RESULT_OK; back returns
 * RESULT_CANCELED.
 */
public class PPFriendsFirstTimeActivity extends Activity implements ResponseListener {
    private static final String TAG = PPFriendsFirstTimeActivity.class.getSimpleName();

    private final SessionManager sessionManager = SessionManager.getInstance();
    private final ResponseHandler responseHandler = new ResponseHandler(this);

    private EditText firstNameField, lastNameField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friends_first_time);

        firstNameField = (EditText) findViewById(R.id.et_first_name);
        lastNameField = (EditText) findViewById(R.id.et_last_name);

        if (sessionManager.getUserInfo() != null) {
            firstNameField.setText(sessionManager.getUserInfo().sUserFirstName);
            lastNameField.setText(sessionManager.getUserInfo().sUserLastName);
        }
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sessionManager.registerHandler(responseHandler, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        sessionManager.unregisterHandler(TAG);
    }

    public void onFirstTimeSaveClicked(View view) {
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        if (firstName.isEmpty() || lastName.isEmpty()) {
            Toast.makeText(this, R.string.friends_first_time_name_needed, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject userInfo = new JSONObject();
        userInfo.put("firstName", firstName);
        userInfo.put("lastName", lastName);
        sessionManager.saveUserInfo(TAG, null, null, userInfo);
        DialogHelper.showProgress(this, false);
    }

    public void onFirstTimeBackClicked(View view) {
        finish();
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            case 122: // saved: reload the user info, where the main screen reads the name
                sessionManager.requestUserInfo(TAG, null, null);
                break;
            case 121:
                if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        if (result != null) {
            Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
        }
    }
}
