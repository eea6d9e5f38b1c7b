/*
 * One class answers two billing callbacks. The kind byte fixed at construction decides which
 * callback acts, and that callback casts the target to the type BillingHelper needs. A callback of
 * the other kind does nothing, so the target is never cast there.
 */
package com.zenvato.gg;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsResult;

// kind 0 answers an acknowledgement for a Purchase, kind 1 a product details query for a sku
public class PurchaseResponseListener implements AcknowledgePurchaseResponseListener, ProductDetailsResponseListener {
    /**
     * A Purchase for kind 0, a sku String for kind 1; a target of another type throws
     * ClassCastException when the matching callback runs.
     */
    private final Object target;
    private final byte kind;

    public PurchaseResponseListener(Object target, byte kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        if (kind == 0) BillingHelper.onAcknowledgeResponse((Purchase) target, result);
    }

    @Override
    public void onProductDetailsResponse(BillingResult result, QueryProductDetailsResult detailsResult) {
        if (kind == 1) BillingHelper.onPriceQueried((String) target, result, detailsResult);
    }
}
