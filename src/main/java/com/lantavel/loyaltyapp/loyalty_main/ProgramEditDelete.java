/*
 * Lists the merchant's loyalty programs and lets the user edit or delete one of them. On creation
 * it sends a get-programs request with id 101 through UserManager, and setResponseCallback routes
 * each reply by id to a handler. That handler parses the JSON on the UI thread and rebuilds the
 * list adapter. The edit icon opens the Visit, Value or VisitValue screen with the chosen
 * RewardModel. The delete icon copies that program's fields into activity fields, asks for
 * confirmation and then sends a delete request (id 102) built from those fields. A successful
 * delete sends a fresh get-programs request, so the list is reloaded from the server rather than
 * edited in place.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ProgramEditDelete extends Activity implements View.OnClickListener, responseCallback {

    RelativeLayout homeButton;
    ListView rewardListView;
    ListAdapter listAdapter;
    /**
     * Replaced with a new list on every get-programs reply, so an adapter built from an older
     * reply keeps pointing at the old list.
     */
    ArrayList<RewardModel> rewardList;
    private String Terminal_id;
    private String Merchant_id;
    /**
     * Set by requestTCPCall before each request, falling back to the fixed default whenever the
     * port lookup is empty or throws.
     */
    private String xmlPort = "";
    String responseStatus;
    /**
     * Both fields hold the parsed status and message of the latest delete reply.
     */
    String responseMessage;
    String deleteResponse;
    String programType;
    String fromDate;
    String toDate;
    /**
     * The fields from progCode to visit (progDesc, progCode, progValue, visit, fromDate, toDate)
     * are written by the delete icon's click handler and read later by
     * initiateRewardDeleteProgram. They therefore describe whichever row was tapped last.
     */
    String progDesc;
    String progCode;
    String progValue;
    String visit;
    int selectedPosition;
    /**
     * Becomes 1 on the first delete tap and is never reset. From then on, a non-zero-status list
     * reply clears the list without showing the server's message.
     */
    int deleteClicked = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.program_list_edit_delete);

        homeButton = (RelativeLayout) findViewById(R.id.homeButton);
        homeButton.setOnClickListener(this);

        // Read from shared preferences with a null default; if nothing is stored, string
        // concatenation puts the text "null" into every request message.
        Terminal_id = SaveUtils.getTerminalID("PREFERENCE", ProgramEditDelete.this, "TERMINALID", null);
        Merchant_id = SaveUtils.getMerchantID("PREFERENCE", ProgramEditDelete.this, "MERCHANTID", null);

        rewardListView = (ListView) findViewById(R.id.lvEditDelete);

        new ArrayList<RewardModel>();

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout);

        // ================= Get Program List =====================//
        if (BasicFunctions.isInternetAvailable(ProgramEditDelete.this)) {
            initiateRewardGetProgram();
        } else {

            ConstantDeclaration.showMessageDialog(ProgramEditDelete.this, getResources().getString(R.string.net_connection_unavailable));
        }


    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Home just closes this screen, whereas the back key also reopens ProgramType.
        if (v.getId() == R.id.homeButton) {
            ProgramEditDelete.this.finish();

        }

    }

    /**
     * Adapts the list it was given, holding the same reference without copying it, and wires the
     * edit and delete icons on each row.
     */
    class ListAdapter extends BaseAdapter {

        ArrayList<RewardModel> rewards;
        final ProgramEditDelete activity;

        ListAdapter(Context ctx, ArrayList<RewardModel> r) {
            super();
            activity = ProgramEditDelete.this;
            rewards = r;
        }


        public int getCount() {
            return rewards.size();
        }

        public Object getItem(int position) {
            return rewards.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;


            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row view is first inflated.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.program_list_edit_delete_item, null);

                holder = new ViewHolder();

                holder.descriptionText = (TextView) convertView.findViewById(R.id.tvProgDesc);

                holder.editIcon = (ImageView) convertView.findViewById(R.id.imgEdit);

                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.imgDelete);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            final RewardModel reward = rewards.get(position);
            activity.programType = reward.getProgramType();
            holder.descriptionText.setText(reward.getProgdesc());

            // The listener is reattached on every bind, so a recycled row always acts on its
            // current position.
            holder.editIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    RewardModel reward = rewards.get(position);
                    activity.progCode = reward.getProgcode();
                    activity.programType = reward.getProgramType();

                    // Matching ignores case: "Visit" opens Visit, "Value" opens Value, and any
                    // other type, including a misspelling, falls through to VisitValue. Every
                    // branch passes the RewardModel as a Serializable extra and finishes this
                    // screen.
                    if (activity.programType.equalsIgnoreCase("Visit")) {

                        Intent visitUpdate = new Intent(activity, Visit.class);
                        visitUpdate.putExtra("Update", "VisitUpdate");
                        visitUpdate.putExtra("RewardModel", reward);
                        activity.startActivity(visitUpdate);
                        activity.finish();

                    } else if (activity.programType.equalsIgnoreCase("Value")) {

                        Intent visitUpdate = new Intent(activity, Value.class);
                        visitUpdate.putExtra("Update", "ValueUpdate");
                        visitUpdate.putExtra("RewardModel", reward);
                        activity.startActivity(visitUpdate);
                        activity.finish();

                    } else {

                        Intent visitUpdate = new Intent(activity, VisitValue.class);
                        visitUpdate.putExtra("Update", "VisitValueUpdate");
                        visitUpdate.putExtra("RewardModel", reward);
                        activity.startActivity(visitUpdate);
                        activity.finish();

                    }

                }
            });

            // The delete handler reads the position back from this tag; it is reset on every bind
            // so recycled rows carry the right index.
            holder.deleteIcon.setTag(position);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Copies the tapped program into the activity's shared fields, because the
                    // delete request is built from those fields only after the user confirms in
                    // the dialog.
                    RewardModel reward = rewards.get(position);
                    activity.progCode = reward.getProgcode();
                    activity.programType = reward.getProgramType();
                    activity.fromDate = reward.getFromdate();
                    activity.toDate = reward.getTodate();
                    activity.progDesc = reward.getProgdesc();
                    activity.progValue = reward.getValue();
                    activity.visit = reward.getVisit();

                    int position = (Integer) v.getTag();
                    activity.selectedPosition = position;

                    // The dialog does not block, so the flag below is set as soon as it appears,
                    // even if the user then answers No.
                    activity.showExitDialog();

                    activity.deleteClicked = 1;

                }
            });

            return convertView;
        }

        private class ViewHolder {

            TextView descriptionText;
            ImageView editIcon;
            ImageView deleteIcon;
        }
    }

    //================= Simple Dialog ============================//

    private void showExitDialog() {

        final AlertDialog.Builder alert = new AlertDialog.Builder(ProgramEditDelete.this);
        // Back and outside taps cannot dismiss the dialog, so the user must choose Yes or No.
        alert.setCancelable(false);
        TextView editText = new TextView(ProgramEditDelete.this);
        editText.setText("Are you sure you want to delete?");
        editText.setPadding(10, 35, 10, 10);
        editText.setGravity(Gravity.CENTER);
        editText.setTextSize(15);
        alert.setView(editText);


        alert.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        {
                            // Yes sends the delete only when a connection is available; the dialog
                            // is dismissed in both cases.
                            if (BasicFunctions.isInternetAvailable(ProgramEditDelete.this)) {


                                initiateRewardDeleteProgram();

                            } else {

                                ConstantDeclaration.showMessageDialog(ProgramEditDelete.this, getResources().getString(R.string.net_connection_unavailable));

                            }

                            dialog.dismiss();
                        }
                    }
                });

        alert.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        alert.create().show();
    }

    //============= Initiate Reward get program ===============//

    private void initiateRewardGetProgram() {

        // Pipe-separated fields follow the request prefix: merchant, terminal, app version,
        // country code, platform. For example, merchant M1 and terminal T1 give prefix +
        // "M1|T1|ver|cc|plat".
        String message = (ConstantDeclaration.RewardGetProgram + Merchant_id + "|" + Terminal_id + "|" + HttpClient1.strAppVer + "|" + ConstantDeclaration.countryCode + "|" + HttpClient1.strPlatformType);
        Log.e("Message", message);
        try {
            requestTCPCall(message, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initiateRewardDeleteProgram() {

        // Uses the fields saved by the last delete tap. Here the platform comes before the app
        // version, the reverse of the get request. Integer.parseInt requires visit to be numeric;
        // otherwise NumberFormatException escapes before the request is sent.
        String message = (ConstantDeclaration.RewardDeleteProgram + Merchant_id + "|" + Terminal_id + "|" + progCode + "|" + progDesc.trim() + "|" + Integer.parseInt(visit) + "|" + fromDate.trim() + "|" + toDate.trim() + "|" + progValue + "|" + HttpClient1.strPlatformType + "|" + HttpClient1.strAppVer);
        Log.e("Message", message);
        try {
            requestTCPCall(message, 102);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //===================== Initiate TCP call for Loyalty ========================//

    private void requestTCPCall(String msgFormat, int messageType) {

        try {
            // Any exception from the lookup, like an empty result, leaves the default port in
            // place.
            xmlPort = ConstantDeclaration.funGetPortForRequest(ProgramEditDelete.this);
            if (xmlPort.isEmpty())
                xmlPort = "7111";

        } catch (Exception ex) {
            try {
                xmlPort = "7111";
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        try {

            // The id given here is the one setResponseCallback later receives and switches on, 101
            // for the list and 102 for a delete.
            new UserManager(ProgramEditDelete.this, ProgramEditDelete.this)
                    .DoAction(xmlPort, messageType, messageType, msgFormat, getResources().getString(R.string.normal_processing));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //================ Function to handle Program Get Response and set in List==================//

    private void getRewardGetProgramResponse(final String response) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new list is created even when the reply is unreadable; in that case no adapter
                // is set, so the screen keeps showing the previous rows.
                rewardList = new ArrayList<RewardModel>();
                if (response != null && !response.equalsIgnoreCase("")) {
                    if (isJSONValid(response)) {
                        try {
                            final JSONObject o = new JSONObject(response);

                            // A status of 0 means success and "Msg" holds the program array; for
                            // any other status "Msg" is read as a text message instead.
                            if (o.getInt("status") == 0) {

                                JSONArray participantArray = o.getJSONArray("Msg");

                                for (int i = 0; i < participantArray.length(); i++) {

                                    JSONObject part_obj = participantArray.getJSONObject(i);

                                    RewardModel item_obj = new RewardModel();
                                    item_obj.setProgramType(part_obj.getString("ProgramType"));
                                    item_obj.setProgcode(part_obj.getString("ProgramCode"));
                                    try {
                                        // Only the description is URL-decoded for display. If
                                        // decoding throws, progdesc stays null.
                                        item_obj.setProgdesc(URLDecoder.decode(part_obj.getString("ProgramDesc"), "UTF-8"));
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    item_obj.setVisit(part_obj.getString("Visit"));
                                    item_obj.setValue(part_obj.getString("Value"));
                                    item_obj.setFromdate(part_obj.getString("FromDate"));
                                    item_obj.setTodate(part_obj.getString("ToDate"));
                                    // cust_name keeps the raw, undecoded description.
                                    item_obj.setCust_name(part_obj.getString("ProgramDesc"));
                                    rewardList.add(item_obj);
                                }

                                Log.e("Json array list", "" + rewardList);

                                listAdapter = new ListAdapter(ProgramEditDelete.this, rewardList);
                                rewardListView.setAdapter(listAdapter);
                            } else {

                                if (deleteClicked != 1) {
                                    ConstantDeclaration.showMessageDialog(ProgramEditDelete.this, o.getString("Msg"));
                                }

                                Log.e("Json array list", "" + rewardList);

                                // On a non-zero status the new empty list is still attached, so
                                // the screen shows no programs.
                                listAdapter = new ListAdapter(ProgramEditDelete.this, rewardList);
                                rewardListView.setAdapter(listAdapter);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void getRewardDeleteProgramResponse(final String response) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                deleteResponse = response;
                if (deleteResponse != null && !deleteResponse.equalsIgnoreCase("")) {
                    if (isJSONValid(deleteResponse)) {
                        try {
                            JSONObject jsonObject = new JSONObject(deleteResponse);

                            // Status is read as a string here and compared with "0", while the
                            // list handler reads it as an int.
                            responseStatus = jsonObject.getString("status");
                            responseMessage = jsonObject.getString("Msg");

                            // On success the list is fetched again, and the server's message is
                            // shown right away without waiting for the reload.
                            if (responseStatus.equals("0")) {

                                if (BasicFunctions.isInternetAvailable(ProgramEditDelete.this)) {
                                    initiateRewardGetProgram();
                                } else {

                                    ConstantDeclaration.showMessageDialog(ProgramEditDelete.this, getResources().getString(R.string.net_connection_unavailable));
                                }

                                ConstantDeclaration.showMessageDialog(ProgramEditDelete.this, responseMessage);


                            } else {

                                ConstantDeclaration.showMessageDialog(ProgramEditDelete.this, responseMessage);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true when the text parses as either a JSON object or a JSON array. An array passes
     * this check, but the handlers then fail in new JSONObject and swallow the resulting
     * exception.
     */
    public boolean isJSONValid(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
        } catch (JSONException ex) {
            try {
                new JSONArray(content);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // super finishes this activity; ProgramType is then started so that back leads to the
        // program menu.
        super.onBackPressed();
        Intent progType = new Intent(ProgramEditDelete.this, ProgramType.class);
        startActivity(progType);
        ProgramEditDelete.this.finish();

    }

    @Override
    protected void attachBaseContext(Context base) {

        // Wraps the base context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    public void setResponseCallback(String response, Integer requestMessageId) {

        // A null or empty reply or a timeout shows a "try again" toast whatever the request was.
        // Ids other than 101 and 102 are ignored.
        if (response != null && !response.equals("") && !response.equals(ConstantDeclaration.IntErrorConnectingToServer)) {

            switch (requestMessageId) {
                case 101:
                    getRewardGetProgramResponse(response);
                    break;

                case 102:
                    getRewardDeleteProgramResponse(response);
                    break;
            }
        } else {

            // Posted through runOnUiThread, like the two handlers above, so the toast runs on the
            // main thread whichever thread delivered the reply.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ProgramEditDelete.this.getApplicationContext(), ProgramEditDelete.this.getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();

                }
            });

        }

    }
}
