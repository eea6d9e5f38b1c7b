// Stand-in for the billing library's client and its store (not served here): called members only.
// Products come from billing-catalogue.properties; it takes no payment. It answers on the main
// thread and logs what the store is asked under the tag "BillingStore".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final String TAG = "BillingStore";
    private static final Properties CATALOGUE = new Properties();

    static {
        try (java.io.InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.properties")) {
            CATALOGUE.load(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored and no service is bound, unlike the library, which connects to the
     * store's service.
     */
    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        // Nothing is ever pending or disconnected by itself here
        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }
        public Builder enableAutoServiceReconnection() { return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    public boolean isReady() { return connected; }

    /**
     * Always reports OK one main-looper turn later; the library can fail setup with an error code.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> {
            connected = true;
            stateListener.onBillingSetupFinished(result());
        });
    }

    public void endConnection() { connected = false; }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        if (connected) for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = ProductType.INAPP.equals(product.productType) ? findProduct(product.productId) : null;
            if (details != null) found.add(details);
            Log.i(TAG, "queryProductDetails " + product.productId + (details != null ? " found" : " unknown"));
        }
        BillingResult result = result();
        mainHandler.post(() -> detailsListener.onProductDetailsResponse(result, new QueryProductDetailsResult(found)));
    }

    /**
     * Shows no purchase screen and charges nothing. It logs the request and always answers
     * USER_CANCELED with a null list, while the library shows the store's purchase flow and
     * reports its real outcome.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (connected) {
            Log.i(TAG, "launchBillingFlow product=" + params.productDetailsParamsList.get(0).productDetails.productId
                    + " account=" + params.obfuscatedAccountId + " profile=" + params.obfuscatedProfileId
                    + " (unpaid)");
            mainHandler.post(() -> listener.onPurchasesUpdated(
                    BillingResult.newBuilder().setResponseCode(BillingResponseCode.USER_CANCELED).build(), null));
        }
        return result();
    }

    /**
     * Answers OK for any token while connected; the library fails a token the user does not own.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        if (connected) Log.i(TAG, "consume " + params.purchaseToken);
        BillingResult result = result();
        mainHandler.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        BillingResult result = result();
        mainHandler.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    // OK while connected, else SERVICE_DISCONNECTED
    private BillingResult result() {
        return BillingResult.newBuilder()
                .setResponseCode(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED).build();
    }

    private static ProductDetails findProduct(String productId) {
        String entry = CATALOGUE.getProperty(productId);
        if (entry == null) return null;
        String[] priceAndCurrency = entry.split(" ");
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(priceAndCurrency[1]));
        return new ProductDetails(productId, format.format(new BigDecimal(priceAndCurrency[0])));
    }
}
