/*
 * Receives incoming SMS broadcasts, decodes each PDU into a message and, when it comes from the
 * fixed OTP sender, rebroadcasts its fifth whitespace-separated word to receivers inside this app
 * only.
 */
package com.selneno.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class IncomingSms extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data  = intent.getExtras();

        if (data != null) {
            try {
                // pdus holds one raw PDU per message part, so a multipart SMS arrives as several
                // entries and each is handled on its own below.
                Object[] pdus = (Object[]) data.get("pdus");

                for(int i=0;i<pdus.length;i++){
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

                    String sender = smsMessage.getDisplayOriginatingAddress();
                    String messageBody = smsMessage.getDisplayMessageBody();
                    Log.e("message",""+messageBody.length());
                    // Splitting on runs of whitespace, "Your code is now 482913" gives 482913 at
                    // index 4; leading whitespace adds an empty first word and shifts every index
                    // by one.
                    String[] message = messageBody.split("\\s+");
                    // Index 4 is read here for every message, whatever its sender, so a message
                    // with fewer than five words throws and its remaining parts are skipped.
                    Log.e("Otp",""+message[4].length());
                    try {
                        // the OTP (word 4) of the OTP sender's message is handed on to the open
                        // OTP screen as broadcast "otp", extra "message"
                        if (sender.equals("VK-OTPMSG")) {
                            Intent otp = new Intent("otp");
                            otp.putExtra("message", message[4]);
                            // setPackage limits delivery to receivers registered by this app.
                            otp.setPackage(context.getPackageName());
                            context.sendBroadcast(otp);
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                // a malformed or unexpected message ends processing
            }
        }
    }
}
