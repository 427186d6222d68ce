package com.ixrovik.virtuoso.session;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's friends and what is shared with them. Every friendship request answers with the
 * whole friends list, which refills getFriends() on the main thread, where the screens' lists read
 * it.
 */
public class FriendsManager extends BaseManager {

    private static FriendsManager instance = null;

    private final List<PPFriendsInfoModel> friends = new ArrayList<PPFriendsInfoModel>();

    /**
     * Id of the friendship the friend screens show.
     */
    private int currentFriendshipId = -1;

    /**
     * The devices picked for sharing with the current friend; null until initSharing.
     */
    private List<PPDeviceInfoModel> selectedDevices = null;

    private FriendsManager() {
        requestManager = new RequestManager(new ResponseHandler(this));
    }

    public static FriendsManager getInstance() {
        synchronized (FriendsManager.class) {
            if (instance == null) {
                instance = new FriendsManager();
            }
        }
        return instance;
    }

    /**
     * Pending requests are dropped; the next getInstance call starts with no friends.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.requestManager.release();
            instance = null;
        }
    }

    /**
     * Loads the friends list (291).
     */
    public void requestFriends(String tag, String sharedDevices) {
        JSONObject params = new JSONObject();
        params.put("sharedDevices", sharedDevices);
        params.put("TAG", tag);
        requestManager.sendGet(291, params, friends);
    }

    /**
     * Invites people by email; each becomes a friend (290).
     */
    public void sendEmailInvites(String tag, List<String> emails) {
        JSONObject params = new JSONObject();
        params.put("emails", emails);
        params.put("TAG", tag);
        requestManager.sendPost(290, params, friends);
    }

    /**
     * Shares devices with a friend in the given modes (292):
     * {friendshipId, friendObj:{friend:{blocked, ownDevices:[{id, events}]}}}.
     */
    public void updateFriendship(String tag, JSONObject friendship) {
        JSONObject params = new JSONObject();
        params.putAll(friendship);
        params.put("TAG", tag);
        requestManager.sendPut(292, params, friends);
    }

    /**
     * Ends a friendship (293).
     */
    public void deleteFriend(String tag, int friendshipId) {
        JSONObject params = new JSONObject();
        params.put("friendshipId", friendshipId);
        params.put("TAG", tag);
        requestManager.sendDelete(293, params, friends);
    }

    /**
     * Stops sharing one device with a friend (294).
     */
    public void deleteSharedDevice(String tag, int friendshipId, String deviceId) {
        JSONObject params = new JSONObject();
        params.put("friendshipId", friendshipId);
        params.put("deviceId", deviceId);
        params.put("TAG", tag);
        requestManager.sendDelete(294, params, friends);
    }

    /**
     * Blocks or unblocks a friend (296).
     */
    public void blockFriend(String tag, int friendshipId, boolean blocked) {
        JSONObject params = new JSONObject();
        params.put("friendshipId", friendshipId);
        params.put("blocked", blocked);
        params.put("TAG", tag);
        requestManager.sendPut(296, params, friends);
    }

    public List<PPFriendsInfoModel> getFriends() {
        return friends;
    }

    public int getFriendsCount() {
        return friends.size();
    }

    public boolean hasBlockedFriends() {
        for (PPFriendsInfoModel friend : friends) {
            if (friend.isBlocked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The friend with that email, or null.
     */
    public PPFriendsInfoModel getFriendByEmail(String email) {
        for (PPFriendsInfoModel friend : friends) {
            if (friend.getEmail() != null && friend.getEmail().equalsIgnoreCase(email)) {
                return friend;
            }
        }
        return null;
    }

    /**
     * Makes the friendship the one the friend screens show.
     */
    public void selectFriend(int friendshipId) {
        currentFriendshipId = friendshipId;
    }

    /**
     * The selected friend, or null.
     */
    public PPFriendsInfoModel getCurrentFriend() {
        for (PPFriendsInfoModel friend : friends) {
            if (friend.getFriendshipID() == currentFriendshipId) {
                return friend;
            }
        }
        return null;
    }

    /**
     * Starts picking devices to share with the current friend.
     */
    public void initSharing() {
        selectedDevices = new ArrayList<PPDeviceInfoModel>();
    }

    public List<PPDeviceInfoModel> getSelectedDevices() {
        return selectedDevices;
    }

    public void clearSelectedDevices() {
        if (selectedDevices != null) {
            selectedDevices.clear();
        }
    }
}
