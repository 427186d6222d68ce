package com.ixrovik.virtuoso.settings;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Generic owner handler implementation which weakly keeps track of a handler's owner instance and implements owner access
 * through the {@link #getOwner()} method. Allows us to query the owner without risking memory leaks if it dies while a
 * message takes a long time to be consumed. <p/>
 * Just specify at creation time the underlying owner class to be wrapped by the handler.
 */
public abstract class OwnerHandler<T> extends Handler {


    /**
     * The reference to the bounded owner.
     */
    private WeakReference<T> ownerRef;


    /**
     * Default constructor.
     *
     * @param owner The owner of this handler
     */
    public OwnerHandler(T owner) {
        // The implicit super() binds to the calling thread's Looper, so construct this on a thread
        // that has one. Only a weak reference is kept, so getOwner() may return null and
        // subclasses must check for that.
        this.ownerRef = new WeakReference<T>(owner);
    }


    /**
     * Returns the owner of the handler.
     *
     * @return The owner of this handler, or null if it has already been garbage collected
     */
    public T getOwner() {
        // Return the weak reference called owner
        return ownerRef.get();
    }
}
