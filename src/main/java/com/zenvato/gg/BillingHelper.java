/*
 * Wraps one process-wide billing client for one-time in-app products and reports results to native
 * code through JniHelper. init binds the client to an activity held weakly and starts the
 * connection. launchPurchase, fetchPriceAsync and showCheckoutDialog read the shared static client
 * and instance under lock, then call the library outside it. While the client is not ready,
 * purchases are queued as SKUs, and flushPendingSkus replays them. Purchased items are consumed
 * and reported as success, and failed price lookups report an empty string. After destroy, every
 * launch is refused until init runs again.
 */
package com.zenvato.gg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingHelper implements PurchasesUpdatedListener {
    /**
     * Guards the client, the instance, the user id and the readiness flag when they change
     * together; getLock lets other classes take the same monitor.
     */
    private static final Object lock = new Object();

    /**
     * Weak, so the helper does not keep the activity reachable; every use checks for null and
     * isFinishing before touching it.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * Static and shared across helper instances; volatile so the snapshots taken outside the lock
     * see the latest client.
     */
    private static volatile BillingClient billingClient;
    private static volatile BillingHelper instance;
    // Pending SKUs are guarded by their own monitor, the user id by `lock`
    private static final List<String> pendingSkus =
            Collections.synchronizedList(new ArrayList<String>());
    /**
     * Last non-empty id given to init or updateUserId; null or empty input never clears it.
     */
    private static volatile String userId = null;

    /**
     * This class only ever sets it to false, before each connection attempt. It becomes true only
     * through setReady, and a launch needs both this flag and the client's own isReady.
     */
    private static volatile boolean isReady = false;
    /**
     * Set by destroy and cleared by init; launchPurchase checks it before and again inside the
     * lock, because destroy may run in between.
     */
    private static volatile boolean isDestroyed = false;

    private BillingHelper(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public static BillingClient getBillingClient() { return billingClient; }
    public static BillingHelper getInstance() { return instance; }
    public static Object getLock() { return lock; }
    public static void setReady(boolean ready) { isReady = ready; }
    /**
     * Skips the readiness check that fetchPriceAsync makes and queries the current client
     * directly.
     */
    public static void fetchPriceNow(String sku) { internalFetchPrice(sku); }
    public static WeakReference<Activity> getActivityRef(BillingHelper helper) { return helper.activityRef; }

    /**
     * Only an Activity context is accepted, because the helper later launches the flow and dialogs
     * on it; the client itself is built from the application context.
     */
    public static void init(Context context, String initUserId) {
        if (context == null || !(context instanceof Activity)) return;

        try {
            synchronized (lock) {
                isDestroyed = false;

                // With stored id "a", init("b") gives true, init("a") gives false, and init(null)
                // or init("") gives false and keeps "a".
                boolean userChanged = initUserId != null && !initUserId.isEmpty() && !initUserId.equals(userId);
                if (initUserId != null && !initUserId.isEmpty()) userId = initUserId;

                // Dispose of an existing client unless it is still usable
                if (instance != null && billingClient != null) {
                    // Kept as is when the activity is alive and the client is ready, or when it is
                    // alive and not ready but the user is unchanged (no reconnect is started
                    // then). A gone or finishing activity, a changed user on an unready client, or
                    // an exception falls through to teardown.
                    try {
                        Activity act = instance.activityRef.get();
                        if (act != null && !act.isFinishing()) {
                            if (billingClient.isReady()) {
                                // Already ready; the connection is kept whether or not the user changed
                                return;
                            }
                            // Not ready but alive; recreate only when the user changed
                            if (!userChanged) return;
                        }
                    } catch (Exception e) {
                        // fall through to recreate
                    }
                    // Errors from endConnection are ignored, so the fields below are always
                    // cleared.
                    try { billingClient.endConnection(); } catch (Exception e) { }
                    billingClient = null;
                    instance = null;
                    isReady = false;
                }

                // The new helper becomes the purchase listener, so purchase updates are routed to
                // onStaticPurchasesUpdated.
                instance = new BillingHelper((Activity) context);
                billingClient = BillingClient.newBuilder(context.getApplicationContext())
                        .setListener(instance)
                        .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .build())
                        .enableAutoServiceReconnection()
                        .build();

                if (billingClient != null) startConnection();
            }
        } catch (Exception e) {
            // Reset everything on error
            synchronized (lock) {
                // A failure while building leaves no half-made client: everything is cleared, so
                // later calls return early on a null client.
                try { if (billingClient != null) billingClient.endConnection(); } catch (Exception ex) { }
                billingClient = null;
                instance = null;
                isReady = false;
            }
        }
    }

    /**
     * Takes a snapshot of the client and clears the flag under the lock, then connects outside it
     * so the monitor is not held during the library call.
     */
    private static void startConnection() {
        BillingClient bc;
        synchronized (lock) {
            bc = billingClient;
            if (bc == null) return;
            isReady = false; // Reset before attempting connection
        }
        try {
            bc.startConnection(new ConnectionStartListener());
        } catch (Exception e) {
            // If startConnection throws immediately, ensure flags reset
            synchronized (lock) { isReady = false; }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        onStaticPurchasesUpdated(result, purchases);
    }

    /**
     * Only PURCHASED entries are handled, so pending ones are skipped. Each purchase is consumed
     * so it can be bought again, and success is reported right away without waiting for the
     * consume result; two purchases give two consumes and two success messages. Exceptions are
     * swallowed so nothing is thrown back into the library.
     */
    private static void onStaticPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        try {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        consumePurchase(purchase);
                        JniHelper.MessageBoxPaymentResult("success");
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void handlePurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        onStaticPurchasesUpdated(result, purchases);
    }

    /**
     * Acknowledges the purchase by its token; a missing client, a null purchase or an empty token
     * returns silently.
     */
    private static void handlePurchase(Purchase purchase) {
        if (purchase == null) return;
        BillingClient bc;
        synchronized (lock) {
            bc = billingClient;
        }
        if (bc == null) return;

        String token = purchase.getPurchaseToken();
        if (token == null || token.isEmpty()) return;
        try {
            bc.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(token)
                            .build(),
                    new PurchaseResponseListener(purchase, (byte) 0));
        } catch (Exception e) {
        }
    }

    public static void onAcknowledgeResponse(Purchase purchase, BillingResult result) {
        handleAcknowledgeResponse(purchase, result);
    }

    /**
     * Only an OK acknowledgment leads to a consume and a success message; any other code sends
     * nothing to native code.
     */
    private static void handleAcknowledgeResponse(Purchase purchase, BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            consumePurchase(purchase);
            JniHelper.MessageBoxPaymentResult("success");
        }
    }

    /**
     * Same snapshot pattern as startConnection: the client is read under the lock and used outside
     * it; a null purchase, a missing client or an empty token skips the consume.
     */
    private static void consumePurchase(Purchase purchase) {
        if (purchase == null) return;
        BillingClient bc;
        synchronized (lock) {
            bc = billingClient;
        }
        if (bc == null) return;

        String token = purchase.getPurchaseToken();
        if (token == null || token.isEmpty()) return;
        try {
            ConsumeParams cp = ConsumeParams.newBuilder()
                    .setPurchaseToken(token)
                    .build();
            bc.consumeAsync(cp, new ConsumeResponseListener());
        } catch (Exception e) {
        }
    }

    public static void onConsumeResult(BillingResult result, String purchaseToken) {
        consumeFinished(result, purchaseToken);
    }

    // Consume results need no further handling
    private static void consumeFinished(BillingResult result, String purchaseToken) {
    }

    public static void onPriceQueried(String sku, BillingResult result, QueryProductDetailsResult detailsResult) {
        handlePriceResult(sku, result, detailsResult);
    }

    // Reports the formatted price to native code, or an empty string when unavailable
    private static void handlePriceResult(String sku, BillingResult result, QueryProductDetailsResult detailsResult) {
        // Only the first details entry is read, because each query asks for a single SKU.
        List<ProductDetails> details = detailsResult != null ? detailsResult.getProductDetailsList() : null;
        ProductDetails.OneTimePurchaseOfferDetails offer;
        String formattedPrice;
        // An OK response with no one-time offer, or an empty list, also yields "".
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null && !details.isEmpty()
                && (offer = details.get(0).getOneTimePurchaseOfferDetails()) != null) {
            formattedPrice = offer.getFormattedPrice();
        } else {
            formattedPrice = "";
        }
        // Native failures are swallowed so the billing callback never throws.
        try { JniHelper.onPriceFetchedNative(sku, formattedPrice); } catch (Exception ignored) {}
    }

    /**
     * The id is read when the details callback builds its params, so an update made while a query
     * is still running still applies to that flow.
     */
    public static void updateUserId(String newUserId) {
        try {
            synchronized (lock) {
                if (newUserId != null && !newUserId.isEmpty()) userId = newUserId;
            }
        } catch (Exception e) {
        }
    }

    public static void launchPurchase(String sku) {
        launchPurchase(sku, null);
    }

    // Connect if needed, query product details, then launch on the UI thread
    public static void launchPurchase(final String sku, final String profileId) {
        // Cheap early exit; the lock below repeats the destroyed check for the race with destroy.
        if (sku == null || sku.isEmpty() || isDestroyed) return;

        try {
            final BillingClient bc;
            final Activity act;
            synchronized (lock) {
                if (isDestroyed) return;
                bc = billingClient;
                BillingHelper inst = instance;
                act = (inst != null) ? inst.activityRef.get() : null;
            }
            if (bc == null || act == null || act.isFinishing()) return;

            // Example: flag false but client ready means the SKU is only queued and waits for a
            // flush; client not ready means it is queued and a reconnect starts.
            if (!isReady || !bc.isReady()) {
                // Duplicates are kept, so the same SKU queued twice is later launched twice.
                synchronized (pendingSkus) { pendingSkus.add(sku); }
                if (!bc.isReady()) { startConnection(); }
                return;
            }

            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();

            // Requests one INAPP product; the launch below goes through runOnUiThread because the
            // billing flow must start on the activity's UI thread.
            bc.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                    (BillingResult br, QueryProductDetailsResult qr) -> {
                        try {
                            List<ProductDetails> details = qr != null ? qr.getProductDetailsList() : null;
                            if (br.getResponseCode() == BillingClient.BillingResponseCode.OK && details != null && !details.isEmpty()) {
                                // The activity may have finished while the query ran, so it is
                                // checked again.
                                if (act == null || act.isFinishing()) return;
                                ProductDetails pd = details.get(0);
                                BillingFlowParams.ProductDetailsParams pdp = BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(pd)
                                        .build();
                                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                                        .setProductDetailsParamsList(Collections.singletonList(pdp));

                                // Add the account id if known
                                String uid;
                                synchronized (lock) { uid = userId; }
                                if (uid != null && !uid.isEmpty()) {
                                    builder.setObfuscatedAccountId(uid);
                                }
                                // Add profile ID if provided
                                if (profileId != null && !profileId.isEmpty()) {
                                    builder.setObfuscatedProfileId(profileId);
                                }

                                BillingFlowParams params = builder.build();

                                act.runOnUiThread(() -> launchBillingFlow(bc, act, params));
                            } else {
                                // Queue for retry
                                synchronized (pendingSkus) { pendingSkus.add(sku); }
                                synchronized (lock) { isReady = false; }
                                startConnection();
                            }
                        } catch (Exception e) {
                        }
                    }
            );
        } catch (Exception e) {
        }
    }

    public static void launchBillingFlow(BillingClient bc, Activity act, BillingFlowParams params) {
        runBillingFlow(bc, act, params);
    }

    private static void runBillingFlow(BillingClient bc,
                                       Activity act,
                                       BillingFlowParams params) {
        try {
            // Checked again on the UI thread, since the activity can finish between posting the
            // task and running it.
            if (bc != null && !act.isFinishing()) {
                bc.launchBillingFlow(act, params);
            }
        } catch (Exception e) {
        }
    }

    public static void showCheckoutDialog(String sku) {
        showCheckoutDialog(sku, null);
    }

    /**
     * May be called from any thread; the dialog is built on the UI thread of the activity the
     * helper holds.
     */
    public static void showCheckoutDialog(String sku, String profileId) {
        if (sku == null || sku.isEmpty()) return;

        BillingHelper inst;
        synchronized (lock) {
            inst = instance;
        }
        if (inst == null) return;

        final Activity act = inst.activityRef.get();
        if (act == null || act.isFinishing()) return;

        try {
            act.runOnUiThread(() -> {
                try {
                    if (act != null && !act.isFinishing()) {
                        inst._showCheckoutDialog(sku, profileId);
                    }
                } catch (Exception e) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The positive button gets no listener here, so that the show listener can attach its own
     * click handler once the button exists.
     */
    private void _showCheckoutDialog(String sku, String profileId) {
        try {
            Activity act = activityRef.get();
            if (act == null || act.isFinishing()) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(R.string.checkout_title);

            View dialogView = act.getLayoutInflater().inflate(R.layout.dialog_checkout, null);
            CheckBox cbConsent = dialogView.findViewById(R.id.cbConsent);

            builder.setView(dialogView)
                    .setNegativeButton(R.string.checkout_cancel, new CheckoutCancelListener())
                    .setPositiveButton(R.string.checkout_confirm, null);

            AlertDialog dialog = builder.create();

            // Buttons exist only after show, so the confirm handler is attached in the show
            // listener.
            dialog.setOnShowListener(new CheckoutShowListener(act, dialog, cbConsent, sku, profileId));

            dialog.show();
        } catch (Exception e) {
        }
    }

    public static void onCheckoutCancel(DialogInterface dialog, int which) {
        dismissCheckout(dialog, which);
    }

    private static void dismissCheckout(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public static void onCheckoutConfirm(CheckBox cbConsent, Activity act, String sku, String profileId,
                                         AlertDialog dialog, View view) {
        confirmCheckout(cbConsent, act, sku, profileId, dialog, view);
    }

    // The purchase only starts once the consent box is checked
    private static void confirmCheckout(CheckBox cbConsent, Activity act, String sku, String profileId,
                                        AlertDialog dialog, View view) {
        // Without consent a toast is shown and the dialog stays open for another try.
        if (!cbConsent.isChecked()) {
            Toast.makeText(act, R.string.checkout_checkbox, Toast.LENGTH_SHORT).show();
            return;
        }
        // launchPurchase only queues or starts asynchronous work, so the dialog is dismissed right
        // after it returns.
        launchPurchase(sku, profileId);
        dialog.dismiss();
    }

    public static void onCheckoutShown(AlertDialog dialog, CheckBox cbConsent, Activity act, String sku,
                                       String profileId, DialogInterface dialogInterface) {
        setUpConfirmButton(dialog, cbConsent, act, sku, profileId, dialogInterface);
    }

    // Replaces the positive button's handler so the dialog stays open without consent
    private static void setUpConfirmButton(AlertDialog dialog, CheckBox cbConsent, Activity act, String sku,
                                           String profileId, DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new CheckoutConfirmListener(act, dialog, cbConsent, sku, profileId));
    }

    /**
     * Every early exit still reports "" so native code gets an answer for each request.
     */
    public static void fetchPriceAsync(final String sku) {
        if (sku == null || sku.isEmpty()) {
            try { JniHelper.onPriceFetchedNative(sku, ""); } catch (Exception ignored) {}
            return;
        }

        BillingClient bc;
        synchronized (lock) {
            bc = billingClient;
        }
        if (bc == null) {
            try { JniHelper.onPriceFetchedNative(sku, ""); } catch (Exception ignored) {}
            return;
        }

        // An unready client is connected with a listener that carries the SKU, instead of queuing;
        // if startConnection throws right away, "" is reported.
        if (!bc.isReady()) {
            try { bc.startConnection(new PriceFetchStartListener(sku)); } catch (Exception e) {
                try { JniHelper.onPriceFetchedNative(sku, ""); } catch (Exception ignored) {}
            }
            return;
        }

        internalFetchPrice(sku);
    }

    /**
     * Makes no readiness check. The details result goes to a listener built with the SKU, and an
     * exception reports "".
     */
    private static void internalFetchPrice(final String sku) {
        BillingClient bc;
        synchronized (lock) { bc = billingClient; }
        if (bc == null) {
            try { JniHelper.onPriceFetchedNative(sku, ""); } catch (Exception ignored) {}
            return;
        }
        try {
            QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            bc.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                    new PurchaseResponseListener(sku, (byte) 1)
            );
        } catch (Exception e) {
            try { JniHelper.onPriceFetchedNative(sku, ""); } catch (Exception ignored) {}
        }
    }

    /**
     * True only when the flag is set, a client exists and the client itself reports ready, all
     * read under the lock; any exception gives false.
     */
    public static boolean isReady() {
        try {
            boolean ready;
            synchronized (lock) {
                ready = isReady && billingClient != null;
                if (ready) {
                    try { ready = billingClient.isReady(); } catch (Exception e) { ready = false; }
                }
            }
            return ready;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The list is copied and cleared before launching, because launchPurchase can queue the SKU
     * again. The monitor is reentrant, so the same thread can add while holding it. Example: queue
     * [a, b] while still not ready leaves [a, b] queued again.
     */
    private static void processPendingSkus() {
        try {
            synchronized (pendingSkus) {
                if (!pendingSkus.isEmpty()) {
                    List<String> skusToProcess = new ArrayList<>(pendingSkus);
                    pendingSkus.clear();
                    for (String sku : skusToProcess) {
                        if (sku != null && !sku.isEmpty()) {
                            launchPurchase(sku, null);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void flushPendingSkus() { processPendingSkus(); }

    public static void reconnect() { startConnection(); }

    /**
     * Marks the helper destroyed first, so a concurrent launchPurchase exits, then ends the
     * connection and drops queued SKUs; init clears the mark.
     */
    public static void destroy() {
        try {
            synchronized (lock) {
                isDestroyed = true;
                if (billingClient != null) {
                    try { billingClient.endConnection(); } catch (Exception e) { }
                    billingClient = null;
                }
                instance = null;
                isReady = false;
                synchronized (pendingSkus) { pendingSkus.clear(); }
            }
        } catch (Exception e) {
        }
    }
}
