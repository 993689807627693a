/*
 * Stand-in for the billing library's TransactionDetails (see BillingProcessor): holds the
 * purchaseInfo.purchaseData.purchaseToken that VIPActivity reads.
 */
package com.anjlab.android.iab.v3;

/**
 * Keeps only the token; the library's class also carries productId and orderId.
 */
public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;

    TransactionDetails(String purchaseToken) {
        purchaseInfo = new PurchaseInfo(new PurchaseData(purchaseToken));
    }

    public static class PurchaseInfo {
        public final PurchaseData purchaseData;

        PurchaseInfo(PurchaseData purchaseData) {
            this.purchaseData = purchaseData;
        }
    }

    public static class PurchaseData {
        public final String purchaseToken;

        PurchaseData(String purchaseToken) {
            this.purchaseToken = purchaseToken;
        }
    }
}
