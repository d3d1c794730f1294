/*
 * Uploads receipt details in the background each time the service is started. onStartCommand reads
 * eleven string extras from the start intent and hands them to a proUpload task, which passes them
 * with the "UploadFile" action to HttpClient1.getDataFromUrl and only logs the reply.
 */
package com.zalnetor;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

public class RecieptUploadService extends Service {
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		try {
			// Extras go in the constructor's order, with EMAIL and MOB before TRANSACTION and
			// AMOUNT; a missing extra arrives as null, and any exception while starting the task
			// is dropped.
			new proUpload(intent.getStringExtra("PROFILEPIC"),intent.getStringExtra("RRN"),intent.getStringExtra("EMAIL"),intent.getStringExtra("MOB"),intent.getStringExtra("TRANSACTION"),intent.getStringExtra("AMOUNT"),intent.getStringExtra("MERCHANT_NAME"),intent.getStringExtra("CARD_NUMBER"),intent.getStringExtra("AUTH_CODE"),intent.getStringExtra("CARD_NAME"),intent.getStringExtra("MERCHANT_ID")).execute();
		} catch (Exception e) {}
		
		return super.onStartCommand(intent, flags, startId);
	}

	private class proUpload extends AsyncTask<Void, Void, Void>{

		ProgressDialog progressDialog;
		
		String profilePic, rrn, amount, email, mobile, transaction,merchantName,cardNumber,authCode,cardName,merchantId;
		public proUpload(String profilePic, String rrn,String email,String mobile,String transaction,String amount,String merchantName,String cardNumber,String authCode,String cardName,String merchantId) {
			this.profilePic = profilePic;
			this.rrn = rrn;
			this.email = email;
			this.mobile = mobile;
			this.transaction = transaction;
			this.amount = amount;
			this.merchantName= merchantName;
			this.cardNumber= cardNumber;
			this.authCode= authCode;
			this.cardName= cardName;
			this.merchantId= merchantId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
				}

		@Override
		protected Void doInBackground(Void... params) {
			
			HttpClient1 ht = new HttpClient1();
			Log.e("PARAM : ", "rec"+rrn+""+email+""+mobile);

			// The response is only logged; nothing is sent back to the caller or the UI.
			String response = ht.getDataFromUrl(RecieptUploadService.this, profilePic, rrn, email, mobile, transaction, amount, merchantName, cardNumber, authCode, cardName, merchantId, "UploadFile");
			
			Log.e("Response: ", "> " + response);

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			try {
				if (progressDialog != null) progressDialog.dismiss();
			} catch (Exception e) {progressDialog.dismiss();}
		}

	}

	/**
	 * Returning null means the service cannot be bound and is used only through startService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
