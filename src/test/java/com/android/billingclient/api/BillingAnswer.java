package com.android.billingclient.api;

/**
 * Test code alone switches the billing stand-in to paid or pending purchases, and back to unpaid.
 */
public final class BillingAnswer {
    public static void set(int purchaseState) {
        BillingClient.answer = purchaseState;
    }
}
