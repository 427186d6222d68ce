package com.ixrovik.virtuoso.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A device whose sharing changed with a mode change, and the friends it is (or no longer is)
 * shared with.
 */
public class PPSceneChangeModel {

    private List<PPFriendsInfoModel> friends = new ArrayList<PPFriendsInfoModel>();

    public List<PPFriendsInfoModel> getFriends() {
        return friends;
    }

    public void setFriends(List<PPFriendsInfoModel> friends) {
        this.friends = friends;
    }
}
