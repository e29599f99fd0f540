/*
 * Stand-in for the in-app billing helper's response handler, written for this project's build and
 * tests. It hands answers to the registered observer on that observer's handler. Nothing in the
 * stand-in reports a purchase state: only a test's own call to purchaseResponse does.
 */
package com.android.vending.billing.utils;

public class ResponseHandler {
    interface Answer {
        void to(PurchaseObserver observer);
    }

    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static synchronized void unregister(PurchaseObserver observer) {
        if (sPurchaseObserver == observer) {
            sPurchaseObserver = null;
        }
    }

    /** Reports a purchase state of productId to the registered observer. */
    public static void purchaseResponse(final Consts.PurchaseState purchaseState, final String productId) {
        answer(new Answer() {
            public void to(PurchaseObserver observer) {
                // Quantity is fixed at 1 and the payload null; the sample library passes the
                // store's values and also records the purchase in its database.
                observer.onPurchaseStateChange(purchaseState, productId, 1, System.currentTimeMillis(), null);
            }
        });
    }

    static synchronized void answer(final Answer answer) {
        final PurchaseObserver observer = sPurchaseObserver;
        if (observer != null) {
            observer.post(new Runnable() {
                public void run() {
                    answer.to(observer);
                }
            });
        }
    }
}
