/*
 * STAND-IN for the in-app billing inventory (see IabHelper): the purchases owned, by SKU.
 */
package com.welletra.iab;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addPurchase(Purchase p) {
        purchases.put(p.getSku(), p);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
