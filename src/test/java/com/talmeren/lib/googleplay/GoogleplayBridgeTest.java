package com.talmeren.lib.googleplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.google.play.util.IabHelper;
import com.android.google.play.util.IabResult;
import com.talmeren.lib.Host;
import com.talmeren.lib.LuaTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class GoogleplayBridgeTest extends LuaTestBase {
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.talmeren.lib\","
            + "\"productId\":\"10001\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
            + "\"developerPayload\":\"payload\",\"purchaseToken\":\"tok1\"}";

    /** Buys through Play's purchase screen, whose answer the stand-in put into the buy intent. */
    private JSONObject buy(int handle) throws Exception {
        GoogleplayBridge.registerLuaCallbackHandler(handle);
        GoogleplayBridge.purchase("10001", "payload");
        ShadowActivity.IntentSenderRequest buyFlow = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(10000, buyFlow.requestCode);
        Intent playScreen = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.android.vending", playScreen.getPackage());
        shadowOf(activity).callOnActivityResult(buyFlow.requestCode, Activity.RESULT_OK, playScreen);
        idle(0);
        return new JSONObject(lua(handle).get(0));
    }

    @Test
    public void unpaidPurchaseGivesResultFalse() throws Exception {
        assertTrue(GoogleplayBridge.isSupport());
        assertFalse(buy(16).getBoolean("result"));
    }

    @Test
    public void paidPurchaseIsConsumedAndGivesReceipt() throws Exception {
        billing.purchaseData = PURCHASE;
        billing.signature = "c2lnbmF0dXJl";
        JSONObject result = buy(17);
        assertTrue(result.getBoolean("result"));
        assertEquals(PURCHASE, result.getString("receipt"));
        assertEquals("c2lnbmF0dXJl", result.getString("signature"));
        assertNull(billing.purchaseData);
    }

    @Test
    public void ownedPurchaseIsConsumedAtSetup() {
        billing.purchaseData = PURCHASE;
        billing.signature = "c2lnbmF0dXJl";
        Host.start(new Intent());
        assertNull(billing.purchaseData);
    }

    @Test
    public void resultMessageDescribesPlayAndHelperCodes() {
        assertEquals("Problem purchasing item. (response: 7:Item Already Owned)",
                new IabResult(7, "Problem purchasing item.").getMessage());
        assertEquals("-1005:User cancelled", new IabResult(IabHelper.IABHELPER_USER_CANCELLED, " ").getMessage());
    }
}
