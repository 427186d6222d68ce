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
import static org.robolectric.Shadows.shadowOf;

public class FriendsFragmentTest extends AppTestBase {

    private static final String FRIEND = "pal@friends.example";

    @Test
    public void theFriendsTabListsFriendsAndOpensTheirInfo() {
        signUp("me@friends.example", "Secret#123");
        PPApp.appSettings.setUserEmail("me@friends.example");
        FriendsManager.getInstance().sendEmailInvites("test", Arrays.asList(FRIEND));
        assertEquals(1, await(FriendsManager.getInstance(), "test").arg1);

        // the drawer's item 5 puts the tab into the home screen's content
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.getFragmentManager().beginTransaction().add(android.R.id.content, new FriendsFragment()).commitNow();
        waitUntil("the friend listed", () -> shows(home.getWindow().getDecorView(), FRIEND));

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
}
