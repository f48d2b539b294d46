/*
 * Stand-in for the maker's billing library (com.privenix.billing.AdManager), which is not served.
 * It answers unpaid: nothing is ever purchased.
 */
package com.privenix.billing;

import com.privenix.billing.helper.AdHandler;

public class AdManager {

    public enum ProductType {
        UNLIMIT
    }

    public interface PurchaseListener {
        void onPurchaseStatusChecked();
    }

    private final PurchaseListener listener;
    private final AdHandler session = new AdHandler();

    public AdManager(PurchaseListener listener) {
        this.listener = listener;
    }

    public AdHandler getSession() {
        return session;
    }

    /** Checks the purchases and reports back. */
    public void setup() {
        listener.onPurchaseStatusChecked();
    }

    public boolean isUnlimitPurchased() {
        return false;
    }

    public boolean isPremiumPurchased() {
        return false;
    }

    /** The purchase does not go through; the status is reported again, still unpaid. */
    public void purchase(ProductType type) {
        listener.onPurchaseStatusChecked();
    }
}
