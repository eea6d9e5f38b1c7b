// Stand-in for the billing library (not served here): called members only.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    List<ProductDetailsParams> productDetailsParamsList;
    String obfuscatedAccountId;
    String obfuscatedProfileId;

    public static Builder newBuilder() { return new Builder(); }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { params.productDetailsParamsList = list; return this; }
        public Builder setObfuscatedAccountId(String accountId) { params.obfuscatedAccountId = accountId; return this; }
        public Builder setObfuscatedProfileId(String profileId) { params.obfuscatedProfileId = profileId; return this; }
        /**
         * Returns the builder's own instance without checks; the library's build throws when no
         * product details were given.
         */
        public BillingFlowParams build() { return params; }
    }

    public static final class ProductDetailsParams {
        ProductDetails productDetails;

        public static Builder newBuilder() { return new Builder(); }

        public static final class Builder {
            private final ProductDetailsParams params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails) { params.productDetails = productDetails; return this; }
            public ProductDetailsParams build() { return params; }
        }
    }
}
