/*
 * Shows one merchant terminal's transaction summary as a list. onCreate reads the stored merchant
 * and terminal IDs and, if the network is up, starts GetTransacationHistory, which shows a
 * non-cancelable progress dialog and fetches "TRANMERCHDETAIL" data off the UI thread. Back on the
 * UI thread, a status of 0 with a non-empty "Msg" array fills the ListView through
 * ListViewAdapter, which reads each row straight from that JSONArray. An empty array opens a
 * dialog whose OK goes to ProgramType, and any other status shows the server's "Msg" text. The
 * task stores the raw response in the activity fields request_response and jsonStr.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.selneno.utils.ConstantDeclaration;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TransactionHistory extends Activity implements View.OnClickListener {

    RelativeLayout homeButtonLayout;
    ListViewAdapter transactionListAdapter;
    ListView transactionListView;
    String terminalId, merchantId;
    /**
     * Written by the background task and returned from it; if the fetch throws, jsonStr keeps its
     * earlier value, which is null on the first run, so onPostExecute skips parsing.
     */
    private String request_response, jsonStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);

        homeButtonLayout = (RelativeLayout) findViewById(R.id.homeButton);
        homeButtonLayout.setOnClickListener(this);

        // Both IDs default to null when not saved; they are joined into the request key later, so
        // they must be read before the task starts.
        terminalId = SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null);
        merchantId = SaveUtils.getMerchantID("PREFERENCE", this, "MERCHANTID", null);
        ArrayList<HashMap<String, String>> jsonlist = new ArrayList<HashMap<String, String>>();
        transactionListView = (ListView) findViewById(R.id.lvtransHist);

        if (BasicFunctions.isInternetAvailable(this)) {
            // From API 11 on, executeOnExecutor with THREAD_POOL_EXECUTOR runs this task in
            // parallel with other AsyncTasks instead of queuing it behind them; older versions
            // only have execute().
            if (Build.VERSION.SDK_INT >= 11) {
                new GetTransacationHistory().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new GetTransacationHistory().execute();
            }
        } else
            ConstantDeclaration.showMessageDialog(TransactionHistory.this, getResources().getString(R.string.net_connection_unavailable));
    }

    @Override
    public void onClick(View v) {
        // The home button only finishes this screen, returning to whatever activity is below it in
        // the stack.
        if (v.getId() == R.id.homeButton) {
            finish();
        }
    }

    /**
     * Runs the fetch in doInBackground and does all parsing and view work in onPostExecute,
     * because only the UI thread may touch the ListView and dialogs.
     */
    private class GetTransacationHistory extends AsyncTask<String, Void, String> {
        final TransactionHistory activity;
        ProgressDialog progressdialog;

        private GetTransacationHistory() {
            activity = TransactionHistory.this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // Any exception while creating or showing the dialog is swallowed, so a failure
                // here does not stop the fetch.
                progressdialog = new ProgressDialog(activity, 3);
                progressdialog.setMessage("Processing...");
                progressdialog.show();
                progressdialog.setCancelable(false);
            } catch (Exception e) {
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpClient1 sh = new HttpClient1();
                // The request value is the merchant ID, a pipe, then the terminal ID, e.g.
                // merchant "M1" and terminal "T7" give "M1|T7".
                request_response = sh.getDataFromUrl(TransactionHistory.this, merchantId + "|" + terminalId, "TRANMERCHDETAIL");
                jsonStr = request_response;
                Log.e("Response: ", "> " + jsonStr);
            } catch (Exception e) {
            }

            return jsonStr;
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);

            // Results are handled only while the progress dialog is still showing; the dialog is
            // made non-cancelable so the user cannot dismiss it before then.
            if (progressdialog.isShowing()) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject jsonObj;

                // A null or empty response, or one that is not valid JSON, skips all parsing and
                // only dismisses the dialog.
                if (results != null && !results.equalsIgnoreCase("")) {
                    if (isJSONValid(results)) {
                        try {

                            jsonObj = new JSONObject(results);

                            // The status is read as an int; any non-zero value is treated as an
                            // error whose "Msg" is a text message rather than an array.
                            if (Integer.parseInt(jsonObj.getInt("status") + "") == 0) {
                                JSONArray jsonarr = jsonObj.getJSONArray("Msg");

                                if (jsonarr.length() != 0) {
                                    transactionListAdapter = new ListViewAdapter(TransactionHistory.this, jsonarr);
                                    transactionListView.setAdapter(transactionListAdapter);
                                } else {
                                    showInfoDialog(activity, "No record found");
                                }
                            } else {
                                ConstantDeclaration.showMessageDialog(activity, jsonObj.getString("Msg"));
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                progressdialog.dismiss();
            }
        }
    }

    /**
     * Serves rows directly from the JSONArray: getCount is its length, getItemId is the position,
     * and getItem returns null, so row data is available only through getView.
     */
    class ListViewAdapter extends BaseAdapter {

        JSONArray items;
        final TransactionHistory activity;

        ListViewAdapter(Context context, JSONArray items) {
            activity = TransactionHistory.this;
            this.items = items;
        }

        @Override
        public int getCount() {
            int count = items.length();
            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder;

            // Rows are recycled: a new view is inflated only when none is passed in, and its
            // TextViews are kept in a ViewHolder tag so reused rows skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.activity_transaction_history_item, null);

                viewHolder = new ViewHolder();
                viewHolder.programCodeView = (TextView) view.findViewById(R.id.tvProgCode);
                viewHolder.cardCountView = (TextView) view.findViewById(R.id.tvCardCount);
                viewHolder.transactionCountView = (TextView) view.findViewById(R.id.tvTransHist);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            JSONObject jsonarr = null;
            try {
                // Each row is the JSON object at the same index in the array.
                jsonarr = (JSONObject) items.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            String ProgramDesc = "";
            try {

                // ProgramDesc arrives URL-encoded and is decoded as UTF-8, e.g. "Gold%20Card+Plan"
                // becomes "Gold Card Plan"; if the key is missing or decoding fails, the empty
                // string remains.
                ProgramDesc = URLDecoder.decode(jsonarr.getString("ProgramDesc"), "UTF-8");

                ProgramDesc = ProgramDesc != null ? ProgramDesc : "";
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                viewHolder.programCodeView.setText(ProgramDesc);
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.programCodeView.setText("");
            }


            try {
                // getString throws when the key is absent, so the catch blanks the field; a
                // numeric value such as 12 is shown as "12".
                viewHolder.transactionCountView.setText("" + (jsonarr.getString("TransactionCount") != null ? jsonarr.getString("TransactionCount") : ""));
            } catch (JSONException e) {
                e.printStackTrace();
                viewHolder.transactionCountView.setText("");
            }

            try {
                viewHolder.cardCountView.setText("" + (jsonarr.getString("CardCount") != null ? jsonarr.getString("CardCount") : ""));
            } catch (JSONException e) {
                e.printStackTrace();
                viewHolder.cardCountView.setText("");
            }

            return view;
        }

        public class ViewHolder {
            TextView programCodeView;
            TextView transactionCountView;
            TextView cardCountView;
        }
    }

    //Function to show Dialog
    void showInfoDialog(Context context, String message) {

        // Builds a non-cancelable alert whose only exit is OK, so the user cannot return to an
        // empty list.
        final AlertDialog.Builder alert = new AlertDialog.Builder(
                context);

        alert.setCancelable(false);

        final Typeface typeface = Typeface.createFromAsset(context
                .getAssets(), "fonts/Hero.otf");

        final TextView myMsg = new TextView(context);

        myMsg.setText(message);
        int i = 10;
        // Padding is in pixels: 10 on the left, right and bottom, and 28 on top.
        myMsg.setPadding(i, 28, i, i);
        myMsg.setGravity(Gravity.CENTER);
        // setTextSize with a single float uses scaled pixels, so 15 is 15sp.
        myMsg.setTextSize(15);


        alert.setView(myMsg);


        alert.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    // Opens ProgramType and finishes this screen so that Back from ProgramType
                    // does not return to the empty history.
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intentProgram = new Intent(TransactionHistory.this, ProgramType.class);
                        startActivity(intentProgram);
                        finish();
                    }
                });

        // Showing Alert Message

        AlertDialog alert1 = alert.create();

        alert1.show();

    }

    // On Back pressed function to move to the program type screen
    public void onBackPressed() {
        // The default back action already finishes this activity; the lines after it also start
        // ProgramType, so Back always lands there rather than on the previous activity.
        super.onBackPressed();

        Intent programActivity = new Intent(this, ProgramType.class);
        startActivity(programActivity);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets layouts inflated by this activity pick
        // up custom font settings.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Returns true if the text parses as either a JSON object or a JSON array, e.g. "{}" and
     * "[1,2]" pass, while "abc" fails both parses and returns false.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // a JSON array counts as valid as well
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
