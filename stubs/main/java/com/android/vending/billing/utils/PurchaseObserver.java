/*
 * Stand-in for the in-app billing helper's observer, written for this project's build and tests.
 * Its callbacks run on the handler it was made with.
 */
package com.android.vending.billing.utils;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
    private final Handler mHandler;

    public PurchaseObserver(Activity activity, Handler handler) {
        // The activity is dropped here; the sample library's observer keeps it to open the store's
        // buy page.
        mHandler = handler;
    }

    void post(Runnable callback) {
        mHandler.post(callback);
    }

    public abstract void onBillingSupported(boolean supported, String type);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);
}
