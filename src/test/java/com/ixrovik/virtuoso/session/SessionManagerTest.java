package com.ixrovik.virtuoso.session;

import com.ixrovik.virtuoso.CloudTestBase;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listener.PresenceRestartListener;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SessionManagerTest extends CloudTestBase {

    @Test
    public void signUpThenLogInAndReadUserInfo() {
        signUp("ann@example.com", "secret-password");
        SessionManager session = SessionManager.getInstance();
        app.getSettings().setApiKey(null);

        session.requestLogin("signin", "ann@example.com", "secret-password", "-1");
        assertEquals(1, await(session, "signin").arg1);
        session.requestUserInfo("signin", null, null);
        assertEquals(1, await(session, "signin").arg1);
        assertEquals("ann@example.com", session.getUserInfo().sUserInfoName);
        assertEquals("ann@example.com", session.getUserInfo().sUserEmail);
    }

    @Test
    public void wrongPasswordFailsWithBadCredentials() {
        signUp("bob@example.com", "secret-password");
        SessionManager session = SessionManager.getInstance();

        session.requestLogin("signin", "bob@example.com", "wrong-password", "-1");
        Reply reply = await(session, "signin");
        assertEquals(0, reply.arg1);
        assertEquals(12, reply.arg2);
    }

    @Test
    public void modeChangeIsAppliedOnlyWhenConfirmed() {
        signUp("cat@example.com", "secret-password");
        SessionManager session = SessionManager.getInstance();

        session.requestModeChange("modes", "AWAY");
        assertEquals(1, await(session, "modes").arg1);
        assertEquals("AWAY", session.getCurrentMode());

        session.requestModeChange("modes", "PARTY");
        assertEquals(0, await(session, "modes").arg1);
        assertEquals("AWAY", session.getCurrentMode());

        session.requestModeChange("modes", "stay"); // a mode named in lower case
        assertEquals(1, await(session, "modes").arg1);
        assertEquals("STAY", session.getCurrentMode());
    }

    @Test
    public void replyGoesOnlyToTheHandlerOfItsTag() {
        signUp("dan@example.com", "secret-password");
        SessionManager session = SessionManager.getInstance();
        Recorder other = new Recorder();
        session.registerHandler(new ResponseHandler(other), "other");

        session.requestUserInfo("mine", null, null);
        assertEquals(121, await(session, "mine").reqid);
        assertNull(other.last);
    }

    @Test
    public void revokedKeyClearsTheKeyAndRestarts() {
        signUp("eve@example.com", "secret-password");
        final String[] restarted = new String[1];
        IconFonts.register(new PresenceRestartListener() {
            @Override
            public void restartPresence(String className) {
                restarted[0] = className;
            }
        });
        cloud.revoke(app.getSettings().getApiKey());
        SessionManager session = SessionManager.getInstance();
        Recorder screen = new Recorder();
        session.registerHandler(new ResponseHandler(screen), "main");

        session.requestUserInfo("main", null, null);
        long end = System.currentTimeMillis() + 10000;
        while (restarted[0] == null && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(restarted[0].contains("badkey"));
        assertNull(app.getSettings().getApiKey());
        assertNull(screen.last);
    }

    @Test
    public void repliesAfterClearingAreDroppedAndNetworkFailuresAreNegative() throws Exception {
        signUp("fay@example.com", "secret-password");
        SessionManager session = SessionManager.getInstance();
        Recorder screen = new Recorder();
        session.registerHandler(new ResponseHandler(screen), "main");

        // a reply to a request sent before the session was cleared is dropped
        session.requestUserInfo("main", null, null);
        SessionManager.clearInstance();
        // the reply reaches the main looper, where it is dropped
        long end = System.currentTimeMillis() + 10000;
        while (org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(screen.last);

        cloud.stop();
        session = SessionManager.getInstance();
        session.requestUserInfo("main", null, null);
        Reply reply = await(session, "main");
        assertEquals(0, reply.arg1);
        assertTrue(reply.arg2 < 0);
    }
}
