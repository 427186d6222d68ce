package com.ixrovik.virtuoso.session;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the manager singletons: owns the request manager and hands each reply on to the Handlers
 * the screens registered under their tags.
 */
public abstract class BaseManager implements ResponseListener {

    protected RequestManager requestManager;
    protected HashMap requestParams;

    private final HashMap<String, Handler> handlers = new HashMap<String, Handler>(2);

    /**
     * Only one Handler is kept per tag. Registering again under the same tag replaces the earlier
     * Handler.
     */
    public void registerHandler(Handler handler, String tag) {
        synchronized (handlers) {
            handlers.put(tag, handler);
        }
    }

    public void unregisterHandler(String tag) {
        synchronized (handlers) {
            handlers.remove(tag);
        }
    }

    /**
     * A null tag sends the reply to every registered Handler. Otherwise only the Handler registered
     * under that tag gets it.
     */
    protected void notifyListeners(int reqid, int arg1, int arg2, Object obj, String tag) {
        List<Handler> targets = new ArrayList<Handler>();
        synchronized (handlers) {
            if (tag == null) {
                targets.addAll(handlers.values());
            } else if (handlers.get(tag) != null) {
                targets.add(handlers.get(tag));
            }
        }
        for (Handler handler : targets) {
            Message msg = handler.obtainMessage(reqid, arg1, arg2, obj);
            Bundle data = new Bundle();
            data.putString("TAG", tag);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String tag) {
        notifyListeners(reqid, arg1, arg2, obj, tag);
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String tag) {
        notifyListeners(reqid, arg1, arg2, obj, tag);
    }
}
