/*
 * Stateless static helpers for screens: dialog and keyboard handling, a network check, and text
 * conversion for dates, JSON and fixed-width padding. Each method stands alone with no shared
 * state.
 */
package com.zalnetor;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvisaUtilsCommonMethods
{

	
	/**
	 * The dialog cannot be cancelled, and ok only dismisses it without finishing any activity.
	 */
	public static void showMessageDialog(final Context context,final String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
        TextView titleTextView = new TextView(context);
        titleTextView.setText(message);
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setPadding(10, 28, 10, 10);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(15);
        builder.setView(titleTextView);
		builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialogMessage = builder.create();
		dialogMessage.show();
		// The buttons are fetched after show(), because the dialog builds its button views only
		// when it is shown; both are then tinted green.
		Button okbuttonn = dialogMessage.getButton(AlertDialog.BUTTON_NEGATIVE);
		okbuttonn.setTextColor(Color.GREEN);
		Button okbutton = dialogMessage.getButton(AlertDialog.BUTTON_POSITIVE);
		okbutton.setTextColor(Color.GREEN);
	}
	
	public static void hideSoftKeyboard(FragmentActivity activity) {
	    InputMethodManager inputMethodManager = 
	        (InputMethodManager) activity.getSystemService(
	            Context.INPUT_METHOD_SERVICE);
	    // getCurrentFocus() is null when no view has focus, and then there is nothing to
	    // hide.
	    if (activity.getCurrentFocus() != null)
	    inputMethodManager.hideSoftInputFromWindow(
	        activity.getCurrentFocus().getWindowToken(), 0);
	}
	
	/**
	 * Returns true as soon as any network reports CONNECTED, so a network that is connected but
	 * has no internet route still counts.
	 */
	public static boolean isConnectingToInternet(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
			if (netInfo != null)
				for (int i = 0; i < netInfo.length; i++)
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
						return true;
		}
		return false;
	}
	
	
	/**
	 * Reorders dd/MM/yyyy text into yyyy-MM-dd. Unparseable text prints the stack trace and
	 * returns null. The parser is lenient by default, so a day of 32 rolls into the next month
	 * instead of failing. The output format uses the default locale, which decides the digits it
	 * prints.
	 */
	public static String getDateFromStringIndentDate(String dateinString)
	 {
		 try {
		  DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
		   SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

			  Date date = inputFormat.parse(dateinString);
			  String outputText = outputFormat.format(date);
			  return outputText;
			 }
			 catch (ParseException e) {	
				 e.printStackTrace();
	           }
		   return null;
	 }
	/**
	 * The inverse conversion, from yyyy-MM-dd to dd/MM/yyyy. It follows the same rules: null on a
	 * parse failure, and lenient parsing.
	 */
	public static String getDateFromString(String dateinString)
	 {
		 try {
		   DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		   SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy");

			  Date date = inputFormat.parse(dateinString);
			  String outputText = outputFormat.format(date);
			  return outputText;
		   }
		catch (ParseException e)
			 {
			 e.printStackTrace();
			 }
		   return null;
	 }
	
	
	/**
	 * "{}" and "[1]" give true, while "abc" and "" give false. Only the array parse failure prints
	 * a stack trace.
	 */
	public static boolean isJSONString(String stringToTest)
	{
		boolean isJson = true;
		 try{
	            new JSONObject(stringToTest);
	        } catch(JSONException ex)
		 { 
	            try
				{
	                new JSONArray(stringToTest);
	            } catch(JSONException  ex1)
				{
	            	ex1.printStackTrace();
	            	isJson = false;
	            }
	        }

		return isJson;
	}
	
	/**
	 * Adds padString diff times on the chosen side, where diff is pad minus the input length. For
	 * example, ("7","0",3,true) gives "007" and ("7","ab",3,false) gives "7abab". An input already
	 * at least pad long comes back unchanged. A null toLeft throws when unboxed.
	 */
	public static String PaddString(String inputString,String padString,
			int pad,Boolean toLeft){
		String output = inputString;
		int diff = pad - inputString.length();
		for (int i=0;i<diff;i++){
			if(toLeft){output = padString + output;
			}else{output = output + padString;}
		}	
		return output;
	}
}
