/*
 * Dialog button listener that passes the dialog and button id unchanged to
 * BillingHelper.onCheckoutCancel.
 */
package com.zenvato.gg;

import android.content.DialogInterface;

public class CheckoutCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        BillingHelper.onCheckoutCancel(dialog, which);
    }
}
