/*
 * Stand-in for Google Play's billing service (Google Play is a host that is not here). It answers
 * unpaid: billing is supported, nothing is owned and no purchase goes through. Only tests set
 * purchaseData and signature, as Play sends them; the purchase is then owned until consumed.
 * A host hands it to bindService for the action com.android.vending.billing.InAppBillingService.BIND
 * (under Robolectric: setComponentNameAndServiceForBindServiceForIntent).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context context;
    public String purchaseData = null;
    public String signature = null;

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** The buy intent carries the answer that Play's purchase screen gives back to the app. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent answer = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        if (purchaseData != null) {
            answer.putExtra("RESPONSE_CODE", RESULT_OK)
                    .putExtra("INAPP_PURCHASE_DATA", purchaseData)
                    .putExtra("INAPP_DATA_SIGNATURE", signature);
        } else {
            answer.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, answer,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        if (purchaseData != null) {
            skus.add(field("productId"));
            data.add(purchaseData);
            signatures.add(signature);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (purchaseData == null || !field("purchaseToken").equals(purchaseToken)) {
            return RESULT_ITEM_NOT_OWNED;
        }
        purchaseData = null;
        signature = null;
        return RESULT_OK;
    }

    private String field(String name) {
        try {
            return new JSONObject(purchaseData).getString(name);
        } catch (JSONException e) {
            return "";
        }
    }
}
