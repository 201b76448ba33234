/*
 * Reports connectivity to Lua as 0 (none), 1 (cellular) or 2 (Wi-Fi). startNotifierNetworkStatus
 * returns the current state at once and, on the UI thread, registers a ConnectivityManager
 * callback on Android 5.0 and later. That callback re-reads the active network each time a network
 * appears or is lost. Only when the value differs from the last one reported does it call the
 * global Lua function networkStatusChangedGlobalCallback on the GL thread. preNetworkState and
 * networkCallback are shared static state, and at most one registration is kept.
 */
package com.talmeren.lib.core.functions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class NetworkFunction {

    private static final int NETWORK_NONE = 0;
    private static final int NETWORK_MOBILE = 1;
    private static final int NETWORK_WIFI = 2;

    /**
     * Last state sent to Lua; -1 matches no real state, so the first callback after registration
     * always reports.
     */
    private static int preNetworkState = -1;
    /**
     * Holds the Lua function id passed to startNotifierNetworkStatus; changes are delivered
     * through the global Lua function by name, not through this id.
     */
    private static int callbackMethodId = -1;
    private static ConnectivityManager.NetworkCallback networkCallback = null;

    /**
     获取系统当前网络状态

     @return 网络连接状态： 0：无网络 1：蜂窝网络 2：WiFi
     */
    public static int networkStatus() {
        Context ctx = Cocos2dxActivityWrapper.getContext();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only the active network counts, and a connected network that is neither Wi-Fi nor mobile
        // also maps to 0.
        if (info == null || !info.isConnected()) {
            //info==null 表示未连接网络
            //当前没有网络连接
            return NETWORK_NONE;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            //WiFi
            return NETWORK_WIFI;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            //蜂窝网络
            return NETWORK_MOBILE;
        }
        //其他网络
        return NETWORK_NONE;
    }

    /**
     * A Lua function kept from an earlier call is released before the new id is stored, so
     * repeated calls do not keep it held.
     */
    public static int startNotifierNetworkStatus(final int methodId) {
        Log.d("LUA-NetworkFunction", "register->startNotifierNetworkStatus");
        if (callbackMethodId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
            callbackMethodId = -1;
        }
        callbackMethodId = methodId;

        Cocos2dxActivityWrapper.getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                highOSListener(Cocos2dxActivityWrapper.getContext());
            }
        });
        // Returned right away, before the registration posted to the UI thread has run.
        return networkStatus();
    }

    // 回调更新当前网络状态
    public static void updateNetworkStatus(final int status) {
        Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Log.d("LUA-NetworkFunction", "updateNetworkStatus:" + status);
                // The status is sent as decimal text, so 2 becomes "2".
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("networkStatusChangedGlobalCallback", "" + status);
            }
        });
    }

    /**
     * Below Android 5.0 nothing is registered and no changes are reported.
     */
    public static void highOSListener(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上时，注册网络回调
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // Matches internet-capable networks that use cellular or Wi-Fi transport.
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest request = builder.build();
            // Each call replaces the stored callback and unregisters the one before it.
            if (NetworkFunction.networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(NetworkFunction.networkCallback);
            }
            NetworkFunction.networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Re-reading the active network and comparing it with preNetworkState
                    // suppresses repeats when several networks come up or go down.
                    int netWorkState = networkStatus();
                    Log.d("LUA-Network", "onAvailable network status:" + network);
                    // Example: with preNetworkState at 2, a reading of 1 is stored and sent, while
                    // a second reading of 1 sends nothing.
                    if (netWorkState != preNetworkState ) {
                        preNetworkState = netWorkState;
                        updateNetworkStatus(netWorkState);
                    }
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    int netWorkState = networkStatus();
                    Log.d("LUA-Network", "onLost network status:" + network);
                    if (netWorkState != preNetworkState ) {
                        preNetworkState = netWorkState;
                        updateNetworkStatus(netWorkState);
                    }
                }
            };
            connectivityManager.registerNetworkCallback(request, NetworkFunction.networkCallback);
        }
    }

    /**
     * 取消注册监听器
     */
    public static void unRegisterNet(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上取消网络回调
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(NetworkFunction.networkCallback);
            // Clearing the field keeps highOSListener from unregistering this callback a second
            // time.
            NetworkFunction.networkCallback = null;
        }
    }
}
