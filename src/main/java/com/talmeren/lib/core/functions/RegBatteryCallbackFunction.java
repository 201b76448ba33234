/*
 * Pushes battery state to one Lua function. apply with a real id stores it and registers the
 * receiver once; apply with -1 releases the stored function and unregisters the receiver. On each
 * battery change the receiver sends a JSON string to the stored id on the GL thread after 300 ms.
 */
package com.talmeren.lib.core.functions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class RegBatteryCallbackFunction {
    private static int callbackMethodId = -1;
    /**
     * Prevents registering the receiver twice or unregistering it when it is not registered.
     */
    private static boolean isRegisterReceiver = false;
    private static BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Power connect and disconnect broadcasts also arrive here but are ignored; only
            // battery changes are reported.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) ) {
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 1);// 获得当前电量
                final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);// 获得总电量
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery counts as charging.
                final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
                    @Override
                    public void run() {
                        // Example: level 80, scale 100 while charging gives {"level":80,
                        // "scale":100, "isCharging":true}.
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId,"{\"level\":"+level+", \"scale\":"+scale+", \"isCharging\":"+isCharging+"}");
                    }
                },300);
            }
        }
    };

    public static void apply(int methodId) {
        Context ctx = Cocos2dxActivityWrapper.getContext();
        if (callbackMethodId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
            callbackMethodId = -1;
        }

        callbackMethodId = methodId;

        // An id of -1 is the stop request: the old function has already been released above.
        if (methodId == -1) {
            if (isRegisterReceiver) {
                ctx.unregisterReceiver(batteryChangedReceiver);
                isRegisterReceiver = false;
            }
        } else {
            if (!isRegisterReceiver) {
                IntentFilter batteryFilter = new IntentFilter();
                batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
                batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
                // state soon after registering instead of waiting for a change.
                ctx.registerReceiver(batteryChangedReceiver, batteryFilter);
                isRegisterReceiver = true;
            }
        }
    }
}
