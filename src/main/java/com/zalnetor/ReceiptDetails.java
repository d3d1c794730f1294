/*
 * Fetches a stored charge slip from the server on a background thread and, on success, opens
 * SendReceiptToCustomer with the parsed slip fields. execute() runs onPreExecute to show a
 * progress dialog, doInBackground to build a pipe-separated request from the constructor values
 * and call "getChargeSlip_ByRRN", then onPostExecute to dismiss the dialog and either parse the
 * reply in generateReceipt or show it as a message. The receipt type picks between a lookup by
 * STAN and a last-receipt lookup.
 */
package com.zalnetor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.belrivio.functions.SaveUtils;
import com.belrivio.utils.ClsGetCardType;
import com.selneno.utils.ConstantDeclaration;

public class ReceiptDetails extends AsyncTask<String, Void, String> {

	String terminalId, date, time, stan;
	private CustomDialog myPd_bar;
	Context context;
	String receiptType;
	
	/**
	 * Keeps the lookup values for doInBackground; receiptType must be "anyReceipt" or
	 * "lastReceipt", or no request is sent and the result is null.
	 */
	public ReceiptDetails(Context context, String receiptType, String terminalId, String stan, String date, String time) {

		this.terminalId = terminalId;
		this.date = date;
		this.time = time;
		this.stan = stan;
		this.context = context;
		this.receiptType = receiptType;
		
	}
	/**
	 * Same as the other constructor, but also writes the terminal and merchant IDs into the
	 * "PREFERENCE" store under the keys "TERMINALID" and "MERCHANTID" as soon as the task is
	 * built.
	 */
	public ReceiptDetails(Context context, String receiptType, String terminalId, String stan, String date, String time, String merchantId) {

		this.terminalId = terminalId;
		this.date = date;
		this.time = time;
		this.stan = stan;
		this.context = context;
		this.receiptType = receiptType;
		SaveUtils.saveMerchantID("PREFERENCE", context, "TERMINALID",terminalId); 
		SaveUtils.saveTerminalID("PREFERENCE", context, "MERCHANTID",merchantId); 
		
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Any failure while creating or animating the dialog is swallowed, so the request still
		// runs.
		try {
			myPd_bar = new CustomDialog(context,R.layout.layout_custom_progress);
			myPd_bar.show();
			myPd_bar.startAnimation();
			
		} catch (Exception e) {}
	}

