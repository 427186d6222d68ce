package com.ixrovik.presencepro.views.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.session.FriendsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds a friend by the e-mail the user types: the invite (290) makes the friendship, the friends
 * list (291) then finds it and the friend's info screen opens.
 */
public class PPFriendsAddSearchActivity extends Activity implements ResponseListener {
    private static final String TAG = PPFriendsAddSearchActivity.class.getSimpleName();

    private final FriendsManager friendsManager = FriendsManager.getInstance();
    private final ResponseHandler responseHandler = new ResponseHandler(this);

    private EditText emailField;
    private String invitedEmail;

    /**
     * True for a non-empty, well-formed e-mail address.
     */
    public static boolean isValidEmail(String email) {
        return email != null && !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friends_add_search);

        emailField = (EditText) findViewById(R.id.et_search);
    }

    @Override
    protected void onResume() {
        super.onResume();
        friendsManager.registerHandler(responseHandler, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        friendsManager.unregisterHandler(TAG);
    }

    public void onSearchAddClicked(View view) {
        String email = emailField.getText().toString().trim();
        if (!isValidEmail(email)) {
            Toast.makeText(this, R.string.wrong_email_id, Toast.LENGTH_SHORT).show();
        } else if (email.equalsIgnoreCase(PPApp.appSettings.getUserEmail())) {
            Toast.makeText(this, R.string.friends_search_user_yourself, Toast.LENGTH_SHORT).show();
        } else {
            invitedEmail = email;
            List<String> emails = new ArrayList<String>(1);
            emails.add(email);
            friendsManager.sendEmailInvites(TAG, emails);
            DialogHelper.showProgress(this, false);
        }
    }

    public void onSearchBackClicked(View view) {
        finish();
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            case 290: // REQ_POST_ADD_FRIENDS
                friendsManager.requestFriends(TAG, "true");
                break;
            case 291: { // REQ_GET_FRIENDS
                if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
                PPFriendsInfoModel friend = friendsManager.getFriendByEmail(invitedEmail);
                if (friend != null) {
                    friendsManager.selectFriend(friend.getFriendshipID());
                    Intent intent = new Intent(this, PPFriendInfoActivity.class);
                    intent.putExtra("name", friend.getFullName());
                    intent.putExtra("email", friend.getEmail());
                    startActivity(intent);
                }
                finish();
                break;
            }
            default:
                Logger.logError(TAG, "Unknown message in FRIENDS SEARCH server communications handler.");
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
