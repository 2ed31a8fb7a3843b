package com.android.vending.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play in-app billing helper's Inventory (not served by any registry here): the
 * purchases owned (paid and not yet consumed), by SKU.
 */
public final class Inventory {

    private final Map<String, Purchase> mPurchases = new HashMap<>();

    void addPurchase(Purchase purchase) {
        mPurchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
