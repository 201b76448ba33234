package com.talmeren.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;

import com.talmeren.lib.Host;
import com.talmeren.lib.LuaTestBase;
import com.talmeren.lib.core.functions.GPSFunction;
import com.talmeren.lib.core.functions.GetDeepLinksFunction;
import com.talmeren.lib.core.functions.NetworkFunction;
import com.talmeren.lib.core.functions.RegBatteryCallbackFunction;
import com.talmeren.lib.core.voice.VoiceBridge;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

public class CoreTest extends LuaTestBase {

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void networkStatusIsNoneMobileOrWifi() {
        setNetwork(-1);
        assertEquals(0, NetworkFunction.networkStatus());
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, NetworkFunction.networkStatus());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals(2, NetworkFunction.networkStatus());
    }

    @Test
    public void networkComingUpReachesGlobalCallback() {
        setNetwork(-1);
        assertEquals(0, NetworkFunction.startNotifierNetworkStatus(1));
        idle(0);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        idle(0);
        setNetwork(-1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        idle(0);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        idle(0);
        assertEquals(Arrays.asList("2", "0", "2"), global("networkStatusChangedGlobalCallback"));
        NetworkFunction.unRegisterNet(activity);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    private static Location location(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void locationGoesToLuaFromCachedFixOrUpdateOnlyWithPermission() {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(31.2, 121.5));
        GPSFunction.getLocationInfo(3);
        idle(200);
        assertTrue(lua(3).isEmpty());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GPSFunction.getLocationInfo(4);
        idle(200);
        assertEquals(Collections.singletonList("31.2,121.5"), lua(4));

        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        GPSFunction.getLocationInfo(5);
        idle(200);
        shadowOf(lm).simulateLocation(location(22.5, 114.1));
        idle(200);
        assertEquals(Collections.singletonList("22.5,114.1"), lua(5));
    }

    @Test
    public void deepLinkIsLaunchingDataOrEmpty() {
        assertEquals("", GetDeepLinksFunction.apply());
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("talmeren://room/42")));
        assertEquals("talmeren://room/42", GetDeepLinksFunction.apply());
    }

    @Test
    public void batteryBroadcastGivesJsonUntilUnregistered() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL);
        RegBatteryCallbackFunction.apply(6);
        activity.sendBroadcast(battery);
        idle(500);
        assertEquals(Collections.singletonList("{\"level\":45, \"scale\":100, \"isCharging\":true}"), lua(6));

        RegBatteryCallbackFunction.apply(-1);
        assertTrue(Cocos2dxLuaJavaBridge.calls.contains("releaseLuaFunction 6"));
        activity.sendBroadcast(battery);
        idle(500);
        assertTrue(lua(-1).isEmpty());
    }

    @Test
    public void recordingNeedsAudioPermission() {
        String file = new File(activity.getCacheDir(), "voice.amr").getPath();
        assertEquals(0, VoiceBridge.isAudioAccessAble());
        assertFalse(VoiceBridge.Start(file));
        assertFalse(VoiceBridge.Stop());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(1, VoiceBridge.isAudioAccessAble());
        assertTrue(VoiceBridge.Start(file));
        assertTrue(VoiceBridge.Stop());
    }

    @Test
    public void playbackCompletionReachesHandleOnce() {
        String file = new File(activity.getCacheDir(), "voice.amr").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertTrue(VoiceBridge.Play(file, 8));
        idle(2000);
        assertEquals(Collections.singletonList(""), lua(8));
        assertTrue(Cocos2dxLuaJavaBridge.calls.contains("releaseLuaFunction 8"));
    }
}
