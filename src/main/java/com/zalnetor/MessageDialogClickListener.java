/*
 * Ok-button handler for a message dialog over the Receipt screen. It always dismisses the dialog,
 * and it also finishes that screen unless message is exactly "User Already Available!".
 */
package com.zalnetor;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

class MessageDialogClickListener implements DialogInterface.OnClickListener {

    String message;
    Receipt receipt;

    public void onClick(DialogInterface dialog, int which) {
        if(message.equals("User Already Available!")){
            dialog.dismiss();
        }
        else {
            dialog.dismiss();
            ((AppCompatActivity) receipt).finish();
        }
    }
}
