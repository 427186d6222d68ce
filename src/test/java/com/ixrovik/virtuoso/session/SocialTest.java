package com.ixrovik.virtuoso.session;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.CloudTestBase;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.models.PPNotificationSubscriptions;
import com.ixrovik.virtuoso.models.PPServicePlanModel;
import com.ixrovik.virtuoso.models.rules.PPRuleModel;
import com.ixrovik.virtuoso.settings.NotificationStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SocialTest extends CloudTestBase {

    @After
    public void clearManagers() {
        FriendsManager.clearInstance();
        RoomHelper.clearInstance();
        HubHelper.clearInstance();
    }

    @Test
    public void invitedFriendIsListedWithSharedModesUntilDeletedOrBlocked() {
        signUp("amy@example.com", "secret-password");
        FriendsManager friends = FriendsManager.getInstance();
        friends.sendEmailInvites("f", Arrays.asList("carl@example.com", "dora@example.com"));
        assertTrue(await(friends, "f").ok());
        friends.requestFriends("f", "true");
        assertTrue(await(friends, "f").ok());
        PPFriendsInfoModel carl = friends.getFriendByEmail("carl@example.com");

        // as the sharing screen sends it: device d1 shared in HOME and AWAY
        friends.updateFriendship("f", JSON.parseObject("{\"friendshipId\":" + carl.getFriendshipID()
                + ",\"friendObj\":{\"friend\":{\"blocked\":false,\"ownDevices\":[{\"id\":\"d1\",\"events\":\"HOME,AWAY\"}]}}}"));
        assertTrue(await(friends, "f").ok());
        friends.requestFriends("f", "true");
        assertTrue(await(friends, "f").ok());
        friends.selectFriend(carl.getFriendshipID());
        carl = friends.getCurrentFriend();
        assertTrue(carl.isCurrentlySharedTo());
        assertTrue(carl.containsScene("AWAY", "d1"));
        assertFalse(carl.containsScene("STAY", "d1"));

        friends.deleteFriend("f", carl.getFriendshipID());
        assertTrue(await(friends, "f").ok());
        friends.blockFriend("f", friends.getFriendByEmail("dora@example.com").getFriendshipID(), true);
        assertTrue(await(friends, "f").ok());
        friends.requestFriends("f", "true");
        assertTrue(await(friends, "f").ok());
        assertNull(friends.getFriendByEmail("carl@example.com"));
        assertTrue(friends.getFriendByEmail("dora@example.com").isBlocked());
        assertTrue(friends.hasBlockedFriends());
    }

    @Test
    public void ruleStatusChangeIsReadBack() {
        signUp("ben@example.com", "secret-password");
        RoomHelper rules = RoomHelper.getInstance();
        rules.requestRules("r", true);
        assertTrue(await(rules, "r").ok());
        String group = rules.getRules().keySet().iterator().next();
        PPRuleModel rule = rules.getRules().get(group).get(0);
        assertEquals(1, rule.getStatus());

        rules.updateRuleStatus("r", rule.getId(), 2);
        assertTrue(await(rules, "r").ok());
        rules.requestRules("r", true);
        assertTrue(await(rules, "r").ok());
        assertEquals(2, rules.getRules().get(group).get(0).getStatus());
        assertTrue(rules.getRuleDescription(rule).contains(" then "));
    }

    @Test
    public void subscriptionsAnswerUnpaidAndNotificationSubscriptionsAreKept() {
        signUp("cleo@example.com", "secret-password");
        HubHelper plans = HubHelper.getInstance();
        plans.requestSoftwareSubscriptions("s");
        assertTrue(await(plans, "s").ok());
        assertEquals(0, plans.getSubscriptionType());
        assertFalse(plans.getServicePlans().isEmpty());
        for (PPServicePlanModel plan : plans.getServicePlans()) {
            assertTrue(plan.getSubscriptionList().isEmpty());
        }
        assertEquals(0, plans.getSubscribedPlanId("Pro Video"));

        SubscriptionHelper notifications = SubscriptionHelper.getInstance();
        JSONObject video = JSON.parseObject("{\"type\":7,\"emailPeriod\":3600,\"email\":false,\"push\":true,\"pushPeriod\":0}");
        notifications.updateNotificationSubscriptions("s", video);
        assertTrue(await(notifications, "s").ok());
        notifications.requestSubscriptions("s");
        assertTrue(await(notifications, "s").ok());
        List<PPNotificationSubscriptions> read = notifications.getNotificationSubscriptions();
        assertEquals(7, read.get(0).type);
        assertEquals(3600, read.get(0).emailPeriod);
        assertFalse(read.get(0).isEmail);
    }

    @Test
    public void storedNotificationIsReadBackAndDeleted() {
        NotificationStore store = AppUtils.getNotificationStore(RuntimeEnvironment.getApplication());
        store.addNotification("Door opened", "Mon Jun 05, 2017", "2017-06-05 10:00:00");
        Cursor cursor = store.getDatabase().rawQuery("SELECT message FROM notification WHERE time = ?",
                new String[]{"2017-06-05 10:00:00"});
        assertTrue(cursor.moveToFirst());
        assertEquals("Door opened", cursor.getString(0));
        cursor.close();

        store.deleteByTime("2017-06-05 10:00:00");
        assertEquals(0, DatabaseUtils.queryNumEntries(store.getDatabase(), "notification"));
    }
}
