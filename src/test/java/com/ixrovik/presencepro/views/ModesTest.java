package com.ixrovik.presencepro.views;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.views.geofencing.PPBotGeofencingService;
import com.ixrovik.presencepro.views.geofencing.PPGeofencingActivity;
import com.ixrovik.presencepro.views.geofencing.PPGeofencingService;
import com.ixrovik.presencepro.views.rules.PPEditRulesInModeActivity;
import com.ixrovik.virtuoso.models.PPUserInfoServiceModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModesTest extends AppTestBase {

    private static final String ME = "modes@setup.example";

    @Before
    public void signedIn() {
        signUp(ME, "Secret#123");
        PPApp.appSettings.setUserEmail(ME);
        PPApp.appSettings.setShowModesHelpOverlay(false);
    }

    @Test
    public void tappedModeIsSentAndTheScreenCloses() {
        PPModesActivity modes = launch(PPModesActivity.class);
        modes.findViewById(R.id.rl_away).performClick();
        waitUntil("closed", modes::isFinishing);
        assertEquals("AWAY", cloudMode());
        assertEquals("AWAY", SessionManager.getInstance().getCurrentMode());
    }

    @Test
    public void theLocationsModeShowsFromTheFirstOpenAfterSignIn() {
        app.getSettings().setApiKey(null);
        PPSignInActivity signIn = launch(PPSignInActivity.class);
        ((EditText) signIn.findViewById(R.id.et_sign_email)).setText(ME);
        ((EditText) signIn.findViewById(R.id.et_sign_pw)).setText("Secret#123");
        signIn.findViewById(R.id.btnsignin).performClick();
        nextScreen(signIn); // the main screen, once the user info came

        PPModesActivity modes = launch(PPModesActivity.class);
        TextView title = modes.findViewById(R.id.tv_mode_title);
        waitUntil("the title", () -> modes.getString(R.string.home_mode_title).equals(title.getText().toString()));
        assertEquals("\uea88", ((TextView) modes.findViewById(R.id.iv_home_mask)).getText().toString());
    }

    @Test
    public void friendsNewlySharedWithInTheModeAreToldOnceEach() {
        DeviceManager devices = DeviceManager.getInstance();
        FriendsManager friends = FriendsManager.getInstance();
        JSONArray shared = new JSONArray();
        for (String device : new String[]{"plug-1", "plug-2"}) {
            devices.registerDevice("test", device, "10035");
            assertEquals(1, await(devices, "test").arg1);
            shared.add(JSON.parseObject("{\"id\":\"" + device + "\",\"events\":\"AWAY\"}"));
        }
        friends.sendEmailInvites("test", Arrays.asList("pal@setup.example"));
        assertEquals(1, await(friends, "test").arg1);
        friends.requestFriends("test", "true");
        assertEquals(1, await(friends, "test").arg1);
        JSONObject friendship = new JSONObject();
        friendship.put("friendshipId", friends.getFriendByEmail("pal@setup.example").getFriendshipID());
        friendship.put("friendObj", JSON.parseObject("{\"friend\":{\"blocked\":false}}"));
        friendship.getJSONObject("friendObj").getJSONObject("friend").put("ownDevices", shared);
        friends.updateFriendship("test", friendship);
        assertEquals(1, await(friends, "test").arg1);

        PPModesActivity modes = launch(PPModesActivity.class);
        modes.findViewById(R.id.rl_away).performClick();
        String told = modes.getString(R.string.msg_now_sharing_device_alert) + 1 + " " + modes.getString(R.string.label_person);
        waitUntil("the sharing told", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith(told));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(modes.isFinishing());
    }

    @Test
    public void withMonitoringTheModeChangesOnlyAfterTheKeypadCode() {
        // a paid monitoring service, set by the test alone; the keypad's code is a user property
        PPUserInfoServiceModel monitoring = new PPUserInfoServiceModel();
        monitoring.sUserServiceName = "Avantguard monitoring";
        monitoring.sUserServiceAmount = "1";
        SessionManager.getInstance().getUserInfo().userInfoServiceList = new ArrayList<PPUserInfoServiceModel>();
        SessionManager.getInstance().getUserInfo().userInfoServiceList.add(monitoring);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ParameterManager.getInstance().updateUserProperty("test", "numericCode", "1357");
        assertEquals(1, await(ParameterManager.getInstance(), "test").arg1);

        PPModesActivity modes = launch(PPModesActivity.class);
        modes.findViewById(R.id.rl_stay).performClick();
        // the keypad reads the codes (201) before the user types
        waitUntil("codes read", () -> ParameterManager.getInstance().getPreference("ppc.api.numericCode") != null);
        Dialog keypad = ((DialogFragment) modes.getFragmentManager().findFragmentByTag("PPMonitorKeypadDialogFragment")).getDialog();
        assertEquals("HOME", cloudMode());
        for (int key : new int[]{R.id.keypad_1, R.id.keypad_3, R.id.keypad_5, R.id.keypad_7}) {
            keypad.findViewById(key).performClick();
        }
        waitUntil("closed", modes::isFinishing);
        assertEquals("STAY", cloudMode());
    }

    @Test
    public void failedModeChangeIsToldAndKeepsTheMode() throws Exception {
        PPModesActivity modes = launch(PPModesActivity.class);
        int port;
        try (ServerSocket unused = new ServerSocket(0)) {
            port = unused.getLocalPort();
        }
        app.getSettings().setServerUrl("http://localhost:" + port);
        modes.findViewById(R.id.rl_away).performClick();
        String told = modes.getString(R.string.modes_unable_to_update_try_again);
        waitUntil("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && told.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(modes.isFinishing());
        assertEquals("UNKNOWN", SessionManager.getInstance().getCurrentMode());
        app.getSettings().setServerUrl(cloud.url());
        assertEquals("HOME", cloudMode());
    }

    @Test
    public void editRulesOpensTheRulesInTheMode() {
        PPModesActivity modes = launch(PPModesActivity.class);
        modes.findViewById(R.id.btn_edit_rules).performClick();
        assertEquals(PPEditRulesInModeActivity.class.getName(), nextScreen(modes).getComponent().getClassName());
    }

    @Test
    public void geofencingToggleStartsTheWatchAndTellsTheCloud() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PPApp.appSettings.setPermissionAllowed(PPApp.appSettings.getUserId(), "Location", true);
        PPModesActivity modes = launch(PPModesActivity.class);
        ((ToggleButton) modes.findViewById(R.id.tb_geofencing_toggle_on_off)).performClick();

        assertTrue(PPApp.appSettings.isGeofencingEnabled(PPApp.appSettings.getUserId()));
        Intent bot = shadowOf(modes).getNextStartedService();
        assertEquals(PPBotGeofencingService.class.getName(), bot.getComponent().getClassName());
        assertEquals(4099, bot.getIntExtra(PPBotGeofencingService.EXTRA_BOT_GEOFENCING_STATE_NOTIFY, 0));
        assertEquals(PPGeofencingService.class.getName(), shadowOf(modes).getNextStartedService().getComponent().getClassName());
        assertEquals(PPGeofencingActivity.class.getName(), nextScreen(modes).getComponent().getClassName());
    }

    /** The mode of the user's location as the cloud has it. */
    private String cloudMode() {
        SessionManager session = SessionManager.getInstance();
        session.requestUserInfo("test", null, null);
        assertEquals(1, await(session, "test").arg1);
        session.unregisterHandler("test");
        return session.getUserInfo().sUserInfoLoEvent;
    }
}
