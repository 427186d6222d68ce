/*
 * Handler base that holds its owner weakly, so pending messages don't keep it alive; getOwner
 * returns null after collection.
 */
package com.ixrovik.presencepro.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> ownerRef;

    public WeakHandler(T owner) {
        ownerRef = new WeakReference<>(owner);
    }

    public T getOwner() {
        return ownerRef.get();
    }
}
