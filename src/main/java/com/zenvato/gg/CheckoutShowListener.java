/*
 * Holds a checkout dialog's context: the activity, the dialog, the consent checkbox, the sku and
 * the profile id. When the dialog is shown, it hands all of these, plus the shown DialogInterface,
 * to BillingHelper.onCheckoutShown. The fields are final and package-private so that
 * CheckoutConfirmListener, which extends this class, reads the same values.
 */
package com.zenvato.gg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

public class CheckoutShowListener implements DialogInterface.OnShowListener {
    final Activity act;
    final AlertDialog dialog;
    final CheckBox cbConsent;
    final String sku;
    final String profileId;

    public CheckoutShowListener(Activity act, AlertDialog dialog, CheckBox cbConsent, String sku, String profileId) {
        this.act = act;
        this.dialog = dialog;
        this.cbConsent = cbConsent;
        this.sku = sku;
        this.profileId = profileId;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        BillingHelper.onCheckoutShown(dialog, cbConsent, act, sku, profileId, dialogInterface);
    }
}
