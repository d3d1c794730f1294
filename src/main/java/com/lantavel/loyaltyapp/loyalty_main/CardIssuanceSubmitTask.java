/*
 * Handles the server reply to a card issuance or program linkage submission made from
 * CardIssuanceNew. run() keeps the body in spareTextC, then stores the parsed status and Msg in
 * spareTextA and spareTextB, so those fields hold the latest reply. Status "0" saves the entered
 * customer name and shows an alert with the message. Any other status shows the same alert layout
 * with a title chosen from callFrom. An empty or null body leads to a no-connection message and
 * cleared fields only when BasicFunctions.isInternetAvailable returns false. Dialogs are built
 * here, so it must run on the UI thread.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.zalnetor.R;
import com.selneno.utils.ConstantDeclaration;

import org.json.JSONException;
import org.json.JSONObject;

class CardIssuanceSubmitTask implements Runnable {
    final String responseBody;
    final CardIssuanceNew cardIssuance;

    CardIssuanceSubmitTask(CardIssuanceNew cin, String s) {
        cardIssuance = cin;
        responseBody = s;
    }

    @Override
    public void run() {
        // The body is copied to the activity before any check, so spareTextC is overwritten even
        // when the reply is empty.
        this.cardIssuance.spareTextC = responseBody;
        if (this.cardIssuance.spareTextC != null && !this.cardIssuance.spareTextC.equalsIgnoreCase("")) {
            if (Boolean.valueOf(this.cardIssuance.isJSONValid(this.cardIssuance.spareTextC))) {
                try {
                    JSONObject jObject = new JSONObject(this.cardIssuance.spareTextC);
                    // getString renders a numeric status as text, so a JSON 0 and "0" both equal
                    // "0" below; a missing key throws JSONException, caught at the end.
                    this.cardIssuance.spareTextA = jObject.getString("status");
                    this.cardIssuance.spareTextB = jObject.getString("Msg");

                    // status "0" means the request succeeded; anything else is shown as an error
                    if (this.cardIssuance.spareTextA.equals("0")) {
                        // The name is first and last name joined with no separator, so "Ann" and
                        // "Lee" become "AnnLee", saved under key Cust_name with preference name
                        // MY_PREF.
                        SaveUtils.saveCustomerName("MY_PREF", this.cardIssuance, "Cust_name", this.cardIssuance.firstNameField.getText().toString() + this.cardIssuance.lastNameField.getText().toString());

                        try {
                            final Dialog web_Dialog = new Dialog(this.cardIssuance);
                            web_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            web_Dialog.setContentView(R.layout.dialog_alert);
                            web_Dialog.setCanceledOnTouchOutside(false);

                            // Back press may cancel this dialog, while touches outside it cannot.
                            web_Dialog.setCancelable(true);
                            web_Dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            });
                            this.cardIssuance.labelView = web_Dialog.findViewById(R.id.textMessage);

                            // Only the two known callFrom values set the message text; any other
                            // caller leaves the layout's default text in place.
                            if (this.cardIssuance.callFrom.equalsIgnoreCase("HomeCardIssuance")) {

                                this.cardIssuance.labelView.setText(this.cardIssuance.spareTextB);
                            } else if (this.cardIssuance.callFrom.equalsIgnoreCase("HomeProgramLink")) {
                                this.cardIssuance.labelView.setText(this.cardIssuance.spareTextB);
                            }

                            this.cardIssuance.cancelDialogImage = web_Dialog.findViewById(R.id.cancelDialogView);
                            ((Button) web_Dialog.findViewById(R.id.btnOkay)).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    web_Dialog.dismiss();


                                }
                            });

                            // The Okay button and the cancel image both close the same dialog.
                            this.cardIssuance.cancelDialogImage.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    web_Dialog.dismiss();
                                }
                            });
                            web_Dialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        final Dialog alertDialog = new Dialog(this.cardIssuance);
                        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertDialog.setContentView(R.layout.dialog_alert);
                        alertDialog.setCanceledOnTouchOutside(false);
                        this.cardIssuance.dialogTitleView = alertDialog.findViewById(R.id.dialogTitle);
                        // The title follows callFrom; for any other value the title from
                        // dialog_alert stays as laid out.
                        if (this.cardIssuance.callFrom.equalsIgnoreCase("HomeCardIssuance")) {
                            this.cardIssuance.dialogTitleView.setText("Card Issuance");
                        } else if (this.cardIssuance.callFrom.equalsIgnoreCase("HomeProgramLink")) {
                            this.cardIssuance.dialogTitleView.setText("Program Linkage");
                        }
                        this.cardIssuance.labelView = alertDialog.findViewById(R.id.textMessage);
                        this.cardIssuance.labelView.setText(this.cardIssuance.spareTextB);
                        this.cardIssuance.cancelDialogImage = alertDialog.findViewById(R.id.cancelDialogView);
                        ((Button) alertDialog.findViewById(R.id.btnOkay)).setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                        this.cardIssuance.cancelDialogImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, so no dialog appears for it.
                    e.printStackTrace();
                }
            }
        } else if (!BasicFunctions.isInternetAvailable(this.cardIssuance)) {
            ConstantDeclaration.showMessageDialog(this.cardIssuance, this.cardIssuance.getResources().getString(R.string.net_connection_unavailable));
            this.cardIssuance.clearFieldAfterError();
        }

    }
}
