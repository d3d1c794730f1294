/*
 * Collects a card PIN through an on-screen dialog backed by the pinpad service and hands the
 * outcome back to the launching activity as a result Intent. onCreate reads the amount, card
 * number and online/offline choice from the launch extras and builds the dialog. When the dialog
 * reports that it has been created, the pinpad listener is attached and a PIN request starts.
 * Pinpad callbacks for key layout and digit input go through mHandler to update the dialog, while
 * confirm, cancel and error callbacks set the result extras and finish. The cancelled,
 * offlineTransaction and pinLength fields carry state from the request and input steps into those
 * extras.
 */
package com.belrivio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.log.LogUtil;
import com.tormerix.services.ServiceManager;
import com.belrivio.GlobalData;
import com.belrivio.GlobleData;
import com.belrivio.pinpad.OnGetLayoutSucListener;
import com.belrivio.pinpad.OnPinDialogListener;
import com.belrivio.pinpad.PinInputDialog;
import com.belrivio.tradepaypw.view.dialog.CustomAlertDialog;
import com.zalnetor.R;

public class PinPadActivity extends AppCompatActivity {

    //---------PIN变量----------
    private final int SETLAYOUT = 1;
    private final int INPUT_PIN = 2;
    private final int PIN_DIALOG_CANCEL = 3;
    /**
     * Static, so all instances of this activity share it; each dismiss path that ends entry sets
     * it to null so later callbacks skip it.
     */
    public static PinInputDialog pindialog = null;
    private String cardno = ""; // 卡号
    private String amount = "";
    /**
     * Only a starting buffer; it is replaced by the dialog's own layout once the dialog has drawn
     * its keys.
     */
    byte[] keylayout = new byte[96];
    /**
     * Defaults to true when the launch Intent has no "ifOnlinePin" extra.
     */
    private boolean ifOnlinePin = true;
    public static final String TAG = "feeling";
    /**
     * Returned to the caller as "isCancel"; set on a user cancel, when the request fails to start,
     * and on confirm with no digits entered.
     */
    boolean cancelled = false;
    /**
     * Last digit count reported by onInput; onConfirm treats zero as a cancel.
     */
    int pinLength=0;

    /**
     * "YES" for offline entry and "NO" for online entry or after a cancel; returned as
     * "isOfflineTransaction" and stays null until a request starts.
     */
    String offlineTransaction;

    Handler mHandler;

