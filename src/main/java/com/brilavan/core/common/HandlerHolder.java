/*
 * Lazily creates one Handler bound to the main looper and returns that same instance to every
 * caller.
 */
package com.brilavan.core.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler
 */
public class HandlerHolder {

    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
