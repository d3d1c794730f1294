/*
 * Dialog with no title bar whose parts the caller switches on. The type decides only whether the
 * image shows. The content line appears once setContentText is called, and the confirm button once
 * showConfirmButton(true) is called. A confirm click goes to the listener if one is set and
 * otherwise just closes the dialog.
 */
package com.belrivio.tradepaypw.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetor.R;

/**
 * Alert of the payment screens. Type 1: a message with a confirm button; type 6: an image with a
 * title and a content line.
 */
public class CustomAlertDialog extends Dialog {

    public interface OnCustomClickListener {
        void onClick(CustomAlertDialog dialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final ImageView imageView;
    private final Button confirmButton;
    private OnCustomClickListener confirmListener;

    public CustomAlertDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_alert);
        titleView = findViewById(R.id.alertTitle);
        contentView = findViewById(R.id.alertContent);
        imageView = findViewById(R.id.alertImage);
        confirmButton = findViewById(R.id.alertConfirm);
        // Any type other than 6 hides the image, so type 1 and unknown types look the same when
        // created.
        imageView.setVisibility(type == 6 ? View.VISIBLE : View.GONE);
        // Content and button start hidden whatever the type, so a type 1 dialog shows its message
        // and button only after the matching setters run.
        contentView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        // With a listener set, the dialog stays open unless the listener dismisses it.
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onClick(CustomAlertDialog.this);
            } else {
                dismiss();
            }
        });
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setContentText(String text) {
        contentView.setText(text);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * The image shows only for type 6; for other types it is set but stays hidden.
     */
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void showConfirmButton(boolean show) {
        confirmButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setConfirmClickListener(OnCustomClickListener listener) {
        confirmListener = listener;
    }
}