	@Override
	protected String doInBackground(String... params) {
		String urlResponse = null;
		try {
			HttpClient1 htc = new HttpClient1();
			// With terminalId "T1" and stan "000123", the request is "T1|A000123|date|time"; any
			// exception from the client leaves the result null.
			if(receiptType.equals("anyReceipt")){
				urlResponse= htc.getDataFromUrl(context, terminalId+"|A"+stan+"|"+date+"|"+time,"getChargeSlip_ByRRN");
			}
			if(receiptType.equals("lastReceipt")){
			// A last-receipt lookup sends the fixed "L000000" where the prefixed STAN would go.
			urlResponse= htc.getDataFromUrl(context, terminalId+"|L000000"+"|"+date+"|"+time,"getChargeSlip_ByRRN");
			}
		} catch (Exception e) {
		}
		return urlResponse;
		
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			myPd_bar.dismiss();
			// Only a reply containing a pipe is parsed; anything else, including null, is shown to
			// the user as is.
			if (result != null && result.contains("|")){ 
				generateReceipt(result);
			}else{
				ConstantDeclaration.showMessageDialog(context, result);
				}
		} catch (Exception e) {}
	}

	/**
	 * The reply is pipe-separated: field 0 is the response code and fields 1 to 16 are required,
	 * while later fields are optional; any failure on a required field prints the stack trace and
	 * opens no receipt.
	 */
	public void generateReceipt(String result){
	
			try{
				Bundle printReceipt=new Bundle(); 

				// A code other than "00" shows field 1 as the error message.
				if(result.split("\\|")[0].equalsIgnoreCase("00")){
					try {
						printReceipt.putString("transaction", result.split("\\|")[1].toLowerCase().equalsIgnoreCase("tip adjustment")?"TIP":result.split("\\|")[1]);
						printReceipt.putString("date", (result.split("\\|")[2]));
						printReceipt.putString("time", (result.split("\\|")[3]));
						printReceipt.putString("rrn", (result.split("\\|")[4]));
						printReceipt.putString("terminal_id", result.split("\\|")[5]);
						printReceipt.putString("merchant_id", result.split("\\|")[6]);
						printReceipt.putString("batch_no", result.split("\\|")[7]);
						printReceipt.putString("stan", (result.split("\\|")[8]));
						printReceipt.putString("authcode", (result.split("\\|")[9]));
						// Amounts arrive in minor units: with field 10 "12500" and field 11
						// "1000", tiptotalamt is 125.0, tip 10.0, amount 115.0 and total_amount
						// 125.0.
						double amount=Double.parseDouble(result.split("\\|")[10])/100;
						printReceipt.putString("tiptotalamt", (String.valueOf(amount)));
						double tip=Double.parseDouble(result.split("\\|")[11])/100;
						Log.e("tip->", tip+"");
						double dbleAmnt=0.0, tipAmnt=tip, totAmnt=0.0;
						dbleAmnt=amount-tip;
						Log.e("dbleAmnt->", tip+"");
						tipAmnt=tip;
						totAmnt=dbleAmnt+tipAmnt;
						printReceipt.putString("amount", (dbleAmnt+""));
						// the tip in rupees, as Receipt prints it
						printReceipt.putString("tip", (tip+""));
						printReceipt.putString("total_amount", (totAmnt+""));
						printReceipt.putString("location", (result.split("\\|")[13]));
						printReceipt.putString("city", (result.split("\\|")[14]));
						String cardNumber=(result.split("\\|")[15]).toString();
						// The card type comes from the first six digits of field 15; a shorter
						// number throws here and no receipt is opened.
						String cardType = ClsGetCardType.getCardType(context, cardNumber.substring(0, 6));
						printReceipt.putString("cardno", result.split("\\|")[15]);
						printReceipt.putString("card_name", result.split("\\|")[16]);
							try {
								// Takes the part after the first underscore, so "ABC_DEF" gives
								// "DEF"; a missing field or underscore gives "".
								printReceipt.putString("SWIPEORCHIP", result.split("\\|")[17].split("_")[1]);
								
							} catch (Exception e) {
								
								e.printStackTrace();
								printReceipt.putString("SWIPEORCHIP","");
							}
						
						printReceipt.putString("merchant_name", result.split("\\|")[17]!=null && !result.split("\\|")[18].isEmpty()?result.split("\\|")[18]:"");
						
							try {
								if(result.split("\\|")[19]!=null && !result.split("\\|")[19].isEmpty()){
									String cardName=result.split("\\|")[19];
									String cardTypeVal = cardName.toLowerCase();
									// The brand checks have no effect; "cardtype" comes from the BIN lookup above
									if(!(cardName.contains("visa") || cardName.contains("Visa") || cardName.contains("VISA"))
											&& !(cardName.contains("Master") || cardName.contains("master") || cardName.contains("MASTER"))
											&& !(cardName.contains("maestro") || cardName.contains("Maestro") || cardName.contains("MAESTRO")))
										cardTypeVal.contains("rupay");
								}
							} catch (Exception e) {
								e.printStackTrace();
								
							}
							
							printReceipt.putString("cardtype", cardType);
							
							 String emvAPPL="";
							 String emvAID="";
							 String emvTVR="";

							 String emvTSI="";
							 String tipamt="";
								try {
									// Each optional field from here on is read in its own try, so
									// an absent index leaves its value "" and the next key is
									// still set.
									emvAPPL=result.split("\\|")[19]!=null && !result.split("\\|")[19].isEmpty()?result.split("\\|")[19]:"";
								} catch (Exception e) {e.printStackTrace();}
								printReceipt.putString("emvAPPLName", emvAPPL);
								try {
									
								emvAID=result.split("\\|")[20]!=null && !result.split("\\|")[20].isEmpty()?result.split("\\|")[20]:"";
								} catch (Exception e) {e.printStackTrace();}
								printReceipt.putString("emvAID", emvAID);
								try {
									
									emvTVR=result.split("\\|")[21]!=null && !result.split("\\|")[21].isEmpty()?result.split("\\|")[21]:"";
								} catch (Exception e) {e.printStackTrace();}
								
								printReceipt.putString("emvTVR", emvTVR);
								try {
									emvTSI=result.split("\\|")[22]!=null && !result.split("\\|")[22].isEmpty()?result.split("\\|")[22]:"";
								} catch (Exception e) {e.printStackTrace();}
								try {
									tipamt=result.split("\\|")[30]!=null && !result.split("\\|")[30].isEmpty()?result.split("\\|")[30]:"";
									
								} catch (Exception e) {e.printStackTrace();}
								printReceipt.putString("TipAmt", (tipamt));
								printReceipt.putString("emvTSI", emvTSI);
								// CallFrom is "lastReceipt" for both receipt types.
								printReceipt.putString("CallFrom", "lastReceipt");
								String systraceVal = "";
								try {
									systraceVal=result.split("\\|")[24]!=null && !result.split("\\|")[24].isEmpty()?result.split("\\|")[24]:"";
								} catch (Exception e) {e.printStackTrace();}
								printReceipt.putString("systraceVal", systraceVal);
								Intent SendReceipt=new Intent(context,SendReceiptToCustomer.class);
								SendReceipt.putExtra("bundle", printReceipt);
								context.startActivity(SendReceipt);
						return;

					} catch (Exception e) {
						e.printStackTrace();
						 
					}
				}else ConstantDeclaration.showMessageDialog(context, ""+result.split("\\|")[1]);
			}catch (Exception e) {e.printStackTrace();}
		}
	}
