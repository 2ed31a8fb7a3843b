package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play in-app billing helper's Purchase (not served by any registry here): a
 * purchase as the store reports it, its JSON data and the store's signature over that data.
 */
public final class Purchase {

    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mData;

    /**
     * No item type argument, unlike the billing helper's Purchase(itemType, json, signature).
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        mOriginalJson = originalJson;
        mSignature = signature;
        mData = new JSONObject(originalJson);
    }

    public String getSku() {
        return mData.optString("productId");
    }

    public String getOrderId() {
        return mData.optString("orderId");
    }

    public long getPurchaseTime() {
        return mData.optLong("purchaseTime");
    }

    public int getPurchaseState() {
        return mData.optInt("purchaseState");
    }

    public String getDeveloperPayload() {
        return mData.optString("developerPayload");
    }

    public String getToken() {
        return mData.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
