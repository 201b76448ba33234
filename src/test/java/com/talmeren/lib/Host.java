package com.talmeren.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandIn;
import com.facebook.FacebookSdk;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the host must prepare before Robolectric starts the activity: nothing may leave this
 * machine (Facebook's app events and ad id), and Google Play's billing service is the stand-in.
 */
public class Host {

    public static InAppBillingStandIn prepare() {
        Application app = RuntimeEnvironment.getApplication();
        FacebookSdk.setAutoLogAppEventsEnabled(false);
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        InAppBillingStandIn billing = new InAppBillingStandIn(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingStandIn"), billing);
        return billing;
    }

    public static Cocos2dxActivityWrapper start(Intent intent) {
        Cocos2dxActivityWrapper activity = Robolectric.buildActivity(Cocos2dxActivityWrapper.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
