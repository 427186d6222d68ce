package com.ixrovik.presencepro.views.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.session.FriendsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the blocked friends; tapping one offers to unblock it (296).
 */
public class PPFriendsBlockedActivity extends Activity implements ResponseListener {
    private static final String TAG = PPFriendsBlockedActivity.class.getSimpleName();

    private final FriendsManager friendsManager = FriendsManager.getInstance();
    private final ResponseHandler responseHandler = new ResponseHandler(this);

    private final List<PPFriendsInfoModel> blocked = new ArrayList<PPFriendsInfoModel>();
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friends_blocked);

        emptyText = (TextView) findViewById(R.id.tv_no_blocked_friends);
        ListView list = (ListView) findViewById(R.id.lv_blocked_friends);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmUnblock(blocked.get(position));
            }
        });
        showBlocked();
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
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        friendsManager.unregisterHandler(TAG);
    }

    public void onBlockedBackClicked(View view) {
        finish();
    }

    private void showBlocked() {
        blocked.clear();
        adapter.clear();
        for (PPFriendsInfoModel friend : friendsManager.getFriends()) {
            if (friend.isBlocked()) {
                blocked.add(friend);
                adapter.add(friend.getFullName() + "\n" + friend.getEmail());
            }
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(blocked.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmUnblock(final PPFriendsInfoModel friend) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.friends_unblock_friend) + "?")
                .setMessage(friend.getFullName())
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        friendsManager.blockFriend(TAG, friend.getFriendshipID(), false);
                        DialogHelper.showProgress(PPFriendsBlockedActivity.this, false);
                    }
                })
                .setNegativeButton(R.string.negative, null)
                .show();
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
        // every friendship reply carries the whole friends list
        showBlocked();
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
    }
}
