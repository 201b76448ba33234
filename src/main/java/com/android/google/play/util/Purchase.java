/*
 * Parses one purchase's JSON into its sku, token and developer payload, and keeps the raw JSON and
 * the signature as received.
 */
package com.android.google.play.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from Google Play's JSON purchase data and its signature.
 */
public class Purchase {
    String mSku;
    String mToken;
    String mDeveloperPayload;
    String mOriginalJson;
    String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // Malformed JSON throws JSONException, which IabHelper turns into IABHELPER_BAD_RESPONSE.
        // A missing field becomes "" through optString instead, so getSku can return an empty
        // string.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mDeveloperPayload = o.optString("developerPayload");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
