/*
 * Reuses CheckoutShowListener's fields, so the confirm button gets the same activity, dialog,
 * consent checkbox, sku and profile the dialog was shown with. Each tap goes to
 * BillingHelper.onCheckoutConfirm together with the tapped view.
 */
package com.zenvato.gg;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

// Carries the same checkout state as the show listener, for the confirm button's taps
public class CheckoutConfirmListener extends CheckoutShowListener implements View.OnClickListener {
    public CheckoutConfirmListener(Activity act, AlertDialog dialog, CheckBox cbConsent, String sku, String profileId) {
        super(act, dialog, cbConsent, sku, profileId);
    }

    @Override
    public void onClick(View view) {
        BillingHelper.onCheckoutConfirm(cbConsent, act, sku, profileId, dialog, view);
    }
}
