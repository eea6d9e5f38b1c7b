// Stand-in for the billing library (not served here): called members only.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {}
    }

    private final JSONObject json;

    /** A purchase as the store reports it: JSON with "purchaseToken" and "purchaseState" (a PurchaseState). */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // Only the JSON is kept; the signature is ignored here, while the library keeps it for
        // getSignature.
        json = new JSONObject(jsonPurchaseInfo);
    }

    public int getPurchaseState() { return json.optInt("purchaseState"); }
    public String getPurchaseToken() { return json.optString("purchaseToken"); }
}
