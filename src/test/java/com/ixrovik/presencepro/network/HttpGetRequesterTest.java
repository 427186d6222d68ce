package com.ixrovik.presencepro.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixrovik.presencepro.AppTestBase;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A GET whose outcome reaches the caller's handler: -1 failed, 1 empty, 2 the body. */
public class HttpGetRequesterTest extends AppTestBase {

    private Message get(String url) {
        final Message[] got = new Message[1];
        new HttpGetRequester().request(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got[0] = Message.obtain(msg);
            }
        }, url);
        waitUntil("the answer to " + url, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        return got[0];
    }

    @Test
    public void answersReachTheHandler() throws Exception {
        assertEquals(1, get(cloud.url() + "/emergency.txt").what);
        Message body = get(cloud.url() + "/countries");
        assertEquals(2, body.what);
        assertTrue(String.valueOf(body.obj).contains("resultCode"));
        ServerSocket closed = new ServerSocket(0);
        int port = closed.getLocalPort();
        closed.close();
        assertEquals(-1, get("http://127.0.0.1:" + port + "/emergency.txt").what);
    }
}
