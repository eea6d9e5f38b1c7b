package unnamed;

import com.android.billingclient.api.BillingResult;
import com.zenvato.gg.BillingHelper;

public class ConsumeResponseListener implements com.android.billingclient.api.ConsumeResponseListener {
    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken) {
        BillingHelper.onConsumeResult(result, purchaseToken);
    }
}
