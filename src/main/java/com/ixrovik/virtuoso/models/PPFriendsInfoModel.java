package com.ixrovik.virtuoso.models;

import java.io.Serializable;
import java.util.List;

/**
 * A friend of the user: the friendship, the friend's account and what is shared between them.
 */
public class PPFriendsInfoModel implements Serializable {

    /**
     * Id of the friendship.
     */
    private int friendshipID;

    /**
     * Id of the friend's account; the same friend has the same id in every friendship.
     */
    private int userID;

    private String email;

    private String fullName;

    /**
     * True if the user blocked this friend.
     */
    private boolean blocked;

    /**
     * True if the user shares devices with this friend.
     */
    private boolean currentlySharedTo;

    /**
     * True if this friend shares devices with the user.
     */
    private boolean currentlySharing;

    /**
     * The user's devices shared with this friend.
     */
    public List<PPSharedDeviceModel> m_OwnDevices;

    public int getFriendshipID() {
        return friendshipID;
    }

    public void setFriendshipID(int friendshipID) {
        this.friendshipID = friendshipID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isCurrentlySharedTo() {
        return currentlySharedTo;
    }

    public void setCurrentlySharedTo(boolean currentlySharedTo) {
        this.currentlySharedTo = currentlySharedTo;
    }

    public boolean isCurrentlySharing() {
        return currentlySharing;
    }

    public void setCurrentlySharing(boolean currentlySharing) {
        this.currentlySharing = currentlySharing;
    }

    public int getOwnDevicesCount() {
        return m_OwnDevices == null ? 0 : m_OwnDevices.size();
    }

    /**
     * True if the device is shared with this friend in the mode (event), e.g. "AWAY".
     */
    public boolean containsScene(String event, String deviceId) {
        if (m_OwnDevices != null) {
            for (PPSharedDeviceModel device : m_OwnDevices) {
                if (device.getDeviceID() != null && device.getDeviceID().equals(deviceId) && device.getEvents() != null) {
                    for (String shared : device.getEvents().split(",")) {
                        if (shared.trim().equals(event)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Two entries are the same friend when their account ids match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PPFriendsInfoModel && ((PPFriendsInfoModel) o).userID == userID;
    }

    @Override
    public int hashCode() {
        return userID;
    }
}
