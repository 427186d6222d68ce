/*
 * Runs one long-poll GET against the device I/O endpoint on a background thread and passes any
 * command text it receives to CommandManager. The constructor builds the URL and captures the
 * device id, auth token and user agent, and doInBackground runs poll. poll reads a single response
 * line and hands it to handleCommands, and onPostExecute sends the resulting Message to the
 * handler on the main thread. what is 4 when data arrived or nothing came back, and 3 on a timeout
 * or any other exception. No outcome here yields 1.
 */
package com.ixrovik.presencepro.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.command.CommandManager;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.ssl.TlsSocketFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class LongPollTask extends AsyncTask<Void, Void, Message> {
    private static final String TAG = LongPollTask.class.getSimpleName();
    private Handler handler;
    private String url;
    private String deviceId;
    private String token;
    private String userAgent;
    private String appId;
    /**
     * True only while a 200 response body is being read; every path out of poll sets it back to
     * false.
     */
    public boolean polling = false;

    // Checks the host name against the server certificate
    public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public LongPollTask(Context context, Handler handler) {
        this.handler = handler;

        String sURL = ServerConfig.getInstance().getServerUrl();
        String sPort = ServerConfig.getInstance().getServerPort();

        this.deviceId = AppUtils.getDeviceId(context);
        this.token = PPApp.appSettings.getAuthToken();
        this.userAgent = AppUtils.getUserAgent(context);
        this.appId = AppUtils.getAppId();
        // The query asks the server to hold the request for up to 300, and the device id is
        // inserted without URL encoding.
        this.url = sURL + ":" + sPort + "/deviceio/mljson?id=" + deviceId + "&timeout=300";
    }

    @Override
    protected Message doInBackground(Void... voids) {
        return (poll(voids));
    }

    @Override
    protected void onPostExecute(Message result) {
        deliverResult(result);
    }

    protected Message poll(Void... voids) {
        Message msg = handler.obtainMessage();
        // 4 is kept for a non-200 answer as well as for success, because line stays null and the
        // command step is skipped.
        msg.what = 4;

        try {
            URL tempUrl = new URL(this.url);
            HttpURLConnection connection;

            String protocol = tempUrl.getProtocol();
            if (protocol.toLowerCase().equals("https")) {
                // The static setter replaces the process-wide default SSL socket factory for later
                // HTTPS connections, not only this request.
                HttpsURLConnection.setDefaultSSLSocketFactory(new TlsSocketFactory());
                HttpsURLConnection conn = (HttpsURLConnection) tempUrl.openConnection();
                conn.setHostnameVerifier(HOSTNAME_VERIFIER);
                connection = conn;
                Logger.logDebug(TAG, "Https Connection");
            } else {
                connection = (HttpURLConnection) tempUrl.openConnection();
                Logger.logDebug(TAG, "Http Connection");
            }

            String line = null;
            if (connection != null) {
                // 300000 ms equals 300 s, matching the timeout parameter in the URL, so a request
                // the server holds open for its full time does not time out on the client first.
                connection.setConnectTimeout(300000);
                connection.setReadTimeout(300000);
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("PPCAuthorization", "esp token=" + token);
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setDoInput(true);


                try {
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {

                        polling = true;

                        InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        try {
                            // Only the first line is read, so a command payload must fit on one
                            // line.
                            line = bufferedReader.readLine();
                        } finally {
                            bufferedReader.close();
                        }
                    } else {
                        Logger.logDebug(TAG, "HTTP LONG POLL: connection fail");
                    }
                } finally {
                    // Disconnects whether the status check and read succeed or throw.
                    connection.disconnect();
                }
            }


            if (line != null) {
                // An exception thrown by handleCommands falls into the generic catch below and
                // turns the outcome into 3.
                CommandManager.getInstance().handleCommands(line);
                Logger.logDebug(TAG, "line = " + line);
                Logger.logDebug(TAG, "HTTP LONG POLL: REQ_HTTP_COMMAND_GET_RESPONSE");
                msg.what = 4;
            }


            polling = false;

        } catch (SocketTimeoutException timeout) {
            polling = false;
            msg.what = 3;

        } catch (Exception e) {
            polling = false;
            e.printStackTrace();
            msg.what = 3;
        }

        return msg;
    }

    protected void deliverResult(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
            Logger.logDebug(TAG, "HTTP LONG POLL: " + msg);
        }
    }
}
