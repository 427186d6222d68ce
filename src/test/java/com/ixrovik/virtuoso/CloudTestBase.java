package com.ixrovik.virtuoso;

import android.os.Looper;

import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.BaseManager;
import com.ixrovik.virtuoso.session.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the cloud stand-in in-process, sets up the library as the app does and points the app's
 * server-URL setting at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestBase {

    protected CloudServer cloud;
    protected AppController app;

    /** One reply as a screen's handler receives it. */
    public static class Reply {
        public int reqid;
        public int arg1;
        public int arg2;
        public Object obj;
        public String tag;

        public boolean ok() {
            return arg1 == 1;
        }
    }

    /** Records the replies that reach it, as a screen does. */
    public static class Recorder implements ResponseListener {
        public Reply last;

        @Override
        public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
            record(reqid, arg1, arg2, obj, tag);
        }

        @Override
        public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
            record(reqid, arg1, arg2, obj, tag);
        }

        private void record(int reqid, int arg1, int arg2, Object obj, String tag) {
            last = new Reply();
            last.reqid = reqid;
            last.arg1 = arg1;
            last.arg2 = arg2;
            last.obj = obj;
            last.tag = tag;
        }
    }

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudServer();
        IconFonts.restarting = false;
        // a new application each test: the controller is built again on it, as at each start
        java.lang.reflect.Field instance = AppController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = AppController.getInstance(RuntimeEnvironment.getApplication());
        IconFonts.initialize(RuntimeEnvironment.getApplication(), app.getSettings());
        app.getSettings().setServerUrl(cloud.url());
        app.getSettings().setApiKey(null);
    }

    @After
    public void stopCloud() {
        SessionManager.clearInstance();
        cloud.stop();
    }

    /** Registers a recorder under the tag, runs the main looper until a reply reaches it. */
    protected Reply await(BaseManager manager, String tag) {
        Recorder recorder = new Recorder();
        manager.registerHandler(new ResponseHandler(recorder), tag);
        return await(recorder);
    }

    protected Reply await(Recorder recorder) {
        long end = System.currentTimeMillis() + 10000;
        while (recorder.last == null) {
            if (System.currentTimeMillis() > end) {
                fail("no reply within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return recorder.last;
    }

    /** Signs up a new user with an operation token, as the register screen does; the key is kept. */
    protected void signUp(String email, String password) {
        SessionManager session = SessionManager.getInstance();
        session.requestOperationToken("test", "1");
        assertEquals(1, await(session, "test").arg1);
        session.requestSignUp("test", email, password, session.getOperationToken().getToken(), null);
        assertEquals(1, await(session, "test").arg1);
    }
}
