/*
 * Collects a pre-authorization amount, checks it against limits passed in by the launching screen,
 * and starts CardPaymentActivity for a result to run the card step. The card result comes back to
 * onActivityResult, which either shows a failure dialog or passes the sale and EMV lists to the
 * chip or swipe handler. The handlers build a receipt bundle, pick the receipt or signature
 * screen, start it and then advance the stored Systrace and invoice counters. When stored reversal
 * data is pending, the submit button sends that reversal through UserManager instead, and the
 * reply returns through setResponseCallback. The amount field, limit array, merchant details and
 * offline flag are fields shared by these steps.
 */
package com.zalnetor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerix.services.ServiceManager;
import com.database.LastTransactionUpdateTable;
import com.repository.model.EMVResponseData;
import com.repository.model.EnumTransactionList;
import com.belrivio.activity.CardPaymentActivity;
import com.belrivio.asynctask.SaleResponseData;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.regex.Pattern;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Acts as its own click listener for the home button and as the responseCallback that UserManager
 * calls with reversal replies.
 */
public class PreAuthSale extends Activity implements View.OnClickListener , responseCallback {
	private String tip, amount, merchant_id, terminal_id;
	private EditTextAlwaysLast tv_amount;
	private SharedPreferences preference;
	SharedPreferences.Editor preferenceEditor;
	/**
	 * Limit values from the launching intent's "parameters" extra; checkupperlimit reads indexes 1
	 * to 5, and a null array lets every amount through.
	 */
	private String[] parameters;
	private String rrn = null;
	/**
	 * Built in init from the locale's decimal separator; the amount watcher uses them to decide
	 * whether the field text must be rebuilt.
	 */
	Pattern amountPattern, leadingZeroPattern;
	String merchantName, location, city;
	private String emv_tags;

	/**
	 * Set by the chip or swipe handler to either the receipt or the signature screen, then started
	 * with the receipt bundle.
	 */
	Intent nextIntent;
	/**
	 * Request code that ties the card step started in openPaxActivty to its result in
	 * onActivityResult.
	 */
	private final int CODE_PAX_RESULT = 10;
	String pinBlock = null;
	String transactionStatus=null;

	RelativeLayout homeButton;

	LinearLayout additionalDataLayout;

	EditText additionalDataEdit;
	public static String auth_code = null;
	public static String stan = null;

	/**
	 * Copied from the card result's isOfflineTrans extra; YES in any case sends a transaction
	 * without a PIN block to the receipt instead of signature capture.
	 */
	private String mIsOfflineTransaction = "";

	LastTransactionUpdateTable lastTransactionTable;
	public String whichCardVersion=null;
	private String xmlPort = "";

