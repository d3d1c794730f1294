/*
 * Collects a visit-and-value reward program (name, visit count, amount, start and end date),
 * checks it, and sends it to the server either as a new program or as an update of the RewardModel
 * passed in the intent. The "Update" extra chooses the mode: "VisitValueUpdate" means update, and
 * any other value means create. onClick copies the form into shared string fields and runs the
 * checks in order. It then builds a pipe-separated message that requestTCPCall sends through
 * UserManager with request id 101 (create) or 102 (update). UserManager reports back through
 * setResponseCallback, which routes by id to a handler that parses the JSON status and Msg on the
 * UI thread. On create it also stores the program through ProgramDefination, then opens a dialog
 * whose OK button moves to the next screen. The two AsyncTask classes build HTTP requests from the
 * same shared fields and read their reply from the shared response field.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantavel.loyaltyapp.loyalty_database.tables.ProgramDefination;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;
import com.selneno.utils.EditTextAlwaysLast;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VisitValue extends Activity implements View.OnClickListener,responseCallback{
	Button cancelButton, createButton;
	RelativeLayout mainLayout, valueLayout;
	LinearLayout visitLayout;
	EditText programField, visitsField;
	EditTextAlwaysLast valueField;
	TextView titleView, fromDate, toDate, messageView;
	/**
	 * year, month and day are overwritten by each date picker before it opens; month1 is only set
	 * by getCalender.
	 */
	private int year, month,month1 = 0, day;
	String updateMode,programCode,status;
	LinearLayout datePickerLayout, endDateLayout;
	/**
	 * Parsed from the date texts on every click and compared with each other and with today during
	 * the create/update checks.
	 */
	Date startDate,endDate,today;
	Calendar calender= Calendar.getInstance();
	/**
	 * Both pickers write their dates as dd-MM-yyyy with zero padding, so this format can parse
	 * them back.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
	/**
	 * Taken once when the activity is built, so "today" means the day the screen was opened, not
	 * the day Create is pressed.
	 */
	String todayText = dateFormat.format(calender.getTime());
	private String  Terminal_id, Merchant_id;
	/**
	 * response is shared by both AsyncTasks and both reply handlers; the post-execute and reply
	 * code reads this field, not the value passed to it.
	 */
	String response,responseData, message, programType = "VisitValue", programName, toDateText, fromDateText, valueText,
			visitsText, newProgramCode;
	int spaceCount;
	String initialName;
	ProgramDefination programDefinition;
	private RewardModel mRewardModel;
	/**
	 * Port for the TCP request, resolved again on every send in requestTCPCall.
	 */
	private String xmlPort = "";
	/**
	 * Built in setUpViews from the locale's decimal separator and used by the amount watcher.
	 */
	Pattern amountPattern;
	Pattern leadingZeroPattern;
	RelativeLayout llRelativeCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry extras with an "Update" string, since updateMode is dereferenced
		// without a null check here and in setUpViews.
		updateMode = getIntent().getExtras().getString("Update");

		// This instance is the one the create reply handler uses to store the new program locally.
		programDefinition = new ProgramDefination(this);
		ProgramDefination.getDatabaseInstance();
		new ProgramDefination(this);
		ProgramDefination.getDatabaseInstance();
		setContentView(R.layout.activity_visitprogram);

		llRelativeCancel = (RelativeLayout)findViewById(R.id.homeButton);
		llRelativeCancel.setOnClickListener(this);

		// updateMode must already be set here because setUpViews uses it to decide whether to
		// prefill the form.
		setUpViews();
		getCalender();
		if (updateMode.equalsIgnoreCase("VisitValueUpdate")) {
			mRewardModel = (RewardModel) getIntent().getSerializableExtra("RewardModel");
		}
		// Ids come from saved preferences with a null default; both are concatenated into every
		// request message.
		Terminal_id = SaveUtils.getTerminalID("PREFERENCE",VisitValue.this, "TERMINALID", null);
		Merchant_id = SaveUtils.getMerchantID("PREFERENCE",VisitValue.this, "MERCHANTID", null);
	}

	/**
	 * All views are initialized here
	 */
	private void setUpViews() {
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		mainLayout.setOnClickListener(this);

		valueLayout = (RelativeLayout) findViewById(R.id.llValue);
		valueLayout.setVisibility(View.VISIBLE);

		visitLayout = (LinearLayout) findViewById(R.id.llVisit);
		visitLayout.setVisibility(View.VISIBLE);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("Create Visit & Value \nProgram");

		visitsField = (EditText) findViewById(R.id.visit);

		valueField = (EditTextAlwaysLast) findViewById(R.id.value);

		// The amount uses the device locale's decimal mark, e.g. ',' on a German locale, so the
		// field shows "12,50" rather than "12.50".
		char decimalSeparator = new DecimalFormatSymbols(getResources().getConfiguration().locale).getDecimalSeparator();
		// A well-formed amount is 1 to 7 whole digits, the locale separator, then exactly 2
		// decimals, e.g. "1234.50".
		amountPattern = Pattern.compile("^(\\d{1,7}["+decimalSeparator+"]\\d{2}){1}$");
		// Matches amounts with a redundant leading zero such as "05.00"; they are reformatted even
		// though the amount pattern accepts them.
		leadingZeroPattern = Pattern.compile("^([0]+\\d{1,6}["+decimalSeparator+"]\\d{2})$");
		// A fresh create form starts at zero, shown as "0.00" with the locale separator.
		if (valueField.getText().toString().equals("")) {
			valueField.setText("0"+decimalSeparator+"00");
		}

		// The field behaves like a cash register: every digit typed is appended at the right of
		// the cent value. For example, typing 7 after "0.00" gives "0.007", which is reformatted
		// to "0.07".
		valueField.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable charSeq) {
				// The text is reformatted only when it isn't a valid amount or has a leading zero.
				// setText re-enters this watcher, and the rebuilt text such as "0.07" matches the
				// amount pattern and not the leading-zero pattern, so the recursion stops after
				// one pass.
				if (!charSeq.toString().matches(amountPattern.toString()) || charSeq.toString().matches(leadingZeroPattern.toString())) {
					// Every non-digit, the separator included, is dropped, so the text becomes a
					// plain count of cents, e.g. "0.007" becomes "0007".
					String userInput = "" + charSeq.toString().replaceAll("[^\\d]", "");
					StringBuilder cashAmountBuilder = new StringBuilder(userInput);
					// Leading zeros are stripped but at least three digits are kept, e.g. "0007"
					// becomes "007", leaving one whole digit and two decimals.
					while (cashAmountBuilder.length() > 3 && cashAmountBuilder.charAt(0) == '0') {
						cashAmountBuilder.deleteCharAt(0);
					}
					// At most seven whole digits and two decimals are kept, as the amount pattern allows.
					if (cashAmountBuilder.length() > 9) {
						// The first nine digits are kept, so an extra keystroke is discarded. For
						// example, "1234567.89" plus "0" gives "1234567890", which is cut to
						// "123456789" and shown as "1234567.89".
						cashAmountBuilder.setLength(9);
					}
					// Short input is padded, e.g. deleting down to "0.0" leaves "00", which
					// becomes "000" and is shown as "0.00".
					while (cashAmountBuilder.length() < 3) {
						cashAmountBuilder.insert(0,'0');
					}
					// The separator goes before the last two digits, e.g. "075" becomes "0.75".
					cashAmountBuilder.insert(cashAmountBuilder.length()-2, decimalSeparator);
					valueField.setText(cashAmountBuilder.toString());
				}
				// The caret is always moved to the end so the next digit is appended to the cents.
				valueField.setSelection(valueField.getText().length());
			}
			@Override public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) { }
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			});

		fromDate = (TextView) findViewById(R.id.fromdate);
		toDate = (TextView) findViewById(R.id.todate);
		programField = (EditText) findViewById(R.id.prog);

		createButton = (Button) findViewById(R.id.btnCreate);
		createButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);

		datePickerLayout = (LinearLayout) findViewById(R.id.datePickerLayout);
		datePickerLayout.setOnClickListener(this);

		endDateLayout = (LinearLayout) findViewById(R.id.datePickerLayout2);
		endDateLayout.setOnClickListener(this);
		// Count spaces in the program name
		initialName = programField.getText().toString();
		// The space count starts from the name text before any edit or update prefill. The
		// program name watcher recounts it from the text on every edit.
		spaceCount = (initialName.length() - initialName.replace(" ", "").length());
		// The watcher is attached before the update prefill below, so setting the stored program
		// name also runs the two-word check.
		programField.addTextChangedListener(programWatcher);
		if (updateMode.equalsIgnoreCase("VisitValueUpdate")){
			titleView.setText("Update VisitValue Program");
			mRewardModel = (RewardModel) getIntent().getSerializableExtra("RewardModel");
			programField.setText(mRewardModel.getProgdesc());
			visitsField.setText(mRewardModel.getVisit());
			String value = mRewardModel.getValue();
			// The stored value must contain a '.' with at least one fraction digit, since
			// valueParts[1] is read unchecked; "5.5" is padded to "5.50".
			String[] valueParts = value.split("\\.");
			if (valueParts[1].length()== 1) {
				value = value+"0";
			}
			// This runs the amount watcher. With a ',' locale, "5.50" is stripped to "550" and
			// shown as "5,50".
			valueField.setText(value);
			fromDate.setText(mRewardModel.getFromdate());
			toDate.setText(mRewardModel.getTodate());
		}
	}


	@Override
	public void onClick(View view) {
		// Every click, whatever the view, copies the form into these shared fields, which the
		// message builders and AsyncTasks read later.
		visitsText = visitsField.getText().toString();
		valueText = valueField.getText().toString();
		fromDateText = fromDate.getText().toString();
		toDateText = toDate.getText().toString();
		programName = programField.getText().toString();

		// An empty date text throws ParseException, which is only logged, so that date keeps its
		// previous value. The checks below reject empty dates before the date comparisons use
		// them.
		try {
			startDate = dateFormat.parse(fromDate.getText().toString());
			endDate = dateFormat.parse(toDate.getText().toString());
			today = dateFormat.parse(todayText);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Cases are chosen by view id; unknown ids fall to the default and do nothing.
		switch (view.getId()) {
			case R.id.homeButton:
				this.finish();
				break;

			case R.id.mainLayout:
				ConstantDeclaration.hideKeyboardDirect(VisitValue.this);
				break;

			// The checks run in this order, and only the first failing one shows its message; the
			// request is sent only when all pass.
			case R.id.btnCreate:
				if (programField.getText().toString().equals("")) {
					ConstantDeclaration.showMessageDialog(VisitValue.this,"Please enter program name");
				} else if (visitsField.getText().toString().trim() == null || visitsField.getText().toString().trim().length() <= 0) {
					ConstantDeclaration.showMessageDialog(VisitValue.this,"Please enter number of visits");
				} else if (visitsField.getText().toString().trim().equalsIgnoreCase("0")) {
					ConstantDeclaration.showMessageDialog(VisitValue.this,"Please enter valid visits number");
				} else if (valueField.getText().toString().equals("0.00")) {
					ConstantDeclaration.showMessageDialog(VisitValue.this,"Please enter amount");
				} else if (valueField.getText().toString().trim() == null ||valueField.getText().toString().equals("")|| valueField.getText().toString().trim().length() <= 0) {
					ConstantDeclaration.showMessageDialog(VisitValue.this,"Please enter value");
				} else if (fromDate.getText().toString().equals("")) {
					ConstantDeclaration.showMessageDialog(VisitValue.this,"Please select start date");
				} else if (toDate.getText().toString().equals("")) {
					ConstantDeclaration.showMessageDialog(VisitValue.this,"Please select end date");
				} else if (endDate.before(today) || startDate.before(today)) {
					ConstantDeclaration.showMessageDialog(VisitValue.this, "Please select valid Start and End date");
				} else if (startDate.after(endDate)) {
					ConstantDeclaration.showMessageDialog(VisitValue.this, "Start Date cannot be greater than End Date");
				} else {
					try {
						new ProgramDefination(getApplication());
						if (updateMode.equalsIgnoreCase("VisitValueUpdate")) {
							// The update message identifies the program by the code of the
							// RewardModel being edited.
							programCode = mRewardModel.getProgcode();
							// Without a connection no message is sent and only the connection
							// dialog is shown.
							if (BasicFunctions.isInternetAvailable(VisitValue.this)) {
								initiateRewardProgramUpdate();
							} else {
								ConstantDeclaration.showMessageDialog(VisitValue.this, getResources().getString(R.string.net_connection_unavailable));
							}
						} else {
							if (BasicFunctions.isInternetAvailable(VisitValue.this)) {
								initiateRewardProgramCreate();
							} else {
								ConstantDeclaration.showMessageDialog(VisitValue.this, getResources().getString(R.string.net_connection_unavailable));
							}
						}
					} catch (SQLException e) {
						e.printStackTrace();
					} catch (NumberFormatException e) {
						ConstantDeclaration.showMessageDialog(VisitValue.this,"Please enter valid visits number");
					}
				}
				break;

			case R.id.btnCancel:
				// Cancel returns to the edit list when updating and to the program type screen
				// when creating.
				if (updateMode.equalsIgnoreCase("VisitValueUpdate")) {
					startActivity(new Intent(VisitValue.this,ProgramEditDelete.class));
					finish();
				} else {
					startActivity(new Intent(VisitValue.this, ProgramType.class));
					finish();
				}

				break;

			case R.id.datePickerLayout:
				ConstantDeclaration.hideKeyboardDirect(VisitValue.this);
				// The picker opens on today's date; the shared year, month and day fields are
				// overwritten to seed it.
				final Calendar c = Calendar.getInstance();
				year =c.get(Calendar.YEAR);
				month =c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
				int style = R.style.CustomDatePickerDialogTheme;
				DatePickerDialog dialog = new DatePickerDialog(VisitValue.this, style, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,int monthOfYear, int dayOfMonth) {
						// Day and month are zero-padded and the month index is shifted by one, so
						// day 5 of month index 2 is written as "05-03-" plus the year.
						String date = String.format("%02d",dayOfMonth);
						String month = String.format("%02d",(monthOfYear+1));
						fromDate.setText(date+"-"+month+"-"+year);
					}
				}, year, month, day);
				dialog.setTitle("Please select start date");
				Calendar cal1 = Calendar.getInstance();
				// Selectable dates run from now to one year ahead, so a picked date can't fail the
				// "before today" check.
				cal1.add(Calendar.YEAR, 1);//added a year one year
				dialog.getDatePicker().setMaxDate(cal1.getTimeInMillis());
				Calendar cal2 = Calendar.getInstance();
				dialog.getDatePicker().setMinDate(cal2.getTimeInMillis());
				dialog.getDatePicker().setCalendarViewShown(false);
				dialog.show();
				break;

			case R.id.datePickerLayout2:
				ConstantDeclaration.hideKeyboardDirect(VisitValue.this);
				// Same setup as the start picker, but the result is written to the end date field.
				final Calendar calendar = Calendar.getInstance();
				year =calendar.get(Calendar.YEAR);
				month =calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog dpDialog = new DatePickerDialog(VisitValue.this, R.style.CustomDatePickerDialogTheme,  new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,int monthOfYear, int dayOfMonth) {
						String date = String.format("%02d",dayOfMonth);
						String month = String.format("%02d",(monthOfYear+1));
						toDate.setText(date+"-"+month+"-"+year);
					}
				}, year, month, day);
				dpDialog.setTitle("Please select end date");
				Calendar cal4 = Calendar.getInstance();
				cal4.add(Calendar.YEAR, 1);//added a year one year
				dpDialog.getDatePicker().setMaxDate(cal4.getTimeInMillis());
				Calendar cal5 = Calendar.getInstance();
				dpDialog.getDatePicker().setMinDate(cal5.getTimeInMillis());
				dpDialog.getDatePicker().setCalendarViewShown(false);
				dpDialog.show();
				break;

			default:
				break;
		}

	}

	/**
	 * Seeds the shared date fields with the current date; both pickers set them again before
	 * opening.
	 */
	private void getCalender() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		month1 = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Reward Program creation
	 */
	private void initiateRewardProgramCreate() {
		// The fields are the create prefix, merchant, terminal, name, visits, from date, to date,
		// value, platform type and app version. Visits and value go as typed, so the value keeps
		// the locale separator.
		String message = ConstantDeclaration.RewardCreateProgram+Merchant_id+ "|"+Terminal_id+"|"+programName.trim()+"|"+visitsText+"|"+fromDateText.trim()+"|"+toDateText.trim()+"|"+valueText+"|"+HttpClient1.strPlatformType+"|"+HttpClient1.strAppVer;
		Log.e("Message",message);
		try {
			// Request id 101 makes setResponseCallback route the reply to the create handler.
			requestTCPCall(message,101);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initiateRewardProgramUpdate() {
		// The locale separator is swapped for '.' before parsing, so "12,50" parses as 12.5.
		char decimalSeparator = new DecimalFormatSymbols(getResources().getConfiguration().locale).getDecimalSeparator();
		// Unlike the create message, the program code follows the terminal id. Visits and value
		// are sent as parsed numbers, so "007" goes as 7 and "12.50" as 12.5.
		String message = ConstantDeclaration.RewardEditProgram+Merchant_id+ "|"+Terminal_id+"|"+programCode+"|"+programName.trim()+"|"+Integer.parseInt(visitsText)+"|"+fromDateText.trim()+"|"+toDateText.trim()+"|"+Double.parseDouble(valueText.replace(decimalSeparator, '.'))+"|"+HttpClient1.strPlatformType+"|"+HttpClient1.strAppVer;
		Log.e("Message",message);
		try {
			// Request id 102 makes setResponseCallback route the reply to the update handler.
			requestTCPCall(message,102);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * HTTP form of the create request: it shows a non-cancelable progress dialog, sends the shared
	 * fields to REWARDPROGRAMDEF, and handles the JSON reply.
	 */
	private class ProgrameDefiAsync extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(VisitValue.this, "",getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) { }
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HttpClient1 client = new HttpClient1();
				// Spaces in type and name are sent as %20. Any exception here, including a parse
				// failure of the visits or value text, makes the task return null.
				responseData = client.getDataFromUrl(VisitValue.this,programType.trim().replace(" ", "%20")+"|"+programName.trim().replace(" ", "%20")+"|"+Integer.parseInt(visitsText)+"|"+Double.parseDouble(valueText)+"|"+fromDateText.trim()+"|"+toDateText.trim()+"|"+Merchant_id.trim()+"|"+Terminal_id.trim(),"REWARDPROGRAMDEF");
				response =  responseData;
				Log.e("Response: ", "> " + response);
				return response;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// The reply is handled only while the progress dialog is still showing, and that
			// dialog is dismissed at the end.
			if (dialog.isShowing()) {
				// A null or empty reply closes the screen instead of showing a message.
				if ((VisitValue.this.response != null) && (!VisitValue.this.response.equalsIgnoreCase("")) ) {
					if (isJSONValid(VisitValue.this.response)) {
						try {
							JSONObject reader = new JSONObject(VisitValue.this.response);
							status = reader.getString("status");
							message = reader.getString("Msg");
							// A reply missing status, Msg or ProgramCode throws JSONException,
							// which is only logged, so no dialog appears.
							newProgramCode = reader.getString("ProgramCode");

							// Status "0" means success; any other status shows the server's Msg.
							if (status.equals("0")) {
								final Dialog alertDialog = new Dialog(VisitValue.this);
								alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								alertDialog.setContentView(R.layout.dialog_alert);
								alertDialog.setCanceledOnTouchOutside(false);
								messageView = (TextView) alertDialog.findViewById(R.id.textMessage);
								messageView.setText(message);

								Button okButton = (Button) alertDialog.findViewById(R.id.btnOkay);
								okButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										alertDialog.dismiss();
										finish();
										startActivity(new Intent(VisitValue.this, ProgramType.class));

									}
								});
								alertDialog.show();
							} else {
								ConstantDeclaration.showMessageDialog(VisitValue.this, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}else {
					finish();
				}
				dialog.dismiss();
			}
		}
	}


	/**
	 * HTTP form of the update request, sent to REWARDFEDITDELPRGDEF with the program code first
	 * and a trailing 1.
	 */
	private class VisitValueUpdate extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				dialog = ProgressDialog.show(VisitValue.this, "",getResources().getString(R.string.pro_dialog_title), true);
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) { }
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				HttpClient1 client = new HttpClient1();
				responseData = client.getDataFromUrl(VisitValue.this, programCode+"|"+programType.trim().replace(" ", "%20")+"|"+programName.trim().replace(" ", "%20")+"|"+Integer.parseInt(visitsText)+"|"+Double.parseDouble(valueText)+"|"+fromDateText.trim()+"|"+toDateText.trim()+"|"+Merchant_id.trim()+"|"+Terminal_id.trim()+"|"+1,"REWARDFEDITDELPRGDEF");
				response =  responseData;
				Log.e("Response: ", "> " + response);
				return response;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			if (dialog.isShowing()) {
				if ((VisitValue.this.response!= null) && (!VisitValue.this.response.equalsIgnoreCase(""))) {
					if (isJSONValid(VisitValue.this.response)) {
						try {
							JSONObject reader = new JSONObject(VisitValue.this.response);
							status = reader.getString("status");
							message = reader.getString("Msg");

							if (status.equals("0")) {
								ProgramDefination updateDefinition = new ProgramDefination(getApplication());
								ProgramDefination.getDatabaseInstance();
								// On success the local copy is updated with the value as a float,
								// before the confirmation dialog is shown.
								updateDefinition.updateProgram(programType, programName, Integer.parseInt(visitsText), Float.parseFloat(valueText), fromDateText, toDateText, programCode );
								final Dialog alertDialog = new Dialog(VisitValue.this);
								alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								alertDialog.setContentView(R.layout.dialog_alert);
								alertDialog.setCanceledOnTouchOutside(false);
								TextView textView = (TextView) alertDialog.findViewById(R.id.textMessage);
								textView.setText("Visit and Value \nProgram Updated");
								Button okButton = (Button) alertDialog.findViewById(R.id.btnOkay);
								okButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										alertDialog.dismiss();
										startActivity(new Intent(VisitValue.this,ProgramEditDelete.class));
										finish();
									}
								});
								alertDialog.show();
							} else {
								ConstantDeclaration.showMessageDialog(VisitValue.this, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					finish();
				}
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity; the program type screen then opens in both modes.
		super.onBackPressed();
		startActivity(new Intent(VisitValue.this, ProgramType.class));
		finish();
	}

	/**
	 * Returns true for text that parses as either a JSON object or a JSON array, e.g. "[1]" is
	 * valid and "ok" is not. The callers then build a JSONObject, so an array reply ends in their
	 * JSONException catch.
	 */
	public boolean isJSONValid(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			try {
				new JSONArray(test);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the context with the Calligraphy library so its custom fonts apply to this screen.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * A field initializer, so it already exists when setUpViews attaches it during onCreate.
	 */
	private final TextWatcher programWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		public void afterTextChanged(Editable s) {
			// The dialog appears on every edit while the name holds more than one space.
			spaceCount = s.length() - s.toString().replace(" ", "").length();
			if (spaceCount > 1) {
				ConstantDeclaration.showMessageDialog(VisitValue.this,"Please enter two words only");
			}
		}
	};

	/**
	 * Sends the message over TCP with the given request id.
	 */
	private void requestTCPCall(String message, int requestID) {
		try {

			try {
				// A port that is empty, or whose lookup throws, falls back to 7111.
				xmlPort =  ConstantDeclaration.funGetPortForRequest(VisitValue.this);
				if(xmlPort.isEmpty()){
					xmlPort = "7111";
				}
			}catch (Exception e){
				xmlPort = "7111";
			}
			// This activity is both the context and the callback, so UserManager delivers the
			// reply to setResponseCallback with the same request id.
			UserManager manager = new UserManager(this, this);
			manager.DoAction(xmlPort, requestID,requestID, message, getResources().getString(R.string.normal_processing));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Set Reward Program Create Response
	 * @param s
	 */
	private void getRewardProgramCreateResponse(String s){
		// The reply is stored in the shared field before the runnable is posted, and the runnable
		// reads that field on the UI thread.
		response = s;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((response != null) && (!response.equalsIgnoreCase("")) && !response.equals(ConstantDeclaration.IntErrorConnectingToServer)) {
					if (isJSONValid(VisitValue.this.response)) {
						try {
							JSONObject reader = new JSONObject(response);
							// Create replies use the keys status, Msg and ProgramCode, as in
							// Visit; update replies use status and Msg.
							status = reader.getString("status");
							message = reader.getString("Msg");
							// A reply without ProgramCode throws JSONException, which is only
							// logged, so nothing is stored and no dialog appears.
							newProgramCode = reader.getString("ProgramCode");
							if (status.equals("0")) {
								// Cretae program
								programDefinition.createProgram(programType, programName, visitsText, valueText, fromDateText, toDateText, newProgramCode);
								final Dialog alertDialog = new Dialog(VisitValue.this);
								alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								alertDialog.setContentView(R.layout.dialog_alert);
								alertDialog.setCanceledOnTouchOutside(false);
								messageView = (TextView) alertDialog.findViewById(R.id.textMessage);
								messageView.setText(message);

								Button okButton = (Button) alertDialog.findViewById(R.id.btnOkay);
								okButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										alertDialog.dismiss();
										finish();
										startActivity(new Intent(VisitValue.this, ProgramType.class));

									}
								});
								alertDialog.show();
							} else {
								ConstantDeclaration.showMessageDialog(VisitValue.this, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if (!response.equals(ConstantDeclaration.IntErrorConnectingToServer)) {
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Set Reward Program Update Response
	 * @param response
	 */

	private void getRewardProgramUpdateResponse(final String response){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The shared field is set inside the runnable, so it changes on the UI thread.
				VisitValue.this.response = response;
				if ((VisitValue.this.response != null) && (!VisitValue.this.response.equalsIgnoreCase(""))) {
				if (isJSONValid(VisitValue.this.response)) {
						try {
							JSONObject reader = new JSONObject(VisitValue.this.response);
							status = reader.getString("status");
							message = reader.getString("Msg");

							// Status "0" shows a fixed confirmation whose OK button returns to the
							// edit list; other statuses show the server's Msg.
							if (status.equals("0")) {
								final Dialog alertDialog = new Dialog(VisitValue.this);
								alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								alertDialog.setContentView(R.layout.dialog_alert);
								alertDialog.setCanceledOnTouchOutside(false);
								TextView textView = (TextView) alertDialog.findViewById(R.id.textMessage);
								textView.setText("Visit and Value \nProgram Updated");
								Button okButton = (Button) alertDialog.findViewById(R.id.btnOkay);
								okButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										alertDialog.dismiss();
										startActivity(new Intent(VisitValue.this,ProgramEditDelete.class));
										finish();
									}
								});
								alertDialog.show();
							} else {
								ConstantDeclaration.showMessageDialog(VisitValue.this, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public void setResponseCallback(String result, Integer requestID) {
		// Null or empty results and timeouts never reach the handlers. They show the try-again
		// toast instead. Unknown request ids are ignored.
		if(result!=null && !result.equals("") && !result.equals(ConstantDeclaration.IntErrorConnectingToServer)) {
			// The ids match those passed to requestTCPCall by the create and update builders.
			switch (requestID) {
				case 101:
					getRewardProgramCreateResponse(result);
					break;
				case 102:
					getRewardProgramUpdateResponse(result);
					break;
			}
		}else {
			// Show error toast
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
}
