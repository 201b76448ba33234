package com.talmeren.lib.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the UI thread or on the engine's GL thread, at once or after a delay in
 * milliseconds.
 */
public class Cocos2dxActivityUtil {

    public static void runOnUIThread(Runnable runnable) {
        Cocos2dxActivityWrapper.getContext().runOnUiThread(runnable);
    }

    public static void runOnUiThreadDelay(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void runOnGLThread(Runnable runnable) {
        Cocos2dxActivityWrapper.getContext().runOnGLThread(runnable);
    }

    public static void runOnGLThreadDelay(final Runnable runnable, long delayMillis) {
        runOnUiThreadDelay(new Runnable() {
            @Override
            public void run() {
                runOnGLThread(runnable);
            }
        }, delayMillis);
    }
}
