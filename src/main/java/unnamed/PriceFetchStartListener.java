package unnamed;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.zenvato.gg.BillingHelper;
import com.zenvato.gg.JniHelper;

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
