/*
 * Connects the TakePhoto library to Lua. The TakePhoto instance is created in the activity's
 * onCreate and fed its onActivityResult. Its success, failure and cancel callbacks become a single
 * string call on the GL thread. Only one Lua callback is held at a time.
 */
package com.talmeren.lib.core.takephoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jph.takephoto.app.TakePhoto;
import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.core.LifecycleObserverAdapter;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Picks a picture for Lua. The picked picture's path goes to the observing Lua function once; a
 * cancel or a failure sends "".
 */
public class TakePhotoPlugin extends LifecycleObserverAdapter implements IPlugin, TakePhoto.TakeResultListener {
    protected static final String TAG = "LUA-" + TakePhotoPlugin.class.getSimpleName();
    protected String id;
    private TakePhoto takePhoto;
    /**
     * Lua function handle, or -1 when none; it is kept until a result uses it or a newer observer
     * replaces it.
     */
    private int callbackMethodId = -1;

    @Override
    public void initialize() {
        Cocos2dxActivityWrapper.getContext().addObserver(this);
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public TakePhoto getTakePhoto() {
        return takePhoto;
    }

    public void addTakeResultObserver(int methodId) {
        // The previous handle is released before being overwritten, so the engine can free it.
        if (callbackMethodId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
        }
        callbackMethodId = methodId;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // getTakePhoto returns null until this runs.
        takePhoto = new TakePhoto(activity, this);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        takePhoto.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void takeSuccess(String path) {
        sendResult(path);
    }

    @Override
    public void takeFail(String msg) {
        Log.e(TAG, "takeFail:" + msg);
        sendResult("");
    }

    @Override
    public void takeCancel() {
        sendResult("");
    }

    private void sendResult(final String path) {
        // Lua is called on the GL thread. Because callbackMethodId is read there, a result that
        // arrives with no observer set is dropped.
        Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (callbackMethodId != -1) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, path);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
                    // Reset after the single call, so a further result is ignored until
                    // addTakeResultObserver is called again.
                    callbackMethodId = -1;
                }
            }
        });
    }
}
