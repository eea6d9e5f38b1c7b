package unnamed;

import android.content.DialogInterface;

import com.zenvato.gg.BillingHelper;

public class CheckoutCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        BillingHelper.onCheckoutCancel(dialog, which);
    }
}
