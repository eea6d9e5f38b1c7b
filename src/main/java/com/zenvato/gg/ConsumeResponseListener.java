/*
 * Forwards each consume result and its purchase token to BillingHelper.onConsumeResult. It shares
 * its simple name with the library interface, which is why that interface is written out in full.
 */
package com.zenvato.gg;

import com.android.billingclient.api.BillingResult;

public class ConsumeResponseListener implements com.android.billingclient.api.ConsumeResponseListener {
    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken) {
        BillingHelper.onConsumeResult(result, purchaseToken);
    }
}
