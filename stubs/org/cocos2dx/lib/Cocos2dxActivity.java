/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is a host that is not rebuilt here).
 * A plain Activity: there is no GL view and no GL thread, so runOnGLThread posts to the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(final Runnable pRunnable) {
        new Handler(Looper.getMainLooper()).post(pRunnable);
    }
}
