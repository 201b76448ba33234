/*
 * Binds to Google Play's billing service, checks in-app support, and then starts purchases,
 * consumes purchases and queries owned items through the bound IInAppBillingService. Purchases,
 * consumes and inventory queries read mService, which only onServiceConnected sets, so startSetup
 * must have connected before any of them. These three operations share the mAsyncInProgress flag:
 * flagStartAsync sets it, and each completion path clears it with flagEndAsync before calling its
 * listener. A purchase has two halves: launchPurchaseFlow opens Play's screen and stores the
 * request code and listener. handleActivityResult, fed from the activity's onActivityResult, then
 * turns the answer into an IabResult and a Purchase.
 */
package com.android.google.play.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Speaks to Google Play's in-app billing service, version 3, for in-app items. One asynchronous
 * operation runs at a time: starting another meanwhile throws IabAsyncInProgressException.
 * Asynchronous work is posted to the main looper, and its listener is called there.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Passed to every service call: the support check, getBuyIntent, consumePurchase and
     * getPurchases.
     */
    private static final int API_VERSION = 3;
    /**
     * The only item type sent to the service, so Inventory never receives subscriptions.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Google Play's response codes used here; getResponseDesc describes all of 0 to 8
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Reported by startSetup when bindService returns false, so callers see the same code and
     * description as Play's own "Billing Unavailable".
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Indexed by Play's response code, so the order must follow codes 0 to 8; for example, code 7
     * gives "7:Item Already Owned".
     */
    private static final String[] RESPONSE_DESCRIPTIONS = {"OK", "User Canceled", "Service Unavailable",
            "Billing Unavailable", "Item Unavailable", "Developer Error", "Error", "Item Already Owned",
            "Item Not Owned"};

    // Keys of Google Play's bundles and intents
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    /**
     * The data list and the signature list are parallel: queryPurchases pairs entry i of one with
     * entry i of the other.
     */
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present in a getPurchases bundle when more owned items remain; queryPurchases sends it back
     * to fetch the next page.
     */
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * Thrown by flagStartAsync and by dispose; its message names the running operation taken from
     * mAsyncOperation.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    /**
     * Bound to the main looper, so the work posted by consumeAsync and queryInventoryAsync,
     * including the remote call and the listener, runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected or dispose.
     */
    private IInAppBillingService mService;
    /**
     * Kept so that dispose can unbind it; cleared when bindService fails so that dispose skips the
     * unbind.
     */
    private ServiceConnection mServiceConn;
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";
    /**
     * Together with mPurchaseListener, identifies the purchase in flight; handleActivityResult
     * accepts a result only when the code matches and the listener is set.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * base64PublicKey is the app's Google Play key; purchases are not checked against it here.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // From this point the other operations can reach the service through mService.
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // A non-OK code is passed through unchanged, so the listener can describe it
                    // with getResponseDesc; for example, 3 gives "3:Billing Unavailable".
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response,
                            response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package makes the intent explicit; since Android 5.0, bindService rejects
        // implicit service intents.
        serviceIntent.setPackage("com.android.vending");
        // When bindService returns false, no connection callback will follow, so the listener is
        // answered here, synchronously.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public void dispose() throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose because an async operation (" + mAsyncOperation + ") is in progress.");
        }
        // Null when startSetup never ran or its bind failed; unbindService throws for a connection
        // that was never bound.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Starts Google Play's purchase screen; its result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Set before the remote call, so a second purchase started while the screen is open
        // throws. The flag stays set until handleActivityResult or a failure branch clears it.
        flagStartAsync("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // A missing RESPONSE_CODE counts as OK; see getResponseCode.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Cleared before the listener runs, so the listener may start another operation at
                // once.
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Stored before the screen starts, so that handleActivityResult can recognise this
            // result when the activity passes it on.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The empty fill-in intent and zero flag masks leave Play's PendingIntent unchanged.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            // The listener was stored just above; clearing it makes a stray result with this
            // request code return false.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Returns false when the result is not the purchase screen's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also returns false once a result has been delivered, because mPurchaseListener is
        // cleared below; a second call with the same request code is ignored.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is taken and the async state reset before the result is built, so the
        // listener may start a new operation.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // With no data intent the code defaults to OK. A RESULT_OK without data therefore reaches
        // the null check and yields IABHELPER_BAD_RESPONSE.
        int responseCode = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(data.getExtras());
        Purchase purchase = null;
        IabResult result;
        // The activity's resultCode is checked before Play's code; for example, RESULT_CANCELED
        // gives -1005 even when the data says OK.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(responseCode, "Problem purchasing item.");
        } else if (purchaseData == null || dataSignature == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
        } else {
            try {
                // Only the JSON is parsed here; the signature is stored as received.
                purchase = new Purchase(purchaseData, dataSignature);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        // Posted rather than run inline, so consumeAsync returns first; the remote consume runs
        // when the main looper reaches it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase token, not the sku, tells the service which purchase to
                    // consume.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
                }
                // Cleared on success and on failure alike, before the listener runs.
                flagEndAsync();
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Queries the owned in-app items, page by page.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Passed to the listener even on error, holding whatever purchases were added
                // before the failure.
                Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(inv);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                flagEndAsync();
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    /**
     * Loops until the continuation token is null or empty. For example, a first bundle with token
     * T leads to a second call with T, and a bundle without a token ends the loop. A non-OK page
     * returns at once, and a later purchase with the same sku replaces an earlier one in
     * Inventory.
     */
    private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
        // Null asks for the first page.
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Both lists are read with the same index, so each purchase gets the signature at its
            // own position.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
            }
            continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Describes a Google Play response code (0 to 8) or one of the helper's own codes.
     */
    public static String getResponseDesc(int code) {
        // Play's codes index the table directly, and everything else goes to the switch. For
        // example, 9 lies past the table and is not a helper code, so it gives "9:Unknown".
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
            return code + ":" + RESPONSE_DESCRIPTIONS[code];
        }
        switch (code) {
            case IABHELPER_REMOTE_EXCEPTION:
                return code + ":Remote exception during initialization";
            case IABHELPER_BAD_RESPONSE:
                return code + ":Bad response received";
            case IABHELPER_SEND_INTENT_FAILED:
                return code + ":Send intent failed";
            case IABHELPER_USER_CANCELLED:
                return code + ":User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE:
                return code + ":Unknown purchase response";
            default:
                return code + ":Unknown";
        }
    }

    /**
     * Google Play leaves the code out when it is OK, and may send it as an int or a long.
     */
    private static int getResponseCode(Bundle bundle) {
        Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
        // The value is read as a Number so that both Integer and Long work; for example, a Long 7
        // yields 7. A null bundle or a missing key yields OK.
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }

    /**
     * Throws before changing anything, so the running operation's flag and name stay intact.
     */
    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        Log.d(TAG, "Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        // Restores the idle values the fields start with.
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }
}
