/*
 * Hosts the Cocos2d-x game and passes its onCreate, onActivityResult and onDestroy to every
 * observer that plugins registered, in registration order. Plugins, and the entry activities that
 * receive WeChat and XianLiao answers, reach this instance through the static getContext and then
 * use getPluginManager to find a plugin by class.
 */
package com.talmeren.lib.core;

import android.content.Intent;
import android.os.Bundle;

import com.talmeren.lib.R;
import com.talmeren.lib.core.takephoto.TakePhotoPlugin;
import com.talmeren.lib.facebook.FacebookPlugin;
import com.talmeren.lib.googleplay.GoogleplayPlugin;
import com.talmeren.lib.weixin.WeiXinPlugin;
import com.talmeren.lib.xianliao.XianLiaoPlugin;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. onCreate adds and initialises every plugin, and the lifecycle is handed on
 * to the observers that the plugins register.
 */
public class Cocos2dxActivityWrapper extends Cocos2dxActivity {
    /**
     * Replaced on each onCreate and null before the first one.
     */
    private static Cocos2dxActivityWrapper sContext = null;
    private final PluginManager pluginManager = new PluginManager();
    private final List<LifecycleObserverAdapter> observers = new ArrayList<LifecycleObserverAdapter>();

    public static Cocos2dxActivityWrapper getContext() {
        return sContext;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void addObserver(LifecycleObserverAdapter observer) {
        observers.add(observer);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before pluginManager.initialize, because each plugin registers through
        // getContext().addObserver; earlier, getContext() would return null.
        sContext = this;
        // These ids are the keys getPlugin looks up, and the order here is the order of
        // initialisation and of every lifecycle call.
        pluginManager.addPlugin("TAKE_PHOTO", new TakePhotoPlugin());
        pluginManager.addPlugin("WEIXIN", new WeiXinPlugin(getString(R.string.weixin_app_id)));
        pluginManager.addPlugin("XIANLIAO", new XianLiaoPlugin(getString(R.string.xianliao_app_id)));
        pluginManager.addPlugin("FACEBOOK", new FacebookPlugin());
        pluginManager.addPlugin("GOOGLEPLAY", new GoogleplayPlugin(getString(R.string.googleplay_key)));
        // Each plugin registers itself as an observer here, so all of them get onCreate below.
        pluginManager.initialize();
        for (LifecycleObserverAdapter observer : observers) {
            observer.onCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (LifecycleObserverAdapter observer : observers) {
            observer.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Observers run before super.onDestroy, while the activity is still intact.
        for (LifecycleObserverAdapter observer : observers) {
            observer.onDestroy(this);
        }
        super.onDestroy();
    }
}
