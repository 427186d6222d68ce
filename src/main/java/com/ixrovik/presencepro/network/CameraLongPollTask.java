/*
 * Runs one long-poll GET against the device I/O endpoint on a background thread and reports the
 * outcome to a Handler. The constructor builds the URL and captures the device id, auth token and
 * user agent. poll reads a single response line, parses it as JSON, and hands it to the camera
 * controller held by PPLocalCameraActivity. onPostExecute then sends the resulting Message to the
 * handler on the main thread, and its what field carries the outcome: 4, 1 or 3.
 */
package com.ixrovik.presencepro.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.camera.PPLocalCameraActivity;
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

public class CameraLongPollTask extends AsyncTask<Void, Void, Message> {
    private static final String TAG = CameraLongPollTask.class.getSimpleName();
    private Handler handler;
    private String url;
    private String deviceId;
    private String token;
    private String userAgent;
    private String appId;
    /**
     * Set to true only while a 200 response body is being read, and reset to false on every path
     * out of poll. It is public so other code can check it.
     */
    public boolean polling = false;

    // Checks the host name against the server certificate
    public static final HostnameVerifier HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    public CameraLongPollTask(Context context, Handler handler) {
        this.handler = handler;

        String sURL = ServerConfig.getInstance().getServerUrl();
        String sPort = ServerConfig.getInstance().getServerPort();

        this.deviceId = AppUtils.getDeviceId(context);
        this.token = PPApp.appSettings.getAuthToken();
        this.userAgent = AppUtils.getUserAgent(context);
        this.appId = AppUtils.getAppId();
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
        // The default of 4 also stands for a non-200 answer or an empty body, because line then
        // stays null and the parsing step is skipped.
        msg.what = 4;

        try {
            URL tempUrl = new URL(this.url);
            HttpURLConnection connection;

            String protocol = tempUrl.getProtocol();
            if (protocol.toLowerCase().equals("https")) {
                // This setter is static, so the TLS factory becomes the default for every
                // HttpsURLConnection opened afterwards in the process, not just this one.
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
                // Both timeouts are 300000 ms (300 s), the same figure as the timeout query
                // parameter, so the client waits as long as the server may hold the request.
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
                            // Only the first line of the body is read; anything after it is
                            // dropped.
                            line = bufferedReader.readLine();
                        } finally {
                            bufferedReader.close();
                        }
                    } else {
                        Logger.logDebug(TAG, "HTTP LONG POLL: connection fail");
                    }
                } finally {
                    // Runs on every path out of the inner try, including when getResponseCode or
                    // readLine throws.
                    connection.disconnect();
                }
            }


            if (line != null) {
                // If the controller accepts the JSON, the outcome is 4; if it rejects it, the
                // outcome is 1. Text that is not JSON makes parseObject throw, which the catch
                // below turns into 3.
                if (PPLocalCameraActivity.cameraController.parseJsonInformationFromHttp(JSONObject.parseObject(line))) {
                    polling = false;
                    Logger.logDebug(TAG, "line = " + line);
                    Logger.logDebug(TAG, "HTTP LONG POLL: REQ_HTTP_COMMAND_GET_RESPONSE");
                    msg.what = 4;
                } else {
                    msg.what = 1;
                    Logger.logDebug(TAG, "HTTP LONG POLL: REQ_HTTP_COMMAND_END");
                }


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
        // The message is sent only when a handler is present.
        if (handler != null) {
            handler.sendMessage(msg);
            Logger.logDebug(TAG, "HTTP LONG POLL: " + msg);
        }
    }
}
