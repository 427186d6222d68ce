package com.ixrovik.presencepro.views.friends;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.session.FriendsManager;

/**
 * Shows the selected friend who shares devices with the user (FriendsManager's current friend),
 * kept up to date from the friends list (291).
 */
public class PPFriendSharingWithMeActivity extends Activity implements ResponseListener {
    private static final String TAG = PPFriendSharingWithMeActivity.class.getSimpleName();

    private final FriendsManager friendsManager = FriendsManager.getInstance();
    private final ResponseHandler responseHandler = new ResponseHandler(this);

    private TextView nameText, emailText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friends_sharing_with_me);

        nameText = (TextView) findViewById(R.id.tv_friend_name);
        emailText = (TextView) findViewById(R.id.tv_friend_email);
        showFriend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        friendsManager.registerHandler(responseHandler, TAG);
        friendsManager.requestFriends(TAG, "true");
    }

    @Override
    protected void onPause() {
        super.onPause();
        friendsManager.unregisterHandler(TAG);
    }

    public void onSharingBackClicked(View view) {
        finish();
    }

    private void showFriend() {
        PPFriendsInfoModel friend = friendsManager.getCurrentFriend();
        if (friend != null) {
            nameText.setText(getString(R.string.friends_sharing_with_you, friend.getFullName()));
            emailText.setText(friend.getEmail());
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        showFriend();
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
    }
}
