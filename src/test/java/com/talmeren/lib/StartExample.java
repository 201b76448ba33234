package com.talmeren.lib;

import android.content.Intent;
import android.net.Uri;

import com.talmeren.lib.core.functions.GetDeepLinksFunction;
import com.talmeren.lib.core.functions.NetworkFunction;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): Robolectric launches Cocos2dxActivityWrapper as Android would, with the
 * deep link given as -Ddeeplink=..., then this does the engine's part and makes Lua's calls.
 * Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Host.prepare();
        String deepLink = System.getProperty("deeplink", "");
        Host.start(deepLink.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)));
        System.out.println("Lua: GetDeepLinksFunction.apply() -> \"" + GetDeepLinksFunction.apply() + "\"");
        System.out.println("Lua: NetworkFunction.networkStatus() -> " + NetworkFunction.networkStatus() + " (0 none, 1 mobile, 2 Wi-Fi)");
        System.out.println("Lua stand-in received: " + Cocos2dxLuaJavaBridge.calls);
    }
}
