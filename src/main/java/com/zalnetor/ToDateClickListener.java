/*
 * End-date counterpart of the start-date listener. Each click builds the history fragment's inner
 * SelectDateFragment on toDateText, tagged "ToDate", and shows it under "DatePicker".
 */
package com.zalnetor;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

class ToDateClickListener implements View.OnClickListener
{

    final FragmentBQRTransactionHistory fragment;

    ToDateClickListener(FragmentBQRTransactionHistory fragBqr)
    {
        fragment = fragBqr;
    }

    public void onClick(View view)
    {
        DialogFragment newFragment = fragment.new SelectDateFragment(fragment.toDateText, "ToDate");
        newFragment.show(((Fragment)(fragment)).getFragmentManager(), "DatePicker");
    }
}
