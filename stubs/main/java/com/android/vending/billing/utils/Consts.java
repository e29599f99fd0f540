/*
 * Stand-in for the in-app billing helper's constants, written for this project's build and tests:
 * only the values the app uses.
 */
package com.android.vending.billing.utils;

public class Consts {
    public enum PurchaseState {
        /**
         * The sample library also has REFUNDED.
         */
        PURCHASED, CANCELED
    }

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED
    }
}
