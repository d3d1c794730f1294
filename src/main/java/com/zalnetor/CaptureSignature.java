/*
 * Shows a drawing pad. On Done, the strokes are drawn into a white bitmap, stored in the static
 * mBitmap, and the incoming "bundle" extra is passed on unchanged to SendReceiptToCustomer before
 * this screen closes. Clear empties the pad without leaving the screen.
 */
package com.zalnetor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Takes the cardholder's signature for a sale without PIN. The drawing is kept in mBitmap, which
 * the receipt prints; the receipt bundle goes on to SendReceiptToCustomer as for a PIN sale.
 */
public class CaptureSignature extends AppCompatActivity {

    /**
     * Static, so the next screen can read it without the image going through the intent; each Done
     * overwrites it.
     */
    public static Bitmap mBitmap;
    private SignaturePad pad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_signature);
        pad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.signaturePad)).addView(pad);
        findViewById(R.id.signatureClear).setOnClickListener(v -> pad.clear());
        findViewById(R.id.signatureDone).setOnClickListener(v -> {
            mBitmap = pad.toBitmap();
            Intent intent = new Intent(getApplicationContext(), SendReceiptToCustomer.class);
            intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
            startActivity(intent);
            // Finishing takes the pad off the back stack, so Back from the receipt screen doesn't
            // return to it.
            finish();
        });
    }

    static class SignaturePad extends View {
        /**
         * One path holds every stroke; each touch-down begins a new subpath in it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignaturePad(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
        }

        void clear() {
            path.reset();
            invalidate();
        }

        Bitmap toBitmap() {
            // createBitmap rejects a zero size, so a pad that is not laid out yet still yields a
            // 1x1 white bitmap.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                // Every action except down, including move, up and cancel, extends the current
                // stroke.
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true keeps the following move and up events coming to this view.
            return true;
        }
    }
}
