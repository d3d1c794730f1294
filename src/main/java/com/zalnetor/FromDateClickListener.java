/*
 * Opens a date-picker dialog for the history fragment's start date. Each click builds that
 * fragment's inner SelectDateFragment, bound to fromDateText and tagged "FromDate", and shows it.
 */
package com.zalnetor;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

class FromDateClickListener implements View.OnClickListener
{

    final FragmentBQRTransactionHistory fragment;

    FromDateClickListener(FragmentBQRTransactionHistory fragBqr)
    {
        fragment = fragBqr;
    }

    public void onClick(View view)
    {
        DialogFragment newFragment = fragment.new SelectDateFragment(fragment.fromDateText, "FromDate");
        newFragment.show(((Fragment)(fragment)).getFragmentManager(), "DatePicker");
    }
}
