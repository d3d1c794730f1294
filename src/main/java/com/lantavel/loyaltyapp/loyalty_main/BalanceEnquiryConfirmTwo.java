/*
 * Click handler for the balance dialog's confirm view; it dismisses whatever dialog the home
 * screen activity currently holds in its shared dialog field.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.view.View;
import android.view.View.OnClickListener;

class BalanceEnquiryConfirmTwo implements OnClickListener {
    final BalanceEnquiryTaskTwo balanceTask;

    BalanceEnquiryConfirmTwo(BalanceEnquiryTaskTwo o) {
        balanceTask = o;
    }

    @Override
    public void onClick(View v) {

        this.balanceTask.homeScreen.dialog.dismiss();

    }
}
