// Stand-in for the billing library (not served here): called members only.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String purchaseToken;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) { params.purchaseToken = purchaseToken; return this; }
        /**
         * Builds without any check here; the library's build throws when no purchase token was
         * set.
         */
        public AcknowledgePurchaseParams build() { return params; }
    }
}
