/*
 * Routes each Message to the ResponseListener owner held by OwnerHandler, passing along the "TAG"
 * string from the message's data bundle. arg1 == 1 calls onResponseSuccess. Any other arg1 calls
 * onResponseFailure, except when arg2 == 2. That case posts handleBadKey back onto this handler,
 * which clears the stored credentials and calls IconFonts.restart. While IconFonts.restarting is
 * true, incoming messages are dropped without any callback.
 */
package com.ixrovik.virtuoso.handlers;

import android.os.Message;

import com.ixrovik.virtuoso.AppController;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.settings.AppSettings;
import com.ixrovik.virtuoso.settings.Logger;
import com.ixrovik.virtuoso.settings.OwnerHandler;

public class ResponseHandler extends OwnerHandler<ResponseListener> {

    private static final String TAG = ResponseHandler.class.getSimpleName();

    public ResponseHandler(ResponseListener owner) {
        super(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        String sTag = null;
        ResponseListener listener = getOwner();

        if (listener != null) {
            try {

            // Once a restart has begun, no listener callbacks run, so screens being torn down get
            // no late responses.
            if(!IconFonts.restarting) {

                // peekData returns null when the message carries no bundle, so sTag stays null
                // instead of an empty bundle being created.
                if(msg.peekData() != null){
                    sTag = msg.getData().getString("TAG");
                    Logger.logDebug(TAG, "TAG DATA:" + sTag );
                }
                switch (msg.arg1) {
                    case 1:
                        listener.onResponseSuccess(msg.what, msg.arg1, msg.arg2, msg.obj, sTag);
                        Logger.logDebug(TAG, "RES_SUCCESS!");
                        break;

                    default:

                        if(msg.arg2 == 2){
                            // Inside this branch arg2 is 2, so the flag handed to handleBadKey is
                            // false.
                            boolean revokeToken = (msg.arg2 == 4);
                            Logger.logDebug(TAG, "BAD KEY RESTART: " + msg.toString());
							final boolean tokenValid = revokeToken;
							// Posting runs the reset after this handleMessage call has returned,
							// on the same thread as the handler.
							post(new Runnable() {
								@Override
								public void run() {
									handleBadKey(tokenValid);
								}
							});
							// Returning here means the listener gets no failure callback for a
							// bad-key response.
							return;
                        }else {
							listener.onResponseFailure(msg.what, msg.arg1, msg.arg2, msg.obj, sTag);
							Logger.logError(TAG, "FAIL ON SERVER CALL!");
						}

                }
		}
            } catch (Exception e) {
                // Any exception thrown from a listener callback is printed and dropped, so the
                // handler keeps handling later messages.
                e.printStackTrace();
            }
        }
    }

	/**
	 * The lock and the restarting check let only the first bad-key message reset settings and
	 * restart. The flag is set before anything else, so later posted calls, and messages still
	 * queued, see it and do nothing.
	 */
	private synchronized void handleBadKey(boolean isTokenValid){
		if(!IconFonts.restarting){
			IconFonts.restarting = true;
			AppController mapp = AppController.getInstance();
			AppSettings mset = mapp.getSettings();
			mset.setTokenValid(isTokenValid);
			mset.setApiKey(null);
			mset.setLoggedIn(false);
			mset.setAutoLogin(false);
			IconFonts.restart("badkey");
		}
	}
}
