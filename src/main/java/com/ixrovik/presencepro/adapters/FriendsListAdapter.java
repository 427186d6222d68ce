package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.friends.PPFriendInfoActivity;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.session.FriendsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the friends tab: one per friend who is not blocked (blocked friends have their own
 * screen). Tapping a row selects the friend and opens PPFriendInfoActivity.
 */
public class FriendsListAdapter extends BaseAdapter {

    private final Context context;
    private final int resource;
    private final List<PPFriendsInfoModel> friends = new ArrayList<PPFriendsInfoModel>();

    public FriendsListAdapter(Context context, int resource, List<PPFriendsInfoModel> friends) {
        this.context = context;
        this.resource = resource;
        setFriends(friends);
    }

    /**
     * Takes a copy of the unblocked friends of the list; call notifyDataSetChanged afterwards.
     */
    public void setFriends(List<PPFriendsInfoModel> list) {
        friends.clear();
        if (list != null) {
            for (PPFriendsInfoModel friend : list) {
                if (!friend.isBlocked()) {
                    friends.add(friend);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public PPFriendsInfoModel getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(resource, parent, false);
        }
        final PPFriendsInfoModel friend = getItem(position);

        ((TextView) row.findViewById(R.id.tv_friend_name)).setText(friend.getFullName());
        ((TextView) row.findViewById(R.id.tv_friend_email)).setText(friend.getEmail());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FriendsManager.getInstance().selectFriend(friend.getFriendshipID());
                Intent intent = new Intent(context, PPFriendInfoActivity.class);
                intent.putExtra("name", friend.getFullName());
                intent.putExtra("email", friend.getEmail());
                context.startActivity(intent);
            }
        });
        return row;
    }
}