	/**
	 * Sets up the amount field so it always holds digits with exactly two decimals in the device
	 * locale, then loads the limit array, terminal and merchant IDs, and shows the additional data
	 * field when that setting is on.
	 */
	private void init() {
		RelativeLayout mainLayout=((RelativeLayout) findViewById(R.id.mainLayout));
		TextView tv = (TextView) findViewById(R.id.tvAdditionalData);
		tv_amount = (EditTextAlwaysLast) findViewById(R.id.EtvAmnt);
		additionalDataLayout = (LinearLayout) findViewById(R.id.llAddData);
		additionalDataEdit = (EditText) findViewById(R.id.etdAdditionalData);
		char decimalSeparator = new DecimalFormatSymbols(getResources().getConfiguration().locale).getDecimalSeparator();
		// Valid text is one to seven whole digits, the locale separator and two decimals; in a
		// comma locale, for example, 12,50.
		amountPattern = Pattern.compile("^(\\d{1,7}[" + decimalSeparator + "]\\d{2}){1}$");
		// Matches a whole part that starts with a zero followed by more digits, such as 05.00 or
		// 00.00; those are rebuilt even though they fit amountPattern. A lone 0.00 does not match,
		// because the zero run and the digit after it need two whole digits.
		leadingZeroPattern = Pattern.compile("^([0]+\\d{1,6}[" + decimalSeparator + "]\\d{2})$");

		if (tv_amount.getText().toString().equals("")) {
			// Starts an empty field at zero so the watcher always has a two-decimal value to build
			// on.
			tv_amount.setText("0" + decimalSeparator + "00");
		}
		tv_amount.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Treats the field as digits shifted in from the right. Typing 5 into 0.00 gives
			// 0.005, rebuilt as 0.05; then 2 gives 0.052, rebuilt as 0.52; then 3 gives 0.523,
			// rebuilt as 5.23. Deleting from 5.23 leaves 5.2, whose digits 52 are padded to 052
			// and shown as 0.52.
			public void afterTextChanged(Editable s) {
				if (!s.toString().matches(amountPattern.toString()) || s.toString().matches(leadingZeroPattern.toString())) {
					String userInput = "" + s.toString().replaceAll("[^\\d]", "");
					StringBuilder cashAmountBuilder = new StringBuilder(userInput);

					// Drops leading zeros but keeps at least three digits, so one whole digit and
					// two decimals always remain.
					while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
						cashAmountBuilder.deleteCharAt(0);
					}
					while (cashAmountBuilder.length() < 3) {
						cashAmountBuilder.insert(0, '0');
					}
					cashAmountBuilder.insert(cashAmountBuilder.length() - 2, decimalSeparator);

					// setText fires this watcher again. Text that is already in rebuilt form (more
					// than 7 whole digits never matches amountPattern) is not set again.
					if (!cashAmountBuilder.toString().equals(s.toString())) {
						tv_amount.setText(cashAmountBuilder.toString());
					}
				}
				// Keeps the cursor at the end so new digits are always appended on the right.
				tv_amount.setSelection(tv_amount.getText().length());
			}
		});

		// The starting intent must carry extras, because getExtras() returns null when there are
		// none and this line would then throw; a missing parameters key leaves the array null.
		parameters = getIntent().getExtras().getStringArray("parameters");

		preference = PreferenceManager.getDefaultSharedPreferences(this);
		preferenceEditor = preference.edit();
		terminal_id = SaveUtils.getTerminalID("PREFERENCE", this, "TERMINALID", null);
		merchant_id = SaveUtils.getMerchantID("PREFERENCE", this, "MERCHANTID", null);
		// The additional data field is shown only when the stored flag is 1; its hint is the enter
		// text followed by the stored label.
		if (SaveUtils.getAdditionalData("PREFERENCE", this, "ADDITIONAL_DATA", "").equalsIgnoreCase("1")) {
			additionalDataLayout.setVisibility(View.VISIBLE);
			additionalDataEdit.setVisibility(View.VISIBLE);
			additionalDataEdit.setHint(getResources().getString(R.string.enter) + " " + SaveUtils.getAdditionalLabel("PREFERENCE", this, "ADDITIONAL_LABEL", ""));

		}

	}

	/**
	 * Returns true when the amount passes three limits, each skipped when its entry is -1: amount
	 * at most index 1, amount plus index 4 at most index 2, amount plus index 5 at most index 3.
	 * With index 1 = 500, index 2 = 1000 and index 4 = 800, an amount of 300 passes the first
	 * check, but 300 + 800 = 1100 exceeds 1000, so it returns false. An entry that fails to parse
	 * counts as 0, so a non-numeric limit other than -1 rejects any positive amount.
	 */
	private boolean checkupperlimit() {
		if (parameters != null) {
			// amount already uses a dot separator here, set by the submit handler, so Float
			// parsing works in any locale.
			Float mAmount = Float.parseFloat(amount);
			double per_amount = 0, per_day = 0, per_day_count = 0, per_txn_amount = 0, per_txn_count = 0;
			try{
     per_amount = Float.parseFloat(parameters[1]);}
			catch (Exception e){}
			try{
			per_day = Float.parseFloat(parameters[2]);}
			catch (Exception e){}
			try{
			per_txn_amount = Float.parseFloat(parameters[4]);}
			catch (Exception e){}
			try{
			per_day_count = Float.parseFloat(parameters[3]);}
			catch (Exception e){}
			try{
			per_txn_count = Float.parseFloat(parameters[5]);}
			catch (Exception e){}
			// a limit of "-1" means no limit; indexes 3 and 5 are amounts (monthly limit and
			// monthly used, from the login parameters), not counts
			if ((mAmount <= per_amount || parameters[1].equalsIgnoreCase("-1")) &&
					(((mAmount + per_txn_amount) <= per_day || parameters[2].equalsIgnoreCase("-1"))) &&
					(((mAmount + per_txn_count) <= per_day_count || parameters[3].equalsIgnoreCase("-1")))) {

				return true;
			} else {

				return false;
			}
		} else
			return true;

	}

	/**
	 * Allows a tip of at most one tenth of the amount, and an empty tip counts as 0. With amount
	 * 50.00 the limit is 5.0, so a tip of 000000 (0) passes and 6 would fail.
	 */
	private boolean checktipamount(String amount, String tipamount) {
		String per = "10";
		if (tipamount.equalsIgnoreCase("")) {
			tipamount = "0";
		}
		float per_tip = Float.parseFloat(tipamount);
		float per_value = ((Float.parseFloat(amount)) / Float.parseFloat((per)));
		if (per_tip > per_value) {
			return false;
		} else {
			return true;
		}
	}


	/**
	 * Reads the contactless flag (NO when unset), then starts the card screen with the current
	 * Systrace, the dot-separated amount, type 12 and the PRE_AUTH ordinal. The outcome returns to
	 * onActivityResult under CODE_PAX_RESULT. The Systrace sent here is the value from before
	 * incrementSystrace runs for this sale.
	 */
	private void openPaxActivty() {
		String isNFC = "";
		try {
			isNFC=SaveUtils.getData(SaveUtils.KEY_FILE_NAME, this, "CLTS_FLAG", "NO");
			Log.e("NFCSTATUS",isNFC);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("NFCSTATUS",e.getMessage());
		}
		Intent paxScreenIntent = new Intent(PreAuthSale.this, CardPaymentActivity.class);
		paxScreenIntent.putExtra("Systrace", PreferenceManager.getDefaultSharedPreferences(this).getString("Systrace", "000001"));
		paxScreenIntent.putExtra("amount", amount);
		paxScreenIntent.putExtra("Type", 12);
		paxScreenIntent.putExtra("CallFrom", EnumTransactionList.PRE_AUTH.ordinal());
		paxScreenIntent.putExtra("NFCSTATUS",isNFC);
		startActivityForResult(paxScreenIntent, CODE_PAX_RESULT);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, which looks up its views.
		setContentView(R.layout.preauth_sale_screen);
		lastTransactionTable = new LastTransactionUpdateTable(this);
		lastTransactionTable.open();

		homeButton=(RelativeLayout) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		init();


		findViewById(R.id.BSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the locale separator for a dot so that Float parsing, the 0.00 check and
				// the card screen all see one format; for example, 12,50 becomes 12.50.
				amount = (tv_amount.getText().toString().trim().replace(new DecimalFormatSymbols(getResources().getConfiguration().locale).getDecimalSeparator(), '.'));


				// The tip is fixed at 000000, which parses to 0, so the tip check and the total
				// both use no tip.
				tip = "000000";
				if (tip.equalsIgnoreCase("")) {
					tip = "000000";
				}
				Log.d("", "validation:" + BasicFunctions.validateamntSale(amount));

				// While stored reversal data is present, submit sends that reversal and starts no
				// sale, so the pending reversal is handled before any new pre-auth.
				if(ConstantDeclaration.getReversalFileData().length()!=0){
             requestReversalService(ReversalService.getReversalRequest());
				}
				else {
					// Checks run in order: zero amount, amount format, limits, then tip. The first
					// failure shows its dialog and no card step starts.
					if (amount.equals("0.00")) {

						ConstantDeclaration.showMessageDialog(PreAuthSale.this, "Enter valid amount");
					} else if (BasicFunctions.validateamntSale(amount)) {
						if (checkupperlimit()) {
							if (checktipamount(amount, tip)) {

								openPaxActivty();
							} else {
				ConstantDeclaration.showMessageDialog(PreAuthSale.this, "Tip amount exceeds limit");							}
						} else {
				ConstantDeclaration.showMessageDialog(PreAuthSale.this, "Your amount exceeds limit");						}
					} else {
				ConstantDeclaration.showMessageDialog(PreAuthSale.this, "Invalid Amount");					}
				}
			}
		});
	}


	/**
	 * Reads the stored Systrace (000001 when unset), adds one, passes the result to PaddString
	 * with 0 and length 6, and saves it with commit. For example, 000041 parses to 41 and becomes
	 * 42 before padding. The handlers call this after starting the next screen, so their bundle
	 * carries this sale's value.
	 */
	void incrementSystrace() {
		String strSys = String.valueOf(Integer.parseInt(preference.getString("Systrace", "000001")) + 1);
		strSys = BasicFunctions.PaddString(strSys, "0", 6, true);
		Log.d("Zalnetor", "Systrace: " + strSys);
		SharedPreferences.Editor prefEditor = preference.edit();
		prefEditor.putString("Systrace", strSys);
		prefEditor.commit();
	}

	/**
	 * Works the same way as incrementSystrace for the invoice number, starting from 0 when unset,
	 * so the first call stores 1 before padding.
	 */
	void incrementInvoice() {
		String strInv = String.valueOf(Integer.parseInt(preference.getString("Invoice", "0")) + 1);
		strInv = BasicFunctions.PaddString(strInv, "0", 6, true);
		Log.d("Zalnetor", "Invoice: " + strInv);
		SharedPreferences.Editor prefEditor = preference.edit();
		prefEditor.putString("Invoice", strInv);
		prefEditor.commit();
	}

	/**
	 * Loads merchant name, location and city first so that either handler can put them in the
	 * bundle. On RESULT_OK, the ResponseCallFrom extra picks the chip handler when it equals the
	 * chip_txn string and the swipe handler otherwise. Any other result code stops the card
	 * transfer and shows a finish dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle paxCallBackData=null;

		preference.getString("Systrace", "0");
		merchantName = SaveUtils.getMerchantName("PREFERENCE", this, "MERCHANTNAME", null);
		location = SaveUtils.getLocation("PREFERENCE", this, "LOCATION", null);
		city = SaveUtils.getCity("PREFERENCE", this, "CITY", null);
		if (requestCode == CODE_PAX_RESULT) {

			if (resultCode == RESULT_OK) {
				paxCallBackData = data.getExtras();
				mIsOfflineTransaction = paxCallBackData.getString("isOfflineTrans");
				assert paxCallBackData != null;

				// The card screen returns the sale fields and EMV fields as serialized lists, and
				// both handlers read only the first entries.
				ArrayList<SaleResponseData> sale = (ArrayList<SaleResponseData>) paxCallBackData.getSerializable("SalesData");
				ArrayList<EMVResponseData> emvTags = (ArrayList<EMVResponseData>) paxCallBackData.getSerializable("EmvData");

				if (data.getStringExtra("ResponseCallFrom").equals(getString(R.string.chip_txn))) {

					handleChipResponse(sale, emvTags, paxCallBackData);
				} else {

					handleSwipeResponse(sale, emvTags, paxCallBackData);
				}

			} else {
				try {
					// Errors from stopping the transfer are ignored so that the failure message
					// still shows.
					ServiceManager.getInstence().getPboc().stopTransfer();
				} catch (Exception e) {

				}
				String message;
				String[] errorMessages = new String[0];
				try {
					// The Result extra holds a code and, for 9999, a text after a pipe. If data or
					// the extra is null, the split throws, the array stays empty and the message
					// becomes transaction_failed.
					errorMessages = data.getStringExtra("Result").split("\\|");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				try {
					if (errorMessages.length > 0) {
						if (!errorMessages[0].isEmpty()) {
							// Looks up a text for the code. If a text is found, a code under five
							// characters shows it and returns, and longer codes show the raw code.
							// With no text, 9999 shows the part after the pipe, so 9999|Host busy
							// shows Host busy, and other codes show transaction_failed. An empty
							// code shows transaction_cancelled.
							String responseString=BasicFunctions.getResponseString(getApplicationContext(),errorMessages[0]);
							Log.e("ResponseString",""+responseString+" Res Code"+errorMessages[0]);
							if(responseString!= null && !responseString.isEmpty()){
								if (errorMessages[0].length() < 5) {
									showFinishDialog(  responseString);
									return;
								}
								if (errorMessages[0].equalsIgnoreCase("9999")){
									message = errorMessages[1];
								}else{
									message = errorMessages[0];
								}
							}else {
								if(errorMessages[0].equalsIgnoreCase("9999")){
									message = errorMessages[1];
								}else {
									message = getString(R.string.transaction_failed);
								}
							}


						} else {
							message = getString(R.string.transaction_cancelled);
						}
					} else {
						message = getString(R.string.transaction_failed);
					}
					showFinishDialog(message);
				} catch (Exception e) {
					e.printStackTrace();
					// A 9999 result with nothing after the pipe throws on index 1 and ends here,
					// so user_cancel is shown.
					showFinishDialog(getString(R.string.user_cancel));
				}


			}
		}



	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Home closes this screen, and a tap on the main layout hides the keyboard.
		int id=view.getId();
		if(id==R.id.mainLayout){
			ConstantDeclaration.hideKeyboard(PreAuthSale.this);
		}
		else if(id==R.id.homeButton){
			finish();
		}

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context with Calligraphy so its font settings apply to this screen's views.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * Shows a non-cancelable dialog whose OK button closes this screen; used for card failures and
	 * a failed chip status.
	 */
	void showFinishDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(false);
		Typeface.createFromAsset(getAssets(), "fonts/Hero.otf");
		TextView title = new TextView(this);
		title.setText(msg);
		title.setTextColor(Color.parseColor("#000000"));
		title.setPadding(10, 28, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(15);
		builder.setView(title);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				PreAuthSale.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds the same styled dialog as showFinishDialog, but OK only dismisses it and the screen
	 * stays open.
	 */
	public void showMessageDialog(final Context context, final String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(false);
		Typeface.createFromAsset(context.getAssets(), "fonts/Hero.otf");
		TextView title = new TextView(context);
		title.setText(message);
		title.setTextColor(Color.parseColor("#000000"));
		title.setPadding(10, 28, 10, 10);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(15);
		builder.setView(title);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (message.equals("User Already Available!")) {

				}
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Applies the slide-in-left and slide-out-right transition whenever this screen pauses.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	/**
	 * Stores null under REVERSAL, builds the receipt bundle from the first sale and EMV entries,
	 * then picks the next screen. When the EMV tag string is non-empty, a CVM result of 00000011,
	 * 00000101, 00011110, 01011110 or 00011111 goes to signature capture. Otherwise, and whenever
	 * the tag string is empty, a PIN block or an offline flag of YES goes to the receipt and sets
	 * isPinEntered, and anything else goes to signature capture. For example, CVMR 00011110 with a
	 * PIN block still goes to signature capture.
	 */
	void handleSwipeResponse(ArrayList<SaleResponseData> sale, ArrayList<EMVResponseData> emvTags, Bundle paxCallBackData){
		SaveUtils.saveReversal("PREFERENCE", this, "REVERSAL", null);
		preferenceEditor.commit();
		Log.e("PinpadDemo", "rrn" + rrn);
		Log.e("PinpadDemo", "AID" + emvTags.get(0).getEmv_AID());
		Log.e("PinpadDemo", "APPLName" + emvTags.get(0).getEmv_APPLName());
		Log.e("PinpadDemo", "TSI" + emvTags.get(0).getEmv_TSI());
		Log.e("PinpadDemo", "TVR" + emvTags.get(0).getEmv_TVR());

		Bundle b = new Bundle();
		b.putString("merchant_name", merchantName);
		b.putString("merchant_id", merchant_id);
		b.putString("terminal_id", terminal_id);
		b.putString("isOfflineTrans", mIsOfflineTransaction);
		b.putString("city", city);
		b.putString("location", location);
		b.putString("transaction", "PRE_AUTH_SALE");
		b.putString("date", sale.get(0).getDate());
		b.putString("time", sale.get(0).getTime());
		b.putString("rrn", sale.get(0).getRrn());
		b.putString("batch_no", sale.get(0).getBatch_no());
		b.putString("stan", sale.get(0).getStan());
		b.putString("authcode", sale.get(0).getAuth_code());
		b.putString("TipAmt", "0.0");
		b.putString("SE_NUMBER", sale.get(0).getSE_Number());


		if (sale.get(0).getInternalnal_Card() != null) {
			b.putString("Internalnal_Card", sale.get(0).getInternalnal_Card());
		} else {
			b.putString("Internalnal_Card", "");
		}

		b.putString("emvAID", emvTags.get(0).getEmv_AID());
		b.putString("emvAPPLName", emvTags.get(0).getEmv_APPLName());
		b.putString("emvTSI", emvTags.get(0).getEmv_TSI());
		b.putString("emvTVR", emvTags.get(0).getEmv_TVR());
		b.putString("emvTc", emvTags.get(0).getEmvTc());
		b.putString("cardtype", emvTags.get(0).getCardType());
		b.putString("cardno", emvTags.get(0).getMasked_pan());
		b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
		b.putString("tip", "0.00");
		// Adds amount and tip as floats and prints the float, so amount 12.50 with tip 000000
		// gives 12.5.
		b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));
		b.putString("card_name", emvTags.get(0).getCardHolderName());
		// Systrace is read before incrementSystrace runs, so it is this sale's value.
		b.putString("systraceVal", PreferenceManager.getDefaultSharedPreferences(this).getString("Systrace", "000001"));
		b.putString("CallFrom", "PRE_AUTH_SALE");


		Log.e("PINBLOCK 1", emvTags.get(0).getPin_block() != null && emvTags.get(0).getPin_block().length() != 0 ? "present" : "absent");
		Log.e("EMV_TAG 1", "" + emvTags.get(0).getEmv_tags());
		if (emvTags.get(0).getEmv_tags().equalsIgnoreCase("fallback")) {
			emv_tags = "";
		}
		// The fallback marker is a non-empty tag string, so it still goes through the CVM check
		// below.
		if (!emvTags.get(0).getEmv_tags().equalsIgnoreCase("")) {
			try {
				if (emvTags.get(0).getEmv_CVMR() == null || emvTags.get(0).getEmv_CVMR().isEmpty()) {
					if (emvTags.get(0).getPin_block() == null || emvTags.get(0).getPin_block().length() == 0) {
						if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
							b.putString("PINBLOCK", emvTags.get(0).getPin_block());
							nextIntent = new Intent(getApplicationContext(), Receipt.class);
							CardPaymentActivity.isPinEntered = true;
						} else {
							b.putString("PINBLOCK", emvTags.get(0).getPin_block());
							nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
						}
					} else {
						b.putString("PINBLOCK", emvTags.get(0).getPin_block());
						nextIntent = new Intent(getApplicationContext(), Receipt.class);
						CardPaymentActivity.isPinEntered = true;
					}
				} else if (emvTags.get(0).getEmv_CVMR().equals("00000011") || emvTags.get(0).getEmv_CVMR().equals("00000101") || emvTags.get(0).getEmv_CVMR().equals("00011110") || emvTags.get(0).getEmv_CVMR().equals("01011110") || emvTags.get(0).getEmv_CVMR().equals("00011111")) { // signature on paper
					b.putString("PINBLOCK", emvTags.get(0).getPin_block());
					nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
				} else {
					if (emvTags.get(0).getPin_block() == null || emvTags.get(0).getPin_block().length() == 0) {

						if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
							b.putString("PINBLOCK", emvTags.get(0).getPin_block());
							nextIntent = new Intent(getApplicationContext(), Receipt.class);
							CardPaymentActivity.isPinEntered = true;
						} else {
							b.putString("PINBLOCK", emvTags.get(0).getPin_block());
							nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
						}
					} else {
						b.putString("PINBLOCK", emvTags.get(0).getPin_block());
						nextIntent = new Intent(getApplicationContext(), Receipt.class);
						CardPaymentActivity.isPinEntered = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (emvTags.get(0).getPin_block() == null || emvTags.get(0).getPin_block().length() == 0) {
				if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
					b.putString("PINBLOCK", emvTags.get(0).getPin_block());
					nextIntent = new Intent(getApplicationContext(), Receipt.class);
					CardPaymentActivity.isPinEntered = true;
				} else {
					b.putString("PINBLOCK", emvTags.get(0).getPin_block());
					nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
				}
			} else {
				b.putString("PINBLOCK", emvTags.get(0).getPin_block());
				nextIntent = new Intent(getApplicationContext(), Receipt.class);
				CardPaymentActivity.isPinEntered = true;
			}
		}

		try {
			// Copies the chip or swipe marker from the card result; if the copy throws, it is left
			// empty.
			b.putString("ResponseCallFrom", paxCallBackData.getString("ResponseCallFrom"));
		} catch (Exception ex) {
			ex.printStackTrace();
			b.putString("ResponseCallFrom", "");
		}
		// Starts the chosen screen, then advances Systrace and invoice so the next sale gets new
		// numbers; the bundle already holds the old ones.
		nextIntent.putExtra("bundle", b);
		startActivity(nextIntent);
		incrementSystrace();
		incrementInvoice();

	}

	/**
	 * A transactionStatus of Failed is reset and ends the screen with a failure dialog. Otherwise
	 * it builds the same kind of bundle as the swipe path, adding the card version and issuer
	 * script result, and routes the same way. Afterwards it commits the EMV tags, RRN,
	 * pre-increment Systrace and masked PAN to the default preferences.
	 */
	void handleChipResponse(ArrayList<SaleResponseData> sale, ArrayList<EMVResponseData> emvTags, Bundle paxCallBackData)
	{
		if(transactionStatus!=null && transactionStatus.equalsIgnoreCase("Failed")){
			transactionStatus=null;
			showFinishDialog("Transaction Failed");
		}
		else {
			whichCardVersion=emvTags.get(0).getCardType();
			Bundle b = new Bundle();
			b.putString("merchant_name", merchantName);
			b.putString("merchant_id", merchant_id);
			b.putString("terminal_id", terminal_id);
			b.putString("city", city);
			b.putString("location", location);
			b.putString("transaction", "PRE_AUTH_SALE");
			b.putString("isOfflineTrans", mIsOfflineTransaction);
			b.putString("date", sale.get(0).getDate());
			b.putString("time", sale.get(0).getTime());
			b.putString("rrn", sale.get(0).getRrn());
			b.putString("emvAID", emvTags.get(0).getEmv_AID());
			b.putString("emvAPPLName", emvTags.get(0).getEmv_APPLName());
			b.putString("emvTSI", emvTags.get(0).getEmv_TSI());
			b.putString("emvTc", emvTags.get(0).getEmvTc());
			b.putString("emvTVR", emvTags.get(0).getEmv_TVR());
			b.putString("batch_no", sale.get(0).getBatch_no());
			b.putString("stan", sale.get(0).getStan());
			b.putString("cardtype", emvTags.get(0).getCardType());
			b.putString("authcode", sale.get(0).getAuth_code());
			b.putString("TipAmt", "0.0");
			b.putString("cardno", emvTags.get(0).getMasked_pan());
			b.putString("amount", BasicFunctions.formatAmountAsDecimal(amount));
			b.putString("tip", "0.0");
			b.putString("totat_amount", BasicFunctions.formatAmountAsDecimal(amount));
			b.putString("tip", tip);
			b.putString("total_amount", String.valueOf(Float.parseFloat(amount) + Float.parseFloat(tip)));

			b.putString("SE_NUMBER", sale.get(0).getSE_Number());


			// Read once and reused, so the bundle and the saved emv_stan both hold the
			// pre-increment value.
			String strSys = PreferenceManager.getDefaultSharedPreferences(this).getString("Systrace", "000001");
			b.putString("systraceVal", strSys);
			b.putString("card_name", emvTags.get(0).getCardHolderName());
			b.putString("CallFrom", "PRE_AUTH_SALE");
			b.putString("mStr9F5BTag", emvTags.get(0).getIssuerScriptResult());

			if (sale.get(0).getInternalnal_Card() != null) {
				b.putString("Internalnal_Card", sale.get(0).getInternalnal_Card().trim());
			} else {
				b.putString("Internalnal_Card", "");
			}

			Log.e("PINBLOCK 2", "" + pinBlock);
			Log.e("EMV_TAG 2", "" + emv_tags);

			if (emvTags.get(0).getEmv_tags().equalsIgnoreCase("fallback")) {
				emv_tags = "";
			}

			// The fallback marker is a non-empty tag string, so it still goes through the CVM
			// check below.
			if (!emvTags.get(0).getEmv_tags().equalsIgnoreCase("")) {

				// A null CVMR matches none of the values below, so it follows the PIN block
				// routing.
				if ("00000011".equals(emvTags.get(0).getEmv_CVMR()) || "00000101".equals(emvTags.get(0).getEmv_CVMR()) || "00011110".equals(emvTags.get(0).getEmv_CVMR()) || "01011110".equals(emvTags.get(0).getEmv_CVMR()) || "00011111".equals(emvTags.get(0).getEmv_CVMR())) { // signature on paper
					b.putString("PINBLOCK", emvTags.get(0).getPin_block());
					nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
				} else {
					if (emvTags.get(0).getPin_block() == null || emvTags.get(0).getPin_block().length() == 0) {

						if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
							b.putString("PINBLOCK", emvTags.get(0).getPin_block());
							nextIntent = new Intent(getApplicationContext(), Receipt.class);
							CardPaymentActivity.isPinEntered = true;
						} else {
							b.putString("PINBLOCK", emvTags.get(0).getPin_block());
							nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
						}
					} else {
						b.putString("PINBLOCK", emvTags.get(0).getPin_block());
						nextIntent = new Intent(getApplicationContext(), Receipt.class);
						CardPaymentActivity.isPinEntered = true;
					}
				}

			} else {
				if (emvTags.get(0).getPin_block() == null || emvTags.get(0).getPin_block().length() == 0) {

					if (mIsOfflineTransaction.equalsIgnoreCase("YES")) {
						b.putString("PINBLOCK", emvTags.get(0).getPin_block());
						nextIntent = new Intent(getApplicationContext(), Receipt.class);
						CardPaymentActivity.isPinEntered = true;
					} else {
						b.putString("PINBLOCK", emvTags.get(0).getPin_block());
						nextIntent = new Intent(getApplicationContext(), CaptureSignature.class);
					}
				} else {
					b.putString("PINBLOCK", emvTags.get(0).getPin_block());
					nextIntent = new Intent(getApplicationContext(), Receipt.class);
					CardPaymentActivity.isPinEntered = true;
				}
			}

			try {
				b.putString("ResponseCallFrom", paxCallBackData.getString("ResponseCallFrom"));
			} catch (Exception ex) {
				ex.printStackTrace();
				b.putString("ResponseCallFrom", "");
			}
			nextIntent.putExtra("bundle", b);
			startActivity(nextIntent);
			// as on the swipe path, the next pre-auth takes the next Systrace/invoice
			incrementSystrace();
			incrementInvoice();
			Log.e("PinpadDemo", "rrn" + sale.get(0).getRrn());
			Log.e("PinpadDemo", "AID" + emvTags.get(0).getEmv_AID());
			Log.e("PinpadDemo", "APPLName" + emvTags.get(0).getEmv_APPLName());
			Log.e("PinpadDemo", "TSI" + emvTags.get(0).getEmv_TSI());
			Log.e("PinpadDemo", "TVR" + emvTags.get(0).getEmv_TVR());
			// commit writes these emv_ keys to the default preferences synchronously.
			preferenceEditor.putString("emv_tags", emvTags.get(0).getEmv_tags());
			preferenceEditor.putString("emv_rrn", sale.get(0).getRrn());
			preferenceEditor.putString("emv_stan", strSys);
			preferenceEditor.putString("emv_maskedpan", emvTags.get(0).getMasked_pan());
			preferenceEditor.commit();
		}

	}


	/**
	 * Sends the given reversal request through UserManager under service ID 103 with the message
	 * Processing Reversal; the reply arrives in setResponseCallback with that ID. The port comes
	 * from ConstantDeclaration, falling back to 7111 when it is empty or the lookup throws.
	 */
	public void requestReversalService(String requestXml) {

		final String message = "Processing Reversal...";
		try {
			xmlPort = ConstantDeclaration.funGetPortForRequest(PreAuthSale.this);
			if (xmlPort.isEmpty()) {
				xmlPort = "7111";
			}
		} catch (Exception e) {
			xmlPort = "7111";
		}
		try {
			new UserManager(this, this).DoAction(xmlPort, 103, 103, requestXml, message);

		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Receives the server response for the request sent through UserManager
	@Override
	public void setResponseCallback(final String responseString, Integer requestServiceID) {
		// Only a non-empty reply with ID 103 is handled; non-empty replies with other IDs are
		// ignored.
		if (responseString != null && !responseString.equals("")) {
			if (requestServiceID == 103) {
				getReversalResponse(responseString);
			}
		}

		else {
			// An empty reply to a reversal keeps the stored reversal file, so it is sent again.
			// The user is then asked to try again.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Parses the reply with ReversalService on the UI thread and shows the first result's
	 * getSuccesful text in a dialog. A parse error or an empty result list is printed, and no
	 * dialog appears.
	 */
	public void getReversalResponse(final String string) {
		try {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {

						String reversalResponse = new ReversalService().funGetReversalResponse(string, "", PreAuthSale.this).get(0).getSuccesful();
						ConstantDeclaration.showMessageDialog(PreAuthSale.this, reversalResponse);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
