package com.ixrovik.virtuoso.listeners;

/**
 * Receives the replies of the request layer through a {@link com.ixrovik.virtuoso.handlers.ResponseHandler}.
 */
public interface ResponseListener {

    void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag);

    void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag);
}
