/*
 * Handles in-app billing through IabHelper, as a plugin that observes the activity lifecycle.
 * onCreate builds the helper and starts setup. When setup succeeds, isInit is set, a broadcast
 * receiver is registered, and the inventory is queried so that any listed SKU still owned gets
 * consumed. purchaseItem launches the purchase flow, which continues through onActivityResult into
 * the purchase listener, then consumeAsync, then the consume listener. The consume listener
 * reports to GoogleplayBridge.onConsumeResult. onDestroy disposes the helper and sets it to null,
 * and every listener checks for null before doing anything.
 */
package com.talmeren.lib.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.android.google.play.util.IabBroadcastReceiver;
import com.android.google.play.util.IabHelper;
import com.android.google.play.util.IabResult;
import com.android.google.play.util.Inventory;
import com.android.google.play.util.Purchase;
import com.talmeren.lib.core.Cocos2dxActivityWrapper;
import com.talmeren.lib.core.IPlugin;
import com.talmeren.lib.core.LifecycleObserverAdapter;

public class GoogleplayPlugin extends LifecycleObserverAdapter implements IPlugin, IabBroadcastReceiver.IabBroadcastListener {
    protected static final String TAG = "LUA-"+GoogleplayPlugin.class.getSimpleName();
    
    /**
     * Null before onCreate and after onDestroy; the listeners return early in either case.
     */
    public IabHelper mHelper;

    public IabBroadcastReceiver mBroadcastReceiver;
    
    protected String id;
    
    /**
     * Passed as the second argument to the IabHelper constructor.
     */
    public String APP_ID = "";

    public GoogleplayPlugin(String appid) {
        APP_ID = appid;
    }

    /**
     * Set only when setup succeeds; purchaseItem refuses to run while it is false.
     */
    public boolean isInit = false;
    
    // list item identifiers (these are sku's configured in your developer console)
    private String[] SKU_ITEMS = {
    "10001","10002","10003","10004","10005","10006","10007",
    "20001","20002","20003","20004","20005","20006",
    "30001","30002","30003","30004","30005","30006","30007"
    };
    
    
    /**
     * Failed purchases are reported to Lua at once. A successful purchase is reported only after
     * it has been consumed.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.e(TAG, "Error purchasing: " + result);
                GoogleplayBridge.onConsumeResult(false, "", "");
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Log.e(TAG, "Error purchasing. Authenticity verification failed.");
                GoogleplayBridge.onConsumeResult(false, "", "");
                return;
            }

            try {
                // If another async operation is running, the exception is logged and no result is
                // sent to GoogleplayBridge for this purchase.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Log.e(TAG, "Error consumeAsync error");
            }
        }
    };
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Called for both success and failure, and it forwards the success flag together
                // with the purchase's JSON and signature.
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    if (mHelper == null) return;

                    if (!result.isSuccess()) {
                        Log.e(TAG, "Error while consuming: " + result);
                    }
                    GoogleplayBridge.onConsumeResult(result.isSuccess(), purchase.getOriginalJson(), purchase.getSignature());
                }
            };


    /**
     * A failed query is only logged; a successful one consumes whatever listed SKUs are owned.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }
            consumeAsync(inventory);
        }
    };

    public void registerGooglePlay(final Activity activity) {
        mHelper = new IabHelper(activity, APP_ID);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }
                // Checked after setup because onDestroy can set mHelper to null while setup is
                // still pending.
                if (mHelper == null) return;

                isInit = true;
                mBroadcastReceiver = new IabBroadcastReceiver(GoogleplayPlugin.this);
                // IabBroadcastReceiver calls receivedBroadcast on this listener when its broadcast
                // arrives, which queries the inventory again.
                activity.registerReceiver(mBroadcastReceiver, new IntentFilter(IabBroadcastReceiver.ACTION));
                // Purchases still owned (not yet consumed) are consumed now.
                receivedBroadcast();
            }
        });
    }
    
    /**
     * Checks every listed SKU. When a consume call throws because another operation is busy, it is
     * logged and the loop moves on to the next SKU.
     */
    public void consumeAsync(Inventory inventory) {
        Purchase gasPurchase = null;
        for (int i=0; i < SKU_ITEMS.length; i++){
            String item = SKU_ITEMS[i];
            gasPurchase = inventory.getPurchase(item);
            if (gasPurchase != null && verifyDeveloperPayload(gasPurchase)) {
                try {
                    mHelper.consumeAsync(inventory.getPurchase(item), mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Log.d(TAG, "Error consuming gas. Another async operation in progress." + item);
                }
            }
        }
    }

    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }


    public void purchaseItem(String item, String payload)
    {
        if (isInit == false) {
            Log.d(TAG, "billing startSetup fail....");
            return;
        }
        // This request code travels with the purchase flow; the flow's result comes back through
        // onActivityResult into handleActivityResult.
        int RC_REQUEST = 10000;
        try {
        	mHelper.launchPurchaseFlow(Cocos2dxActivityWrapper.getContext(), item, RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }
    
    public void initialize() {
        // After this registration the activity delivers the lifecycle callbacks below, including
        // onCreate, which starts billing setup.
        Cocos2dxActivityWrapper.getContext().addObserver(this);
    }
    
    public void setId(String id) {
        this.id = id;
    }
    

    /**
     * Called directly after setup and again on each broadcast; a query that collides with a
     * running operation is logged and skipped.
     */
    public void receivedBroadcast() {
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.e(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Unregisters the receiver and disposes the helper. mHelper is set to null even if dispose
     * throws, so that pending listeners return early.
     */
    public void onDestroy(Activity activity) {
        if (mBroadcastReceiver != null) {
            activity.unregisterReceiver(mBroadcastReceiver);
        }
        if (mHelper != null)
        {
            try {
                mHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper != null) {
            // Lets IabHelper finish a purchase flow that was started with launchPurchaseFlow.
            mHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        registerGooglePlay(activity);
    }
}
