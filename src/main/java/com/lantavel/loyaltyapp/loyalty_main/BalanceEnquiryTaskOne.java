/*
 * Turns a balance enquiry server response into UI on the home screen activity. run() parses the
 * JSON. If status is 0 and mCallfrom equals AWARD in any case, it opens AwardsNew with the Msg
 * object serialized as rewardModel, plus the activity's key serial number and track data. Other
 * callers get a full-width dialog filled from the Msg fields. A nonzero status passes the Msg
 * string to ConstantDeclaration.showMessageDialog. The dialog is stored in the activity's dialog
 * field, which BalanceEnquiryConfirmOne later reads to dismiss it. Because run() builds views and
 * dialogs, it must execute on the UI thread.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.app.Dialog;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnetor.R;
import com.selneno.utils.ConstantDeclaration;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

class BalanceEnquiryTaskOne implements Runnable {
    final String responseBody;
    final HomeScreenActivity homeScreen;

    BalanceEnquiryTaskOne(HomeScreenActivity activity, String s) {
        homeScreen = activity;
        responseBody = s;
    }

    @Override
    public void run() {
        // A null or empty body ends run() without any UI; comparing with an empty literal through
        // equalsIgnoreCase is just an emptiness test.
        if (responseBody != null && !responseBody.equalsIgnoreCase("")) {
            if (Boolean.valueOf(homeScreen.isJSONValid(responseBody))) {
                try {
                    JSONObject jObject = new JSONObject(responseBody);
                    // getInt also accepts a numeric string, so both 0 and "0" count as success; a
                    // missing or non-numeric status throws and lands in the catch below.
                    int status = jObject.getInt("status");

                    if (status == 0) {
                        // On success Msg must be a JSON object; if the server sent a plain string
                        // here, getJSONObject throws and nothing is shown.
                        JSONObject jObj = jObject.getJSONObject("Msg");

                        if (homeScreen.mCallfrom.equalsIgnoreCase("AWARD")) {
                            Intent intent = new Intent(homeScreen, AwardsNew.class);
                            intent.putExtra("rewardModel", jObj.toString());
                            intent.putExtra("ksn", homeScreen.keySerialNumber);
                            intent.putExtra("track_data", homeScreen.trackData);
                            homeScreen.startActivity(intent);
                        } else {

                            homeScreen.dialog = new Dialog(homeScreen);
                            homeScreen.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            homeScreen.dialog.setContentView(R.layout.dialog_balance_enquiry);

                            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            Window window = homeScreen.dialog.getWindow();
                            // Copying the window's current attributes first keeps its other
                            // settings, so only the width and height change.
                            params.copyFrom(window.getAttributes());
                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(params);

                            homeScreen.dialog.setCanceledOnTouchOutside(false);

                            homeScreen.rewardTitleText = homeScreen.dialog.findViewById(R.id.EtdProgType);
                            homeScreen.rewardTitleText.setText(jObj.getString("Programtype"));

                            homeScreen.rewardSubtitleText = homeScreen.dialog.findViewById(R.id.editvisit);
                            homeScreen.rewardSubtitleText.setText(jObj.getString("programvisit"));

                            homeScreen.balanceText = homeScreen.dialog.findViewById(R.id.editvalue);
                            homeScreen.balanceText.setText(jObj.getString("programvalue"));
                            homeScreen.programText = homeScreen.dialog.findViewById(R.id.editdesc);

                            try {
                                // Programname arrives URL-encoded, so for example "Gold+Club%21"
                                // is shown as "Gold Club!".
                                homeScreen.programText.setText( URLDecoder.decode(jObj.getString("Programname"), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            homeScreen.awardText = homeScreen.dialog.findViewById(R.id.EtdName);
                            homeScreen.awardText.setText(jObj.getString("customername"));
                            homeScreen.cardIssuanceLayout = homeScreen.dialog.findViewById(R.id.ValueView);
                            homeScreen.rewardLayout = homeScreen.dialog.findViewById(R.id.VisitView);
                            final TextView Consvisit = homeScreen.dialog.findViewById(R.id.conseditvisit);
                            Consvisit.setText(jObj.getString("customervisit"));
                            final TextView Consvalue = homeScreen.dialog.findViewById(R.id.consumeeditvalue);
                            Consvalue.setText(jObj.getString("customervalue"));

                            homeScreen.redeemText = homeScreen.dialog.findViewById(R.id.txtConfirm);
                            // The listener is handed this task so it can reach homeScreen.dialog,
                            // the dialog assigned a few lines above.
                            homeScreen.redeemText.setOnClickListener(new BalanceEnquiryConfirmOne(BalanceEnquiryTaskOne.this));
                            homeScreen.dialog.show();
                        }

                    } else {
                        ConstantDeclaration.showMessageDialog(homeScreen, jObject.getString("Msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
