/*
 * Stand-in for the in-app billing helper's service, written for this project's build and tests.
 * No store is reached and nothing is ever paid: a purchase request is answered
 * RESULT_USER_CANCELED and a restore RESULT_OK with no purchases found.
 */
package com.android.vending.billing.utils;

import android.content.Context;

public class BillingService {

    public static class RequestPurchase {
    }

    public static class RestoreTransactions {
    }

    /** No store connection is bound here. */
    public void setContext(Context context) {
    }

    public boolean checkBillingSupported() {
        // Answers true at once and never calls onBillingSupported; the sample library sends the
        // request to the store, whose answer reaches onBillingSupported.
        return true;
    }

    public void requestPurchase(String productId, String itemType, String developerPayload) {
        final RequestPurchase request = new RequestPurchase();
        ResponseHandler.answer(new ResponseHandler.Answer() {
            public void to(PurchaseObserver observer) {
                observer.onRequestPurchaseResponse(request, Consts.ResponseCode.RESULT_USER_CANCELED);
            }
        });
    }

    public void restoreTransactions() {
        final RestoreTransactions request = new RestoreTransactions();
        ResponseHandler.answer(new ResponseHandler.Answer() {
            public void to(PurchaseObserver observer) {
                observer.onRestoreTransactionsResponse(request, Consts.ResponseCode.RESULT_OK);
            }
        });
    }

    /** No store connection is bound here. */
    public void unbind() {
    }
}
