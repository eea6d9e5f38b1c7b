/*
 * Robolectric tests that drive RiseOfZenvato and BillingHelper against the stub billing client and
 * the shadowed natives. Each test reads two records: told, the lines the game was told, and the
 * BillingStore log, the requests the store saw. The stub answers on the paused main looper, so
 * every step that expects a callback is followed by idle(). The first layout always adds a
 * windowMetrics line, so told index 0 is that line and billing checks start at index 1.
 */
package com.zenvato.gg;

import static com.zenvato.gg.ShadowJniHelper.told;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RiseOfZenvatoTest {
    private ActivityController<RiseOfZenvato> controller;
    private RiseOfZenvato activity;

    @Before
    public void launch() {
        // BillingHelper and told are static and outlive a test, so both are reset first; otherwise
        // a client or ready flag from the previous test would carry over.
        BillingHelper.destroy();
        told.clear();
        controller = Robolectric.buildActivity(RiseOfZenvato.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every task posted to the main looper, which is where the stub delivers connection,
        // query, consume and purchase callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login() {
        // Uses the activity, since init with an application context creates no client, as
        // initConnectsOnceForAnActivityAndAPlayer shows.
        BillingHelper.init(activity, "player-7");
        idle();
    }

    private static List<String> store() {
        return ShadowLog.getLogsForTag("BillingStore").stream().map(log -> log.msg).toList();
    }

    private static String flow(String sku, String account, String profile) {
        // Same text the stub client logs for launchBillingFlow; profile reads null when none was
        // given.
        return "launchBillingFlow product=" + sku + " account=" + account + " profile=" + profile + " (unpaid)";
    }

    private static Purchase purchase(String token, int state) throws Exception {
        return new Purchase("{\"purchaseToken\":\"" + token + "\",\"purchaseState\":" + state + "}", "");
    }

    @Test
    public void startHandsWindowMetricsToTheGameUntilDestroyed() {
        // Only the first layout has reported so far: Robolectric's default 320x470 screen with
        // zero insets.
        assertEquals(List.of("windowMetrics(320x470, insets 0,0,0,0)"), told);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        // Rotating swaps width and height, which gives a new set of values, so a second line is
        // sent.
        assertEquals("windowMetrics(470x320, insets 0,0,0,0)", told.get(1));

        // The observer is taken while the view is still attached, so the dispatch below reaches
        // the observer the bridge was added to at launch.
        View decor = activity.getWindow().getDecorView();
        ViewTreeObserver observer = decor.getViewTreeObserver();
        controller.pause().stop().destroy();
        // A new width would give new values, so the count staying at 2 shows the listener was
        // removed on destroy.
        decor.setRight(100);
        observer.dispatchOnGlobalLayout();
        assertEquals(2, told.size());
    }

    @Test
    public void quitFinishesTheActivityAndDestroyShutsBillingDown() {
        login();
        RiseOfZenvato.finishApp();
        idle();
        assertTrue(activity.isFinishing());
        // finish only marks the activity as finishing; billing stays connected until onDestroy
        // shuts it down.
        assertTrue(BillingHelper.isReady());
        controller.pause().stop().destroy();
        assertFalse(BillingHelper.isReady());
    }

    @Test
    public void initConnectsOnceForAnActivityAndAPlayer() {
        // An application context is not an Activity, and init leaves the client null.
        BillingHelper.init(RuntimeEnvironment.getApplication(), "player-7");
        assertNull(BillingHelper.getBillingClient());
        login();
        assertTrue(BillingHelper.isReady());
        BillingClient client = BillingHelper.getBillingClient();
        // The same activity and player again: the existing client is kept, not rebuilt.
        login();
        assertSame(client, BillingHelper.getBillingClient());
    }

    @Test
    public void priceOfACatalogueProductReachesTheGame() {
        login();
        BillingHelper.fetchPriceAsync("gems_small");
        idle();
        assertEquals("onPriceFetchedNative(gems_small, \"$0.99\")", told.get(1));
    }

    @Test
    public void priceIsEmptyWithoutClientOrProductAndConnectsFirstWhenNeeded() {
        BillingHelper.fetchPriceAsync("gems_small");
        BillingHelper.init(activity, "player-7");
        BillingHelper.fetchPriceAsync("gems_large");
        idle();
        // By now told holds gems_small with "" (no client yet) and gems_large with "$4.99"
        // (answered after connecting). null is answered at once with an empty price, while nope
        // waits for the store query, so null is told before nope.
        BillingHelper.fetchPriceAsync("nope");
        BillingHelper.fetchPriceAsync(null);
        idle();
        assertEquals(List.of("onPriceFetchedNative(gems_small, \"\")", "onPriceFetchedNative(gems_large, \"$4.99\")",
                        "onPriceFetchedNative(null, \"\")", "onPriceFetchedNative(nope, \"\")"),
                told.subList(1, 5));
    }

    @Test
    public void checkoutNeedsConsentBeforeBuyingAndCancelBuysNothing() {
        login();
        BillingHelper.showCheckoutDialog("gems_small", "hero-2");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With the consent box unticked, confirming only shows the checkbox toast and the dialog
        // stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.checkout_checkbox), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cbConsent).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // store() index 0 is the queryProductDetails line for gems_small.
        assertEquals(flow("gems_small", "player-7", "hero-2"), store().get(1));

        BillingHelper.showCheckoutDialog("gems_large");
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel closes the dialog and asks the store nothing, so the log still holds only the
        // first purchase's 2 lines.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(2, store().size());
    }

    @Test
    public void purchaseWaitsForTheConnectionAndCarriesAccountAndProfile() {
        BillingHelper.init(activity, "player-7");
        // Called before the connection finishes; the purchase waits until idle() runs the setup,
        // and with no profile given the profile reads null.
        BillingHelper.launchPurchase("gems_small");
        idle();
        // Only purchases made after this carry the new account id.
        BillingHelper.updateUserId("player-8");
        BillingHelper.launchPurchase("gems_large", "hero-2");
        idle();
        assertEquals(List.of("queryProductDetails gems_small found", flow("gems_small", "player-7", "null"),
                "queryProductDetails gems_large found", flow("gems_large", "player-8", "hero-2")), store());
    }

    @Test
    public void completedPurchaseIsConsumedAndReported() throws Exception {
        login();
        BillingResult.Builder result = BillingResult.newBuilder();
        List<Purchase> purchases = List.of(purchase("tok-1", Purchase.PurchaseState.PURCHASED),
                purchase("tok-2", Purchase.PurchaseState.PENDING));
        // The USER_CANCELED update changes nothing. On OK only the PURCHASED tok-1 is consumed and
        // reported once; the PENDING tok-2 is left alone.
        BillingHelper.getInstance().onPurchasesUpdated(result.setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), purchases);
        BillingHelper.getInstance().onPurchasesUpdated(result.setResponseCode(BillingClient.BillingResponseCode.OK).build(), purchases);
        idle();
        assertEquals(List.of("MessageBoxPaymentResult(success)"), told.subList(1, told.size()));
        assertEquals(List.of("consume tok-1"), store());
    }

    @Test
    public void destroyRefusesPurchasesUntilTheNextInit() {
        login();
        // destroy clears readiness, so the purchase and checkout below are refused, with no dialog
        // and no store call, until init runs again.
        BillingHelper.destroy();
        assertFalse(BillingHelper.isReady());
        BillingHelper.launchPurchase("gems_small", "hero-2");
        BillingHelper.showCheckoutDialog("gems_small");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(store().isEmpty());
        login();
        BillingHelper.launchPurchase("gems_small", "hero-2");
        idle();
        assertEquals(flow("gems_small", "player-7", "hero-2"), store().get(1));
    }
}
