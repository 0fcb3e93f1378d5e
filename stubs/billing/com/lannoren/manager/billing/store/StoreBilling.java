/*
 * STAND-IN: the app store's billing service, which can't be had here. It is not rebuilt: every
 * purchase answers unpaid, and nothing here marks an account paid.
 */
package com.lannoren.manager.billing.store;

public final class StoreBilling {

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    public static void purchase(String sku, PurchaseListener listener) {
        listener.onPurchaseFinished(sku, false);
    }
}
