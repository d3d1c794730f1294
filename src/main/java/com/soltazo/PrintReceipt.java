/*
 * Builds and prints a "transaction failed" receipt through one shared instance from getInstance.
 * printFailedReceipt hands the activity and data array to failedReceiptPrint. On the UI thread,
 * that method configures the printer, clears its cache, queues an optional logo and a run of text
 * lines built from the array, then starts printing with a new PrinterListener. getPrintString and
 * addSpace pad a line with spaces for layout. Each printer call fetches the printer again through
 * ServiceManager.getInstence().getPrinter().
 */
package com.soltazo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tormerix.models.BitmapPrintLine;
import com.tormerix.models.TextPrintLine;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.TimerCountTools;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.print.PicUtils;
import com.belrivio.utils.PrinterListener;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PrintReceipt {

    private PrinterListener printer_callback;
    private Context mContext;
    /**
     * Created lazily by getInstance; every caller shares this one object and so shares its
     * printer_callback and mContext fields.
     */
    private static PrintReceipt printReceipt;
    private TimerCountTools timeTools;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PrintReceipt getInstance()
    {
        if(printReceipt == null) {
            printReceipt = new PrintReceipt();
        }
        return printReceipt;
    }
    /**
     * arr must hold at least four entries: merchant name at 0, location at 1, masked card number
     * at 2 and the amount string at 3. A shorter array throws inside the text try block, so a
     * toast is shown and beginPrint is never reached.
     */
    private void failedReceiptPrint(final Activity context, String[] arr) {
        // All printer work is posted to the UI thread, so this method returns before anything is
        // queued or printed.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Typesetting type 2, gray level 2000 and cleanCache come before any line of this
                // receipt is added. A failure here only shows a toast, and the method still goes
                // on to add lines.
                try {
                    ServiceManager.getInstence().getPrinter().setPrintTypesettingType(2);
                    ServiceManager.getInstence().getPrinter().setPrintGray(2000);
                    ServiceManager.getInstence().getPrinter().cleanCache();
                } catch (Exception e) {
                    Toast.makeText(context, context.getResources().getString(R.string.error_while_printing), Toast.LENGTH_SHORT).show();
                }

                Bitmap bitmap;
                BitmapFactory.Options op = new BitmapFactory.Options();
                // inScaled false decodes the logo at its stored pixel size instead of scaling it
                // for the screen density.
                op.inScaled = false;

                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ags_logo, op);
                // If the logo does not decode, the result is null and the receipt prints without
                // it. A failure while adding the logo only shows a toast.
                if (bitmap != null) {
                    BitmapPrintLine bitmapPrintLine = new BitmapPrintLine();
                    // type 1: graphic line, position 1: centered
                    bitmapPrintLine.setType(1);
                    bitmapPrintLine.setPosition(1);
                    Bitmap grayBitmap = PicUtils.switchColor(bitmap);
                    bitmapPrintLine.setBitmap(grayBitmap);
                    try {
                        ServiceManager.getInstence().getPrinter().addPrintLine(bitmapPrintLine);
                    } catch (Exception e) {
                        Toast.makeText(context, context.getResources().getString(R.string.error_while_printing), Toast.LENGTH_SHORT).show();
                    }
                }

                String status = "TRANSACTION FAILED";

                try {
                    // One TextPrintLine object is reused for every text line below. Size, bold and
                    // position are changed between addPrintLine calls, and each setting carries
                    // over until it is set again; for example, size 16 stays from the date line
                    // through the merchant, card and star lines.
                    TextPrintLine printLine = new TextPrintLine();
                    // type 0: text line, position 1: centered
                    printLine.setType(0);
                    printLine.setPosition(1);

                    printLine.setSize(24);

                    printLine.setBold(true);
                    printLine.setContent(status);
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);

                    printLine.setSize(16);
                    printLine.setBold(false);

                    // The pattern gives day/month/four-digit year and 24-hour time, taken from the
                    // device clock in the default time zone.
                    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date date = new Date();
                    String formattedDate = "DATE/TIME: " + dateFormat.format(date);
                    printLine.setPosition(0);
                    printLine.setContent(formattedDate);
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);

                    String merchantName = arr[0];
                    String location = arr[1];
                    String merchantNameId = merchantName + "   /   " + location;
                    printLine.setContent(merchantNameId);
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);

                    printLine.setPosition(1);
                    String maskedCardString = arr[2];
                    // The leading newline puts a blank line before the card number.
                    String maskedCard = "\nCARD NO: " + maskedCardString;
                    printLine.setContent(maskedCard);
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);

                    String stars = "****************************************************";
                    printLine.setContent(stars);
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);

                    printLine.setSize(24);

                    printLine.setPosition(0);
                    // This line is left-positioned at size 24. "BASE AMOUNT : INR " alone is 18
                    // characters, longer than the width 17 passed to getPrintString, so newlength
                    // comes out negative and the text is returned unchanged.
                    String amountString = "INR " + BasicFunctions.formatAmountAsDecimal(arr[3]);
                    String baseAmountText = "BASE AMOUNT : " + amountString;
                    String baseAmount = getPrintString(baseAmountText, 17, 2);
                    printLine.setContent(baseAmount);
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);

                    printLine.setPosition(1);
                    printLine.setSize(16);
                    String reqText = "****************************************************";
                    printLine.setContent(reqText);
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);

                    // Footer lines are centered at size 16 and not bold. The status is then
                    // repeated at size 24 in bold.
                    printLine.setContent("NOTE: In case you have been debited,\n kindly contact your card issuer for a reversal");
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);
                    printLine.setContent("Version :"+HttpClient1.strAppVer);
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);

                    printLine.setSize(24);
                    printLine.setBold(true);
                    printLine.setContent(status);
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);

                    printLine.setSize(16);
                    // Trailing blank lines are added after the final status line, before printing
                    // starts.
                    printLine.setContent("\n\n\n");
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);

                    // A new listener is made for each receipt and stored in the shared field.
                    // beginPrint comes last, after every line has been queued.
                    printer_callback = new PrinterListener(context, false);
                    ServiceManager.getInstence().getPrinter().beginPrint(printer_callback);
                } catch (Exception e) {
                    // Any exception while building the lines, including a short arr, lands here
                    // and shows the toast. beginPrint is then skipped, so lines already queued are
                    // not printed by this call.
                    Toast.makeText(context, context.getResources().getString(R.string.error_while_printing), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Returns numOfSpaces spaces; a count of zero or less gives an empty string, e.g. 3 gives
     * three spaces.
     */
    private String addSpace(int numOfSpaces){
        String spaceStr = "";
        for(int i = 0; i < numOfSpaces; i++){
            spaceStr += " ";
        }
        return spaceStr;
    }
    /**
     * Entry point for the failed receipt. It returns as soon as the print work has been posted to
     * the UI thread.
     */
    public void printFailedReceipt(Activity activity, String[] arr) {
        mContext = activity;
        failedReceiptPrint(activity, arr);
    }
    /**
     * Pads str with spaces for a column of width setLeangth. newlength is setLeangth minus the
     * length of str, and when it is below 3, str is returned unchanged. Otherwise half of
     * newlength, rounded down, goes to each side. Example: width 17 and a 10-character str give
     * newlength 7 and 3 spaces per side. from 1 gives 3 spaces, str, 3 spaces; any other value
     * puts all 6 spaces before str, pushing it right. An odd newlength leaves the result one
     * character short of the width.
     */
    public String getPrintString(String str, int setLeangth, int from){
        StringBuilder sb = new StringBuilder();
        int newlength = (setLeangth + 1) - (str.length() + 1);
        if(newlength != 0 && newlength != 1 && newlength != 2 && newlength >= 0){
            // Integer division runs before the conversion to double, so 7 becomes 3, not 3.5.
            double dnumOfSpaces = newlength/2;
            // The double is turned into text such as "3.0" and cut at the decimal point, leaving
            // the whole number "3".
            String numOfSpaces = new Double(dnumOfSpaces).toString();
            int decimalPos = numOfSpaces.indexOf('.');
            numOfSpaces = numOfSpaces.substring(0, decimalPos);
            dnumOfSpaces = Double.valueOf(numOfSpaces);
            int leftSpace = -1;
            int rightSpace = -1;
            // The value was parsed from a whole-number string, so this branch gives both sides the
            // same count.
            if(dnumOfSpaces%1 == 0d){
                leftSpace = Integer.valueOf(numOfSpaces);
                rightSpace = Integer.valueOf(numOfSpaces);
            }else{
                leftSpace = Integer.valueOf(numOfSpaces);
            }

            if(from == 1){
                sb.append(addSpace(leftSpace) + str + addSpace(rightSpace));
            }else{
                sb.append(addSpace(leftSpace) + addSpace(rightSpace) + str);
            }
            return String.valueOf(sb);
        }

        return str;
    }
}
