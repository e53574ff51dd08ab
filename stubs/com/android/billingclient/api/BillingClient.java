// Stand-in for Play Billing (no store answers on these machines): it connects, lists the three
// donation products of its own small catalogue, and answers every purchase unpaid. Only test code
// switches it to paid or pending (the field answer). Its callbacks come on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, String> CATALOGUE = new LinkedHashMap<String, String>();

    static {
        CATALOGUE.put("donate_1", "75,00 ₽");
        CATALOGUE.put("donate_2", "150,00 ₽");
        CATALOGUE.put("donate_5", "375,00 ₽");
    }

    /** What a purchase ends in: a Purchase.PurchaseState; unspecified means unpaid. */
    static int answer = Purchase.PurchaseState.UNSPECIFIED_STATE;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        handler.removeCallbacksAndMessages(null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            if (CATALOGUE.containsKey(sku)) found.add(new SkuDetails(sku, CATALOGUE.get(sku)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null) return result(BillingResponseCode.ITEM_UNAVAILABLE, "");
        final int state = answer;
        final String token = "token-" + params.skuDetails.getSku();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == Purchase.PurchaseState.UNSPECIFIED_STATE)
                    purchasesListener.onPurchasesUpdated(
                            result(BillingResponseCode.USER_CANCELED, "Пожертвование не оплачено"), null);
                else
                    purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                            Collections.singletonList(new Purchase(state, token)));
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
            }
        });
    }
}
