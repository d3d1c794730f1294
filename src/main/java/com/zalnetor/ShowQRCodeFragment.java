/*
 * Displays the merchant's QR code with the merchant name and city, and lets the user save or share
 * an image of that panel. onCreateView reads the "type" argument to choose between the static and
 * the final dynamic QR strings stored in preferences, encodes the choice with ZXing through
 * createQRBitmap and shows it. Download and Share both snapshot the ll layout through its drawing
 * cache: Download writes a JPEG to external storage, while Share inserts the image into MediaStore
 * and hands its URI to a send intent.
 */
package com.zalnetor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.belrivio.functions.SaveUtils;
import com.selneno.utils.ConstantDeclaration;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ShowQRCodeFragment extends Fragment {
    View rootView;
    private Bundle mBundle;
    /**
     * Opaque ARGB colours for set and unset QR modules.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    /**
     * Size in pixels requested from the encoder for both dimensions.
     */
    static int qrWidth = 300;
    static int qrHeight = 300;
    ImageView qrImage;
    public static Bitmap daynamic_QR;
    TextView tv_MerchantName, tv_city;
    Button tv_download, tv_share;
    LinearLayout ll;


    public ShowQRCodeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments must hold "type"; "staticQR" selects the stored static code and any other
        // value the dynamic one.
        mBundle = getArguments();


        rootView = View.inflate(getActivity(), R.layout.fragment_show_qrcode, null);

        tv_MerchantName = (TextView) rootView.findViewById(R.id.mName_tv);
        tv_city = (TextView) rootView.findViewById(R.id.mAddress_tv);
        tv_download = rootView.findViewById(R.id.downloadBtn);
        tv_share = rootView.findViewById(R.id.shareBtn);
        ll = rootView.findViewById(R.id.ll1);

        tv_city.setText(SaveUtils.getStringData("PREFERENCE", getActivity(), "CITY", ""));
        tv_MerchantName.setText(SaveUtils.getStringData("PREFERENCE", getActivity(), "MERCHANTNAME", ""));

        qrImage = (ImageView) rootView.findViewById(R.id.imgReadyQR);
        try {

            Bitmap bitmap;
            if (mBundle.getString("type").equals("staticQR")) {

                bitmap = createQRBitmap(SaveUtils.getStringData("PREFERENCE", getActivity(), "QRCode", ""));
            } else {

                bitmap = createQRBitmap(SaveUtils.getStringData("PREFERENCE", getActivity(), "FinalDynamicQRCode", ""));

            }

            qrImage.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }


        tv_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeScreenshot();
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawing cache is copied with createBitmap before caching is switched off,
                // because disabling it discards the cached bitmap.
                ll.setDrawingCacheEnabled(true);
                Bitmap bitmap;
                bitmap = Bitmap.createBitmap(ll.getDrawingCache());

                ll.setDrawingCacheEnabled(false);
                String bitmapPath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "Ong", null);
                // insertImage returns null when MediaStore could not store the image, and sharing
                // is then skipped without a message.
                if (bitmapPath == null) {
                    return;
                }
                Uri bitmapUri = Uri.parse(bitmapPath);
                String msg = getResources().getString(R.string.refer_msg);
                Intent share = new Intent(Intent.ACTION_SEND);
                // The later setType replaces this, so the intent goes out as image/jpeg with the
                // subject and text as extras.
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Ongo mPOS");
                share.putExtra(Intent.EXTRA_TEXT, msg);
                share.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                share.setType("image/jpeg");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(share);

            }
        });
        return rootView;
    }

    /**
     * Encodes the string as a QR BitMatrix and turns it into an ARGB bitmap, one pixel per matrix
     * cell. It returns null when the encoder throws IllegalArgumentException, and the ImageView
     * then shows nothing.
     */
    Bitmap createQRBitmap(String QRCodeValue) throws WriterException {
        BitMatrix result = null;
        try {
            result = new MultiFormatWriter().encode(QRCodeValue, BarcodeFormat.QR_CODE, qrWidth, qrHeight, null);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are laid out row by row: (x, y) lands at y*w + x, so (5, 2) in a 300-wide
            // matrix is index 605.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, qrHeight, 0, 0, w, h);

        return bitmap;
    }

    /**
     * Saves the snapshot as a JPEG at quality 90 in a fixed folder under external storage, created
     * if absent; the name embeds Date.toString(), and a file already at that name is deleted
     * first.
     */
    private void takeScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);


        try {

            ll.setDrawingCacheEnabled(true);

            Bitmap bitmap;
            bitmap = Bitmap.createBitmap(ll.getDrawingCache());

            ll.setDrawingCacheEnabled(false);
            String mPath = Environment.getExternalStorageDirectory().toString();
            File file = new File(mPath + "/OngomPOSQR");
            file.mkdirs();
            String name = "Image-" + now + ".jpg";
            File imageFile = new File(file, name);
            if (imageFile.exists()) {
                imageFile.delete();
            }

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(imageFile);
                int quality = 90;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // This message appears only when writing the file succeeded, because the inner catch
            // returns after logging the error.
            ConstantDeclaration.showMessageDialog(getActivity(), "QR save successfully");
            MediaScannerUtil mediaScannerUtil = new MediaScannerUtil(getActivity(), file);
        } catch (Throwable e) {
            // Several error may come out with file handling or OOM
            e.printStackTrace();
        }
    }
}
