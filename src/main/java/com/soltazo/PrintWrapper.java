/*
 * Prints single text lines or Base64-encoded images on the terminal printer, using formatting
 * chosen beforehand. Alignment, size and font type are written to static fields shared by every
 * PrintWrapper, while bold and italic belong to each instance. Each print method posts work to the
 * UI thread, which sets typesetting and gray, selects the font, clears the cache, queues one line
 * and calls beginPrint with this wrapper's listener. Formatting is read when the posted code runs,
 * not when the print method is called.
 */
package com.soltazo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.Toast;

import com.tormerix.models.BitmapPrintLine;
import com.tormerix.models.TextPrintLine;
import com.tormerix.services.ServiceManager;
import com.belrivio.print.PicUtils;
import com.belrivio.utils.PrinterListener;
import com.zalnetor.R;

public class PrintWrapper {
    /**
     * Used by printImage for the UI thread and the toast; printText uses its own activity argument
     * instead.
     */
    private Activity mActivity;

    public PrintWrapper(Activity activity) {
        this.mActivity = activity;
    }

    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT
    };
    public enum FontSize {
        SMALL,
        NORMAL,
        LARGE
    };
    public enum FontStyle {
        BOLD,
        NORMAL,
        ITALIC
    };
    public enum CustomFontType {
        REGULAR,
        NIMBUSMONO
    };

    /**
     * One listener per wrapper, passed to beginPrint by both print methods.
     */
    private PrinterListener printer_callback = new PrinterListener();
    private boolean isBold = false;
    private boolean isItalic = false;

    /**
     * These fields are static, so a setting made through one wrapper applies to every instance
     * until it is changed. They start at left, normal size and the regular font.
     */
    private static Alignment textAlignment = Alignment.LEFT;
    private static FontSize textFontSize = FontSize.NORMAL;
    private static CustomFontType textFontType = CustomFontType.REGULAR;

    /**
     * Reads the current alignment, bold, italic and size settings into a fresh text line. Example:
     * CENTER, LARGE and bold give position 1, size 36 and bold true. SMALL maps to 16 and NORMAL
     * to 24.
     */
    private TextPrintLine formattedTextLine(String str){
        TextPrintLine printLine = new TextPrintLine();
        // type 0: text line
        printLine.setType(0);

        // positions: 0 left, 1 center, 2 right
        switch (textAlignment){
            case LEFT:
                printLine.setPosition(0);
                break;

            case RIGHT:
                printLine.setPosition(2);
                break;

            case CENTER:
                printLine.setPosition(1);
                break;
        }

        if (isBold) {
            printLine.setBold(true);
        }else {
            printLine.setBold(false);
        }

        if (isItalic) {
            printLine.setItalic(true);
        }else {
            printLine.setItalic(false);
        }

        switch (textFontSize){
            case SMALL:
                printLine.setSize(16);
                break;

            case NORMAL:
                printLine.setSize(24);
                break;

            case LARGE:
                printLine.setSize(36);
                break;
        }

        printLine.setContent(str);
        return printLine;
    }

    /**
     * Passing null throws NullPointerException at the switch; the same holds for setFontAlignment
     * and setFontSize.
     */
    public void setFontType(CustomFontType customFont){
        switch (customFont){
            case NIMBUSMONO:
                textFontType = CustomFontType.NIMBUSMONO;
                break;

            case REGULAR:
                textFontType = CustomFontType.REGULAR;
                break;

            default:
                textFontType = CustomFontType.REGULAR;
                break;
        }
    }


    /**
     * Writes the static field, so the change also affects other PrintWrapper objects.
     */
    public void setFontAlignment(Alignment alignment){
        switch (alignment){
            case CENTER:
                textAlignment = Alignment.CENTER;
                break;

            case LEFT:
                textAlignment = Alignment.LEFT;
                break;

            case RIGHT:
                textAlignment = Alignment.RIGHT;
                break;

            default:
                textAlignment = Alignment.LEFT;
                break;
        }
    }

    public void setFontSize(FontSize fontSize){
        switch (fontSize){
            case SMALL:
                textFontSize = FontSize.SMALL;
                break;
            case LARGE:
                textFontSize = FontSize.LARGE;
                break;

            case NORMAL:
                textFontSize = FontSize.NORMAL;
                break;

            default:
                textFontSize = FontSize.NORMAL;
                break;
        }
    }

    /**
     * Per-instance flag, read by formattedTextLine on the next printText of this wrapper.
     */
    public void setIsBoldFont(boolean isBold) {
        if (isBold) {
            this.isBold = true;
        }else {
            this.isBold = false;
        }
    }
    public void setIsItalicFont(boolean isItalic) {
        if (isItalic) {
            this.isItalic = true;
        }else {
            this.isItalic = false;
        }
    }

    /**
     * Queues exactly one text line, then starts printing. Any printer exception shows a toast and
     * skips beginPrint.
     */
    public void printText(final Activity context,final String text) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    ServiceManager.getInstence().getPrinter().setPrintTypesettingType(2);
                    ServiceManager.getInstence().getPrinter().setPrintGray(2000);

                    // REGULAR sets a Roboto file through setPrintFont, and NIMBUSMONO loads a font
                    // from assets through setPrintFontByAsserts. The font is chosen before
                    // cleanCache and before the line is added.
                    switch (textFontType){
                        case REGULAR:
                            ServiceManager.getInstence().getPrinter().setPrintFont("Roboto-Regular.ttf");
                            break;


                        case NIMBUSMONO:
                            ServiceManager.getInstence().getPrinter().setPrintFontByAsserts("nimbusmono_regular.otf");
                            break;
                    }
                    ServiceManager.getInstence().getPrinter().cleanCache();

                    TextPrintLine printLine = formattedTextLine(text);
                    ServiceManager.getInstence().getPrinter().addPrintLine(printLine);

                    ServiceManager.getInstence().getPrinter().beginPrint(printer_callback);
                } catch (Exception e) {
                    Toast.makeText(context, context.getResources().getString(R.string.error_while_printing), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Prints a Base64-encoded image, centered
    public void printImage(final String base64str) {
        // Relies on the activity given to the constructor; a null activity fails here before
        // anything is posted.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServiceManager.getInstence().getPrinter().setPrintTypesettingType(2);
                    ServiceManager.getInstence().getPrinter().setPrintGray(2000);

                    switch (textFontType){
                        case REGULAR:
                            ServiceManager.getInstence().getPrinter().setPrintFont("Roboto-Regular.ttf");
                            break;


                        case NIMBUSMONO:
                            ServiceManager.getInstence().getPrinter().setPrintFontByAsserts("nimbusmono_regular.otf");
                            break;
                    }
                    ServiceManager.getInstence().getPrinter().cleanCache();


                    Bitmap bitmap = null;
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    op.inScaled = false;
                    // Invalid Base64 throws IllegalArgumentException, which is caught here, and
                    // decodeByteArray returns null for bytes that are not an image. In both cases
                    // bitmap stays null and no image line is added.
                    try {
                        byte[] bitmapData = Base64.decode(base64str, Base64.DEFAULT);
                        bitmap =  BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (bitmap!=null) {
                        BitmapPrintLine bitmapPrintLine = new BitmapPrintLine();
                        // type 1: graphic line, position 1: centered
                        bitmapPrintLine.setType(1);
                        bitmapPrintLine.setPosition(1);
                        // The decoded bitmap goes through PicUtils.switchColor before it is
                        // queued. A failure to add the line is ignored without a toast.
                        Bitmap bitmap1 = PicUtils.switchColor(bitmap);
                        bitmapPrintLine.setBitmap(bitmap1);
                        try {
                            ServiceManager.getInstence().getPrinter().addPrintLine(bitmapPrintLine);
                        } catch (Exception e) {
                        }
                    }

                    // Called whether or not an image line was queued.
                    ServiceManager.getInstence().getPrinter().beginPrint(printer_callback);
                } catch (Exception e) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_while_printing), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
