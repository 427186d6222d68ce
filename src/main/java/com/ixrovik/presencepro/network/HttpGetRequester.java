/*
 * Fetches a URL with a plain GET on a background AsyncTask and reports the body to a Handler
 * through a Message. request stores the handler and URL in fields and starts a new FetchTask. The
 * task reads the response line by line and clears the result if any line looks like HTML. It then
 * sets what to 2 with the text in obj, 1 for an empty or HTML body, 0 for a non-200 code, or -1 on
 * an exception. deliverResult sends that message once, then drops the handler and task references.
 */
package com.ixrovik.presencepro.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixrovik.presencepro.alarms.UrlRequester;
import com.ixrovik.presencepro.util.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class HttpGetRequester implements UrlRequester {

    private static String TAG = HttpGetRequester.class.getSimpleName();

    /**
     * Shared with the inner task: fetch and deliverResult read this field when they run, so they
     * use whichever handler request stored most recently.
     */
    private Handler handler = null;

    private FetchTask fetchTask = null;
    private String url = null;


    @Override
    public void request(Handler handler, String url) {
        this.handler = handler;
        this.url = url;

        // A new task is created for each call because an AsyncTask instance can be executed only
        // once.
        fetchTask = new FetchTask();
        fetchTask.execute(this.url);
    }

    private class FetchTask extends AsyncTask<String, Void, Message> {
        @Override
        protected Message doInBackground(String... urls) {
            return (fetch(urls));
        }

        @Override
        protected void onPostExecute(Message result) {
            deliverResult(result);
        }

        protected Message fetch(String... urls) {

            // Lines are joined without a separator, so a body of "a", newline, "b" becomes "ab".
            StringBuffer responseStringBuilder = new StringBuffer();
            Message msg = handler.obtainMessage();

            HttpURLConnection con = null;
            try {
                String url = urls[0];
                URL obj = new URL(url);
                con = (HttpURLConnection) obj.openConnection();
                // No connect or read timeout is set, so the connection's defaults apply.
                con.setRequestMethod("GET");

                if (con != null) {
                    int responseCode = con.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {


                        InputStreamReader isr = new InputStreamReader(con.getInputStream());
                        BufferedReader bufferedReader = new BufferedReader(isr);
                        String line;

                        while (true) {
                            line = bufferedReader.readLine();
                            Logger.logDebug(TAG, "line = " + line);

                            if (line == null) {
                                break;
                            }

                            // An HTML response is treated as no content
                            if (HtmlTagDetector.containsHtml(line)) {
                                // Clearing the buffer sends an HTML page to the empty case below,
                                // so it reports 1 rather than 2, even if earlier lines held text.
                                responseStringBuilder.setLength(0);
                                break;
                            }

                            responseStringBuilder.append(line);
                        }

                        bufferedReader.close();
                        con.disconnect();

                        String strFile = responseStringBuilder.toString();
                        if (strFile.equals("")) {
                            // no strings in the file
                            msg.what = 1;
                            Logger.logDebug(TAG, "No Strings in  file");
                        } else {
                            // file content received
                            msg.what = 2;
                            msg.obj = strFile;
                        }

                    } else {
                        Logger.logDebug(TAG, "NO_FILE_EXISTENCE");
                        msg.what = 0;
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                // A malformed URL, an I/O failure and any other exception all map to the same -1.
                msg.what = -1;
            } finally {
                // Runs on every path, including the ones that throw before the disconnect inside
                // the success branch.
                if (con != null) {
                    con.disconnect();
                }
            }


            return (msg);
        }

        protected void deliverResult(Message msg) {
            if (handler != null) {
                handler.sendMessage(msg);
                // Clearing the field means a later delivery from this requester sends nothing
                // until request stores a new handler.
                handler = null;
            }

            if (fetchTask != null) {
                // The task has already finished when onPostExecute reaches this point, so cancel
                // stops no work; the step mainly drops the reference.
                fetchTask.cancel(true);
                fetchTask = null;
            }
        }
    }


    public static class HtmlTagDetector {

        // Matches HTML elements, self-closing tags and character entities
        public static final Pattern HTML_PATTERN = Pattern.compile("(\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)\\>.*\\</\\w+\\>)|(\\<\\w+((\\s+\\w+(\\s*\\=\\s*(?:\".*?\"|'.*?'|[^'\"\\>\\s]+))?)+\\s*|\\s*)/\\>)|(&[a-zA-Z][a-zA-Z0-9]+;)", Pattern.DOTALL);

        /**
         * True if any part of text matches: "<b>x</b>", "<br/>" and "&amp;" match, a lone "<br>"
         * or "&#38;" does not; null text gives false.
         */
        public static boolean containsHtml(String text) {
            boolean result = false;
            if (text != null) {
                result = HTML_PATTERN.matcher(text).find();
            }
            return result;
        }
    }
}
