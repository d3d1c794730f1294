/*
 * Shows the sale prompt once per activity and schedules a restart of the transaction five seconds
 * later; later runs only refresh the message text.
 */
package com.belrivio.activity;

import android.graphics.BitmapFactory;
import android.os.Handler;

import com.belrivio.tradepaypw.view.dialog.CustomAlertDialog;
import com.zalnetor.R;

class ShowSaleDialogRunnable implements Runnable {
    final CardPaymentActivity activity;

    ShowSaleDialogRunnable(CardPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Because of this null check, the dialog and its delayed restart are created only on the
        // first run; promptDialog is not cleared here.
        if (activity.promptDialog == null) {
            activity.promptDialog = new CustomAlertDialog(activity, 6);
            activity.promptDialog.show();
            activity.promptDialog.setImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic16));
            activity.promptDialog.setCancelable(false);
            activity.promptDialog.setTitleText(activity.getString(R.string.trans_sale));
            new Handler().postDelayed(new RestartTradeRunnable(this), 5000L);
        }
        activity.promptDialog.setContentText(activity.getString(R.string.see_phone));
    }
}
