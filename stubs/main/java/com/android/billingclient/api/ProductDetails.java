// Stand-in for the billing library (not served here): called members only.
package com.android.billingclient.api;

public final class ProductDetails {
    final String productId;
    private final OneTimePurchaseOfferDetails offer = new OneTimePurchaseOfferDetails();

    ProductDetails(String productId, String formattedPrice) {
        this.productId = productId;
        offer.formattedPrice = formattedPrice;
    }

    /**
     * Never null here; the library returns null for a product with no one-time offer.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() { return offer; }

    public static final class OneTimePurchaseOfferDetails {
        private String formattedPrice;

        public String getFormattedPrice() { return formattedPrice; }
    }
}
