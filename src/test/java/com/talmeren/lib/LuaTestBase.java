package com.talmeren.lib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.facebook.FacebookBridge;
import com.talmeren.lib.googleplay.GoogleplayBridge;
import com.talmeren.lib.weixin.WeiXinBridge;
import com.talmeren.lib.xianliao.XianLiaoBridge;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the activity as Android would before each test. The bridges cache their plugin for the
 * process, so the cache of an earlier test's activity is dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaTestBase {
    protected InAppBillingStandIn billing;
    protected Cocos2dxActivityWrapper activity;

    @Before
    public void startActivity() throws Exception {
        for (Class<?> bridge : new Class<?>[]{WeiXinBridge.class, XianLiaoBridge.class, FacebookBridge.class, GoogleplayBridge.class}) {
            Field plugin = bridge.getDeclaredField("plugin");
            plugin.setAccessible(true);
            plugin.set(null, null);
        }
        Cocos2dxLuaJavaBridge.calls.clear();
        billing = Host.prepare();
        activity = Host.start(new Intent());
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** What Lua function handle received, in order. */
    protected static List<String> lua(int handle) {
        return received("callLuaFunctionWithString " + handle + " ");
    }

    protected static List<String> global(String name) {
        return received("callLuaGlobalFunctionWithString " + name + " ");
    }

    private static List<String> received(String prefix) {
        List<String> values = new ArrayList<String>();
        for (String call : new ArrayList<String>(Cocos2dxLuaJavaBridge.calls)) {
            if (call.startsWith(prefix)) {
                values.add(call.substring(prefix.length()));
            }
        }
        return values;
    }
}
