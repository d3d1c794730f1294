/*
 * Shows a merchant's transaction history in a list and lets the user open a row, see its details
 * and request a refund of a sale. onCreateView wires the views and starts the first load through
 * checkThis, which runs AsyncGetTransactionHistory in the background. That task's reply is parsed
 * into the shared transactions list that ListAdapter renders. Picking a date through
 * SelectDateFragment checks the span between the from and to labels and, when it is valid, clears
 * the list and reloads. Tapping a row opens transactionDetailDialog, which copies the row's date,
 * amount and codes into fragment fields that RefundService then sends; a successful refund shows
 * showRefundDialog, whose Close button reloads the list.
 */
package com.zalnetor;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment holds all the state its inner classes use. The list, the adapter, the date labels
 * and the refund fields are read and written directly by those classes, so each of them relies on
 * the fragment's views existing while it runs.
 */
public class FragmentBQRTransactionHistory extends Fragment {

    View rootView;
    TextView fromDateText, toDateText, transactionTypeText;
    ListView transactionList;
    /**
     * The same list object is handed to ListAdapter. The fragment and its tasks change it in place
     * and then call adapter.notifyDataSetChanged, so assigning a new list to this field would
     * leave the adapter showing the old one.
     */
    List<M_TransactionHistory> transactions;
    private int year;
    private int month;
    private int day;
    /**
     * Date parts for the to date, kept apart from year, month and day, which hold the from date.
     * Both sets start as today in onCreateView, and months stay zero-based as Calendar returns
     * them.
     */
    private int yy;
    private int mm;
    private int dd;
    Calendar calendar;
    ListAdapter adapter;
    /**
     * Midnight of the current day, found by formatting now as dd-MM-yyyy and parsing it back,
     * which drops the time of day. SelectDateFragment rejects any to date after it.
     */
    Date today;
    String todayText;
    RelativeLayout fromDatePicker, toDatePicker;
    int status;
    /**
     * Refund inputs copied from the selected row by transactionDetailDialog and read by
     * RefundService. merchantId comes from preferences in onCreateView, and response holds the
     * last refund reply.
     */
    String transactionDate, amount, transactionCode, approvalCode, merchantId, response;

