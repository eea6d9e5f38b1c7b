/*
 * Listener for the main billing connection. An OK setup marks BillingHelper ready and then flushes
 * the skus held while connecting; any other result only clears readiness. A lost service clears
 * readiness and asks BillingHelper to reconnect.
 */
package com.zenvato.gg;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

public class ConnectionStartListener implements BillingClientStateListener {
    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BillingHelper.setReady(true);
            BillingHelper.flushPendingSkus();
        } else {
            BillingHelper.setReady(false);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        BillingHelper.setReady(false);
        BillingHelper.reconnect();
    }
}
