/*
 * Screen where a merchant refers another merchant. The user types a name, a contact number and
 * free-text information; onClick validates them, and showConfirmDialogView echoes them back for
 * checking. Confirming starts MerchantReferalService, which reads the fields again on a background
 * thread, sends one pipe-joined request through HttpClient1 and stores the reply in mResponse.
 * onPostExecute splits that reply on '|'. Code "00" uses this class's own dialog, which finishes
 * the activity on ok, while any other code uses ConstantDeclaration's dialog.
 */
package com.zalnetor;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.selneno.utils.ConstantDeclaration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantReferalActivity extends AppCompatActivity implements android.view.View.OnClickListener {

	private RelativeLayout homeButton; 
	RelativeLayout mainLayout;
	
	/**
	 * Matches text made only of digits, including empty text; it is used to reject a merchant name
	 * that is all digits.
	 */
	String numericPattern = "^[0-9]*$";

	private EditText mMerchantName;
	private EditText mMerchantContactNo;
	private EditText mAdditionalData;
	
	Button submitButton;
	private String mResponse;
	private String jsonStr;

	private void initView() {
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		homeButton = (RelativeLayout) findViewById(R.id.homeButton);
		homeButton.setOnClickListener(this);
		submitButton = findViewById(R.id.BtnSubmit);
		submitButton.setOnClickListener(this);

		mMerchantName = findViewById(R.id.merchant_name_et);
		mMerchantName.setHint("Enter Merchant Name");
		mMerchantContactNo = findViewById(R.id.merchant_contactNoET);
		mMerchantContactNo.setHint("Enter Contact No");

		mAdditionalData = findViewById(R.id.addional_info_et);
		mAdditionalData.setHint("Enter Additional Information");
	}

	/**
	 * The dialog cannot be cancelled by back or an outside touch. Pressing ok dismisses it and
	 * finishes the given activity whatever the message, so it serves the success reply that should
	 * close the screen.
	 */
	public static  void showMessageDialog(final AppCompatActivity Activity, final String message) {
		
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(Activity,
				android.app.AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(false);
		Typeface typeface = Typeface.createFromAsset(Activity.getAssets(),
				"fonts/Hero.otf");
        TextView titleTextView = new TextView(Activity);
        titleTextView.setText(message);
        titleTextView.setTextColor(Color.parseColor("#000000"));
        titleTextView.setPadding(10, 28, 10, 10);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(14);
		builder.setView(titleTextView);
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
                if(message.equals("User Already Available!")){
                    dialog.dismiss();
                    Activity.finish();
                }
                else {
                    dialog.dismiss();
                    Activity.finish();
                }

			}
		});
		AlertDialog dialogMessage = builder.create();
		dialogMessage.show();
	}
	
	/**
	 * Builds a title-less custom dialog showing the trimmed values the user entered, so they can
	 * be checked before sending.
	 */
	private void showConfirmDialogView() {
		final Dialog dialogRef;
		dialogRef = new Dialog(MerchantReferalActivity.this);
		dialogRef.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogRef.setContentView(R.layout.merchat_referal_dialog);
		dialogRef.setCanceledOnTouchOutside(false);

		TextView nameTextView = dialogRef.findViewById(R.id.merchant_name_tv);
		nameTextView.setText(mMerchantName.getText().toString().trim()+"");
		TextView contactNumTextView = dialogRef.findViewById(R.id.contact_no_tv);
		contactNumTextView.setText(mMerchantContactNo.getText().toString().trim()+"");
		TextView additionalInfo = dialogRef.findViewById(R.id.addional_information_tv);
		additionalInfo.setText(mAdditionalData.getText().toString().trim()+"");

		ImageView cancelImage = dialogRef.findViewById(R.id.cancelDialogView);
		
		// Cancelling with the back key finishes the whole activity. The close icon and the cancel
		// button below only dismiss the dialog and leave the form open, because dismiss() does not
		// fire this listener.
		dialogRef.setOnCancelListener(new DialogInterface.OnCancelListener() {		
	
			public void onCancel(DialogInterface dialog) {

				finish();
			}
		});

		
		Button submitButton = dialogRef.findViewById(R.id.submitBtn);
		Button cancelButton = dialogRef.findViewById(R.id.cancleBtn);
		submitButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The confirm dialog is dismissed before the request starts, so the progress
				// dialog from onPreExecute is the only one on screen.
				dialogRef.dismiss();
				
				// Without a network, only a message appears and the form keeps its values.
				if(BasicFunctions.isInternetAvailable(MerchantReferalActivity.this))
				{
					// From API 11 on, execute() runs tasks serially by default, so the thread-pool
					// executor lets this request run alongside other tasks; older versions fall
					// back to execute().
					if (Build.VERSION.SDK_INT >= 11) {
						new MerchantReferalService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new MerchantReferalService().execute();
					}
				}
				else
				{
					ConstantDeclaration.showMessageDialog( MerchantReferalActivity.this, getResources().getString(R.string.net_connection_unavailable));
				}
			}
		});
		
		cancelImage.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
				dialogRef.dismiss();
				
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			
				dialogRef.dismiss();
				
			}
		});

		dialogRef.show();

	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_referal);
		initView();
	}
	
	
	public void onClick(View v) {

		if(v == mainLayout)
		{
			ConstantDeclaration.hideKeyboard(MerchantReferalActivity.this);
			
		}else if(v == homeButton)
		{
			finish();
		}
		else if(v == submitButton)
		{
			// Rules are checked in this order: name present, name not all digits, contact number
			// present, and contact number at least ten characters after trim. The first rule that
			// fails shows its message and stops.
			if(!mMerchantName.getText().toString().trim().equals("") && mMerchantName.getText().toString().trim().length()>0) {

				if (mMerchantName.getText().toString().matches(numericPattern))
				{
					ConstantDeclaration.showMessageDialog(MerchantReferalActivity.this,"You cann't enter number in name field");
				}
				else{
					if(mMerchantContactNo.getText().toString().isEmpty())
					{
						ConstantDeclaration.showMessageDialog(MerchantReferalActivity.this,"Please enter mobile number");
					}
					else{
						// Only a minimum length is checked here, so a longer number, or one
						// containing non-digits, passes.
						if(mMerchantContactNo.getText().toString().trim().length()<10)
						{
							ConstantDeclaration.showMessageDialog(MerchantReferalActivity.this,"Please enter 10 digit mobile number");
						}
						else{
							if(mMerchantContactNo.getText().toString().trim().isEmpty())
							{
								ConstantDeclaration.showMessageDialog(MerchantReferalActivity.this,"Please enter addional information");
							}
							else{
                                showConfirmDialogView();
							}
						}
					}
				}
			}
			else
			{
				ConstantDeclaration.showMessageDialog(MerchantReferalActivity.this,"Please Enter Name");
			}

		}
	}
	
	@Override
	 public void onBackPressed() {
        finish();		
		super.onBackPressed();
	}

	/**
	 * Sends the referral. The reply travels in the outer field mResponse rather than in the task's
	 * String result, which doInBackground always returns as null.
	 */
	private class MerchantReferalService extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			try {
				dialog = ProgressDialog.show(MerchantReferalActivity.this, "",
						getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
			}
			
		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				
				// HttpClient1 comes from elsewhere in this package.
				final HttpClient1 client = new HttpClient1();
				try {
					
					// the request runs here, on the background thread, so mResponse is set before
					// onPostExecute reads it
                            // Request body: TID|MID|name|contact|"mPOS_"|appVersion|info; the SOAP
                            // body carries spaces as they are. A '|' typed by the user shifts every
                            // later field.
                            mResponse = client.getDataFromUrl(MerchantReferalActivity.this,
                                    SaveUtils.getTerminalID("PREFERENCE", MerchantReferalActivity.this, "TERMINALID", null)
                                            + "|" + SaveUtils.getMerchantID("PREFERENCE",
                                            MerchantReferalActivity.this, "MERCHANTID", null) + "|"
                                            + mMerchantName.getText().toString().trim() + "|"
                                            + mMerchantContactNo.getText().toString().trim() + "|" + "mPOS_" + "|"
                                            + HttpClient1.strAppVer.trim() + "|" + mAdditionalData.getText().toString().trim()
                                    , "Merchantreferral");
				} catch (Exception e) {
					e.printStackTrace();
					// On any failure mResponse becomes null, which onPostExecute treats like an
					// empty reply.
					mResponse = null;
				}
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Compares with the literal text "No Response From Server", ignoring case. The
			// progress dialog is dismissed first, so the message appears on its own.
			if("No Response From Server".equalsIgnoreCase(mResponse)) {
				if ( dialog.isShowing() ) {
					dialog.dismiss();
				}
				ConstantDeclaration.showMessageDialog(MerchantReferalActivity.this, "No response from server");
			}else {
				// The reply is handled only while the progress dialog is still showing; if the
				// dialog is already gone, nothing is shown.
				if (dialog.isShowing()) {

					String[] separated;
					if (mResponse != null && !mResponse.equalsIgnoreCase("")) {
						// For example, "00|Referral saved" splits into code "00" and message
						// "Referral saved", and the success dialog then finishes the activity on
						// ok. A reply with no '|' gives one element and shows the generic error
						// string.
						separated = mResponse.split("\\|");
						// Expects "code|message"
						if (separated.length > 1) {
							String responseCode = separated[0];
							String responseMsg = separated[1];
							if (responseCode.equals("00")) {					
								showMessageDialog(MerchantReferalActivity.this,responseMsg);
							} else {
								ConstantDeclaration.showMessageDialog(MerchantReferalActivity.this, responseMsg);
							}
						} else {
							ConstantDeclaration.showMessageDialog(MerchantReferalActivity.this, getResources().getString(R.string.something_went_wrong));
						}
					} else {
						// A null or empty reply shows a message only when the network is now
						// unavailable; otherwise the progress dialog just closes silently.
						if(!BasicFunctions.isInternetAvailable(MerchantReferalActivity.this))
						{
							ConstantDeclaration.showMessageDialog(MerchantReferalActivity.this, getResources().getString(R.string.net_connection_unavailable));
						}
					}

					dialog.dismiss();
				}
			}
		}
	}

	/**
	 * Returns true when the text parses as a JSON object or, failing that, as a JSON array; if
	 * both fail it returns false.
	 */
	public boolean isJSONValid(String jsonInString) {
		try {
			new JSONObject(jsonInString);
		} catch (JSONException e) {
			try {
				new JSONArray(jsonInString);
			} catch (JSONException e1) {
				return false;
			}
		}
		return true;
	}
	
}