    private DatePickerDialog.OnDateSetListener fromDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            fromDateText.setText(new StringBuilder().append(day).append("-").append(month + 1).append("-")
                    .append(year).append(" "));

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date from = null;
            Date to = null;
            try {
                from = sdf.parse(fromDateText.getText().toString());
                to = sdf.parse(toDateText.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int diff = 0;
            if (from != null) {
                diff = (int) ((to.getTime() - from.getTime()) / (1000 * 60 * 60 * 24));
            }

            if (diff < 0) {
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "From date should be greater than To date.");
            } else if (diff < 30 || diff < 31) {
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Date differnce should not be less than 1 month.");
            } else if (diff > 30 || diff > 31) {
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Date differnce should not be more than 1 month.");
            }
        }
    };

    private DatePickerDialog.OnDateSetListener toDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            yy = selectedYear;
            mm = selectedMonth;
            dd = selectedDay;
            toDateText.setText(new StringBuilder().append(dd).append("-").append(mm + 1).append("-")
                    .append(yy).append(" "));

            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date from = null;
            Date to = null;
            try {
                from = sdf.parse(fromDateText.getText().toString());
                to = sdf.parse(toDateText.getText().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            int diff = 0;
            if (from != null) {
                diff = (int) ((to.getTime() - from.getTime()) / (1000 * 60 * 60 * 24));
            }

            if (diff < 0) {
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "From date should be greater than To date.");
            } else if (diff < 30 || diff < 31) {
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Date differnce should not be less than 1 month.");
            } else if (diff > 30 || diff > 31) {
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Date differnce should not be more than 1 month.");
            }
        }
    };

    /**
     * Inflates the layout, seeds both date sets and both labels with today, reads the merchant ID
     * and starts the first load. checkThis runs before the list and adapter are created further
     * down. This works because the task's result is posted to the main thread and can only be
     * handled after this method has returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bqr_transaction_history, container, false);

        toDatePicker = (RelativeLayout) rootView.findViewById(R.id.toDatePicker);
        fromDatePicker = (RelativeLayout) rootView.findViewById(R.id.fromDatePicker);
        fromDateText = (TextView) rootView.findViewById(R.id.txtFromDate);
        toDateText = (TextView) rootView.findViewById(R.id.txtToDate);
        transactionList = (ListView) rootView.findViewById(R.id.lvtransaction);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        yy = calendar.get(Calendar.YEAR);
        mm = calendar.get(Calendar.MONTH);
        dd = calendar.get(Calendar.DAY_OF_MONTH);

        // Read once here and sent as the first field of every refund request.
        merchantId = SaveUtils.getStringData("PREFERENCE", getActivity(), "RupayMerchantID", "");

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // The same dd-MM-yyyy pattern is used to format and to parse, so the round trip gives a
        // date at 00:00. For example, 14:30 on 5 March becomes 5 March at 00:00.
        todayText = sdf.format(calendar.getTime());

        try {
            today = sdf.parse(todayText);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        checkThis();

        // Labels use d/M/yyyy without zero padding, e.g. 5/3/2024. SimpleDateFormat still parses
        // this with the dd/MM/yyyy pattern in SelectDateFragment, because numeric fields accept
        // fewer digits.
        fromDateText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/"
                + calendar.get(Calendar.YEAR));
        toDateText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/"
                + calendar.get(Calendar.YEAR));

        fromDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker is given the label it should write. SelectDateFragment does not keep
                // the second constructor argument.
                new SelectDateFragment(fromDateText, "FROM").show(getFragmentManager(), "datePicker");
            }
        });

        toDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectDateFragment(toDateText, "TO").show(getFragmentManager(), "datePicker");
            }
        });

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // a row opens its details, from which a sale can be refunded
                transactionDetailDialog(transactions.get(position));
            }
        });

        // Created after the item click listener above, which only reads the list when a row is
        // tapped. AlphaInAnimationAdapter wraps the adapter to fade rows in, and it is given the
        // ListView before it is set as the adapter.
        transactions = new ArrayList<M_TransactionHistory>();
        adapter = new ListAdapter(getActivity(), transactions);
        AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
        alphaInAnimationAdapter.setAbsListView(transactionList);
        transactionList.setAdapter(alphaInAnimationAdapter);

        return rootView;
    }

    /**
     * Date dialog that writes the picked date into the label it was given, then checks the span
     * between the two labels. A span of 0 to 31 days whose end is not after today triggers a
     * reload. A negative span, a span over 31 days or an end after today empties the list and
     * shows a message.
     */
    @SuppressLint("ValidFragment")
    public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        TextView dateText;

        public SelectDateFragment(TextView textField, String message) {
            dateText = textField;

        }

        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);

            // The dialog always opens on today's date, not on the date already shown in the label.
            return new DatePickerDialog(getActivity(), this, yy, mm, dd);
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {

            // DatePicker months are zero-based, so 1 is added before writing; picking March writes
            // month 3.
            populateSetDate(yy, mm + 1, dd);

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date fromDate = null;
            Date toDate = null;
            try {
                fromDate = sdf.parse(fromDateText.getText().toString());
                toDate = sdf.parse(toDateText.getText().toString());

            } catch (ParseException e) {
                e.printStackTrace();
            }
            int diff = 0;
            if (fromDate != null) {
                // Counts whole days between the labels, and the integer division drops any
                // remainder. From 1/3/2024 to 31/3/2024 gives 30. From 1/3/2024 to 3/4/2024 gives
                // 33, which falls into the last branch.
                diff = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));

            }

            if (diff < 0) {
                transactions.clear();
                adapter.notifyDataSetChanged();
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "To date should be greater than From date.");
            } else if (diff <= 30 || diff <= 31) {

                // The two conditions above together accept any span up to 31 days. Both labels
                // parse to 00:00, so a to date equal to today is not after today and passes.
                if (toDate.after(today)) {
                    transactions.clear();
                    adapter.notifyDataSetChanged();
                    MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Select Valid Date");
                } else if (!dateText.getText().toString().isEmpty()) {
                    transactions.clear();
                    adapter.notifyDataSetChanged();

                    checkThis();
                }

            } else {
                transactions.clear();
                adapter.notifyDataSetChanged();
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Date difference should not be more than 1 month.");
            }
        }

        public void populateSetDate(int yy, int mm, int dd) {
            dateText.setText(dd + "/" + mm + "/" + yy);
        }
    }

    /**
     * Fetches the transactions for this terminal and replaces the list contents with them.
     * onPreExecute blocks the screen with a non-cancelable progress dialog, which onPostExecute
     * dismisses before it handles the reply.
     */
    class AsyncGetTransactionHistory extends AsyncTask<Void, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Processing...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String responseStr = null;
            MvisaServiceHandler mvisaHandler = new MvisaServiceHandler();
            try {
                String terminalID = SaveUtils.getTerminalID("PREFERENCE", getActivity(), "TERMINALID", null);
                HttpClient1 httpClient = new HttpClient1();
                // The request payload is the terminal ID followed by |0|0, sent under the
                // FunTPALLTransData name.
                responseStr = httpClient.getDataFromUrl(getActivity(), terminalID + "|0|0", "FunTPALLTransData");
            } catch (Exception e) {
                // Any exception leaves responseStr null, which onPostExecute reports with the
                // timeout toast.
                e.printStackTrace();
            }
            return responseStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismissed before any branch runs, including the failure branches.
            progressDialog.dismiss();
            Toast toast;

            // A null reply, or one that parses as neither a JSON object nor a JSON array, goes to
            // the TimeOut toast in the else branch.
            if (result != null && isJsonResponse(result)) {
                Log.e("Response of url", "" + result);
                transactions.clear();
                adapter.notifyDataSetChanged();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Status 0 means Msg holds the transactions as a JSON array encoded inside a
                    // string, so it is parsed a second time. Status 2 is the empty case, and any
                    // other status shows Msg as the error text.
                    if (jsonObject.getInt("status") == 0) {
                        result = jsonObject.getString("Msg");
                        JSONArray transactionArray = new JSONArray(result);
                        transactions.clear();
                        for (int i = 0; i < transactionArray.length(); i++) {
                            JSONObject transactionObject = transactionArray.getJSONObject(i);
                            // Each element must carry every key read here, or getString or
                            // getBoolean throws a JSONException that the catch below handles.
                            // TranAmount arrives as a string and is parsed to a float, TranType is
                            // read as the boolean that ListAdapter uses to tell sales from
                            // refunds, and the ninth argument is always empty.
                            transactions.add(new M_TransactionHistory(transactionObject.getString("TransactionCode"), transactionObject.getBoolean("TranType"), transactionObject.getString("TranDate"),
                                    Float.parseFloat(transactionObject.getString("TranAmount")), transactionObject.getString("Description"), transactionObject.getString("BenificiaryCust"), transactionObject.getString("TranTime"),
                                    transactionObject.getString("IsRefund"), "", transactionObject.getString("TranMode")));
                        }
                        adapter.notifyDataSetChanged();
                    } else if (jsonObject.getInt("status") == 2) {
                        transactions.clear();
                        // This showMessageDialog is the fragment's own, so its OK button also
                        // leaves the screen.
                        showMessageDialog(getActivity(), "No records found!");
                    } else {
                        showMessageDialog(getActivity(), jsonObject.getString("Msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                toast = Toast.makeText(getActivity(), "TimeOut Exception", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    // Loads the transaction history if internet connectivity is available
    public void checkThis() {

        try {
            boolean netConnIsAvailable = BasicFunctions.isInternetAvailable(getActivity());

            if (netConnIsAvailable) {

                // From Honeycomb on, plain execute runs AsyncTasks one at a time on a shared
                // serial executor. The thread pool lets this load run without waiting behind other
                // tasks.
                if ((Build.VERSION.SDK_INT) >= Build.VERSION_CODES.HONEYCOMB) {
                    new AsyncGetTransactionHistory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new AsyncGetTransactionHistory().execute();
                }
            } else {
                // Uses the fragment's own showMessageDialog, so acknowledging the no-connection
                // message leaves the screen.
                showMessageDialog(getActivity(), getResources().getString(R.string.net_connection_unavailable));
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    //Checking json response
    boolean isJsonResponse(String strjson) {
        // Returns true for text that parses as a JSON object, then tries a JSON array, and returns
        // false for anything else. Only the array failure prints a stack trace.
        try {
            JSONObject json = new JSONObject(strjson);
            return true;
        } catch (JSONException e) {
        }
        try {
            JSONArray json = new JSONArray(strjson);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Renders rows from the list it was given, which is the fragment's transactions list, so
     * changes made there appear after notifyDataSetChanged. The context argument is not stored;
     * inflation uses the fragment's activity.
     */
    class ListAdapter extends BaseAdapter {

        List<M_TransactionHistory> items;

        ListAdapter(Context context, List<M_TransactionHistory> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A row is inflated only when no recycled view is offered. The ViewHolder kept in the
            // view's tag avoids repeating the findViewById lookups when a view is reused.
            if (view == null) {
                view = inflater.inflate(R.layout.mvisa_transaction_item, null);
                viewHolder = new ViewHolder();
                viewHolder.heading = (TextView) view.findViewById(R.id.txtHeading);
                viewHolder.subHeading = (TextView) view.findViewById(R.id.subHeading);
                viewHolder.amountText = (TextView) view.findViewById(R.id.txtAmount);
                viewHolder.tranModeText = (TextView) view.findViewById(R.id.tvTranMode);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (items != null) {
                viewHolder.heading.setText(items.get(position).getBenificiaryCust());

                // TranType false marks a sale, shown as funds received with a plus sign; true
                // marks a refund, shown with a minus sign. Amounts use two decimal places, so
                // 150.5 shows as 150.50 after the rupee symbol.
                if (!items.get(position).getTranType()) { // Sale Transaction
                    viewHolder.subHeading.setText("Funds Received on " + formatDisplayDate(items.get(position).getTranDate()));
                    viewHolder.amountText.setText("+ " + getResources().getString(R.string.rupee) + String.format("%.2f", items.get(position).getTranAmount()));
                } else if (items.get(position).getTranType()) { // Refund Transaction

                        viewHolder.subHeading.setText("Funds Reversed on " + formatDisplayDate(items.get(position).getTranDate()));
                        viewHolder.amountText.setText("- " + getResources().getString(R.string.rupee) + String.format("%.2f", items.get(position).getTranAmount()));
                }
                // The mode line shows getRefundMode for every row, sales and refunds alike.
                viewHolder.tranModeText.setText("Tran Mode: " + items.get(position).getRefundMode());
            }
            return view;
        }

        private class ViewHolder {
            TextView heading, subHeading, amountText, tranModeText;
        }
    }

    /**
     * Converts a dd/MM/yyyy date from the server to day, short month name and year. For example,
     * 05/03/2024 becomes 05-Mar-2024 when the default locale is English. Input is parsed with
     * English rules but output uses the default locale, and a parse failure returns null.
     */
    String formatDisplayDate(String mvisaDate) {

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat outFormat = new SimpleDateFormat("dd-MMM-yyyy");
        String formatDate = null;
        try {
            formatDate = outFormat.format(sdf.parse(mvisaDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatDate;
    }

    /**
     * Shows the details of one row and sets up its refund. Besides filling the views, it copies
     * the row's date, amount, transaction code and approval code into the fragment fields that
     * RefundService sends. Those fields therefore describe the row whose dialog was opened last.
     */
    public void transactionDetailDialog(M_TransactionHistory item) {
        final Dialog dialogRef = new Dialog(getActivity());
        dialogRef.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRef.setCanceledOnTouchOutside(false);
        dialogRef.setContentView(R.layout.mvisa_dialog_transaction_details);

        TextView merchantName, mVisaId, mVisaAccNo, senderName, senderTel, totalAmount, date, time, approvalCodeText;

        merchantName = (TextView) dialogRef.findViewById(R.id.acHolderName);
        mVisaId = (TextView) dialogRef.findViewById(R.id.mVisaID);
        mVisaAccNo = (TextView) dialogRef.findViewById(R.id.mVisaAccNo);
        senderName = (TextView) dialogRef.findViewById(R.id.mVisaSenderName);
        senderTel = (TextView) dialogRef.findViewById(R.id.MVisaSenderId);
        totalAmount = (TextView) dialogRef.findViewById(R.id.totalAmt);
        date = (TextView) dialogRef.findViewById(R.id.date);
        time = (TextView) dialogRef.findViewById(R.id.time);
        approvalCodeText = (TextView) dialogRef.findViewById(R.id.approvalCode);
        Button btnRefund = (Button) dialogRef.findViewById(R.id.btnRefund);
        transactionTypeText = (TextView) dialogRef.findViewById(R.id.tran_type);


        // Merchant name and merchant ID come from preferences rather than from the row.
        merchantName.setText(":" + "\t" + SaveUtils.getStringData("PREFERENCE", getActivity(), "MERCHANTNAME", ""));
        mVisaAccNo.setText(" " + "\t" + SaveUtils.getStringData("PREFERENCE", getActivity(), "RupayMerchantID", ""));

        senderName.setText(":" + "\t" + item.getBenificiaryCust());

        totalAmount.setText(":" + "\t" + getResources().getString(R.string.rupee) + " " + String.format("%.2f", item.getTranAmount()));
        date.setText(":" + "\t" + item.getTranDate());
        approvalCodeText.setText(":" + "\t" + item.getApprovalCode());
        time.setText(":" + "\t" + item.getTranTime());
        final Button close = (Button) dialogRef.findViewById(R.id.close);

        transactionDate = item.getTranDate();
        // The amount is kept as text with two decimals, e.g. 99.5 becomes 99.50, and is sent in
        // this form in the refund request.
        amount = String.valueOf(String.format("%.2f", item.getTranAmount()));
        transactionCode = item.getTransactionCode();
        approvalCode = item.getApprovalCode();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date tDate = null;
        try {
            tDate = dateFormat.parse(transactionDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The server sends dd/MM/yyyy, and the refund request sends the date as yyyy-MM-dd, so
        // 05/03/2024 goes out as 2024-03-05.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        transactionDate = dateFormat.format(tDate);

        // The refund button is hidden for refund rows and for sales whose IsRefund is "1", so only
        // sales not yet refunded offer it.
        if (item.getTranType()) {
            btnRefund.setVisibility(View.GONE);
            transactionTypeText.setText(":" + "\t" + "Refund");
        } else {
            transactionTypeText.setText(":" + "\t" + "Sale");
        }

        if (item.getIsRefund().equals("1")) {
            btnRefund.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogRef != null && dialogRef.isShowing())
                    dialogRef.dismiss();
            }
        });

        btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogRef != null && dialogRef.isShowing())
                    dialogRef.dismiss();
                // The dialog is dismissed before the task starts. The task builds its request from
                // the fragment fields set above, and it keeps the item only for the confirmation
                // dialog.
                new RefundService(item).execute();
            }
        });
        dialogRef.show();
        // The width is set once the dialog is shown, so it spans the screen width.
        dialogRef.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    }

    /**
     * Sends one refund request and, on status 0, shows the confirmation dialog for the transaction
     * it was created with.
     */
    private class RefundService extends AsyncTask<Void, Void, String> {
        private ProgressDialog dialog;
        M_TransactionHistory transaction;
        JSONObject result;

        public RefundService(M_TransactionHistory transactions) {
            this.transaction = transactions;
        }

        @Override
        protected String doInBackground(Void... params) {
            HttpClient1 httpClient = new HttpClient1();
            if (approvalCode == null)
                approvalCode = null;
            // Payload is merchantId|date|amount|transactionCode|approvalCode, sent under the
            // FunMasterPassRefundTransaction name; a null field is written as the text null.
            response = httpClient.getDataFromUrl(getActivity(),
                    merchantId + "|" + transactionDate + "|" + amount + "|" + transactionCode + "|" + approvalCode,
                    "FunMasterPassRefundTransaction");

            Log.e("LoginResponse: ", "> " + response);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // ProgressDialog.show already displays the dialog. It is made non-cancelable so the
            // user waits for the reply.
            dialog = ProgressDialog.show(getActivity(), "", "Please wait...", true);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Any failure, including a null or non-JSON reply, shows a message; only status 0
            // opens the refund dialog.
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
                final Intent intent = new Intent();
                intent.putExtra("result", result);
                this.result = new JSONObject(result);
                // The status is also stored in the fragment's status field, so it remains after
                // the task finishes.
                status = this.result.getInt("status");
                if (status == 0) {
                    showRefundDialog(transaction);
                } else {
                    MvisaUtilsCommonMethods.showMessageDialog(getActivity(), this.result.optString("Msg", "Refund failed."));
                }

            } catch (Exception e) {
                e.printStackTrace();
                MvisaUtilsCommonMethods.showMessageDialog(getActivity(), "Refund failed.");
            }

        }

    }

    //Show Refund dialog
    void showRefundDialog(final M_TransactionHistory item) {
        final Dialog dialog = new Dialog(getActivity());
        final Dialog dialogRef = dialog;
        dialogRef.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogRef.setCanceledOnTouchOutside(false);
        dialogRef.setContentView(R.layout.mvisa_dialog_refund);

        TextView txtBeneficiary, txtAmount;
        Button btnClose;
        txtBeneficiary = (TextView) dialogRef.findViewById(R.id.txtBeneficary);
        txtAmount = (TextView) dialogRef.findViewById(R.id.txtAmount);
        btnClose = (Button) dialogRef.findViewById(R.id.btnClose);

        // The rupee sign is followed by a space and a minus sign, so 99.5 shows as the symbol
        // followed by -99.50.
        txtAmount.setText(getResources().getString(R.string.rupee) + " " + "-" + String.format("%.2f", item.getTranAmount()));
        txtBeneficiary.setText(item.getBenificiaryCust());

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing dismisses the dialog and reloads the history, so the list is fetched
                // again from the server after the refund.
                dialogRef.dismiss();
                checkThis();
            }
        });
        dialogRef.show();
        dialogRef.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Message dialog whose OK button also navigates away: it pops the fragment back stack, or
     * calls onBackPressed on the activity when that stack is empty. It is not cancelable, so OK is
     * the only way to close it. The message is a centered black 15sp TextView.
     */
    public void showMessageDialog(final FragmentActivity activity, String message) {

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, android.app.AlertDialog.THEME_HOLO_LIGHT);
        dialogBuilder.setCancelable(false);
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/Hero.otf");
        TextView messageText = new TextView(activity);
        messageText.setText(message);
        messageText.setTextColor(Color.parseColor("#000000"));
        messageText.setPadding(10, 28, 10, 10);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(15);
        dialogBuilder.setView(messageText);
        dialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // getFragmentManager here is the fragment's manager, so the count checked is that
                // manager's back stack.
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    activity.onBackPressed();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });

        final AlertDialog dialogueObject = dialogBuilder.create();
        dialogueObject.show();
    }

}
