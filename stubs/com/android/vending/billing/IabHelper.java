package com.android.vending.billing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the Play in-app billing helper IabHelper (not served by any registry here). It
 * answers unpaid: nothing is owned, and a purchase flow ends without payment, as a user cancel.
 * launchPurchaseFlow opens the store's purchase screen (ACTION_PURCHASE, for result
 * PURCHASE_REQUEST_CODE; under Robolectric the test delivers its result) and the flow ends when
 * that result is handed to handleActivityResult. Only a test's own payNextPurchase call makes the
 * next flow that ends with RESULT_OK paid: the purchase is built from the flow (SKU, developer
 * payload) and carries the test's signature; it is owned until consumed. Owned purchases are kept
 * in the app's preferences. Nothing is verified here (the key is
 * not used): the caller checks the signature. Answers reach their listeners on the main thread.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final int PURCHASE_REQUEST_CODE = 10001;

    private static final String TAG = "IabHelper";
    private static final String KPrefs = "com.android.vending.billing.owned";

    private static String sNextPaymentSignature;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebug;
    private boolean mDisposed;

    private OnIabPurchaseFinishedListener mPurchaseListener;
    private String mPurchaseSku;
    private String mPurchasePayload;

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    /** Test use only: the next purchase flow that ends with RESULT_OK is paid, with this signature. */
    public static synchronized void payNextPurchase(String signature) {
        sNextPaymentSignature = signature;
    }

    private static synchronized String takePayment() {
        String signature = sNextPaymentSignature;
        sNextPaymentSignature = null;
        return signature;
    }

    public void enableDebugLogging(boolean enable) {
        mDebug = enable;
    }

    private void post(Runnable r) {
        mHandler.post(() -> {
            // After dispose, posted answers are dropped silently; the billing helper throws
            // IllegalStateException on calls made after dispose.
            if (!mDisposed) {
                r.run();
            }
        });
    }

    private void logDebug(String msg) {
        if (mDebug) {
            Log.d(TAG, msg);
        }
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // Always succeeds without binding to the store's billing service; the billing helper binds
        // to it, and that step can fail.
        post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        post(() -> {
            Inventory inventory = new Inventory();
            for (Object stored : owned().getAll().values()) {
                inventory.addPurchase(fromStore((String) stored));
            }
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        });
    }

    /**
     * No request-code parameter: the flow always uses PURCHASE_REQUEST_CODE, whereas the billing
     * helper takes the code from the caller.
     */
    public void launchPurchaseFlow(Activity activity, String sku, OnIabPurchaseFinishedListener listener, String payload) {
        logDebug("Launching purchase flow for " + sku);
        mPurchaseListener = listener;
        mPurchaseSku = sku;
        mPurchasePayload = payload;
        Intent intent = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
                .putExtra("ITEM_ID", sku).putExtra("DEVELOPER_PAYLOAD", payload);
        try {
            activity.startActivityForResult(intent, PURCHASE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /** Ends the purchase flow with the purchase screen's result; false for any other request. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        String signature = resultCode == Activity.RESULT_OK ? takePayment() : null;
        if (signature == null) {
            logDebug("Purchase ended without payment.");
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        try {
            long now = System.currentTimeMillis();
            String json = new JSONObject().put("orderId", "LOCAL." + now)
                    .put("packageName", mContext.getPackageName()).put("productId", mPurchaseSku)
                    .put("purchaseTime", now).put("purchaseState", 0)
                    .put("developerPayload", mPurchasePayload)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString();
            Purchase purchase = new Purchase(json, signature);
            owned().edit().putString(mPurchaseSku, toStore(purchase)).apply();
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(() -> {
            String stored = owned().getString(purchase.getSku(), null);
            if (stored != null && fromStore(stored).getToken().equals(purchase.getToken())) {
                owned().edit().remove(purchase.getSku()).apply();
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
            } else {
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned"));
            }
        });
    }

    public void dispose() {
        logDebug("Disposing.");
        mDisposed = true;
        mPurchaseListener = null;
    }

    private SharedPreferences owned() {
        return mContext.getSharedPreferences(KPrefs, Context.MODE_PRIVATE);
    }

    private static String toStore(Purchase p) throws JSONException {
        return new JSONObject().put("json", p.getOriginalJson()).put("signature", p.getSignature()).toString();
    }

    private static Purchase fromStore(String stored) {
        try {
            JSONObject o = new JSONObject(stored);
            return new Purchase(o.getString("json"), o.getString("signature"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
