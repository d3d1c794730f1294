/*
 * Fetches and displays a transaction summary: five typed rows of count and amount, plus a total
 * row. When the view is created, initializeView binds the views, makes the done button go back,
 * and checks connectivity. If online, it starts a background task; if offline, it shows a message
 * in place of the receipt. The task shows a blocking progress dialog and requests data keyed by
 * the stored terminal ID. It keeps the reply in the shared responseData field, then fills the rows
 * on the UI thread.
 */
package com.zalnetor;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;

public class FragmentBQRSummaryReport extends Fragment {

    /**
     * Rows 1 to 5 each show a type, count and amount; the total row has only count and amount.
     */
    TextView transactionType1, transactionAmount1, transactionType2, transactionAmount2, transactionType3, transactionAmount3, transactionType4, transactionAmount4, transactionType5, transactionAmount5, totalAmount, noRecordText, totalCount, transactionCount4, transactionCount3, transactionCount2, transactionCount1, transactionCount5;
    ClsRippleView doneButton;
    ScrollView receiptScrollView;
    /**
     * Written in doInBackground and read in onPostExecute in place of that method's parameter,
     * which holds the same string.
     */
    String responseData;
    private void initializeView(View rootView) {
        transactionType1 = rootView.findViewById(R.id.tran_type1);
        transactionAmount1 = rootView.findViewById(R.id.tran_Amount1);
        transactionType2 = rootView.findViewById(R.id.tran_type2);
        transactionAmount2 = rootView.findViewById(R.id.tran_Amount2);
        transactionType3 = rootView.findViewById(R.id.tranType3);
        transactionAmount3 = rootView.findViewById(R.id.tranAmount3);
        transactionType4 = rootView.findViewById(R.id.tranType4);
        transactionAmount4 = rootView.findViewById(R.id.tranAmount4);
        transactionType5 = rootView.findViewById(R.id.tranType5);
        transactionAmount5 = rootView.findViewById(R.id.tranAmount5);
        totalAmount = rootView.findViewById(R.id.totalAmt);
        totalCount = rootView.findViewById(R.id.totalCount);
        transactionCount5 = rootView.findViewById(R.id.count5);
        transactionCount4 = rootView.findViewById(R.id.count4);
        transactionCount3 = rootView.findViewById(R.id.count3);
        transactionCount2 = rootView.findViewById(R.id.count2);
        transactionCount1 = rootView.findViewById(R.id.count1);
        noRecordText = rootView.findViewById(R.id.tv_no_record);
        receiptScrollView = rootView.findViewById(R.id.sv_transaction_receipt);

        // Found under btn_done and cast to AppCompatButton wherever its visibility or listener is
        // set.
        doneButton = rootView.findViewById(R.id.btn_done);
        ((AppCompatButton) doneButton).setVisibility(View.VISIBLE);
        ((AppCompatButton) doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands leaving to the activity's back handling, the same path as the system back
                // key.
                getActivity().onBackPressed();
            }
        });
        // Connectivity is checked only once, when the view is created; offline, the no-record text
        // replaces the receipt area.
        boolean isOnline = BasicFunctions.isInternetAvailable(getActivity());
        if (isOnline) {
            getLastSummaryReport();
        }
        else {
            noRecordText.setVisibility(View.VISIBLE);
            noRecordText.setText("No Internet Connection!");
            receiptScrollView.setVisibility(View.GONE);

        }

    }

    private void getLastSummaryReport() {

        // An AsyncTask instance can run only once, so each call creates a new one.
        new getMvisaLastSummaryReport().execute();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bqr_txn_summary_detail, container, false);
        initializeView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private class getMvisaLastSummaryReport extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // An indeterminate dialog that cannot be cancelled blocks the screen until
            // onPostExecute dismisses it.
            dialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected String doInBackground(Void... params) {
            HttpClient1 client1 = new HttpClient1();
            // The request key is the terminal ID joined to "mPOS" with a pipe, e.g. "T1|mPOS".
            // Java string concatenation turns a missing ID (null default) into "null|mPOS".
            responseData = client1.getDataFromUrl(getActivity(), (SaveUtils.getTerminalID("PREFERENCE", getActivity(), "TERMINALID", null) + "|" + "mPOS"), "FunThirdPatybatchSummary");
            return responseData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {

                // The dialog is dismissed before branching, so it closes on both the empty and
                // filled outcomes.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // For an empty reply, the no-record text keeps whatever text the layout gives it,
                // since none is set here.
                if (responseData == null || responseData.isEmpty()) {
                    noRecordText.setVisibility(View.VISIBLE);
                    receiptScrollView.setVisibility(View.GONE);
                } else {
                    String ReceiptData = responseData;
                    setTextToField(ReceiptData);
                }

            } catch (Exception ex) {
                // Parsing failures, such as fewer than six records or fewer than three fields in
                // one, land here and are only logged. Fields already set before the failure keep
                // their new values.
                Log.d("exceptionJsonTtype", ex.getMessage());
            }
        }

        /**
         * Expects six pipe-separated records of comma-separated type, count and amount. For
         * example, "SALE,3,150.00|...|TOTAL,9,300.00" puts SALE, 3 and 150.00 in row 1.
         */
        public void setTextToField(String ReceiptData) {


            // The pipe is escaped because split takes a regex. The whole string is re-split for
            // each record.
            String[] Record1 = ReceiptData.split("\\|")[0].split(",");
            transactionType1.setText(Record1[0]);
            transactionCount1.setText(Record1[1]);
            transactionAmount1.setText(Record1[2]);

            String[] Record2 = ReceiptData.split("\\|")[1].split(",");
            transactionType2.setText(Record2[0]);
            transactionCount2.setText(Record2[1]);
            transactionAmount2.setText(Record2[2]);

            String[] Record3 = ReceiptData.split("\\|")[2].split(",");
            transactionType3.setText(Record3[0]);
            transactionCount3.setText(Record3[1]);
            transactionAmount3.setText(Record3[2]);

            String[] Record4 = ReceiptData.split("\\|")[3].split(",");
            transactionType4.setText(Record4[0]);
            transactionCount4.setText(Record4[1]);
            transactionAmount4.setText(Record4[2]);

            String[] Record5 = ReceiptData.split("\\|")[4].split(",");
            transactionType5.setText(Record5[0]);
            transactionCount5.setText(Record5[1]);
            transactionAmount5.setText(Record5[2]);

            // Only the count and amount of the sixth record are shown; its first field is ignored.
            String[] Record6 = ReceiptData.split("\\|")[5].split(",");
            totalCount.setText(Record6[1]);
            totalAmount.setText(Record6[2]);

        }
    }
}
