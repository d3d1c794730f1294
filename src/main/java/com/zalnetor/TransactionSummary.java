/*
 * Activity that fetches a detail report for the saved terminal and merchant and lists its
 * transactions. onCreate reads the ids through init, then, if online, runs
 * TransactionSummaryRequest. That task shows a progress dialog and fetches the raw response into
 * request_response in the background. Back on the UI thread it either parses the response with
 * fillLayout or shows a "No Records found !" dialog whose ok button closes the screen. fillLayout
 * appends each row to six parallel lists, and TransactionHistoryAdapter reads them by the same
 * index.
 */
package com.zalnetor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.selneno.utils.ConstantDeclaration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionSummary extends AppCompatActivity implements View.OnClickListener {

	private static final String TAG = "SWIPEIT";
	/**
	 * The six lists are parallel: index i in each one describes the same transaction. fillLayout
	 * appends to all six in one step so their sizes stay equal.
	 */
	ArrayList<String> cardNumbers = new ArrayList();
	ArrayList<String> amounts = new ArrayList();
	ArrayList<String> authCodes = new ArrayList();
	ArrayList<String> batchNumbers = new ArrayList();
	ArrayList<String> txnTypes = new ArrayList();
	ArrayList<String> invoiceNumbers = new ArrayList();
	ImageView logoImage;
	TextView titleText;
	RelativeLayout homeButton;
	private String terminal_id;
	private String merchant_id;
	/**
	 * Written by the request's background step and read in onPostExecute. It stays null when the
	 * fetch throws.
	 */
	private String request_response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.void_list_new);
		this.titleText = (TextView) findViewById(R.id.txtSaleTitle);
		this.titleText.setText("Transaction Details Report");
		this.logoImage = (ImageView) findViewById(R.id.imgLogo);
		this.logoImage.setImageResource(R.drawable.transaction_batch_summery_icon);
		this.homeButton = (RelativeLayout) findViewById(R.id.homeButton);
		this.homeButton.setOnClickListener(this);
		this.cardNumbers.clear();
		this.amounts.clear();
		this.authCodes.clear();
		this.batchNumbers.clear();
		this.txnTypes.clear();
		this.invoiceNumbers.clear();
		// Must run before the request is built, because it supplies terminal_id and merchant_id.
		init();

		try {
			// When offline, only a message is shown and the list layout stays hidden.
			if (BasicFunctions.isInternetAvailable(this)) {
				// The server receives the four values joined with "|", for example "T1|M1|mPOS_|"
				// followed by the app version.
				new TransactionSummaryRequest(this.terminal_id, this.merchant_id, "mPOS_", HttpClient1.strAppVer).execute();
			} else {
				ConstantDeclaration.showMessageDialog(TransactionSummary.this, this.getResources().getString(R.string.net_connection_unavailable));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The same button init relabels "Back". It just closes the screen.
		findViewById(R.id.Bconfirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		Button tvConfirm = findViewById(R.id.Bconfirm);
		tvConfirm.setText("Back");
		// Falls back to null when nothing is saved, and string concatenation then sends the text
		// "null" in the payload.
		this.terminal_id = SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null);
		this.merchant_id = SaveUtils.getMerchantID("PREFERENCE", this, "MERCHANTID", null);
	}

	/**
	 * Expects a JSON object whose "tblRsp" array holds objects with six string keys. Invalid JSON
	 * or a missing key throws and is silently caught. In that case no adapter is set and the list
	 * stays hidden, even if some rows were already appended.
	 */
	private void fillLayout(String request_response) {
		try {
			JSONObject jsonObject = new JSONObject(request_response);
			JSONArray tblRspArray = jsonObject.getJSONArray("tblRsp");
			int rspCount = tblRspArray.length();
			// An empty array shows the dialog but still falls through to attach an empty adapter.
			// Pressing ok on the dialog then closes the screen.
			if (rspCount > 0) {
				for (int i = 0; i < tblRspArray.length(); i++) {
					JSONObject rspObject = tblRspArray.getJSONObject(i);
					String cardNo = rspObject.getString("Card_No");
					String amount = rspObject.getString("Amount");
					String authCode = rspObject.getString("Auth_Code");
					String batchNo = rspObject.getString("Batch_No");
					String txnType = rspObject.getString("Txn_Type");
					String invNo = rspObject.getString("Invoice_No");

					this.cardNumbers.add(cardNo);
					this.amounts.add(amount);
					this.authCodes.add(authCode);
					this.batchNumbers.add(batchNo);
					this.txnTypes.add(txnType);
					this.invoiceNumbers.add(invNo);
				}
			} else {
				showErrorMessageDialog(this, "No Records found !");
			}

			TransactionHistoryAdapter ca = new TransactionHistoryAdapter(TransactionSummary.this,
					this.cardNumbers, this.amounts, this.authCodes, this.batchNumbers, this.txnTypes, this.invoiceNumbers);

			// 0 is View.VISIBLE.
			findViewById(R.id.rl_byList).setVisibility(0);
			ListView lst = (ListView) findViewById(R.id.Lvoid);
			lst.setAdapter(ca);
		} catch (Exception ignored) {
		}
	}

	/**
	 * The dialog cannot be cancelled, so the only way out is ok, which finishes the activity.
	 * Every "No Records found !" path therefore ends the screen.
	 */
	private void showErrorMessageDialog(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(false);
		TextView tvMessage = new TextView(context);
		tvMessage.setText(message);
		tvMessage.setTextColor(Color.parseColor("#000000"));
		tvMessage.setPadding(10, 28, 10, 10);
		// 17 is Gravity.CENTER, which centres the message both ways.
		tvMessage.setGravity(17);
		tvMessage.setTextSize(15.0F);
		builder.setView(tvMessage);

		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		// homeButton is the only view registered with this listener.
		if (v == this.homeButton) {
			this.finish();
		}
	}

	/**
	 * Holds references to the activity's own lists rather than copies. getCount uses cardNumbers
	 * alone, which relies on all six lists having equal length.
	 */
	public class TransactionHistoryAdapter extends BaseAdapter {
		Context context;
		ArrayList<String> cardNumbers;
		ArrayList<String> amounts;
		ArrayList<String> authCodes;
		ArrayList<String> batchNumbers;
		ArrayList<String> txnTypes;
		ArrayList<String> invoiceNumbers;

		public TransactionHistoryAdapter(Context context, ArrayList<String> cardNumbers,
										 ArrayList<String> amounts, ArrayList<String> authCodes,
										 ArrayList<String> batchNumbers, ArrayList<String> txnTypes,
										 ArrayList<String> invoiceNumbers) {
			this.cardNumbers = cardNumbers;
			this.amounts = amounts;
			this.authCodes = authCodes;
			this.batchNumbers = batchNumbers;
			this.txnTypes = txnTypes;
			this.invoiceNumbers = invoiceNumbers;
			this.context = context;
		}

		public int getCount() {
			return this.cardNumbers.size();
		}

		public Object getItem(int position) {
			return this.cardNumbers.get(position);
		}

		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. Views are looked up once when a row is inflated, cached in a
			// ViewHolder tag, and reused when convertView comes back.
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.voidlisttext, null);
				holder = new ViewHolder();
				holder.invoiceNumberView = convertView.findViewById(R.id.txtTransactionID);
				holder.txnTypeView = convertView.findViewById(R.id.txtTransactionType);
				holder.cardNumberView = convertView.findViewById(R.id.txtTransactionCardNumber);
				holder.amountView = convertView.findViewById(R.id.txtTransactionAmount);
				holder.batchNumberView = convertView.findViewById(R.id.txtTransactionBatchNumber);
				holder.authCodeView = convertView.findViewById(R.id.txtTransactionAuthCode);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.invoiceNumberView.setText("Invoice No : " + this.invoiceNumbers.get(position));
			holder.txnTypeView.setText("Type : " + this.txnTypes.get(position));
			holder.cardNumberView.setText("Card No : " + this.cardNumbers.get(position));
			// The amount goes through BasicFunctions.getRoundOffValue and is shown after the rupee
			// sign.
			holder.amountView.setText("\u20B9 " + BasicFunctions.getRoundOffValue(this.amounts.get(position)));
			holder.batchNumberView.setText("Batch No : " + this.batchNumbers.get(position));
			holder.authCodeView.setText("Auth Code : " + this.authCodes.get(position));
			return convertView;
		}

		private class ViewHolder {
			TextView invoiceNumberView;
			TextView txnTypeView;
			TextView cardNumberView;
			TextView amountView;
			TextView batchNumberView;
			TextView authCodeView;

			private ViewHolder() {
			}
		}
	}

	/**
	 * AsyncTask for the detail report. onPreExecute shows the progress dialog, doInBackground
	 * stores the server reply in the activity's request_response, and onPostExecute dismisses the
	 * dialog and routes the reply.
	 */
	public class TransactionSummaryRequest extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {
		String terminalId;
		String merchantId;
		private CustomDialog myPd_bar;
		String prefix;
		final TransactionSummary activity;
		String appVersion;

		public TransactionSummaryRequest(String terminalId, String merchantId, String prefix, String appVersion) {
			this.activity = TransactionSummary.this;
			this.terminalId = terminalId;
			this.merchantId = merchantId;
			this.prefix = prefix;
			this.appVersion = appVersion;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// onPreExecute already runs on the UI thread, so runOnUiThread runs this block at
				// once. myPd_bar is therefore set before doInBackground starts.
				this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myPd_bar = new CustomDialog(activity, R.layout.layout_custom_progress);
						myPd_bar.show();
						myPd_bar.startAnimation();
					}
				});
			} catch (Exception ignored) {
			}
		}

		@Override
		protected java.lang.Void doInBackground(java.lang.Void... params) {
			try {
				HttpClient1 httpClient = new HttpClient1();
				Log.e("HIS PARAMS: ", "> " + this.terminalId + "|" + this.merchantId + "|" + this.prefix + "|" + this.appVersion);
				// The payload and the "mPOSgetDetailReport" method go to HttpClient1. Any
				// exception leaves request_response as it was.
				TransactionSummary.this.request_response = httpClient.getDataFromUrl(this.activity, this.terminalId + "|" + this.merchantId + "|" + this.prefix + "|" + this.appVersion, "mPOSgetDetailReport");
				Log.e("HIS Response: ", "> " + TransactionSummary.this.request_response);
			} catch (Exception ignored) {
			}
			return null;
		}

		protected void onPostExecute(java.lang.Void result) {
			super.onPostExecute(result);
			try {
				// If dismiss throws, the catch below still shows the error dialog.
				this.myPd_bar.dismiss();
				// There are three outcomes. Null and the exact text "No Response From Server" (in
				// any case) show the error dialog, and anything else is handed to fillLayout.
				if (TransactionSummary.this.request_response != null) {
					if (!TransactionSummary.this.request_response.equalsIgnoreCase("No Response From Server")) {
						TransactionSummary.this.fillLayout(TransactionSummary.this.request_response);
						return;
					}
					this.activity.showErrorMessageDialog(TransactionSummary.this, "No Records found !");
					return;
				}
				this.activity.showErrorMessageDialog(TransactionSummary.this, "No Records found !");
			} catch (Exception e) {
				this.activity.showErrorMessageDialog(TransactionSummary.this, "No Records found !");
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the slide animations for the transition that is pausing this screen.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
