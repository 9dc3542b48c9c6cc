/*
 * STAND-IN for the in-app billing helper. Billing cannot be had here, so this answers as a store
 * would for a user who has paid nothing: setup succeeds, the inventory holds no purchase and every
 * purchase flow fails. Only a test may add a purchase, through addPurchaseForTest.
 */
package com.welletra.iab;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private static final List<Purchase> testPurchases = new ArrayList<Purchase>();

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

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: the store then reports this purchase as owned. */
    public static void addPurchaseForTest(Purchase purchase) {
        testPurchases.add(purchase);
    }

    /** For tests only: the store forgets every purchase again. */
    public static void clearPurchasesForTest() {
        testPurchases.clear();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (Purchase p : testPurchases)
            inventory.addPurchase(p);
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                "No purchase: billing is not available."), null);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed."));
    }

    public void flagEndAsync() {
    }
}
