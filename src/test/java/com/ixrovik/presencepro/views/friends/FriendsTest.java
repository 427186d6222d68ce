package com.ixrovik.presencepro.views.friends;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTestBase {

    private static final String ME = "me@friends.example";
    private static final String FRIEND = "pal@friends.example";

    private final FriendsManager friends = FriendsManager.getInstance();

    @Before
    public void signedIn() {
        signUp(ME, "Secret#123");
        PPApp.appSettings.setUserEmail(ME);
    }

    @Test
    public void searchAddsAFriendByEmailAndOpensTheirInfo() {
        PPFriendsAddSearchActivity search = launch(PPFriendsAddSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText(" " + FRIEND);
        button(search, R.string.friends_add).performClick();

        Intent info = nextScreen(search);
        assertEquals(PPFriendInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(FRIEND, info.getStringExtra("email"));
        assertNotNull(friendInCloud(FRIEND));
    }

    @Test
    public void manualEmailIsReturnedButOwnOrBadAddressIsRefused() {
        PPFriendsAddEmailActivity manual = launch(PPFriendsAddEmailActivity.class);
        EditText field = manual.findViewById(R.id.et_search);
        field.setText("not-an-address");
        button(manual, R.string.friends_add).performClick();
        field.setText(ME);
        button(manual, R.string.friends_add).performClick();
        assertFalse(manual.isFinishing());

        field.setText(FRIEND);
        button(manual, R.string.friends_add).performClick();
        assertTrue(manual.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
        assertEquals(FRIEND, shadowOf(manual).getResultIntent().getStringExtra("PPC_RESULT_FRIEND_ADD_MANUALLY"));
    }

    @Test
    public void friendInfoSharesTheChosenDeviceInTheChosenModes() {
        DeviceManager.getInstance().registerDevice("test", "plug-1", "10035");
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
        PPFriendsInfoModel friend = invited(FRIEND);

        PPFriendInfoSharingActivity sharing = launch(PPFriendInfoSharingActivity.class, openSharing(friend));
        sharing.findViewById(R.id.ll_row_home).performClick();
        sharing.findViewById(R.id.btn_save).performClick();
        waitUntil("sharing saved", sharing::isFinishing);

        PPFriendsInfoModel saved = friendInCloud(FRIEND);
        assertEquals(1, saved.getOwnDevicesCount());
        assertEquals("plug-1", saved.m_OwnDevices.get(0).getDeviceID());
        assertEquals("HOME", saved.m_OwnDevices.get(0).getEvents());
    }

    @Test
    public void untickingEveryModeStopsSharingTheDevice() {
        DeviceManager.getInstance().registerDevice("test", "plug-1", "10035");
        assertEquals(1, await(DeviceManager.getInstance(), "test").arg1);
        PPFriendsInfoModel friend = invited(FRIEND);
        com.alibaba.fastjson.JSONObject share = com.alibaba.fastjson.JSON.parseObject("{\"friendshipId\":" + friend.getFriendshipID()
                + ",\"friendObj\":{\"friend\":{\"blocked\":false,\"ownDevices\":[{\"id\":\"plug-1\",\"events\":\"AWAY\"}]}}}");
        friends.updateFriendship("test", share);
        assertEquals(1, await(friends, "test").arg1);

        PPFriendInfoSharingActivity sharing = launch(PPFriendInfoSharingActivity.class, openSharing(friendInCloud(FRIEND)));
        android.widget.CheckBox away = sharing.findViewById(R.id.cb_away);
        assertTrue(away.isChecked());
        sharing.findViewById(R.id.ll_row_away).performClick();
        sharing.findViewById(R.id.btn_save).performClick();
        waitUntil("sharing removed", sharing::isFinishing);
        assertEquals(0, friendInCloud(FRIEND).getOwnDevicesCount());
    }

    @Test
    public void deletingAFriendRemovesTheFriendship() {
        PPFriendsInfoModel friend = invited(FRIEND);
        PPFriendInfoActivity info = launch(PPFriendInfoActivity.class, friendExtras(friend));
        info.findViewById(R.id.btn_delete_friend).performClick();
        confirm();
        waitUntil("deleted", info::isFinishing);
        assertNull(friendInCloud(FRIEND));
    }

    @Test
    public void blockedFriendsAreListedAndCanBeUnblocked() {
        PPFriendsInfoModel friend = invited(FRIEND);
        friends.blockFriend("test", friend.getFriendshipID(), true);
        assertEquals(1, await(friends, "test").arg1);

        PPFriendsBlockedActivity blocked = launch(PPFriendsBlockedActivity.class);
        waitUntil("the blocked friend listed", () -> shows(blocked.getWindow().getDecorView(), FRIEND));
        ListView list = blocked.findViewById(R.id.lv_blocked_friends);
        list.performItemClick(list.getChildAt(0), 0, 0);
        confirm();
        waitUntil("none blocked", () -> shows(blocked.getWindow().getDecorView(), blocked.getString(R.string.friends_no_blocked_friends)));
        assertFalse(friendInCloud(FRIEND).isBlocked());
    }

    @Test
    public void addHubOpensTheSearchAndContactsOpenOnceAllowed() {
        PPFriendsAddActivity add = launch(PPFriendsAddActivity.class);
        add.findViewById(R.id.rl_search).performClick();
        assertEquals(PPFriendsAddSearchActivity.class.getName(), nextScreen(add).getComponent().getClassName());

        shadowOf(add.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        add.findViewById(R.id.rl_contacts).performClick();
        assertEquals(PPFriendsAddContactsActivity.class.getName(), nextScreen(add).getComponent().getClassName());
    }

    @Test
    public void aManuallyAddedContactIsInvitedAndItsInfoOpens() {
        PPFriendsAddContactsActivity contacts = launch(PPFriendsAddContactsActivity.class);
        contacts.findViewById(R.id.btn_manual_add).performClick();
        Intent manual = nextScreen(contacts);
        assertEquals(PPFriendsAddEmailActivity.class.getName(), manual.getComponent().getClassName());
        shadowOf(contacts).receiveResult(manual, Activity.RESULT_OK,
                new Intent().putExtra("PPC_RESULT_FRIEND_ADD_MANUALLY", FRIEND));
        contacts.findViewById(R.id.btn_done).performClick();

        Intent info = nextScreen(contacts);
        assertEquals(PPFriendInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(FRIEND, info.getStringExtra("email"));
        assertNotNull(friendInCloud(FRIEND));
    }

    @Test
    public void firstTimeNeedsBothNamesAndSavesThem() {
        PPFriendsFirstTimeActivity first = launch(PPFriendsFirstTimeActivity.class);
        ((EditText) first.findViewById(R.id.et_first_name)).setText("Pat");
        button(first, R.string.friends_save).performClick();
        assertFalse(first.isFinishing());

        ((EditText) first.findViewById(R.id.et_last_name)).setText("Lee");
        button(first, R.string.friends_save).performClick();
        waitUntil("saved", first::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        SessionManager.getInstance().requestUserInfo("cloud", null, null);
        await(SessionManager.getInstance(), "cloud");
        assertEquals("Lee", SessionManager.getInstance().getUserInfo().sUserLastName);
    }

    // ---------------------------------------------------------------------------------------

    /** On the friend's info screen: edit, pick the first device, next. */
    private Intent openSharing(PPFriendsInfoModel friend) {
        PPFriendInfoActivity info = launch(PPFriendInfoActivity.class, friendExtras(friend));
        final ListView devices = info.findViewById(R.id.lv_share_devices_info);
        waitUntil("the device listed", () -> devices.getAdapter() != null
                && devices.getAdapter().getCount() > devices.getHeaderViewsCount() + devices.getFooterViewsCount());
        info.findViewById(R.id.btn_edit).performClick();
        devices.getAdapter().getView(devices.getHeaderViewsCount(), null, devices).performClick();
        info.findViewById(R.id.btn_next).performClick();
        Intent next = nextScreen(info);
        assertEquals(PPFriendInfoSharingActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private PPFriendsInfoModel invited(String email) {
        friends.sendEmailInvites("test", Arrays.asList(email));
        assertEquals(1, await(friends, "test").arg1);
        return friendInCloud(email);
    }

    private PPFriendsInfoModel friendInCloud(String email) {
        friends.requestFriends("cloud", "true");
        assertEquals(1, await(friends, "cloud").arg1);
        friends.unregisterHandler("cloud");
        return friends.getFriendByEmail(email);
    }

    private Intent friendExtras(PPFriendsInfoModel friend) {
        friends.selectFriend(friend.getFriendshipID());
        return new Intent().putExtra("name", friend.getFullName()).putExtra("email", friend.getEmail());
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Button button(Activity activity, int text) {
        Button found = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull(activity.getString(text), found);
        return found;
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
