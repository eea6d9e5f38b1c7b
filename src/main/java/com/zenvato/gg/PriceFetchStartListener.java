/*
 * Connection listener that carries one sku whose price was asked for before billing connected. An
 * OK setup marks BillingHelper ready and fetches that price, while a failed setup tells the game
 * an empty price at once. A later disconnect only clears readiness and does not reconnect.
 */
package com.zenvato.gg;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class PriceFetchStartListener implements BillingClientStateListener {
    private final String sku;

    public PriceFetchStartListener(String sku) {
        this.sku = sku;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BillingHelper.setReady(true);
            BillingHelper.fetchPriceNow(sku);
        } else {
            JniHelper.onPriceFetchedNative(sku, "");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        BillingHelper.setReady(false);
    }
}
