/*
 * Static helpers shared across the app: string codes naming each request type, modal message
 * dialogs, soft-keyboard control, date and time formatting, device-serial and port lookups, and
 * one pending reversal record kept as a text file. All four reversal helpers use the same path
 * under the app's files directory: writeToFileReversal creates the folder and file and overwrites
 * their contents, getReversalFileData reads it back, replaceReveralFile blanks it and then calls
 * writeToFileReversal, and deleteFile removes it. Most state is public static and non-final, so
 * any class can read or reassign it at runtime. formatDateTime shares one formatter, while the
 * other date helpers build a fresh SimpleDateFormat on each call.
 */
package com.selneno.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tormerix.base.application.BaseApplication;
import com.tormerix.services.ServiceManager;
import com.belrivio.functions.SaveUtils;
import com.zalnetor.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConstantDeclaration {

    public static final String REWARD_SOURCE_ID = "1";

    /**
     * Gates IsLogPrint; when false, that method writes nothing.
     */
    public static boolean isLogPint = true;



    public static boolean IsConfigLoaded = false;

    public static String urlReward = "https://uat.payments.example:7522/ReportPortalAPI/API/RewardTran";

    public static String urlPrepaidLogin = "https://uat.payments.example:7522/ReportPortalAPI/API/Tran";

    public static String support_url = "https://support.payments.example:7400/userguide.html";

    public static String GUID = "00000000-0000-0000-0000-000000000000";

    public static String app_build_name = "DEV-OnGo";

    /**
     * Day, month, two-digit year, 24-hour time, then milliseconds with at least two digits, so the
     * result is 14 characters when milliseconds are below 100 and 15 otherwise.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat(
            "ddMMyyHHmmssSS");

    public static String STR_TC = "";
    public static boolean IS_STR_TC_SET = false;
    public static String countryCode ="IN";

    /**
     * Three-digit request-type codes are kept as strings so their leading zeros survive; each code
     * shown is used by one name only.
     */
    public static String login = "300";
    public static String saleTransaction = "002";

    public static String cashAtPosTransaction = "004";
    public static String reversal = "015";
    public static String checkTransactionStatus = "058";
    public static String getDoVoid = "003";
    public static String getTXNBYTXNID = "012";
    public static String lastBatchSummary = "006";


    public static String transactionHistory = "019";
    public static String manualSettlement = "021";
    public static String saleLoadMoney = "064";
    public static String saleBalanceUpdate = "065";
    public static String qrDynamicStringRequest = "034";
    public static String BQRTransactionDetailReport = "041";
    public static String BQRTransactionSummaryReport = "042";
    public static String BQRLastTransactionDetail = "017";
    public static String preauthTransaction = "009";
    public static String preauthCompletion = "010";
    public static String PrepaidLogin = "025";
    public static String PrepaidCardIssue = "026";

    public static String PrepaidCardTopup = "027";
    public static String PrepaidCardWithdrawal = "028";
    public static String PrepaidCardBalanceCheck = "029";


    /**
     * Reward request codes run consecutively from 332 to 341.
     */
    public static String RewardCreateProgram = "332";
    public static String RewardEditProgram = "333";

    public static String RewardDeleteProgram = "334";
    public static String RewardGetProgram = "335";
    public static String RewardLinkCard = "336";
    public static String RewardLinkProgram = "337";
    public static String RewardSetAward = "338";
    public static String RewardRedeemAward = "339";
    public static String RewardBalanceCheck = "340";
    public static String RewardLinkCardWithProgram = "341";
    /** What the TCP client (TcpManager) hands back when the host gave no reply in time. */
    public static String IntErrorConnectingToServer = "No Response From Server";

    public static String lastTransactionReceipt = "013";
    public static String anyReceipt = "018";

    /**
     * The two choices selectOption lists; they are instance fields, so they exist only on a
     * ConstantDeclaration object.
     */
    String[] accountTypes = { "Current","Saving" };
    /**
     * Stays null until a row is tapped in the selectOption dialog.
     */
    String selectedAccount;
    public static boolean isValid(String email)
    {
        String regex = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);

        Matcher m = p.matcher(email);

        return m.matches();
    }


    public static void showMessageDialog(final Context context,final String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context, 3);
        // With cancelling off, the back key and outside taps do nothing; only the ok button closes
        // the dialog.
        dialog.setCancelable(false);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int padding = (int) context.getResources().getDimension(R.dimen.padding_10);
        int padding1 = (int) context.getResources().getDimension(R.dimen.padding_25);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/lato.ttf");
        android.widget.TextView setMessage = new android.widget.TextView(context);
        setMessage.setText(message);
        setMessage.setTypeface(font);
        setMessage.setTextColor(Color.parseColor("#000000"));
        // Side padding is padding_10, top padding is padding_25, and bottom padding is zero.
        setMessage.setPadding(padding, padding1, padding, 0);
        setMessage.setGravity(Gravity.CENTER);
        setMessage.setTextSize(14);
        dialog.setView(setMessage);
        dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(message.equals("User Already Available!")){

                }
                else{
                }
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }


    /**
     * Builds the same dialog as showMessageDialog, but ok also finishes the screen. The context
     * must be an Activity, or the cast throws a ClassCastException when ok is tapped.
     */
    public static void showCancelMessageDialog(final Context context,final String message) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context, 3);
        dialog.setCancelable(false);
        int padding = (int) context.getResources().getDimension(R.dimen.padding_10);
        int padding1 = (int) context.getResources().getDimension(R.dimen.padding_25);

        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/lato.ttf");
        android.widget.TextView setMessage = new android.widget.TextView(context);
        setMessage.setText(message);
        setMessage.setTypeface(font);
        setMessage.setTextColor(Color.parseColor("#000000"));
        setMessage.setPadding(padding, padding1, padding, 0);
        setMessage.setGravity(Gravity.CENTER);
        setMessage.setTextSize(14);
        dialog.setView(setMessage);
        dialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                ((Activity)context).finish();
            }
        });
        dialog.create().show();
    }

    /**
     * Writes null to each saved user field in the "PREFERENCE" store and sets the login flag to
     * false.
     */
    public static void ClearUserSavedData(Context context)
    {

        SaveUtils.saveTransKey("PREFERENCE", context,
                "TRANSACTION_KEY", null);
        SaveUtils.saveUserFirstname("PREFERENCE", context,
                "FIRST_NAME", null);
        SaveUtils.saveUserLastName("PREFERENCE", context,
                "LAST_NAME", null);
        SaveUtils.saveUserDOB("PREFERENCE", context, "DOB",
                null);
        SaveUtils.saveUserEmailId("PREFERENCE", context,
                "EMAIL_ID", null);
        SaveUtils.saveUserCustomerId("PREFERENCE", context,
                "CUSTOMER_ID", null);
        SaveUtils.saveUserBalance("PREFERENCE", context,
                "BALANCE", null);
        SaveUtils.saveUserCardNumber("PREFERENCE", context,
                "CARD_NUMBER", null);
        SaveUtils.saveUserExpiryDate("PREFERENCE", context,
                "EXPIRY_DATE", null);
        SaveUtils.saveUserMobileNumber("PREFERENCE", context,
                "MOBILE_NUMBER", null);
        SaveUtils.saveUserPassword("PREFERENCE", context,
                "USER_PASSWORD", null);
        SaveUtils.saveLoginSessionPref("PREFERENCE", context,
                "LOGIN", false);


    }


    /**
     * Multiplies nanoTime by a random factor in [0, 1000), truncates the result to a long, keeps
     * its first nine characters and parses them. For example, 1234567890123 gives 123456789. Nine
     * digits always fit in an int, but a product below 100,000,000 has fewer than nine characters,
     * and then substring throws.
     */
    public static int generateNumber()
    {
        double factor = 1000;
        long timestamp =(long) (System.nanoTime() * ( Math.random() * factor));
        String text =   timestamp+ "";
        int n;
        text = text.substring(0, 9);
        n = Integer.parseInt(text);
        System.out.println(n);
        return n;
    }

    /**
     * toggleSoftInput flips the keyboard's state, so it hides a shown keyboard but shows a hidden
     * one.
     */
    public static void hideKeyboard(Context context)
    {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }


    public static void hideKeyboardDirect(Activity context)
    {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view, getCurrentFocus returns null; the exception is caught and printed,
        // and the keyboard stays as it was.
        try {
            inputManager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a titleless dialog listing accountTypes. With the close icon hidden and outside
     * touches ignored, only a row tap or the back key closes it.
     */
    private void selectOption(Context context){

        final Context mcontext = context;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_operator_circle_slection);
        dialog.setCanceledOnTouchOutside(false);
        TextView title = (TextView) dialog.findViewById(R.id.identifierDialogTitle);
        title.setText("Select Account");
        ImageView cancelDialog = (ImageView) dialog.findViewById(R.id.identifierCancelDialog);
        cancelDialog.setVisibility(View.GONE);
        // The listener is still attached even though the icon is hidden.
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ListView listOfIdentifier = (ListView) dialog
                .findViewById(R.id.listOfIdentifier);
        listOfIdentifier.setAdapter(new CustomAccountAdapter(mcontext,
                accountTypes));

        listOfIdentifier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, so this is the account
                // string at that index.
                selectedAccount = parent.getItemAtPosition(position)
                        .toString();


                dialog.dismiss();

            }
        });

        dialog.show();

    }

    /**
     * Shows a String array with one row per entry, holding the array it was given.
     */
    public static class CustomAccountAdapter extends BaseAdapter
    {
        Context context;

        String[] accounts;


        public CustomAccountAdapter(Context context,
                                    String[] accounts2)
        {

            this.accounts = accounts2;
            this.context = context;
        }


        @Override
        public int getCount() {
            // A null array makes this throw.
            return accounts.length;
        }

        @Override
        public Object getItem(int position) {
            return accounts[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow the array order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            final ViewHolder holder;
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A row is inflated only when no recycled view is passed in. The holder stored in the
            // tag lets later calls skip findViewById.
            if (convertView == null)
            {
                convertView = inflater.inflate(
                        R.layout.account_item_view, null);
                holder = new ViewHolder();
                holder.accountText = (TextView) convertView
                        .findViewById(R.id.txtAccount);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            try
            {


                // Appending "" makes a null entry display as "null".
                holder.accountText.setText(accounts[position] + "");


            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return convertView;
        }

        private class ViewHolder {

            TextView accountText;
        }

    }

    /**
     * A null date gives "" rather than throwing.
     */
    public static String formatDateTime(Date date) {
        if (date == null)
            return "";

        return DATE_TIME_FORMAT.format(date);
    }

    /**
     * A null field makes this return quietly; the same holds for showSoftKeyboard and setFocus.
     */
    public static void hideSoftKeyboard(Context context, EditText editText) {
        if (editText == null)
            return;

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context, EditText editText) {
        if (editText == null)
            return;

        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    public static void setFocus(EditText editText) {
        if (editText == null)
            return;

        // Focusable-in-touch-mode is needed for requestFocus to succeed while the user is touching
        // the screen.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);

        editText.requestFocus();
    }

    public static String getCurrentDate() {



        // Uses the default locale and time zone, giving a 10-character day-month-year string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }


    public static String getCurrentTime() {


        Date currenttime = Calendar.getInstance().getTime();
        // HH is the 24-hour clock, unlike getTimeStamp.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(currenttime);
    }


    public static String funGetDeviceSerialNo() {
        String TypeofMachine;
        try {
            // Any failure while reaching the device service yields "" instead of an exception.
            TypeofMachine = ServiceManager.getInstence().getDeviceinfo().getSN();


        } catch (Exception e) {
            TypeofMachine = "";
        }
        return TypeofMachine;


    }

    /**
     * A missing saved port gives "", while an exception gives "7111", so callers see different
     * values for the two cases.
     */
    public static String funGetPortForRequest(Context context) {
        String portNo = "";
        try {
            portNo = SaveUtils.getPortNo("PREFERENCE", context,
                    "PORTNUMBER", null);
            if (portNo == null)
                portNo = "";

        } catch (Exception e) {
            e.printStackTrace();

            return "7111";
        }
        return portNo;
    }


    /**
     * Appends '\n' after every line, including the last, so a file holding "A" with no trailing
     * newline comes back as "A\n". A missing file or a read error gives "".
     */
    public static String getReversalFileData() {
        File file = new File(BaseApplication.getInstance().getFilesDir() + "/ONGOReversalAppPAX/" + "Reversal.txt");
        StringBuilder text = new StringBuilder();
        if (file.exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
                return "";

            }
            return text.toString();
        } else
            return "";

    }


    /**
     * Tries a plain delete, then a delete via the canonical path, then Context.deleteFile with the
     * bare file name, stopping once the file is gone. It returns the result of the last attempt
     * made, so a file that never existed returns false, as does any exception.
     */
    public static Boolean deleteFile(Context mcontext) {


        Boolean isDeleted;

        try {
            File toDelete = new File(BaseApplication.getInstance().getFilesDir() + "/ONGOReversalAppPAX/" + "Reversal.txt");

            isDeleted = toDelete.delete();
            if (toDelete.exists()) {
                isDeleted = toDelete.getCanonicalFile().delete();
                if (toDelete.exists())
                    isDeleted = mcontext.deleteFile(toDelete.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return isDeleted;
    }

    public static Boolean writeToFileReversal(String data) {

        Boolean isdataWrote;
        try {
            String root = BaseApplication.getInstance().getFilesDir() + "/ONGOReversalAppPAX/";
            File myDir = new File(root);
            // Creates the folder only if it is absent; the result is not checked.
            myDir.mkdir();
            File dir = new File(Environment.getExternalStorageDirectory() + "/sdcard/ONGOReversalAppPAX");
            if (dir.isDirectory()) {
            }
            File myFile = new File(BaseApplication.getInstance().getFilesDir() + "/ONGOReversalAppPAX/" + "Reversal.txt");
            myFile.createNewFile();
            myFile.getParentFile().mkdirs();
            myFile.createNewFile();


            if (!myFile.exists()) {
                myFile.createNewFile();
            }
            // one pending reversal at a time: a new record replaces the last one
            FileWriter fw = new FileWriter(myFile, false);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write("" + data);
            bw.close();
            fw.close();
            // Reached only if every step above ran without throwing; any exception returns false.
            isdataWrote = true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return isdataWrote;
    }

    /**
     * Truncates the file, then writes through writeToFileReversal, which overwrites it again. If
     * the folder does not exist, opening the stream throws, and the method returns false without
     * writing.
     */
    public static Boolean replaceReveralFile(String data) {

        try {


            File file2 = new File(BaseApplication.getInstance().getFilesDir() + "/ONGOReversalAppPAX/" + "Reversal.txt");

            // Leaving the file blanck
            FileOutputStream fileOut = new FileOutputStream(file2);
            fileOut.write("".getBytes());
            fileOut.close();
            return writeToFileReversal(data);
        } catch (Exception e) {
            e.printStackTrace();


        }
        return false;
    }


    public static String getTimeStamp() {
        String timestamp = "";

        try {


            Date currenttime = Calendar.getInstance().getTime();
            // hh is the 12-hour clock with no AM/PM marker, so 14:05:09 becomes "020509", the same
            // string as 02:05:09.
            SimpleDateFormat dateFormat = new SimpleDateFormat("hhmmss");
            timestamp = dateFormat.format(currenttime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    /**
     * Expects strDate as MMdd and strTimeStamp as HHmmss, and inserts the current year between
     * them. For example, "0315" and "140709" give "15/03/<year> 14:07:09". Unparseable input,
     * including null (which becomes the text "null"), gives "". The parser is lenient, so month 13
     * rolls into the next year.
     */
    public static String getDateString(String strTimeStamp, String strDate) {

        String strYYYYMMDDHHMMSS = "";
        try {
            Date d = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            int year = cal.get(Calendar.YEAR);
            SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy HHmmss");
            Date dt = sdf.parse(strDate + year + " " + strTimeStamp);
            sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            strYYYYMMDDHHMMSS = sdf.format(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strYYYYMMDDHHMMSS;
    }


    public static void IsLogPrint(String cls, String data) {
        if (isLogPint) {
            // Logs at error level.
            Log.e(cls, data);
        }
    }


    /**
     * For bit i, shifts byte i/8 left by i%8 and tests 0x80, so each byte comes out most
     * significant bit first. For example, 0x05 gives "00000101" and -1 gives "11111111". An empty
     * array gives "", and a null array throws.
     */
    public static String byteToBinary(final byte[] input) {
        StringBuilder stringBuilder = new StringBuilder(input.length * Byte.SIZE);

        for (int i = 0; i < Byte.SIZE * input.length; i++)
            stringBuilder.append((input[i / Byte.SIZE] << i % Byte.SIZE & 0x80) == 0 ? '0' : '1');

        return stringBuilder.toString();

    }

}
