// The start: launches RiseOfZenvato under Robolectric, Android's stand-in here, and plays the native
// game's and the player's part from commands on standard input, printing what comes back.
package com.zenvato.gg;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private AlertDialog dialog;
    private int storeLines;
    private int toasts;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() {
        ActivityController<RiseOfZenvato> controller = Robolectric.buildActivity(RiseOfZenvato.class).setup();
        settle();
        boolean landscape = false;
        Scanner in = new Scanner(System.in);
        while (in.hasNextLine()) {
            String[] words = in.nextLine().trim().split(" +");
            String arg = words.length > 1 ? words[1] : null;
            if (words[0].equals("quit")) break;
            switch (words[0]) {
                case "login": BillingHelper.init(controller.get(), arg); settle(); ready(); break;
                case "user": BillingHelper.updateUserId(arg); break;
                case "price": BillingHelper.fetchPriceAsync(arg); break;
                case "buy": BillingHelper.showCheckoutDialog(arg, words.length > 2 ? words[2] : null); break;
                case "tick": tap(R.id.cbConsent); break;
                case "confirm": tap(android.R.id.button1); break;
                case "cancel": tap(android.R.id.button2); break;
                case "rotate":
                    landscape = !landscape;
                    RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
                    controller.configurationChange();
                    break;
                default: System.out.println("usage: login USER | user USER | price SKU | buy SKU [PROFILE] | tick | confirm | cancel | rotate | quit");
            }
            settle();
        }
        RiseOfZenvato.finishApp();
        settle();
        System.out.println("activity finishing: " + controller.get().isFinishing());
        controller.pause().stop().destroy();
        ready();
    }

    private static void ready() {
        System.out.println("billing ready: " + BillingHelper.isReady());
    }

    private void tap(int viewId) {
        if (dialog != null) dialog.findViewById(viewId).performClick();
        else System.out.println("no dialog is open");
    }

    private String text(int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    // Runs the main looper a bounded number of tasks, so that a retry loop can't hang it, then prints
    // what the store was asked, the toasts and the checkout dialog opening or closing
    private void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && !looper.isIdle(); i++) looper.runOneTask();
        var store = ShadowLog.getLogsForTag("BillingStore");
        for (; storeLines < store.size(); storeLines++) System.out.println("store: " + store.get(storeLines).msg);
        for (; toasts < ShadowToast.shownToastCount(); toasts++) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null && latest != null && latest.isShowing()) {
            dialog = latest;
            System.out.println("dialog open: " + shadowOf(dialog).getTitle() + " | [ ] " + text(R.id.cbConsent)
                    + " | " + text(android.R.id.button2) + " | " + text(android.R.id.button1));
        } else if (dialog != null && !dialog.isShowing()) {
            System.out.println("dialog closed");
            dialog = null;
        }
    }
}
