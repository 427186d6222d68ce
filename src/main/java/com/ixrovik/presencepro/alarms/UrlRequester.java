package com.ixrovik.presencepro.alarms;

import android.os.Handler;

/**
 * Fetches a URL and reports the result to the handler (see HttpGetRequester for the codes).
 */
public interface UrlRequester {
    void request(Handler handler, String url);
}
