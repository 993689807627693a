/*
 * Stand-in for the billing library com.anjlab.android.iab.v3 (Google Play's billing service is not
 * here). Written from VIPActivity's calls only. It answers unpaid: purchase() reports onBillingError.
 * Only a test's own call to setTestPurchase makes the next purchase() succeed.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingProcessor {
    /** Play's response code for "billing unavailable". */
    private static final int BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private IBillingHandler handler;
    private final List<String> ownedProducts = new ArrayList<>();
    private String testPurchaseToken;

    private BillingProcessor(IBillingHandler handler) {
        this.handler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    public void initialize() {
        if (handler != null) {
            handler.onBillingInitialized();
        }
    }

    /** For tests only: the next purchase() succeeds with this token. */
    public void setTestPurchase(String purchaseToken) {
        testPurchaseToken = purchaseToken;
    }

    public boolean purchase(Activity activity, String productId) {
        if (handler == null) {
            return false;
        }
        if (testPurchaseToken == null) {
            handler.onBillingError(BILLING_UNAVAILABLE, new IllegalStateException("Billing is not available"));
            return false;
        }
        String token = testPurchaseToken;
        testPurchaseToken = null;
        ownedProducts.add(productId);
        handler.onProductPurchased(productId, new TransactionDetails(token));
        return true;
    }

    public boolean consumePurchase(String productId) {
        return ownedProducts.remove(productId);
    }

    public boolean loadOwnedPurchasesFromGoogle() {
        return false;
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>(ownedProducts);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        handler = null;
    }
}
