package com.ixrovik.presencepro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.friends.PPFriendInfoActivity;
import com.ixrovik.presencepro.views.friends.PPFriendsAddActivity;
import com.ixrovik.virtuoso.session.FriendsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FriendsFragmentTest extends AppTestBase {

    private static final String FRIEND = "pal@friends.example";

    /** A signed-in user with these friends, on the friends tab as the drawer's item 5 shows it. */
    private Activity friendsTab(String... emails) {
        signUp("me@friends.example", "Secret#123");
        PPApp.appSettings.setUserEmail("me@friends.example");
        FriendsManager.getInstance().sendEmailInvites("test", Arrays.asList(emails));
        assertEquals(1, await(FriendsManager.getInstance(), "test").arg1);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.getFragmentManager().beginTransaction().add(android.R.id.content, new FriendsFragment()).commitNow();
        waitUntil("the first friend listed", () -> shows(home.getWindow().getDecorView(), emails[0]));
        return home;
    }

    @Test
    public void theFriendsTabListsFriendsAndOpensTheirInfo() {
        Activity home = friendsTab(FRIEND);
        assertFalse(home.findViewById(R.id.rl_blocked_friends).isShown());

        home.findViewById(R.id.btn_add_friends).performClick();
        assertEquals(PPFriendsAddActivity.class.getName(), nextScreen(home).getComponent().getClassName());

        ListView friends = home.findViewById(R.id.lv_friends);
        int row = friends.getHeaderViewsCount();
        friends.getAdapter().getView(row, null, friends).performClick();
        Intent info = nextScreen(home);
        assertEquals(PPFriendInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(FRIEND, info.getStringExtra("email"));
        assertEquals(FRIEND, FriendsManager.getInstance().getCurrentFriend().getEmail());
    }

    @Test
    public void noMoreThanTenFriendsCanBeAdded() {
        String[] ten = new String[10];
        for (int i = 0; i < ten.length; i++) {
            ten[i] = "pal" + i + "@friends.example";
        }
        Activity home = friendsTab(ten);
        waitUntil("adding disabled", () -> !home.findViewById(R.id.btn_add_friends).isEnabled());
    }
}
