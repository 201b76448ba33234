/*
 * Fetches one device location for a Lua caller and returns it as a "latitude,longitude" string.
 * getLocationInfo stores the Lua function id, then after 50 ms on the UI thread
 * startUpdatingLocation picks a provider, sends any last known fix and subscribes
 * locationListener. Every fix goes through updateLocation, which on the GL thread stops updates,
 * calls the stored Lua function once and releases it. The static fields are shared by all of
 * these, so at most one request is pending and a new request drops the callback of the previous
 * one.
 */
package com.talmeren.lib.core.functions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.talmeren.lib.core.Cocos2dxActivityUtil;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 获取GPS信息
 */
public class GPSFunction {

    /**
     * Set only once a start passes the permission check; until then removeUpdates does nothing.
     */
    private static LocationManager locationManager = null;
    private static String provider = "";
    /**
     * Lua function id of the pending request, or -1 when no caller is waiting; it is reset after
     * the first location is delivered.
     */
    private static int callbackMethodId = -1;

    /**
     * LocationListener
     */
    private static LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("LUA-GPSFunction","onStatusChanged");
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("LUA-GPSFunction","onProviderEnabled");

        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("LUA-GPSFunction","onProviderDisabled");

        }

        @Override
        public void onLocationChanged(Location location) {
            String locationText = location.getLatitude() + "," + location.getLongitude();
            Log.d("LUA-GPSFunction",locationText);
            updateLocation(locationText);
        }
    };

    /**
     * StartGPS
     */
    public static void startUpdatingLocation() {
        //获取地理位置管理器
        if (ActivityCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Reached only when fine or coarse location permission is granted; otherwise nothing
            // happens and the Lua callback stays pending.
            locationManager = (LocationManager) Cocos2dxActivityWrapper.getContext().getSystemService(Context.LOCATION_SERVICE);
            //获取所有可用的位置提供器
            List<String> providers = locationManager.getProviders(true);
            // GPS is preferred over network; with neither enabled the user sees a toast and no
            // location is requested.
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                //如果是GPS
                provider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                //如果是网络
                provider = LocationManager.NETWORK_PROVIDER;
            } else {
                Toast.makeText(Cocos2dxActivityWrapper.getContext(), "请检查网络或GPS是否打开", Toast.LENGTH_LONG).show();
                return;
            }
            // A cached fix is queued for delivery before the listener below is registered; the
            // queued updateLocation runs 50 ms later and unregisters the listener again, so the
            // first queued fix wins.
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                String locationText = location.getLatitude() + "," + location.getLongitude();
                updateLocation(locationText);
            }
            Log.d("LUA-GPSFunction","requestLocationUpdates");
            // Asks for updates at most every 100 ms and only after moving at least 1 metre.
            locationManager.requestLocationUpdates(provider, 100, 1, locationListener);
        }
    }

    /**
     * 移除监听
     */
    public static void removeUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public static void getLocationInfo(int methodId) {
        Log.i("LUA-GPSFunction", "call getLocationInfo");
        Context context = Cocos2dxActivityWrapper.getContext();
        if (context != null) {
            // Releases the Lua function from an earlier request that never got a location, so only
            // the newest caller is answered.
            if (callbackMethodId != -1) {
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
                callbackMethodId = -1;
            }
            callbackMethodId = methodId;

            Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    startUpdatingLocation();
                }
            }, 50);
        } else {
            Log.e("LUA-GPSFunction", "GPSFunction not availiable");
        }
    }

    /**
     * 回调更新当前位置
     */
    public static void updateLocation(final String location) {
        Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
            @Override
            public void run() {
                Log.d("LUA-GPSFunction","updateLocation");
                // Stopping updates first makes each request one-shot; fixes queued after the first
                // find callbackMethodId at -1 and only remove updates again.
                removeUpdates();
                if (callbackMethodId != -1) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId, location);
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
                    callbackMethodId = -1;
                }
            }
        },50);
    }
}