    /**
     * Reads the extras before initPinpad so that the dialog title and the PIN request use them.
     */
    private void initData() {
        ifOnlinePin = getIntent().getBooleanExtra("ifOnlinePin", true);
        amount = getIntent().getStringExtra("amount");
        cardno = getIntent().getStringExtra("cardno");
        initPinpad();


    }
    // 初始化pinpad
    void initPinpad() {
        try {
            // A failure here is only logged, and the dialog is still built.
            ServiceManager.getInstence().getPinpad().setPinpadMode(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The PIN request starts in OnCreateOver, so each call builds a fresh dialog and a fresh
        // request; onError relies on this to retry.
        pindialog = new PinInputDialog(this,
                "Transaction Amount ₹" + amount,
                "Please enter the Bank card password", amount,
                new OnPinDialogListener() {

                    @Override
                    public void OnPinInput(int iKeyCode) {

                    }

                    @Override
                    public void OnCreateOver() {
                        try {
                            ServiceManager.getInstence().getPinpad().setOnPinInputListener(pinpadListener);

                            if (ifOnlinePin) {
                                offlineTransaction = "NO";
                                cancelled = false;
                                // The pinpad version picks the call: 3 uses area-based entry, 4
                                // uses the DUKPT call, and any other version starts no request, so
                                // the dialog waits.
                                switch (com.belrivio.GlobalData.getInstance().getPinpadVersion()) {
                                    case 3:
                                        ServiceManager.getInstence().getPinpad().inputOnlinePinByArea(2,
                                                1,
                                                cardno,
                                                new byte[] {0,4,5,6,7,8,9,10,11,12});
                                        break;
                                    case 4:
                                        ServiceManager.getInstence().getPinpad().inputOnlinePinDukpt(2,
                                                0,
                                                60, cardno ,
                                                new byte[] {0,4,5,6,7,8,9,10,11,12});
                                        break;
                                    default:
                                        break;
                                }

                            } else {
                                cancelled = false;
                                offlineTransaction = "YES";
                                ServiceManager.getInstence().getPinpad().inputOfflinePin(new byte[] {0,4,5,6,7,8,9,10,11,12}, 60);
                            }
                        } catch (Exception e) {
                            // A failure while attaching the listener or starting the request ends
                            // the activity with RESULT_CANCELED and the user-cancel text, the same
                            // result as a user cancel.
                            cancelled = true;
                            Intent intent = new Intent();
                            intent.putExtra("Result", getString(R.string.user_cancel));
                            setResult(RESULT_CANCELED, intent);
                            finish();
                            e.printStackTrace();
                        }
                    }

                });
    }

    @SuppressLint("HandlerLeak")
    private void initHander() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SETLAYOUT:
                        // This is a two-step handshake: the dialog draws its keys from the
                        // pinpad's data, then its key positions are sent back with
                        // setPinpadLayout.
                        pindialog.setKeyShow((byte[]) msg.obj, new OnGetLayoutSucListener() {
                            @Override
                            public void onSuc() {
                                keylayout = pindialog.getKeyLayout();
                                try {
                                    ServiceManager.getInstence().getPinpad().setPinpadLayout(keylayout);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case INPUT_PIN:
                        if (pindialog != null) {
                            Bundle data = msg.getData();
                            // Passes the current digit count and key code so the dialog can
                            // refresh its display.
                            pindialog.setPins(data.getInt("len"), data.getInt("key"));
                        }
                        break;
                    case PIN_DIALOG_CANCEL: {
                        if (pindialog != null) {
                            pindialog.dismiss();
                            pindialog = null;
                            // Dismisses the dialog and ends with RESULT_CANCELED; the null check
                            // means a repeated cancel message does nothing.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("Result", getString(R.string.user_cancel));
                                    setResult(RESULT_CANCELED, intent);
                                    finish();
                                }
                            });
                        }
                    }
                    break;
                }
            }
        };
    }

    /**
     * Receives the pinpad service callbacks. Layout and digit events are posted to mHandler,
     * cancel is posted as a message, and confirm finishes directly.
     */
    private OnPinInputListener pinpadListener = new OnPinInputListener() {
        @Override
        public void onInput(int i, int j) {
            // For example, after three digits i is 3, so a later onConfirm reports isCancel as
            // false.
            pinLength = i;
            Message msg = new Message();
            msg.what = INPUT_PIN;
            Bundle data = new Bundle();
            data.putInt("len", i);
            data.putInt("key", j);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }

        @Override
        public void onConfirm(byte[] data, boolean isNonePin) {
            // The PIN data goes into the shared card object rather than the result Intent, so the
            // caller must read it from there.
            GlobleData.getInstance().card.password = data;
            if (pindialog != null) {
                pindialog.dismiss();
                pindialog = null;
            }
            // A confirm with no digits is reported as a cancel, still under RESULT_OK.
            if(pinLength == 0){
                cancelled = true;
            }
            Intent intent = new Intent();
            intent.putExtra("isNonePin", isNonePin);
            intent.putExtra("isCancel", cancelled);
            intent.putExtra("isOfflineTransaction", offlineTransaction);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onCancel() {
            cancelled = true;
            offlineTransaction = "NO";
            // The dialog is dismissed and the activity finished by the handler, not here.
            mHandler.sendEmptyMessage(PIN_DIALOG_CANCEL);
        }

        @Override
        public void onError(final int i) {
            Log.e(TAG, "onError: "+i );
            // Logs the code masked with 0x63c0, the bits tested below.
            Log.e("and op", String.valueOf(i & 0x63c0));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

            // 25536..25551 (0x63C0..0x63CF): the low part is the number of PIN attempts left
            if (i >= 25536 && i <= 25551) {
                // Worked examples: 25537 gives 1 and shows a last-attempt warning; 25536 gives 0
                // and ends with no PIN; 25539 gives 3 and simply restarts entry.
                int pinTryLimit = i - 25536;
                if (pinTryLimit == 1) {    //Last PIN attempt left
                    final CustomAlertDialog alertDialog = new CustomAlertDialog(PinPadActivity.this, 1);
                    alertDialog.setTitleText("One last attempt allowed to enter the PIN");
                    alertDialog.show();
                    alertDialog.showConfirmButton(true);
                    alertDialog.setConfirmClickListener(new CustomAlertDialog.OnCustomClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            alertDialog.dismiss();
                            // The retry starts only after the user confirms the warning.
                            initPinpad();
                        }
                    });


                } else if (pinTryLimit == 0) {
                    // When no tries are left, the stored password is cleared and RESULT_OK is
                    // returned with isNonePin false, so the caller must check the password and not
                    // the result code.
                    GlobleData.getInstance().card.password = null;
                    if (pindialog != null) {
                        pindialog.dismiss();
                        pindialog = null;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("isNonePin", false);
                    intent.putExtra("isCancel", cancelled);
                    intent.putExtra("isOfflineTransaction", offlineTransaction);
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    if (pindialog != null) {
                        pindialog.dismiss();
                    }
                    initPinpad();
                }

            } else if((i&0x63c0)==25536){
                if (pindialog != null) {
                    pindialog.dismiss();
                }
                initPinpad();
            }else{
                // Any other error code ends entry the same way as running out of tries.
                GlobleData.getInstance().card.password = null;
                if (pindialog != null) {
                    pindialog.dismiss();
                    pindialog = null;
                }
                Intent intent = new Intent();
                intent.putExtra("isNonePin", false);
                intent.putExtra("isCancel", cancelled);
                intent.putExtra("isOfflineTransaction", offlineTransaction);
                setResult(RESULT_OK, intent);
                finish();
            }
                }
            });
        }

        @Override
        public void onPinpadShow(final byte[] data) {
            Message msg = new Message();
            msg.what = SETLAYOUT;
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A layout failure is only logged, and setup continues.
            setContentView(R.layout.activity_pin_pad);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.openLog();
        // initData builds the dialog and initHander creates mHandler, which the listener callbacks
        // post to.
        initData();
        initHander();
    }
}
