/*
 * Sends one GET to the same device I/O endpoint with timeout=0 on a background thread and records
 * the HTTP status in a Message. what is 1 with the status code in arg1, or 3 on an exception.
 * onPostExecute only logs that message: it never reaches the handler, which serves only as the
 * source of the Message object.
 */
package com.ixrovik.presencepro.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.session.ServerConfig;

import java.net.HttpURLConnection;
import java.net.URL;

public class StopLongPollTask extends AsyncTask<Void, Void, Message> {
    private static final String TAG = StopLongPollTask.class.getSimpleName();
    private Handler handler;
    private String url;
    private String deviceId;
    private String token;
    private String userAgent;
    private String appId;

    public StopLongPollTask(Context context, Handler handler) {
        this.handler = handler;

        String urlBase = ServerConfig.getInstance().getServerUrl();
        String port = ServerConfig.getInstance().getServerPort();

        this.deviceId = AppUtils.getDeviceId(context);
        this.token = PPApp.appSettings.getAuthToken();
        this.userAgent = AppUtils.getUserAgent(context);
        this.appId = AppUtils.getAppId();
        // timeout=0 here, where the long-poll tasks use 300. No connect or read timeout is set on
        // this connection, so its defaults apply.
        this.url = urlBase + ":" + port + "/deviceio/mljson?id=" + deviceId + "&timeout=0";
    }

    @Override
    protected Message doInBackground(Void... voids) {
        return (cancelPoll(voids));
    }

    @Override
    protected void onPostExecute(Message result) {
        logStopResult(result);
    }

    protected Message cancelPoll(Void... voids) {
        Message msg = null;
        HttpURLConnection con = null;

        try {

            // Obtained inside the try, so if this step fails msg stays null, and null is what the
            // task returns and logs.
            msg = handler.obtainMessage();

            URL obj = new URL(url);
            con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");

            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("PPCAuthorization", "esp token=" + token);
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("User-Agent", userAgent);

            con.connect();

            if (con != null) {
                int responseCode = con.getResponseCode();
                // arg1 holds the raw status, for example 200 or 401, while what is 1 for any
                // status, error codes included.
                msg.arg1 = responseCode;
            }

            msg.what = 1;

        } catch (Exception e) {
            e.printStackTrace();
            if(msg != null) {
                msg.what = 3;
            }
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return msg;
    }

    protected void logStopResult(Message msg) {
        // The message is only logged and never sent to the handler.
        Logger.logDebug(TAG, "STOP HTTP LONG POLL: " + msg);
    }
}
