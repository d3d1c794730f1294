/*
 * Runs one card payment on a terminal. It starts the card kernel with amounts taken from the
 * launch intent, then answers the kernel's callbacks for a found card, a PIN request, online
 * authorisation and the final result. Along the way it fills shared fields such as strTrack2, pan,
 * maskedPan, emvTags and pinBlock, and builds pipe-delimited requests from them. Requests go to
 * the host through UserManager. Replies come back through setResponseCallback under request codes
 * 101 to 104 and end in funCallSaleResponse, a reversal, or a result intent set before finish.
 * Most online paths write a reversal record to file before the request is sent, so later failure
 * paths can rewrite it and send it.
 */
package com.belrivio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tormerix.define.CardType;
import com.tormerix.define.InputPBOCOnlineData;
import com.tormerix.define.OutputCardInfoData;
import com.tormerix.define.OutputMagCardInfo;
import com.tormerix.define.OutputPBOCAAData;
import com.tormerix.define.OutputPBOCResult;
import com.tormerix.define.OutputQPBOCResult;
import com.tormerix.define.PBOCErrorCode;
import com.tormerix.define.Property;
import com.tormerix.services.PBOCBinder;
import com.tormerix.services.ServiceManager;
import com.bw.jni.message.KernelDataRecord;
import com.database.ReversalDataModel;
import com.lantavel.loyaltyapp.loyalty_utils.HexUtil;
import com.lantavel.loyaltyapp.loyalty_utils.StringUtils;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.pos.sdk.cardreader.PosIccCardReader;
import com.pos.sdk.emvcore.PosTermInfo;
import com.pos.sdk.utils.PosByteArray;
import com.soltazo.PrintReceipt;
import com.repository.model.DatabaseHelper;
import com.repository.model.EMVResponseData;
import com.repository.model.EnumTransactionList;
import com.repository.model.ReversalResponse;
import com.repository.model.SaleTransactionStatusModel;
import com.repository.service_callback.CheckTranStateResponseCallback;
import com.belrivio.Card;
import com.belrivio.GlobalData;
import com.belrivio.GlobleData;
import com.belrivio.OfflineApplicationSelection.EnterDialog;
import com.belrivio.OfflineTransaction.interfaces.OnChoseListener;
import com.belrivio.asynctask.SaleCashTransactionRequest;
import com.belrivio.asynctask.SaleResponseData;
import com.belrivio.functions.BasicFunctions;
import com.belrivio.functions.SaveUtils;
import com.belrivio.interfac.OnAARequestOnlineProcess;
import com.belrivio.interfac.OnConfirmCardInfo;
import com.belrivio.interfac.OnError;
import com.belrivio.interfac.OnFindingCard;
import com.belrivio.interfac.OnRequestInputPIN;
import com.belrivio.interfac.OnRequestSinature;
import com.belrivio.interfac.OnSelectApplication;
import com.belrivio.interfac.OnTransactionResult;
import com.belrivio.services.LoadMoneyService;
import com.belrivio.tradepaypw.utils.Utils;
import com.belrivio.tradepaypw.view.dialog.CustomAlertDialog;
import com.belrivio.utils.BCDHelper;
import com.belrivio.utils.CardReaderHelper;
import com.belrivio.utils.ClsGetCardType;
import com.belrivio.utils.HexString;
import com.belrivio.utils.LedUtil;
import com.belrivio.utils.StringHelper;
import com.zalnetor.CheckTransactionService;
import com.zalnetor.CustomDialog;
import com.zalnetor.HttpClient1;
import com.zalnetor.R;
import com.zalnetor.ReversalService;
import com.telmelio.UserManager;
import com.telmelio.responseCallback;
import com.selneno.utils.ConstantDeclaration;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements every kernel callback interface registered in onStartTrade, plus the two host reply
 * callbacks. Kernel callbacks may run off the main thread, so any UI work inside them is posted
 * through mHandler or runOnUiThread.
 */
public class CardPaymentActivity extends AppCompatActivity implements View.OnClickListener, OnFindingCard,
        OnConfirmCardInfo, OnRequestSinature, OnRequestInputPIN, OnError, OnSelectApplication, OnAARequestOnlineProcess, OnTransactionResult, responseCallback, CheckTranStateResponseCallback {
    /**
     * These message codes are handled by mHandler in initHandler. REQUEST_PIN_PAD also serves as
     * the startActivityForResult request code: goToPinpadActivity passes it and onActivityResult
     * matches it.
     */
    public static final int CONFIRM_CARD_NO = 0;
    public static final int REQUEST_PIN_PAD = 1;
    public static final int REQUEST_SINATURE = 2;
    public static final int REQUEST_CHIP_TXN = 3;
    /**
     * Set to the entry method as a card is read, either a literal such as SWIPE, CHIP or TAP, or a
     * string resource. It is static, so the value outlives this screen. Result builders compare it
     * without case against three string resources to fill ResponseCallFrom.
     */
    public static String whichCardOption = "";
    /**
     * Label of the request kind last built in callSaleWebService, such as Sale, CashAtPOS or
     * PRE_AUTH. It is static, so it stays readable after this screen finishes.
     */
    public static String callFrom = "";
    public static boolean isPinEntered = false;
    private TextView tv_amount;
    private ImageView header_back;
    /**
     * Total shown and sent. initData adds the tip to it and, for type 11, the other amount, so
     * every request and receipt built later uses the combined figure.
     */
    String amount = "";
    private String mOtherAmount = "";
    private RelativeLayout mHomeButton;
    /**
     * Transaction type from the Type extra. Types 3, 100, 7, 8, 9 and 10 form a group that only
     * reads card data and hands it back. callTransactionService sends a host request only for type
     * 2. Types 5, 17, 18 and 19 choose other kernel start codes in onStartTrade.
     */
    int transaction;
    private ImageView mRemoveCard;
    /**
     * The single progress or prompt dialog on screen. Every place that shows a new one dismisses
     * and clears the old one first, so dialogs do not stack up on screen.
     */
    CustomDialog mCustomDialog;
    // 258 = swipe, 259 = chip, 260 = contactless
    int cardTxnType = 0;
    /**
     * Copied from the kernel's PIN request and passed to PinPadActivity. It starts as true until
     * the kernel says otherwise.
     */
    private boolean ifOnlinePin = true;
    /**
     * True while a card is still awaited; cleared when card data is confirmed. While it is true,
     * onStart restarts the search and onStop stops the kernel.
     */
    private boolean isFindCard = true;
    private Handler mHandler;
    /**
     * Track 2 as a hex string, with D as the separator for chip and tap reads and = for swipes.
     * Several methods parse its first six characters as a number, so it must hold at least six
     * digits before they run.
     */
    private String strTrack2 = "";
    String strCardHolderName = "";
    private String strTipAmount;
    private String strAdditionalData;
    private String strWhichOptionCall;
    private String strOrderIDAdditionalData;
    private String strOrderIDAmount;
    /**
     * Set by onError on kernel error -70001 after a chip read fails. It lets findingCard accept a
     * swipe of a chip-capable stripe, and makes the swipe send the literal fallback in place of
     * tags.
     */
    private boolean fallback = false;
    /**
     * The digit seven characters after the = separator of a swiped track. Only the value 6 changes
     * the flow, in findingCard.
     */
    private int serviceCode;
    /**
     * Copied from the isCancel extra returned by PinPadActivity. It decides in onActivityResult
     * whether a cancelled or bypassed PIN may continue, and it is passed on through
     * setEmvISOffline in every result built here.
     */
    private boolean isCancelOrPinBypass = false;
    /**
     * Key serial for the encrypted track, split with trackData from the getTrackdata result by the
     * load methods. If that split fails, the earlier value is left in place.
     */
    String ksn = "";
    String trackData = "";
    String maskedPan;
    /**
     * ICC data sent with the request. For the three listed card type names it is kernel field 55,
     * with the Card helper's data appended. For other chip or tap cards it is only the helper's
     * data. For swipes it is fallback or empty.
     */
    String emvTags = "";
    String emvAid = "";
    String emvTvr = "";
    String emvTsi = "";
    String emvApplName = "";
    String emvTc = "";
    String emvCvmr = "";
    /**
     * Intermediate "block|key serial" string cut from the PIN pad output, then split into pinBlock
     * and pinKsn.
     */
    String pinBlockData = "";
    /**
     * Issuer script tags copied from the host reply by applyIssuerScriptTags. When any of the
     * three is non-empty, issuer data reached the kernel, and back, error and decline paths then
     * send a reversal instead of just ending.
     */
    String tag71Data = "";
    String tag72Data = "";
    String tag91Data = "";
    /**
     * Online result handed to the kernel after an approved chip or tap reply.
     */
    InputPBOCOnlineData onlineData;
    /**
     * Latest parsed host reply. Index 0 is read everywhere, so each parsed reply list must hold at
     * least one entry. It stays null until a reply arrives.
     */
    ArrayList<SaleResponseData> saleResponses;
    String terminalId = "";
    String merchantId = "";
    String pinBlock = "";
    String pinKsn = "";
    /**
     * Default shared preferences. The Systrace value read from them is returned to the caller as
     * stan.
     */
    private SharedPreferences preference;
    /**
     * Issuer script result tag built in handleSaleResponse and passed on as IssuerScriptResult. It
     * stays null when no reply was handled there.
     */
    private String mStr9F5BTag = null;
    /**
     * Response code sent with a reversal. Paths that detect the listed card types or issuer data
     * set it to 22, E1 or E2; otherwise it stays empty.
     */
    String reversalResponseCode = "";
    /**
     * Tags saved before the request, reloaded from preferences in transactionResult and
     * handleSaleResponse. issuerScriptTag is appended to them whenever a reversal record is
     * written.
     */
    String reversalTagsValue = "";
    String issuerScriptTag = "";
    /**
     * Set to true by initData and startPaymentProcess, and cleared by onStartTrade once a search
     * begins. The card error branches of transactionResult start their removal task only while it
     * is false, so they stay silent while a restart is under way.
     */
    private boolean startFlg = false;
    /**
     * Cleared while a leftover card is being removed, so a queued PIN request cannot open
     * PinPadActivity. onStartTrade sets it again.
     */
    private boolean shouldGoToPinpadActivity = true;
    private boolean isSuccessfulSaleTxn = false;
    /**
     * Set once the kernel asks for online authorisation. transactionResult uses it to tell an
     * online finish from an offline approval, and loadTapCardData uses it to keep a track built
     * from tag 9F6B.
     */
    private boolean isOnlineProcess = false;
    /**
     * True when a tap yields track data in stripe form, detected through tag 9F6B or the AIP
     * check. The load methods then treat the tap like a swipe and encrypt strTrack2 as it stands.
     */
    private boolean isMagStripeCTLS = false;
    /**
     * The value NO switches the contactless option off. The tap icon is then hidden, the prompt
     * leaves out tap, and the kernel starts with use_device 3 instead of 7.
     */
    String strCheckNFC = "";
    /**
     * Trace number from the Systrace extra. It is placed in every request and status check built
     * here.
     */
    String strSysTrace = "000000";
    int callFromCode;
    /**
     * Copied from PinPadActivity's isOfflineTransaction extra and returned as isOfflineTrans. The
     * value YES, with no host reply, turns an online finish in transactionResult into a user
     * cancel.
     */
    private String mIsOfflineTransaction = "";
    private String TRX_ID;
    /**
     * Entry mode sent to the host: 1 for a tap, 2 for a tap read in stripe form, and 0 for chip or
     * swipe.
     */
    String posEntryMode = "";
    /**
     * Contents of the pending reversal file. A non-empty value makes the decline and error paths
     * send a reversal.
     */
    String reversalFileData = "";
    String reversalTranId = "";
    String reversalExtraData = "";
    String reversalOriginalData = "";
    public String saleTimeStamp;
    /**
     * Together with pendingSysTrace, this lets getSaleTransactionResponse accept only one reply
     * per sent request. Both are reset as soon as that reply is taken.
     */
    boolean saleInProgress = false;
    String pendingSysTrace = "";
    /**
     * Set to 0 for a direct reply and 1 for a status check reply. When the server did not answer,
     * funCallSaleResponse uses it to choose between asking for the status and reversing.
     */
    String saleSource;
    String pan = "";
    /**
     * Port used for UserManager requests. Each sender falls back to 7111 when none is configured
     * or the lookup throws.
     */
    public String xmlPort = "";
    CustomAlertDialog promptDialog;
    /**
     * Set after a second tap was requested to deliver issuer data. While it is true,
     * showErrorDialog sends an E2 reversal instead of showing its message.
     */
    private boolean shouldAskForDoubleTap = false;
    /**
     * Keeps onStart from restarting the card search while an error dialog is up, and stops the
     * second tap prompt from being drawn over that dialog.
     */
    boolean isErrorMsgShowing = false;
    /**
     * True from sending a host request until its callback arrives. reverseSaleRequest does nothing
     * while it is set.
     */
    private boolean isTxnInProcess = false;
    private String strDate = "";
    private String strTime = "";
    /**
     * Hex of tag 9F10, captured by the chip and tap load methods. For a balance enquiry a slice of
     * it becomes the returned balance.
     */
    private String str9F10 = "";
    /**
     * Last field of load money and balance update requests: 01 or 02 from the loadcashby extra, or
     * 03 for a balance update.
     */
    private String strMoneyLoad = "";
    private String strCardType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_payment);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The views must exist before initData writes the amount and toggles the tap icon. The
        // handler is created last, and the card search itself waits for onStart.
        initView();
        initData();
        initHandler();
    }

    /**
     * Runs on every return to the foreground, not only the first start. A pending error dialog
     * blocks the restart so the message stays up. Once a card has been read, the restart is
     * skipped so the transaction in progress is kept.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!isErrorMsgShowing && isFindCard) {
            startPaymentProcess();
        }
    }


    /**
     * Binds the amount view and the back and home buttons, which both abort through onClick. The
     * remove card image starts hidden.
     */
    private void initView() {
        isFindCard = true;
        header_back = findViewById(R.id.ivBack);
        mRemoveCard = findViewById(R.id.removecardIV);
        mRemoveCard.setVisibility(View.GONE);

        header_back.setOnClickListener(this);

        tv_amount = findViewById(R.id.tv_amount);

        mHomeButton = (RelativeLayout) findViewById(R.id.homeButton);
        mHomeButton.setClickable(true);
        mHomeButton.setOnClickListener(this);
    }

    /**
     * Reads the launch extras into fields before any card search begins: the contactless switch,
     * trace number, amount with tip and other amount, option flags, transaction type and caller
     * code, plus the terminal and merchant IDs.
     */
    private void initData() {
        Intent intent = getIntent();
        getIntent().getBundleExtra("bundle");

        try {
            // The NFCSTATUS extra takes priority. When it is absent, the saved CLTS_FLAG setting
            // is used, with NO as its default.
            strCheckNFC = intent.getStringExtra("NFCSTATUS");
        } catch (Exception e) {
            e.printStackTrace();
            try {
                strCheckNFC = SaveUtils.getData(SaveUtils.KEY_FILE_NAME, CardPaymentActivity.this, "CLTS_FLAG", "NO");
            } catch (Exception e1) {
                e.printStackTrace();
            }
        }

        if (strCheckNFC == null) {
            try {
                strCheckNFC = SaveUtils.getData(SaveUtils.KEY_FILE_NAME, CardPaymentActivity.this, "CLTS_FLAG", "NO");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (strCheckNFC.equalsIgnoreCase("NO")) {
            findViewById(R.id.iv_untouch).setVisibility(View.GONE);
        } else {
            findViewById(R.id.iv_untouch).setVisibility(View.VISIBLE);
        }

        strSysTrace = intent.getStringExtra("Systrace");

        amount = intent.getStringExtra("amount");
        // A missing amount becomes 0.00. onStartTrade later sends that to the kernel as zero or as
        // 1.00, depending on the caller.
        if (amount == null || amount.isEmpty()) {
            amount = "0.00";
        }
        strTipAmount = intent.getStringExtra("TipAmt");
        if (strTipAmount == null || strTipAmount.isEmpty()) {
            strTipAmount = "0.00";
        }
        // Adds a non-zero tip into amount with two decimals in US format. For example, 10.00 plus
        // 1.50 gives 11.50, so the screen and every request carry the total.
        if (!strTipAmount.equalsIgnoreCase("0.00")) {
            float strTotalAmount = Float.parseFloat(amount) + Float.parseFloat(strTipAmount);
            DecimalFormat decimal = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            decimal.setMaximumFractionDigits(2);
            amount = String.valueOf(decimal.format(strTotalAmount));
        }

        tv_amount.setText(amount);

        strAdditionalData = intent.getStringExtra("additionalData");
        strWhichOptionCall = intent.getStringExtra("whichOptionCall");
        if (strWhichOptionCall == null) {
            strWhichOptionCall = "NORMAL";
        }
        strOrderIDAdditionalData = intent.getStringExtra("orederid_additional_data");
        strOrderIDAmount = intent.getStringExtra("orderid_amount");

        transaction = getIntent().getIntExtra("Type", 0);
        // Type 11 adds the other_amount extra with %.2f, so 100.00 plus 20.00 gives 120.00. A
        // value that cannot be parsed leaves amount unchanged.
        if (transaction == 11) {
            try {
                mOtherAmount = intent.getStringExtra("other_amount");
            } catch (Exception e) {
                e.printStackTrace();
                mOtherAmount = "0.00";
            }
            try {
                if (!mOtherAmount.equalsIgnoreCase("0.00")) {
                    amount = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(mOtherAmount));
                    amount = String.format("%.2f", Double.parseDouble(amount));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (transaction == 3 || transaction == 100 || transaction == 7 || transaction == 8
                || transaction == 9 || transaction == 10) {
            findViewById(R.id.trans_amount_layout).setVisibility(View.GONE);
        }

        try {
            // Caller code, compared against EnumTransactionList ordinals to choose the request
            // kind. It stays 0 when the extras are missing.
            callFromCode = getIntent().getExtras().getInt("CallFrom");
        } catch (Exception e) {
            e.printStackTrace();
        }

        preference = PreferenceManager.getDefaultSharedPreferences(CardPaymentActivity.this);
        // Terminal and merchant IDs are read once here. They go into reversal records and status
        // checks, and reversalRequest may overwrite them from the reversal file.
        terminalId = SaveUtils.getTerminalID("PREFERENCE", CardPaymentActivity.this, "TERMINALID", null);
        merchantId = SaveUtils.getMerchantID("PREFERENCE", CardPaymentActivity.this, "MERCHANTID", null);

        startFlg = true;
    }

    /**
     * Shows the insert or swipe prompt, then checks the contact reader. If a card is already
     * inserted, control passes to removeCardAgainStartTran, which calls back here once the card is
     * out. Otherwise any running transfer is stopped and onStartTrade begins a new one.
     */
    private void startPaymentProcess() {
        try {
            if (mCustomDialog != null) {
                mCustomDialog.dismiss();
                mCustomDialog = null;
            }

            // The prompt text follows strCheckNFC, so tap is offered only when contactless is on.
            mCustomDialog = new CustomDialog(CardPaymentActivity.this, R.layout.layout_custom_insertswipe_dialog);
            mCustomDialog.show();
            mCustomDialog.startAnimation();

            mCustomDialog.isCanclable(true, mCustomDialog);

            if (strCheckNFC.equalsIgnoreCase("NO")) {
                TextView tvdialogmesssage = mCustomDialog.findViewById(R.id.Tvdialogmesssage);
                tvdialogmesssage.setText(getResources().getString(R.string.insert_and_swipe_str));
            } else {
                TextView tvdialogmesssage = mCustomDialog.findViewById(R.id.Tvdialogmesssage);
                tvdialogmesssage.setText(getResources().getString(R.string.insert_and_swipe_Tap_str));
            }
        } catch (Exception e) {

        }
        startFlg = true;
        try {
            PosIccCardReader iccReader = PosCardReaderManager.getDefault(CardPaymentActivity.this)
                    .getIccCardReader();
            // Without a contact reader, the method returns before any search is started.
            if (null == iccReader) {
                return;
            }
            iccReader.open();

            // A card still sitting in the reader has to be taken out first
            if (iccReader.detect() == 0) {
                removeCardAgainStartTran();
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Stopping first clears a transfer left from an earlier attempt. If the stop throws,
        // startFlg is cleared and startup still continues.
        try {
            ServiceManager.getInstence().getPboc().stopTransfer();
        } catch (Exception e) {
            try {
                startFlg = false;
            } catch (Exception e1) {
                return;
            }
        }
        try {
            onStartTrade();
        } catch (Exception e) {
        }
    }

    /**
     * Configures the kernel and starts a transfer. It resets the shared card data, builds a param
     * intent with amounts as minor-unit longs, and registers this activity for every kernel
     * callback. It forces online for load money and balance update, then picks the transfer code
     * from transaction and callFromCode. Any failure reinitialises the service and ends with
     * transaction_aborted.
     */
    private void onStartTrade() {
        try {
            shouldGoToPinpadActivity = true;
            startFlg = false;
            isFindCard = true;
            // Shared card data from an earlier attempt is cleared, so an old track, PIN or AA data
            // cannot mix into this read.
            GlobleData.getInstance().init();
            GlobleData.getInstance().cleanData();

            Intent param = new Intent();
            float strTotalAmount = Float.parseFloat(amount) + Float.parseFloat(strTipAmount);
            DecimalFormat decimal = new DecimalFormat("0.00");
            decimal.setMaximumFractionDigits(2);
            String strTotalAmount1 = String.valueOf(decimal.format(strTotalAmount));
            // A zero amount goes to the kernel as 0 for balance update and enquiry, with a null
            // contactless amount allowed; other callers send 1.00. If changeAmout leaves 1.00
            // unchanged, formatAmount removes the dot and passes 100.
            if (amount.equals("0.00")) {
                if (callFromCode == EnumTransactionList.SALE_BALANCE_UPDATE.ordinal() ||
                        callFromCode == EnumTransactionList.SALE_BALANCE_ENQUIRY.ordinal()) {
                    param.putExtra("amount", formatAmount("0.00"));
                    ServiceManager.getInstence().getPboc().setIfSupportSetContactlessAmtNULL(true);
                } else {
                    param.putExtra("amount", formatAmount("1.00"));
                }
            } else {
                param.putExtra("amount", formatAmount(amount));
            }

            // The other amount is passed only when set; otherwise the kernel gets formatAmount of
            // 0.0.
            if (mOtherAmount != null && !mOtherAmount.isEmpty()) {
                param.putExtra("otheramount", formatAmount(mOtherAmount));
            } else {
                param.putExtra("otheramount", formatAmount("0.0"));
            }

            // use_device is 3 when contactless is off and 7 when it is on. The contactless LED
            // display type is set only in the second case.
            if (strCheckNFC.equalsIgnoreCase("NO")) {
                param.putExtra("use_device", 3);
            } else {
                Property.getInstance().setContatctlessLedDisplayType(2);

                param.putExtra("use_device", 7);
            }
            param.putExtra("timeout", 30);
            // All eight kernel callback slots point at this activity. Card detection, card info,
            // PIN, signature, errors, application choice, online requests and results therefore
            // all land in the methods below.
            GlobleData.getInstance().setOnFindingCard(this);
            GlobleData.getInstance().setOnConfirmCardInfo(this);
            GlobleData.getInstance().setOnRequestInputPIN(this);
            GlobleData.getInstance().setOnRequestSinature(this);
            GlobleData.getInstance().setOnError(this);
            GlobleData.getInstance().setOnSelectApplication(this);
            GlobleData.getInstance().setOnAARequestOnlineProcess(this);
            GlobleData.getInstance().setOnTransactionResult(this);


            CardReaderHelper.getInstance().setContext(this);
            GlobalData.getInstance().setPinpadVersion(4);
            PBOCBinder pboc;

            // The terminal info is changed and written back before the transfer starts.
            // bForcedOnline is 1 only for balance update and load money, while bTermEcSpt is set
            // to 1 for every transfer.
            PosTermInfo posTermInfo = ServiceManager.getInstence().getPboc().getPosTermInfo();
            if (callFromCode == EnumTransactionList.SALE_BALANCE_UPDATE.ordinal() || callFromCode == EnumTransactionList.SALE_LOAD_MONEY.ordinal()) {
                posTermInfo.bForcedOnline = 1;
            } else
                posTermInfo.bForcedOnline = 0;

            posTermInfo.bTermEcSpt = 1;
            ServiceManager.getInstence().getPboc().setPosTermInfo(posTermInfo);
            ServiceManager.getInstence().getPboc().setEmvParamSetBySdk(false);

            // The param flag forces online for transaction 5 and for the same two callers.
            if (transaction == 5 || callFromCode == EnumTransactionList.SALE_BALANCE_UPDATE.ordinal() || callFromCode == EnumTransactionList.SALE_LOAD_MONEY.ordinal()) {
                param.putExtra("is PBOC force online", true);
            } else {
                param.putExtra("is PBOC force online", false);
            }

            Property.getInstance().setIfForceSupportPinByPass(false);

            // Transfer code by type: 260 for the card-data-only group, 291 for 5, 294 for 17, 296
            // for 18, 293 for 19, 261 for a pre-auth caller, and 258 for everything else. Every
            // branch passes the same param and listener.
            if (transaction == 3 || transaction == 100 || transaction == 7 || transaction == 8 || transaction == 9 || transaction == 10) {
                pboc = ServiceManager.getInstence().getPboc();
                pboc.startTransfer(260, param, GlobleData.getInstance().pboClistener);
            } else if (transaction == 5) {
                pboc = ServiceManager.getInstence().getPboc();
                pboc.startTransfer(291, param, GlobleData.getInstance().pboClistener);
            } else if (transaction == 17) {
                pboc = ServiceManager.getInstence().getPboc();
                pboc.startTransfer(294, param, GlobleData.getInstance().pboClistener);
            } else if (transaction == 18) {
                pboc = ServiceManager.getInstence().getPboc();
                pboc.startTransfer(296, param, GlobleData.getInstance().pboClistener);
            } else if (transaction == 19) {
                pboc = ServiceManager.getInstence().getPboc();
                pboc.startTransfer(293, param, GlobleData.getInstance().pboClistener);
            } else {
                if (callFromCode == EnumTransactionList.PRE_AUTH.ordinal()) {
                    pboc = ServiceManager.getInstence().getPboc();
                    pboc.startTransfer(261, param, GlobleData.getInstance().pboClistener);
                } else {
                    pboc = ServiceManager.getInstence().getPboc();
                    pboc.startTransfer(258, param, GlobleData.getInstance().pboClistener);
                }
            }
        } catch (Exception e) {
            // Reinitialising the service and clearing the shared data gives the next attempt a
            // fresh kernel, before the screen ends as aborted.
            ServiceManager.getInstence().init(getApplicationContext());
            GlobleData.getInstance().init();
            GlobleData.getInstance().cleanData();
            showTransactionError(getString(R.string.transaction_aborted));
        }
    }

    /**
     * Shows the remove card dialog, then polls the contact reader every 500 ms on a worker thread.
     * Once no card is detected, or the polling throws, startPaymentProcess runs again on the UI
     * thread. shouldGoToPinpadActivity is cleared first, so a late PIN request cannot open the PIN
     * screen in the meantime.
     */
    public void removeCardAgainStartTran() {
        shouldGoToPinpadActivity = false;
        try {
            if (mCustomDialog != null && mCustomDialog.isShowing()) {
                mCustomDialog.dismiss();
                mCustomDialog = null;
            }

            mCustomDialog = new CustomDialog(CardPaymentActivity.this, R.layout.layout_custom_remove_card);
            mCustomDialog.show();
            mCustomDialog.startAnimation();
        } catch (Exception e) {
        }
        Thread th = new Thread() {
            public void run() {
                // Wait until the card has been taken out, then start over
                try {
                    PosIccCardReader iccReader = PosCardReaderManager.getDefault(CardPaymentActivity.this).getIccCardReader();
                    while (iccReader != null && iccReader.detect() == 0) {
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // startPaymentProcess creates dialogs, so it is posted to the UI thread rather
                // than called from the polling thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startPaymentProcess();
                    }
                });
            }
        };
        th.start();
    }

    /**
     * Turns a decimal string into a minor-unit long: changeAmout normalises it, the dot is removed
     * and the digits are parsed. Any non-digit left over throws NumberFormatException, which the
     * catch in onStartTrade turns into an abort.
     */
    public long formatAmount(String amt) {
        String amount = StringHelper.changeAmout(amt);
        amount = amount.replace(".", "");
        return Long.parseLong(amount);
    }

    /**
     * Creates the handler on the thread that runs onCreate, so kernel callbacks can hand off UI
     * work and kernel confirmations by message code instead of running them on their own thread.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int pbocStatus = msg.what;
                // CONFIRM_CARD_NO means card data is known. The card-data-only group loads it and
                // hands it back at once. For other types a swipe goes to PIN entry, while chip and
                // tap confirm the card to the kernel and wait for its next callback.
                if (pbocStatus == CONFIRM_CARD_NO) {
                    // Clearing this first stops onStart from restarting the search if the screen
                    // is paused during the steps that follow.
                    isFindCard = false;
                    if (cardTxnType == CardType.MAG_CARD) {
                        whichCardOption = getString(R.string.swipe_txn);
                        if (transaction == 3 || transaction == 100 || transaction == 7 || transaction == 8 ||
                                transaction == 9 || transaction == 10) {
                            loadSwipeCardData();
                            callTransactionService();
                        } else
                            mHandler.sendEmptyMessage(REQUEST_PIN_PAD);
                    } else if (cardTxnType == CardType.IC_CARD) {
                        whichCardOption = "CHIP";
                        if (transaction == 3 || transaction == 100 || transaction == 7 || transaction == 8 ||
                                transaction == 9 || transaction == 10) {
                            loadChipCardData();
                            callTransactionService();
                        } else {
                            // strTrack2 is filled from the shared card at this point, because
                            // later chip steps parse its first six digits.
                            if (strTrack2.isEmpty()) {
                                strTrack2 = GlobleData.getInstance().card.getTrack2();
                            }
                            PBOCBinder pbocBinder;
                            try {
                                pbocBinder = ServiceManager.getInstence().getPboc();
                                pbocBinder.confirmCardInfo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (cardTxnType == CardType.RF_CARD) {
                        whichCardOption = "TAP";
                        if (transaction == 3 || transaction == 100 || transaction == 7 || transaction == 8 ||
                                transaction == 9 || transaction == 10) {
                            // A tap read in stripe form is loaded the same way as a swipe, with
                            // its own track encrypted.
                            if (isMagStripeCTLS)
                                loadSwipeCardData();
                            else
                                loadTapCardData();
                            callTransactionService();
                        } else {
                            PBOCBinder pbocBinder;
                            try {
                                pbocBinder = ServiceManager.getInstence().getPboc();
                                pbocBinder.confirmCardInfo();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (pbocStatus == REQUEST_PIN_PAD) {
                    // REQUEST_PIN_PAD swaps the prompt for a progress dialog, closes any leftover
                    // PIN dialog and opens PinPadActivity. The request is ignored while a card
                    // removal is pending.
                    if (shouldGoToPinpadActivity) {
                        if (mCustomDialog != null && mCustomDialog.isShowing()) {
                            mCustomDialog.dismiss();
                            mCustomDialog = null;
                        }

                        mCustomDialog = new CustomDialog(CardPaymentActivity.this, R.layout.layout_custom_progress);
                        mCustomDialog.show();
                        mCustomDialog.startAnimation();
                        if (PinPadActivity.pindialog != null) {
                            PinPadActivity.pindialog.dismiss();
                        }
                        goToPinpadActivity(REQUEST_PIN_PAD);
                    }
                } else if (pbocStatus == REQUEST_CHIP_TXN) {
                    // REQUEST_CHIP_TXN means a chip-capable stripe was swiped. The use chip error
                    // appears, and its OK restarts the search.
                    showErrorDialog(getResources().getString(R.string.use_chip), true);
                } else if (pbocStatus == REQUEST_SINATURE) {
                    // REQUEST_SINATURE confirms the signature straight away. No capture screen is
                    // shown on this path.
                    try {
                        PBOCBinder pbocBinder = ServiceManager.getInstence().getPboc();
                        pbocBinder.comfirmSinature();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Starts PinPadActivity with the online PIN flag, the total amount and the PAN. Its result
     * comes back to onActivityResult under the given request code.
     */
    private void goToPinpadActivity(int requestPinPad) {
        if (shouldGoToPinpadActivity) {
            Intent intent = new Intent(this, PinPadActivity.class);
            intent.putExtra("ifOnlinePin", ifOnlinePin);
            intent.putExtra("amount", amount);
            intent.putExtra("cardno", pan);
            startActivityForResult(intent, requestPinPad);
        }
    }

    /**
     * Decides whether the issuer response needs a second contactless tap. It is true when tag 71
     * or 72 is longer than 5 characters. It is also true when tag 91 has more than 5 characters
     * and characters 16 to 18, read as a hex byte and written as eight bits, start with "01" or
     * "10". For example, "12" gives "00010010", which starts with "00", so the result is false. A
     * non-hex pair returns false.
     */
    private boolean check91CSUBit(String issuerScript) {
        String tag71 = "", tag72 = "", tag91 = "";
        HashMap<String, String> tagData = BasicFunctions.getTags(issuerScript);
        if (issuerScript != null) {
            if (tagData.containsKey("71")) {
                tag71 = tagData.get("71");
            }
            if (tagData.containsKey("72")) {
                tag72 = tagData.get("72");
            }
            if (tagData.containsKey("91")) {
                tag91 = tagData.get("91");
            }

            if (tag71.length() > 5 || tag72.length() > 5) {
                return true;
            }

            if (tag91.length() > 5) {
                int csuByte = 0;
                try {
                    csuByte = Integer.parseInt(tag91.substring(16, 18), 16);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return false;
                }
                String csuBits = String.format("%8s", Integer.toBinaryString(csuByte)).replace(' ', '0');

                try {
                    // Only the two leading bits decide the result. 01 and 10 return true, while 00
                    // and 11 fall through to false.
                    String leftBits = csuBits.substring(0, 2);
                    if (leftBits.equalsIgnoreCase("01")) {
                        return true;
                    } else {
                        if (leftBits.equalsIgnoreCase("10")) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * Chooses the amount and additional data, checks connectivity, then calls callSaleWebService.
     * When ADDITIONAL_DATA is 1, the additionalData extra is reread and saved as
     * ADDITIONAL_DATA_VALUE; otherwise it is sent empty. A sale by order ID uses the order amount
     * and its own additional data instead.
     */
    private void prepareSaleWebService() {
        String strTipAmount = this.strTipAmount;
        String strAdditionalDataOnOff = SaveUtils.getAdditionalData("PREFERENCE", CardPaymentActivity.this, "ADDITIONAL_DATA", "");
        if (strAdditionalDataOnOff.equalsIgnoreCase("1")) {
            strAdditionalData = getIntent().getStringExtra("additionalData");
            SaveUtils.saveAdditionalDataValue("PREFERENCE", CardPaymentActivity.this, "ADDITIONAL_DATA_VALUE", strAdditionalData);
        } else {
            strAdditionalData = "";
        }

        if (transaction == 2 && strWhichOptionCall.equalsIgnoreCase("ORDERID")) {
            if (BasicFunctions.isInternetAvailable(CardPaymentActivity.this)) {
                callSaleWebService(strOrderIDAmount, strTipAmount, strOrderIDAdditionalData);
            } else {
                showTransactionError(getString(R.string.net_connection_unavailable));
            }
        } else {
            if (BasicFunctions.isInternetAvailable(CardPaymentActivity.this)) {
                callSaleWebService(amount, strTipAmount, strAdditionalData);
            } else {
                showTransactionError(getString(R.string.net_connection_unavailable));
            }
        }
    }

    /**
     * Saves reversal material, then builds and sends the request that matches the caller. Sale,
     * cash at POS and pre-auth go through requestToSaleTransaction, and load money and balance
     * update through callBalanceUpdateService. A balance enquiry returns an offline result built
     * from tag data. Each online branch writes a reversal record to file before it sends.
     */
    private void callSaleWebService(String strAmount, String strFinalTipAmount, String additionalData) {
        try {
            // Tags, and the key serial joined to the encrypted track, are stored in preferences,
            // so the per-caller reversal data below can read them back.
            SaveUtils.saveReversalTagValue("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGSVALUE", emvTags);
            SaveUtils.saveReversalTags("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGS", ksn.replace(" ", "") + trackData.replace(" ", ""));
        } catch (Exception e) {
        }
        // Each caller keeps its reversal data under its own preference key. The layout is
        // terminal, merchant, masked PAN, the literal null, entry method, app version, saved tags,
        // and saved tag values.
        if (callFromCode == EnumTransactionList.SALE.ordinal()) {
            SaveUtils.saveReversalData("PREFERENCE", CardPaymentActivity.this, "REVERSAL_DATA", SaveUtils.getTerminalID("PREFERENCE", CardPaymentActivity.this, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", CardPaymentActivity.this, "MERCHANTID", null) + "|" + maskedPan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + HttpClient1.strAppVer + "|" + SaveUtils.getReversalTags("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGS", " ") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGSVALUE", " ") + "| ");
        } else if (callFromCode == EnumTransactionList.COP.ordinal()) {
            SaveUtils.saveReversalData("PREFERENCE", CardPaymentActivity.this, "CASH_REVERSAL_DATA", SaveUtils.getTerminalID("PREFERENCE", CardPaymentActivity.this, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", CardPaymentActivity.this, "MERCHANTID", null) + "|" + maskedPan + "|" + null + "|" + whichCardOption + "|" + HttpClient1.strAppVer + "|" + SaveUtils.getReversalTags("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGS", "") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGSVALUE", " ") + "| ");
        } else if (callFromCode == EnumTransactionList.PRE_AUTH.ordinal()) {
            SaveUtils.saveReversalData("PREFERENCE", CardPaymentActivity.this, "PRE_AUTH_REVERSAL_DATA", SaveUtils.getTerminalID("PREFERENCE", CardPaymentActivity.this, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", CardPaymentActivity.this, "MERCHANTID", null) + "|" + maskedPan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + HttpClient1.strAppVer + "|" + SaveUtils.getReversalTags("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGS", "") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGSVALUE", " ") + "| ");
        } else if (callFromCode == EnumTransactionList.SALE_LOAD_MONEY.ordinal()) {
            SaveUtils.saveReversalData("PREFERENCE", CardPaymentActivity.this, "LOAD_MONEY_REVERSAL_DATA", SaveUtils.getTerminalID("PREFERENCE", CardPaymentActivity.this, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", CardPaymentActivity.this, "MERCHANTID", null) + "|" + maskedPan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + HttpClient1.strAppVer + "|" + SaveUtils.getReversalTags("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGS", "") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGSVALUE", " ") + "| ");
        } else if (callFromCode == EnumTransactionList.SALE_BALANCE_UPDATE.ordinal()) {
            SaveUtils.saveReversalData("PREFERENCE", CardPaymentActivity.this, "SALE_BALANCE_UPDATE_REVERSAL_DATA", SaveUtils.getTerminalID("PREFERENCE", CardPaymentActivity.this, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", CardPaymentActivity.this, "MERCHANTID", null) + "|" + maskedPan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + HttpClient1.strAppVer + "|" + SaveUtils.getReversalTags("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGS", "") + "|" + SaveUtils.getReversalTagsValue("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGSVALUE", " ") + "| ");
        } else if (callFromCode == EnumTransactionList.SALE_BALANCE_ENQUIRY.ordinal()) {
            try {
                // A balance enquiry never contacts the host. It reads the date and time tags,
                // takes the balance from str9F10, and returns an approved offline record.
                strDate = BCDHelper.bcdToString(ServiceManager.getInstence().getPboc().getEmvTlvData(0x9A));
            } catch (Exception e) {
            }

            try {
                strTime = BCDHelper.bcdToString(ServiceManager.getInstence().getPboc().getEmvTlvData(0x9F21));
            } catch (Exception e) {
            }

            // The card balance is carried inside tag 9F10
            try {
                // Characters 22 to 33 of the hex string are read as a number with two decimals.
                // For example, 000000012345 becomes 0000000123.45 and then 123.45. Any failure,
                // such as a string that is too short, gives 0.
                str9F10 = str9F10.replaceAll("\\s", "");
                str9F10 = str9F10.substring(22, 34);
                str9F10 = str9F10.substring(0, str9F10.length() - 2) + "." + str9F10.substring(str9F10.length() - 2, str9F10.length());
                str9F10 = String.valueOf(Double.parseDouble(str9F10));
            } catch (Exception nfe) {
                str9F10 = "0";
            }

            // The record holds response code 00, time and date, then zero placeholders.
            // returnOfflineTransaction reads these fields by position.
            String offlineTransactionString = "00|" + strTime + "|" + strDate + "|0000000000|000000||000000|000000||||";
            returnOfflineTransaction(offlineTransactionString);
            return;
        }

        try {
            // A swipe sends fallback in place of tags when the chip failed earlier, and sends
            // nothing otherwise.
            if (cardTxnType == CardType.MAG_CARD) {
                if (fallback) {
                    emvTags = "fallback";
                } else {
                    emvTags = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cardTxnType == CardType.RF_CARD) {
            if (isMagStripeCTLS) {
                posEntryMode = "2";
            } else {
                posEntryMode = "1";
            }
        } else {
            posEntryMode = "0";
        }

        if (BasicFunctions.isInternetAvailable(CardPaymentActivity.this)) {
            SaleTransactionStatusModel saleTransactionStatusModel1;
            try {
                DatabaseHelper databaseHelper = new DatabaseHelper(CardPaymentActivity.this, "saletrnstatus");
                saleTransactionStatusModel1 = databaseHelper.getSaleTransactionStatus();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                saleTransactionStatusModel1 = null;
            }

            // A stored sale task status means an earlier request is still recorded, so a second
            // request is refused with try_dual_request.
            if (saleTransactionStatusModel1.getTaskStatus() != null) {
                showTransactionError(getString(R.string.try_dual_request));
                return;
            }
            if (callFromCode == EnumTransactionList.SALE.ordinal()) {
                try {
                    // The record is written to the reversal file before the request is sent, so a
                    // timeout, a missing answer or a card error afterwards has something to
                    // reverse.
                    ReversalDataModel reversalDataModel1 = new ReversalDataModel();
                    reversalDataModel1.setReversalflag("Sale");
                    reversalDataModel1.setReversaliccdata("");
                    reversalDataModel1.setReversaltrackdata("");
                    // The first six PAN digits before any D choose the card type. For the three
                    // listed names, 22 is appended to the reversal data.
                    strCardType = ClsGetCardType.getCardType(CardPaymentActivity.this, String.valueOf((long) Integer.parseInt((maskedPan.split("D"))[0].substring(0, 6))));
                    String rupayStr = "";
                    if (strCardType.equalsIgnoreCase("RUPAY") || strCardType.equalsIgnoreCase("RUPAYUI") || strCardType.equalsIgnoreCase("RUPAIYA")) {
                        rupayStr = "22";
                    }
                    reversalDataModel1.setReversalsavedata(terminalId + "|" + merchantId + "|" + maskedPan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + HttpClient1.strAppVer + "|" + ksn.replace(" ", "") + trackData.replace(" ", "") + "|" + emvTags + "|" + rupayStr);
                    try {
                        ConstantDeclaration.writeToFileReversal(reversalDataModel1.getReversalflag() + "|" + reversalDataModel1.getReversaliccdata() + "|" + reversalDataModel1.getReversaltrackdata() + "|" + reversalDataModel1.getReversalsavedata() + "|" + reversalDataModel1.getReversaltranid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Slashes in the holder name are removed and the result trimmed, so AB/CD becomes
                // ABCD before it goes into the pipe-delimited request.
                if (strCardHolderName.contains("/")) {
                    strCardHolderName = strCardHolderName.replace("/", "").trim();
                }

                // A zero tip is sent empty. Any other tip goes through padAmount, so 1.50 becomes
                // 000000000150.
                if (strFinalTipAmount.equalsIgnoreCase("0.00")) {
                    strFinalTipAmount = "";
                } else {
                    strFinalTipAmount = padAmount(strFinalTipAmount);
                }

                callFrom = "Sale";
                saleTimeStamp = ConstantDeclaration.getTimeStamp();
                if (BasicFunctions.isInternetAvailable(CardPaymentActivity.this)) {
                    // After the command prefix the fields are: terminal, merchant, masked PAN,
                    // 12-digit amount, tip, key serial, encrypted track, holder name, PIN block
                    // and tags. Then come the card type from strTrack2, app version, integration,
                    // an empty field, entry mode, tip again, additional data and trace, followed
                    // by fixed fields, the PIN key serial and the platform type.
                    String requestString = ConstantDeclaration.saleTransaction + SaveUtils.getTerminalID("PREFERENCE", CardPaymentActivity.this, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", CardPaymentActivity.this, "MERCHANTID", null) + "|" +
                            maskedPan.replace(" ", "") + "|" + padAmount(strAmount) + "|" + strFinalTipAmount + "|" + ksn.replace(" ", "") + "|" + trackData.replace(" ", "") + "|" + strCardHolderName + "|" +
                            pinBlock + "|" + emvTags.replace(" ", "") + "|" +
                            ClsGetCardType.getCardType(CardPaymentActivity.this, String.valueOf(Integer.parseInt(strTrack2.
                                    split("D")[0].substring(0, 6)))) + "|" + HttpClient1.strAppVer + "|" + HttpClient1.strIntegration + "|" +
                            "" + "|" + posEntryMode + "|" + strFinalTipAmount + "|" + additionalData + "|" + strSysTrace + "|||" + "0" + "|IN|" + pinKsn +
                            "|||" + HttpClient1.strPlatformType;
                    try {
                        // Marks the request as awaiting a reply, so getSaleTransactionResponse
                        // accepts the answer for this trace.
                        saleInProgress = true;
                        pendingSysTrace = strSysTrace;
                    } catch (Exception e) {
                    }

                    try {

                        // The progress dialog replaces the card prompt on the UI thread, because
                        // this code can be reached from a kernel callback thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mCustomDialog != null && mCustomDialog.isShowing()) {
                                    mCustomDialog.dismiss();
                                    mCustomDialog = null;
                                }

                                mCustomDialog = new CustomDialog(CardPaymentActivity.this, R.layout.layout_custom_progress);
                                mCustomDialog.show();
                                mCustomDialog.startAnimation();
                                if (PinPadActivity.pindialog != null) {
                                    PinPadActivity.pindialog.dismiss();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // A sent request returns here. Only a send failure falls through to the
                        // connection error at the end of the method.
                        requestToSaleTransaction(requestString);
                        return;
                    } catch (Exception e) {

                        try {
                            mCustomDialog.dismiss();
                            mCustomDialog = null;
                        } catch (Exception e1) {
                        }
                    }
                }

            } else if (callFromCode == EnumTransactionList.COP.ordinal()) {
                // Cash at POS writes its record without the card type suffix. Its request carries
                // a padded zero tip, 0.00 in the later tip slot, and the country code.
                try {
                    new DatabaseHelper(CardPaymentActivity.this, "reversaldata");
                    ReversalDataModel reversalDataModel = new ReversalDataModel();
                    reversalDataModel.setReversalflag("COP");
                    reversalDataModel.setReversaliccdata("");
                    reversalDataModel.setReversaltrackdata("");
                    reversalDataModel.setReversalsavedata(terminalId + "|" + merchantId + "|" + maskedPan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + HttpClient1.strAppVer + "|" + ksn.replace(" ", "") + trackData.replace(" ", "") + "|" + emvTags + "| ");
                    try {
                        ConstantDeclaration.writeToFileReversal(reversalDataModel.getReversalflag() + "|" + reversalDataModel.getReversaliccdata() + "|" + reversalDataModel.getReversaltrackdata() + "|" + reversalDataModel.getReversalsavedata() + "|" + reversalDataModel.getReversaltranid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callFrom = "CashAtPOS";
                if (!BasicFunctions.isInternetAvailable(CardPaymentActivity.this)) {
                    return;
                }

                strCardType = ClsGetCardType.getCardType(CardPaymentActivity.this, String.valueOf((long) Integer.parseInt(strTrack2.
                        split("D")[0].substring(0, 6))));
                String requestString = ConstantDeclaration.cashAtPosTransaction + SaveUtils.getTerminalID("PREFERENCE", CardPaymentActivity.this, "TERMINALID", null) + "|" + SaveUtils.getMerchantID("PREFERENCE", CardPaymentActivity.this, "MERCHANTID", null) + "|" +
                        maskedPan.replace(" ", "") + "|" + padAmount(strAmount) + "|" + padAmount("0.00") + "|" + ksn.replace(" ", "") + "|" + trackData.replace(" ", "") + "|" + strCardHolderName + "|" +
                        pinBlock + "|" + emvTags.replace(" ", "") + "|" + strCardType + "|" + HttpClient1.strAppVer + "|" + HttpClient1.strIntegration + "|" +
                        "" + "|" + posEntryMode + "|" + "0.00" + "|" + additionalData + "|" + strSysTrace + "||" + "0|0|" + ConstantDeclaration.countryCode + "|" + pinKsn + "||" +
                        HttpClient1.strPlatformType;

                try {
                    saleInProgress = true;
                    pendingSysTrace = strSysTrace;
                } catch (Exception e) {
                }
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCustomDialog != null && mCustomDialog.isShowing()) {
                                mCustomDialog.dismiss();
                                mCustomDialog = null;
                            }
                            mCustomDialog = new CustomDialog(CardPaymentActivity.this, R.layout.layout_custom_progress);
                            mCustomDialog.show();
                            mCustomDialog.startAnimation();
                            if (PinPadActivity.pindialog != null) {
                                PinPadActivity.pindialog.dismiss();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    requestToSaleTransaction(requestString);
                    return;
                } catch (Exception e) {
                    try {
                        mCustomDialog.dismiss();
                    } catch (Exception e1) {
                    }
                }
            } else if (callFromCode == EnumTransactionList.SALE_LOAD_MONEY.ordinal() || callFromCode == EnumTransactionList.SALE_BALANCE_UPDATE.ordinal()) {
                // Load money and balance update share one reversal record layout with different
                // flags. Both are sent through callBalanceUpdateService under request code 104.
                try {
                    ReversalDataModel reversalDataModel1 = new ReversalDataModel();

                    if (callFromCode == EnumTransactionList.SALE_LOAD_MONEY.ordinal()) {
                        callFrom = "Sale load money";
                        reversalDataModel1.setReversalflag("Sale_load_money");
                    } else if (callFromCode == EnumTransactionList.SALE_BALANCE_UPDATE.ordinal()) {
                        callFrom = "Sale balance update";
                        reversalDataModel1.setReversalflag("Sale_balance_update");
                    }

                    reversalDataModel1.setReversaliccdata("");
                    reversalDataModel1.setReversaltrackdata("");
                    reversalDataModel1.setReversalsavedata(terminalId + "|" + merchantId + "|" + maskedPan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + HttpClient1.strAppVer + "|" + ksn.replace(" ", "") + trackData.replace(" ", "") + "|" + emvTags + "| ");
                    try {
                        ConstantDeclaration.writeToFileReversal(reversalDataModel1.getReversalflag() + "|" + reversalDataModel1.getReversaliccdata() + "|" + reversalDataModel1.getReversaltrackdata() + "|" + reversalDataModel1.getReversalsavedata() + "|" + reversalDataModel1.getReversaltranid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String requestString = "";
                if (callFromCode == EnumTransactionList.SALE_LOAD_MONEY.ordinal()) {
                    // A missing loadcashby, or the value 01, gives 01. Any other value gives 02.
                    if (getIntent().getExtras().getString("loadcashby") != null && !getIntent().getExtras().getString("loadcashby").equalsIgnoreCase("01")) {
                        strMoneyLoad = "02";
                    } else {
                        strMoneyLoad = "01";
                    }

                    requestString = ConstantDeclaration.saleLoadMoney + SaveUtils.getTerminalID("PREFERENCE", CardPaymentActivity.this, "TERMINALID", null) + "|"
                            + SaveUtils.getMerchantID("PREFERENCE", CardPaymentActivity.this, "MERCHANTID", null) + "|" +
                            maskedPan.replace(" ", "") + "|" + padAmount(amount) + "|" + padAmount(strFinalTipAmount) + "|" + ksn.replace(" ", "") + "|" +
                            trackData.replace(" ", "") + "|" + strCardHolderName + "|" + pinBlock + "|" + emvTags.replace(" ", "") + "|" +
                            strCardType + "|" + HttpClient1.strAppVer + "|" + HttpClient1.strIntegration + "|" +
                            "" + "|" + posEntryMode + "|" + strFinalTipAmount + "||" + strSysTrace + "||0|0|" + ConstantDeclaration.countryCode + "|" + pinKsn + "|||" + strMoneyLoad;
                } else if (callFromCode == EnumTransactionList.SALE_BALANCE_UPDATE.ordinal()) {
                    strMoneyLoad = "03";

                    requestString = ConstantDeclaration.saleBalanceUpdate + SaveUtils.getTerminalID("PREFERENCE", CardPaymentActivity.this, "TERMINALID", null) + "|" +
                            SaveUtils.getMerchantID("PREFERENCE", CardPaymentActivity.this, "MERCHANTID", null) + "|" + maskedPan.replace(" ", "") + "|" + padAmount(amount) + "|" +
                            padAmount(strFinalTipAmount) + "|" + ksn.replace(" ", "") + "|" + trackData.replace(" ", "") + "|" + strCardHolderName + "|" +
                            pinBlock + "|" + emvTags.replace(" ", "") + "|" +
                            strCardType + "|" + HttpClient1.strAppVer + "|" + HttpClient1.strIntegration + "|" +
                            "" + "|" + posEntryMode + "|" + strFinalTipAmount + "||" + strSysTrace + "||0|0|" + ConstantDeclaration.countryCode + "|" + pinKsn + "|||" + strMoneyLoad;
                }

                if (BasicFunctions.isInternetAvailable(CardPaymentActivity.this)) {
                    callBalanceUpdateService(requestString);
                    return;
                }

            } else if (callFromCode == EnumTransactionList.PRE_AUTH.ordinal()) {
                // Pre-auth stores its reversal record like a sale, including the 22 suffix for the
                // listed card types. Its request repeats the unpadded amount twice near the end,
                // after the padded amount field.
                try {
                    ReversalDataModel reversalDataModel1 = new ReversalDataModel();
                    reversalDataModel1.setReversalflag("PreAuth");
                    reversalDataModel1.setReversaliccdata("");
                    reversalDataModel1.setReversaltrackdata("");
                    String rupayStr = "";
                    strCardType = ClsGetCardType.getCardType(CardPaymentActivity.this, String.valueOf((long) Integer.parseInt((maskedPan.split("D"))[0].substring(0, 6))));
                    if (strCardType.equalsIgnoreCase("RUPAY") || strCardType.equalsIgnoreCase("RUPAYUI") || strCardType.equalsIgnoreCase("RUPAIYA")) {
                        rupayStr = "22";
                    }
                    reversalDataModel1.setReversalsavedata(terminalId + "|" + merchantId + "|" + maskedPan.replace(" ", "") + "|" + null + "|" + whichCardOption + "|" + HttpClient1.strAppVer + "|" + ksn.replace(" ", "") + trackData.replace(" ", "") + "|" + emvTags + "|" + rupayStr);
                    try {
                        ConstantDeclaration.writeToFileReversal(reversalDataModel1.getReversalflag() + "|" + reversalDataModel1.getReversaliccdata() + "|" + reversalDataModel1.getReversaltrackdata() + "|" + reversalDataModel1.getReversalsavedata() + "|" + reversalDataModel1.getReversaltranid());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (strCardHolderName.contains("/")) {
                    strCardHolderName = strCardHolderName.replace("/", "").trim();
                }
                callFrom = "PRE_AUTH";

                String requestString = ConstantDeclaration.preauthTransaction + SaveUtils.getTerminalID("PREFERENCE", CardPaymentActivity.this, "TERMINALID", null) + "|" +
                        SaveUtils.getMerchantID("PREFERENCE", CardPaymentActivity.this, "MERCHANTID", null) + "|" + maskedPan.replace(" ", "") + "|" +
                        padAmount(amount) + "|" + "" + "|" + ksn.replace(" ", "") + "|" + trackData.replace(" ", "") + "|" + strCardHolderName + "|" +
                        pinBlock + "|" + emvTags.replace(" ", "") + "|" + strCardType + "|" +
                        HttpClient1.strAppVer + "|" + HttpClient1.strIntegration + "||" + posEntryMode + "|" + "0.00" + "||" +
                        strSysTrace + "||" + "0|0|" + ConstantDeclaration.countryCode + "|" + pinKsn + "|" + amount + "|" + "0" + "|" + "0" + "|" + "0" + "|" + amount + "|" +
                        "0356" + "|" + "2" + "|" + "0" + "|" + whichCardOption;

                try {
                    saleInProgress = true;
                    pendingSysTrace = strSysTrace;
                } catch (Exception e) {
                }
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCustomDialog != null && mCustomDialog.isShowing()) {
                                mCustomDialog.dismiss();
                                mCustomDialog = null;
                            }

                            mCustomDialog = new CustomDialog(CardPaymentActivity.this, R.layout.layout_custom_progress);
                            mCustomDialog.show();
                            mCustomDialog.startAnimation();
                            if (PinPadActivity.pindialog != null) {
                                PinPadActivity.pindialog.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    requestToSaleTransaction(requestString);
                    return;
                } catch (Exception e) {
                    try {
                        mCustomDialog.dismiss();
                    } catch (Exception e1) {

                    }
                }

            }
        }
        // Reached when there is no connection, when a send threw, or when no branch matched the
        // caller code.
        showTransactionError(getString(R.string.net_connection_unavailable));
    }

    /**
     * Returns true when the first six characters of strTrack2, read as a number, fall within any
     * of the inclusive ranges listed. onActivityResult uses it to decide whether a cancelled or
     * bypassed PIN may continue. Ranges are tried in order until one matches. A track shorter than
     * six characters, or one with non-digits, throws.
     */
    private boolean isWithinBinRange() {

        long bin = Integer.parseInt(strTrack2.substring(0, 6));

        // A single value is written as a range with equal bounds.
        if ((bin >= 620003) && (bin <= 620003)) {
            return true;
        } else if ((bin >= 620009) && (bin <= 620011)) {
            return true;
        } else if ((bin >= 620013) && (bin <= 620013)) {
            return true;
        } else if ((bin >= 620015) && (bin <= 620017)) {
            return true;
        } else if ((bin >= 620019) && (bin <= 620019)) {
            return true;
        } else if ((bin >= 620021) && (bin <= 620021)) {
            return true;
        } else if ((bin >= 620024) && (bin <= 620024)) {
            return true;
        } else if ((bin >= 620035) && (bin <= 620035)) {
            return true;
        } else if ((bin >= 620037) && (bin <= 620041)) {
            return true;
        } else if ((bin >= 620043) && (bin <= 620043)) {
            return true;
        } else if ((bin >= 620046) && (bin <= 620046)) {
            return true;
        } else if ((bin >= 620048) && (bin <= 620048)) {
            return true;
        } else if ((bin >= 620050) && (bin <= 620056)) {
            return true;
        } else if ((bin >= 620058) && (bin <= 620064)) {
            return true;
        } else if ((bin >= 620067) && (bin <= 620068)) {
            return true;
        } else if ((bin >= 620070) && (bin <= 620070)) {
            return true;
        } else if ((bin >= 620072) && (bin <= 620073)) {
            return true;
        } else if ((bin >= 620076) && (bin <= 620077)) {
            return true;
        } else if ((bin >= 620079) && (bin <= 620079)) {
            return true;
        } else if ((bin >= 620081) && (bin <= 620082)) {
            return true;
        } else if ((bin >= 620085) && (bin <= 620091)) {
            return true;
        } else if ((bin >= 620093) && (bin <= 620094)) {
            return true;
        } else if ((bin >= 620096) && (bin <= 620096)) {
            return true;
        } else if ((bin >= 620101) && (bin <= 620082)) {
            return true;
        } else if ((bin >= 620103) && (bin <= 620103)) {
            return true;
        } else if ((bin >= 620105) && (bin <= 620108)) {
            return true;
        } else if ((bin >= 620110) && (bin <= 620110)) {
            return true;
        } else if ((bin >= 620114) && (bin <= 620114)) {
            return true;
        } else if ((bin >= 620118) && (bin <= 620118)) {
            return true;
        } else if ((bin >= 620120) && (bin <= 620120)) {
            return true;
        } else if ((bin >= 620123) && (bin <= 620126)) {
            return true;
        } else if ((bin >= 620129) && (bin <= 620129)) {
            return true;
        } else if ((bin >= 620131) && (bin <= 620132)) {
            return true;
        } else if ((bin >= 620134) && (bin <= 620134)) {
            return true;
        } else if ((bin >= 620136) && (bin <= 620136)) {
            return true;
        } else if ((bin >= 620138) && (bin <= 620144)) {
            return true;
        } else if ((bin >= 620146) && (bin <= 620150)) {
            return true;
        } else if ((bin >= 620152) && (bin <= 620153)) {
            return true;
        } else if ((bin >= 620155) && (bin <= 620156)) {
            return true;
        } else if ((bin >= 620158) && (bin <= 620159)) {
            return true;
        } else if ((bin >= 620161) && (bin <= 620163)) {
            return true;
        } else if ((bin >= 620175) && (bin <= 620175)) {
            return true;
        } else if ((bin >= 620180) && (bin <= 620181)) {
            return true;
        } else if ((bin >= 620183) && (bin <= 620187)) {
            return true;
        } else if ((bin >= 620190) && (bin <= 620194)) {
            return true;
        } else if ((bin >= 620196) && (bin <= 620200)) {
            return true;
        } else if ((bin >= 620202) && (bin <= 620211)) {
            return true;
        } else if ((bin >= 620213) && (bin <= 620214)) {
            return true;
        } else if ((bin >= 620218) && (bin <= 620218)) {
            return true;
        } else if ((bin >= 620220) && (bin <= 620221)) {
            return true;
        } else if ((bin >= 620223) && (bin <= 620226)) {
            return true;
        } else if ((bin >= 620228) && (bin <= 620236)) {
            return true;
        } else if ((bin >= 620239) && (bin <= 620239)) {
            return true;
        } else if ((bin >= 620242) && (bin <= 620242)) {
            return true;
        } else if ((bin >= 620244) && (bin <= 620251)) {
            return true;
        } else if ((bin >= 620253) && (bin <= 620254)) {
            return true;
        } else if ((bin >= 620256) && (bin <= 620257)) {
            return true;
        } else if ((bin >= 620259) && (bin <= 620259)) {
            return true;
        } else if ((bin >= 620262) && (bin <= 620268)) {
            return true;
        } else if ((bin >= 620271) && (bin <= 620299)) {
            return true;
        } else if ((bin >= 620500) && (bin <= 620599)) {
            return true;
        } else if ((bin >= 620614) && (bin <= 621109)) {
            return true;
        } else if ((bin >= 621120) && (bin <= 621829)) {
            return true;
        } else if ((bin >= 621840) && (bin <= 621859)) {
            return true;
        } else if ((bin >= 621870) && (bin <= 621877)) {
            return true;
        } else if ((bin >= 621879) && (bin <= 621879)) {
            return true;
        } else if ((bin >= 621890) && (bin <= 621975)) {
            return true;
        } else if ((bin >= 622126) && (bin <= 623796)) {
            return true;
        } else if ((bin >= 623798) && (bin <= 627081)) {
            return true;
        } else if ((bin >= 628183) && (bin <= 628998)) {
            return true;
        } else if ((bin >= 629030) && (bin <= 629440)) {
            return true;
        } else if ((bin >= 638888) && (bin <= 638888)) {
            return true;
        } else if ((bin >= 685800) && (bin <= 685800)) {
            return true;
        } else if ((bin >= 810000) && (bin <= 817199)) {
            return true;
        } else if ((bin >= 601382) && (bin <= 601382)) {
            return true;
        } else if ((bin >= 601428) && (bin <= 601428)) {
            return true;
        } else if ((bin >= 602907) && (bin <= 602907)) {
            return true;
        } else if ((bin >= 602969) && (bin <= 602969)) {
            return true;
        } else if ((bin >= 603265) && (bin <= 603265)) {
            return true;
        } else if ((bin >= 603367) && (bin <= 603367)) {
            return true;
        } else if ((bin >= 603601) && (bin <= 603601)) {
            return true;
        } else if ((bin >= 603694) && (bin <= 603694)) {
            return true;
        } else if ((bin >= 603708) && (bin <= 603708)) {
            return true;
        } else if ((bin >= 621977) && (bin <= 621977)) {
            return true;
        } else if ((bin >= 632062) && (bin <= 632062)) {
            return true;
        } else if ((bin >= 690750) && (bin <= 690759)) {
            return true;
        } else if ((bin >= 900105) && (bin <= 900105)) {
            return true;
        } else if ((bin >= 900205) && (bin <= 900205)) {
            return true;
        } else if ((bin >= 900300) && (bin <= 900309)) {
            return true;
        } else if ((bin >= 905920) && (bin <= 905929)) {
            return true;
        } else if ((bin >= 911100) && (bin <= 911199)) {
            return true;
        } else if ((bin >= 940001) && (bin <= 940001)) {
            return true;
        } else if ((bin >= 940003) && (bin <= 940003)) {
            return true;
        } else if ((bin >= 940010) && (bin <= 940010)) {
            return true;
        } else if ((bin >= 940013) && (bin <= 940013)) {
            return true;
        } else if ((bin >= 940015) && (bin <= 940015)) {
            return true;
        } else if ((bin >= 940018) && (bin <= 940018)) {
            return true;
        } else if ((bin >= 940020) && (bin <= 940021)) {
            return true;
        } else if ((bin >= 940023) && (bin <= 940023)) {
            return true;
        } else if ((bin >= 940027) && (bin <= 940028)) {
            return true;
        } else if ((bin >= 940030) && (bin <= 940031)) {
            return true;
        } else if ((bin >= 940035) && (bin <= 940035)) {
            return true;
        } else if ((bin >= 940037) && (bin <= 940037)) {
            return true;
        } else if ((bin >= 940039) && (bin <= 940040)) {
            return true;
        } else if ((bin >= 940046) && (bin <= 940050)) {
            return true;
        } else if ((bin >= 940055) && (bin <= 940056)) {
            return true;
        } else if ((bin >= 940061) && (bin <= 940063)) {
            return true;
        } else if ((bin >= 940066) && (bin <= 940066)) {
            return true;
        } else if ((bin >= 940068) && (bin <= 940068)) {
            return true;
        } else if ((bin >= 940073) && (bin <= 940074)) {
            return true;
        } else if ((bin >= 955100) && (bin <= 955100)) {
            return true;
        } else if ((bin >= 955550) && (bin <= 955550)) {
            return true;
        } else if ((bin >= 955590) && (bin <= 955593)) {
            return true;
        } else if ((bin >= 955880) && (bin <= 955882)) {
            return true;
        } else if ((bin >= 955888) && (bin <= 955888)) {
            return true;
        } else if ((bin >= 955990) && (bin <= 955999)) {
            return true;
        } else if ((bin >= 966666) && (bin <= 966666)) {
            return true;
        } else if ((bin >= 968807) && (bin <= 968809)) {
            return true;
        } else if ((bin >= 984300) && (bin <= 984303)) {
            return true;
        } else if ((bin >= 990027) && (bin <= 990027)) {
            return true;
        } else if ((bin >= 998800) && (bin <= 998802)) {
            return true;
        }


        return false;
    }

    /**
     * Only type 2 and the card-data-only group lead anywhere; other types return without any
     * action.
     */
    @SuppressLint("StaticFieldLeak")
    private void callTransactionService() {
        if (transaction == 2) {
            prepareSaleWebService();
        } else if (transaction == 3 || transaction == 100 || transaction == 7 || transaction == 8 ||
                transaction == 9 || transaction == 10) {
            // Hand the card data back to the caller as flat extras once the card is out
            new CardRemovalTask(this).execute();
        }
    }

    /**
     * Sends a load money or balance update request under code 104. isTxnInProcess is set first, so
     * reverseSaleRequest ignores calls until the reply arrives. The dialog swap and the
     * UserManager call both run on the UI thread.
     */
    private void callBalanceUpdateService(final String mRequest) {
        isTxnInProcess = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mCustomDialog != null && mCustomDialog.isShowing()) {
                        mCustomDialog.dismiss();
                        mCustomDialog = null;
                    }
                    mCustomDialog = new CustomDialog(CardPaymentActivity.this, R.layout.layout_custom_progress);
                    mCustomDialog.show();
                    mCustomDialog.startAnimation();
                    if (PinPadActivity.pindialog != null) {
                        PinPadActivity.pindialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    xmlPort = ConstantDeclaration.funGetPortForRequest(CardPaymentActivity.this);
                    if (xmlPort.isEmpty()) {
                        xmlPort = "7111";
                    }
                } catch (Exception e) {
                    xmlPort = "7111";
                }
                try {
                    UserManager um = new UserManager(CardPaymentActivity.this, CardPaymentActivity.this);
                    um.DoAction(xmlPort, 104, 104, mRequest, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Ends the screen as cancelled. Result holds the reversal's success text, and EmvData holds an
     * entry with only the masked PAN.
     */
    private void showReversalResponse(ArrayList<ReversalResponse> reversalList, ReversalResponse reversalResponse) {

        String strSuccessful = reversalResponse.getSuccesful();
        ArrayList<EMVResponseData> mEmvData = new ArrayList<>();

        Intent intent = new Intent();
        intent.putExtra("Result", strSuccessful);
        EMVResponseData emvResponses = new EMVResponseData();
        emvResponses.setMasked_pan(maskedPan);
        mEmvData.add(emvResponses);
        Bundle b = new Bundle();
        b.putSerializable("EmvData", mEmvData);
        intent.putExtras(b);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Central handler for host replies from the sale, status check and load paths. Request Timeout
     * starts a status check. No Response From Server leads to a status check, a reversal, or, when
     * offline, a failed receipt and a stored reversal. A successful reply is split by card type,
     * and an unsuccessful one ends as cancelled with SalesData.
     */
    @SuppressLint("StaticFieldLeak")
    private void funCallSaleResponse(final ArrayList<SaleResponseData> saleResponses, boolean isSuccessfulSaleTxn, String requestFrom) {
        saleSource = requestFrom;
        this.isSuccessfulSaleTxn = isSuccessfulSaleTxn;
        this.saleResponses = saleResponses;
        // The kernel transfer is stopped first. The status query then runs on a worker thread and
        // carries the trace, amount, encrypted track and tags of the original request.
        if ("Request Timeout".equalsIgnoreCase(saleResponses.get(0).getRequest_response())) {
            try {
                ServiceManager.getInstence().getPboc().stopTransfer();
            } catch (Exception e) {
            }
            new Thread() {
                @Override
                public void run() {
                    // Ask the host for the state of the timed out request
                    requestCheckTransactionService(ConstantDeclaration.checkTransactionStatus + terminalId + "|" + merchantId + "|" + strSysTrace + "|" + amount + "|" + trackData + "|" + emvTags + "||" + HttpClient1.strPlatformType + "|" + HttpClient1.strAppVer);
                }
            }.start();

        } else if (saleResponses.get(0).getRequest_response().equalsIgnoreCase("No Response From Server")) {
            if (BasicFunctions.isInternetAvailable(CardPaymentActivity.this)) {
                // Source 0 is a direct reply, so the state is asked for once. Source 1 means a
                // status check also got no answer, so the sale is reversed, with 22 for the listed
                // card types.
                if (requestFrom.equalsIgnoreCase("0")) {
                    try {
                        ServiceManager.getInstence().getPboc().stopTransfer();
                    } catch (Exception e) {
                    }
                    String requestString = ConstantDeclaration.checkTransactionStatus + terminalId + "|" + merchantId + "|" + strSysTrace + "|" + amount + "|" + trackData + "|" + emvTags + "|" + "" + "|" + HttpClient1.strPlatformType + "|" + HttpClient1.strAppVer;
                    requestCheckTransactionService(requestString);
                } else {
                    strCardType = ClsGetCardType.getCardType(CardPaymentActivity.this, String.valueOf((long) Integer.parseInt((pan.split("D"))[0].substring(0, 6))));
                    if (strCardType.equalsIgnoreCase("RUPAY") || strCardType.equalsIgnoreCase("RUPAYUI") || strCardType.equalsIgnoreCase("RUPAIYA")) {
                        reversalResponseCode = "22";
                    }
                    reverseSaleRequest(saleResponses, reversalTagsValue + issuerScriptTag, reversalResponseCode);
                }
            } else {
                // Without a connection no reversal can be sent. A failed receipt is printed,
                // except for a balance update, and the reversal file is rewritten with the current
                // tags before the screen ends.
                if (callFromCode != EnumTransactionList.SALE_BALANCE_UPDATE.ordinal()) {
                    try {
                        String[] saleData = new String[4];
                        saleData[0] = merchantId;
                        saleData[1] = terminalId;
                        saleData[2] = maskedPan;
                        saleData[3] = amount;
                        new PrintReceipt().printFailedReceipt(CardPaymentActivity.this, saleData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String cardType = ClsGetCardType.getCardType(CardPaymentActivity.this, String.valueOf((long) Integer.parseInt((pan.split("D"))[0].substring(0, 6))));
                if (cardType.equalsIgnoreCase("RUPAY") || cardType.equalsIgnoreCase("RUPAYUI") || cardType.equalsIgnoreCase("RUPAIYA")) {
                    reversalResponseCode = "22";
                }
                replaceReversalFile(reversalTagsValue + issuerScriptTag, reversalResponseCode);
                showTransactionError(getString(R.string.net_conn_unavailable_reversal_failed));
            }
        } else {
            if (isSuccessfulSaleTxn) {

                try {
                    strCardType = ClsGetCardType.getCardType(getApplicationContext(), maskedPan.substring(0, 6));
                } catch (Exception e) {
                    e.printStackTrace();
                    strCardType = "";
                }

                if (strCardType == null) {
                    strCardType = "";
                }

                // Chip: a card pulled before the reply is reversed with E2. With the card still
                // in, an approval passes any issuer data through applyIssuerScriptTags, or a plain
                // 00 through submitOnlineResult. A decline calls deleteFile and ends with the host
                // text.
                if (cardTxnType == CardType.IC_CARD) {
                    if (!CardReaderHelper.getInstance().isCardAvailable()) {
                        if (BasicFunctions.isInternetAvailable(CardPaymentActivity.this))
                            reverseSaleRequest(saleResponses, reversalTagsValue + issuerScriptTag, "E2");
                        else {
                            showTransactionError(getString(R.string.net_conn_unavailable_reversal_failed));
                        }

                    } else {
                        String isResponseCode = saleResponses.get(0).getResponsestring();
                        if (isResponseCode.equalsIgnoreCase("Approved or completed successfully")) {
                            if (CardReaderHelper.getInstance().isCardAvailable()) {
                                if (saleResponses.get(0).getIssuerScript() != null && !saleResponses.get(0).getIssuerScript().isEmpty()) {
                                    onlineData = new InputPBOCOnlineData();
                                    onlineData.setResponseCode("00");
                                    applyIssuerScriptTags(saleResponses.get(0).getIssuerScript(), onlineData);
                                } else {
                                    onlineData = new InputPBOCOnlineData();
                                    onlineData.setResponseCode("00");
                                    submitOnlineResult(saleResponses.get(0).getIssuerScript(), onlineData);
                                }
                            }
                        } else {
                            showTransactionError(saleResponses.get(0).getRequest_response());
                            ConstantDeclaration.deleteFile(CardPaymentActivity.this);
                        }

                    }
                } else if (cardTxnType == CardType.RF_CARD) {
                    // Tap: for the listed card types with issuer data on an NFC entry,
                    // check91CSUBit decides whether a second tap is needed. If so, the reversal
                    // record is rewritten with E2 and the prompt is shown. Other approvals of
                    // listed types hand 00 to the contactless kernel, and the rest finish through
                    // handleSaleResponse.
                    String isResponseCode = saleResponses.get(0).getResponsestring();
                    if (isResponseCode.equalsIgnoreCase("Approved or completed successfully")) {
                        boolean isRupayCard = false;
                        if (strCardType.equalsIgnoreCase("RUPAY") || strCardType.equalsIgnoreCase("RUPAYUI") || strCardType.equalsIgnoreCase("RUPAIYA")) {
                            isRupayCard = true;
                        }
                        if (saleResponses.get(0).getIssuerScript() != null) {
                            if (whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn)) && isRupayCard) {
                                boolean isIssuerScriptWrite = false;

                                isIssuerScriptWrite = check91CSUBit(saleResponses.get(0).getIssuerScript());

                                if (isIssuerScriptWrite) {
                                    onlineData = new InputPBOCOnlineData();
                                    onlineData.setResponseCode("00");
                                    applyIssuerScriptTags(saleResponses.get(0).getIssuerScript(), onlineData);
                                    // The record is rewritten before the prompt, so it already
                                    // holds E2 if the second tap never completes.
                                    reversalResponseCode = "E2";
                                    replaceReversalFile(reversalTagsValue + issuerScriptTag, reversalResponseCode);
                                    if (!isErrorMsgShowing) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {

                                                    mCustomDialog = new CustomDialog(CardPaymentActivity.this, R.layout.layout_custom_insertswipe_dialog);
                                                    mCustomDialog.show();
                                                    mCustomDialog.startAnimation();
                                                    TextView tvdialogmesssage = mCustomDialog.findViewById(R.id.Tvdialogmesssage);
                                                    tvdialogmesssage.setText("Please double \n tap...");
                                                    mCustomDialog.isCanclable(true, mCustomDialog);
                                                    // With this flag set, any later error dialog
                                                    // reverses the sale instead of showing its message.
                                                    shouldAskForDoubleTap = true;
                                                } catch (Exception e) {

                                                }
                                            }
                                        });
                                    }

                                } else {
                                    InputPBOCOnlineData inputData = new InputPBOCOnlineData();
                                    inputData.setResponseCode("00");
                                    if (isRupayCard) {
                                        try {
                                            PBOCBinder pbocBinder = ServiceManager.getInstence().getPboc();
                                            pbocBinder.inputContactlessOnlineProcessResult(inputData.getIntent());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        try {
                                            handleSaleResponse("", false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                InputPBOCOnlineData inputData = new InputPBOCOnlineData();
                                inputData.setResponseCode("00");
                                if (isRupayCard) {
                                    try {
                                        PBOCBinder pbocBinder = ServiceManager.getInstence().getPboc();
                                        pbocBinder.inputContactlessOnlineProcessResult(inputData.getIntent());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        handleSaleResponse("", false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {

                            InputPBOCOnlineData inputData = new InputPBOCOnlineData();
                            inputData.setResponseCode("00");
                            if (isRupayCard) {
                                try {
                                    PBOCBinder pbocBinder = ServiceManager.getInstence().getPboc();
                                    pbocBinder.inputContactlessOnlineProcessResult(inputData.getIntent());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    handleSaleResponse("", false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        showTransactionError(saleResponses.get(0).getRequest_response());
                        ConstantDeclaration.deleteFile(CardPaymentActivity.this);
                    }
                } else {
                    // Swipe: the text looked up from the response code decides between
                    // returnMagResult and a decline that calls deleteFile.
                    if (BasicFunctions.getResponseString(getApplicationContext(), saleResponses.get(0).getResponseCode()).equalsIgnoreCase("Approved or completed successfully")) {
                        returnMagResult(saleResponses);
                    } else {
                        ConstantDeclaration.deleteFile(CardPaymentActivity.this);
                        showTransactionError(saleResponses.get(0).getRequest_response());
                    }
                }
            } else {
                // The background step is empty. It only moves the finish into onPostExecute, which
                // runs on the UI thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (mCustomDialog != null) {
                            mCustomDialog.dismiss();
                            mCustomDialog = null;
                        }
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        b.putSerializable("SalesData", saleResponses);
                        intent.putExtra("Result", saleResponses.get(0).getRequest_response());
                        intent.putExtras(b);
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }
                }.execute();
            }
        }
    }

    /**
     * Finishes an online sale after the kernel has processed the reply. For a successful reply
     * with an approving code, it trims the saved tags at 9F5B, builds the script tag for the
     * listed card types, and returns mag or chip data. A successful reply with any other code is
     * shown as an error. An unsuccessful one is returned as RESULT_OK with SalesData.
     */
    @SuppressLint("StaticFieldLeak")
    private void handleSaleResponse(String strIssuerScript, boolean isOnline) {
        if (isSuccessfulSaleTxn) {
            SaveUtils.saveData("PREFERENCE", CardPaymentActivity.this, "masked_pan", maskedPan);
            if (BasicFunctions.getResponseString(getApplicationContext(), saleResponses.get(0).getResponseCode()).equalsIgnoreCase("Approved or completed successfully")) {
                try {
                    strCardType = ClsGetCardType.getCardType(getApplicationContext(), maskedPan.substring(0, 6));
                } catch (Exception e) {
                    e.printStackTrace();
                    strCardType = "";
                }
                String reversalTagsValue = SaveUtils.getReversalTagsValue("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGSVALUE", " ");

                // Everything from 9F5B onward is dropped, so 9F270180 9F5B05... keeps only
                // 9F270180, and an earlier script result is not carried into the reversal tags.
                if (reversalTagsValue.contains("9F5B")) {
                    reversalTagsValue = reversalTagsValue.split("9F5B")[0];
                }
                String issuerScriptTag = null;
                this.reversalTagsValue = reversalTagsValue;
                if ((strCardType.equalsIgnoreCase("RUPAY") || strCardType.equalsIgnoreCase("RUPAYUI") || strCardType.equalsIgnoreCase("RUPAIYA")) && strIssuerScript != null) {
                    // A script result containing ten zeros gives an empty tag. Any other result is
                    // prefixed with 9F5B05. Cards outside the listed types keep null here.
                    if (strIssuerScript.contains("0000000000")) {
                        issuerScriptTag = "";
                    } else {
                        issuerScriptTag = "9F5B05" + strIssuerScript;
                    }
                }
                mStr9F5BTag = issuerScriptTag;
                this.issuerScriptTag = issuerScriptTag;
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Swipe entries return mag data. Chip and tap entries return the full EMV
                        // field set.
                        if (cardTxnType == CardType.MAG_CARD) {
                            returnMagResult(saleResponses);
                        } else {
                            returnChipResult(saleResponses);
                        }
                    }
                }.execute();

            } else {
                showTransactionError(saleResponses.get(0).getRequest_response());
            }
        } else {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    Intent intent = new Intent();
                    Bundle b = new Bundle();
                    b.putSerializable("SalesData", saleResponses);
                    b.putString("isOfflineTrans", mIsOfflineTransaction);
                    // This branch finishes with RESULT_OK and then calls deleteFile. The finish is
                    // queued, so deleteFile still runs in this pass.
                    if (whichCardOption.equalsIgnoreCase(getString(R.string.swipe_txn))) {
                        b.putString("ResponseCallFrom", getString(R.string.swipe_txn));
                    } else if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
                        b.putString("ResponseCallFrom", getString(R.string.chip_txn));
                    } else if (whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn))) {
                        b.putString("ResponseCallFrom", getString(R.string.nfc_txn));
                    }
                    intent.putExtras(b);

                    if (mCustomDialog != null) {
                        mCustomDialog.dismiss();
                        mCustomDialog = null;
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    ConstantDeclaration.deleteFile(CardPaymentActivity.this);
                }
            }.execute();
        }
    }

    /**
     * Packs the chip or tap fields, masked PAN, PIN data and script result into EmvData next to
     * SalesData, and finishes with RESULT_OK. The Systrace preference is returned as stan. Any
     * exception, such as a null emvAid or a masked PAN shorter than six characters, finishes with
     * transaction_failed instead.
     */
    final void returnChipResult(ArrayList<SaleResponseData> alSallData) {
        try {
            ArrayList<EMVResponseData> mEmvData = new ArrayList<>();
            EMVResponseData emvResponses = new EMVResponseData();
            emvResponses.setKsn(ksn.replace(" ", ""));
            emvResponses.setTrack_data(trackData.replace(" ", ""));
            emvResponses.setMasked_pan(maskedPan);
            emvResponses.setPin_block(pinBlock);
            emvResponses.setEmv_tags(emvTags.replace(" ", ""));
            emvResponses.setEmv_AID(emvAid.replace(" ", ""));
            emvResponses.setEmv_TVR(emvTvr.replace(" ", ""));
            emvResponses.setEmv_CVMR(emvCvmr);
            emvResponses.setEmv_TSI(emvTsi.replace(" ", ""));
            emvResponses.setEmvTc(emvTc.replace(" ", ""));
            emvResponses.setEmv_APPLName(emvApplName);
            emvResponses.setCardHolderName(strCardHolderName);

            if (pinBlock != null && pinBlock.isEmpty()) {
                emvResponses.setPinEntered(true);
            } else {
                emvResponses.setPinEntered(false);
            }
            emvResponses.setCardType(ClsGetCardType.getCardType(getApplicationContext(), maskedPan.substring(0, 6)));
            emvResponses.setIssuerScriptWrite(true);
            emvResponses.setEmvResponseCode("00");
            emvResponses.setIssuerScriptResult(mStr9F5BTag);
            emvResponses.setEmvISOffline(isCancelOrPinBypass);
            mEmvData.add(emvResponses);

            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("SalesData", alSallData);
            b.putSerializable("EmvData", mEmvData);
            b.putString("isOfflineTrans", mIsOfflineTransaction);

            // ResponseCallFrom is left out when whichCardOption matches none of the three
            // resources, compared without case.
            if (whichCardOption.equalsIgnoreCase(getString(R.string.swipe_txn))) {
                b.putString("ResponseCallFrom", getString(R.string.swipe_txn));
            } else if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
                b.putString("ResponseCallFrom", getString(R.string.chip_txn));
            } else if (whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn))) {
                b.putString("ResponseCallFrom", getString(R.string.nfc_txn));
            }
            b.putString("stan", preference.getString("Systrace", "0"));
            intent.putExtras(b);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            returnFailedResultWithMsg(getString(R.string.transaction_failed));
        }

    }

    /**
     * Returns swipe or stripe-form results. The track data keeps its spaces, fallback is passed
     * on, and the script result is set to empty. Unlike returnChipResult there is no catch, so a
     * masked PAN shorter than six characters throws to the caller.
     */
    final void returnMagResult(ArrayList<SaleResponseData> saleResponses) {
        ArrayList<EMVResponseData> mEmvData = new ArrayList<>();

        EMVResponseData emvResponseData = new EMVResponseData();
        emvResponseData.setKsn(ksn.replace(" ", ""));
        emvResponseData.setTrack_data(trackData);
        emvResponseData.setMasked_pan(maskedPan);
        emvResponseData.setPin_block(pinBlock);
        emvResponseData.setCardHolderName(strCardHolderName);
        emvResponseData.setFallback(fallback);
        emvResponseData.setIssuerScriptResult("");
        emvResponseData.setCardType(ClsGetCardType.getCardType(getApplicationContext(), maskedPan.substring(0, 6)));
        emvResponseData.setEmv_tags(emvTags.replace(" ", ""));
        emvResponseData.setEmv_CVMR(emvCvmr);
        if (pinBlock != null && pinBlock.isEmpty()) {
            emvResponseData.setPinEntered(true);
        } else {
            emvResponseData.setPinEntered(false);
        }
        emvResponseData.setEmvISOffline(isCancelOrPinBypass);
        mEmvData.add(emvResponseData);

        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putSerializable("SalesData", saleResponses);
        b.putSerializable("EmvData", mEmvData);
        b.putString("isOfflineTrans", mIsOfflineTransaction);
        b.putString("stan", preference.getString("Systrace", "0"));

        if (whichCardOption.equalsIgnoreCase(getString(R.string.swipe_txn))) {
            b.putString("ResponseCallFrom", getString(R.string.swipe_txn));
        } else if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
            b.putString("ResponseCallFrom", getString(R.string.chip_txn));
        } else if (whichCardOption.equalsIgnoreCase(getString(R.string.nfc_txn))) {
            b.putString("ResponseCallFrom", getString(R.string.nfc_txn));
        }
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    /**
     * Returns true when the six-character prefix equals one of the listed values. findingCard uses
     * it, together with service code digit 6, to skip the PIN screen for type 2 and type 5 swipes.
     */
    private boolean askBin(String pan) {

        switch (pan) {
            case "428414":
            case "434676":
            case "461732":
            case "437501":
            case "437502":
            case "437503":
            case "483580":
            case "483581":
            case "462851":
            case "442411":
            case "462244":
            case "531831":
            case "532676":
            case "514834":
            case "526419":
            case "512968":
            case "512652":
            case "557554":
            case "549752":
            case "549753":
            case "519617":
            case "521074":
            case "521075":
            case "535938":
            case "557633":
            case "557664":
            case "557665":
            case "557582":
            case "532700":
            case "532711":
            case "555942":
            case "514260":
            case "532673":
            case "532728":
            case "528756":
            case "514837":
            case "531820":
            case "557677":
            case "515748":
            case "558963":
            case "535930":
            case "543765":
            case "511878":
            case "528095":
                return true;
        }

        return false;
    }

    /**
     * Replaces the characters from start up to end with maskChar, clamping start to 0 and end to
     * the length. So 4111111111111111 with 6 and 12 gives 411111******1111. Null or empty input
     * returns "", equal bounds return the text unchanged, and a start past the end throws.
     */
    private static String maskString(String strText, int start, int end, char maskChar) throws Exception {
        if (strText == null || strText.equals(""))
            return "";
        if (start < 0)
            start = 0;
        if (end > strText.length())
            end = strText.length();

        if (start > end)
            throw new Exception("End index cannot be greater than start index");

        int maskLength = end - start;

        if (maskLength == 0)
            return strText;

        StringBuilder sbMaskString = new StringBuilder(maskLength);

        for (int i = 0; i < maskLength; i++) {
            sbMaskString.append(maskChar);
        }

        return strText.substring(0, start)
                + sbMaskString.toString()
                + strText.substring(start + maskLength);
    }

    /**
     * Turns a pipe-delimited record into a SaleResponseData and finishes with RESULT_OK. Field 0
     * is the response code, then 1 time, 2 date, 3 RRN, 4 auth code, 5 issuer script, 6 batch, 8
     * the internal card field and 9 the SE number. Missing fields become null. Auth code, stan and
     * SE number are saved to preferences, and RupayOfflineTran is set to 1.
     */
    private void returnOfflineTransaction(String val) {
        try {
            ServiceManager.getInstence().getPboc().stopTransfer();
        } catch (Exception e) {
        }
        try {
            String systrace = PreferenceManager.getDefaultSharedPreferences(this).getString("Systrace", "000001");
            SaleResponseData saleResponses = new SaleResponseData();
            // split drops trailing empty strings. For the zero-filled records built in this class,
            // values holds 8 items, so the internal card and SE number fields fall into their
            // catches and become null.
            String[] values = val.split("\\|");
            String str = BasicFunctions.getResponseString(getApplicationContext(), values[0]);
            saleResponses.setResponseCode(values[0]);
            saleResponses.setResponsestring(str);
            saleResponses.setRequest_response(val);
            if (str.equalsIgnoreCase("Approved or completed successfully")) {
                try {
                    saleResponses.setIssuerScript(values[5]);
                } catch (Exception e) {
                    saleResponses.setIssuerScript("");
                }

                // The details are read only when the script field is empty. When a script is
                // present, only the success flag is set.
                if (saleResponses.getIssuerScript().isEmpty() && str.equalsIgnoreCase("Approved or completed successfully")) {
                    try {
                        saleResponses.setTime(values[1]);
                        Log.d("Time :", saleResponses.getTime());
                    } catch (Exception e) {
                        saleResponses.setTime(null);
                    }
                    try {
                        saleResponses.setDate(values[2]);
                        Log.d("Date :", saleResponses.getDate());
                    } catch (Exception e) {
                        saleResponses.setDate(null);
                    }
                    try {
                        saleResponses.setRrn(values[3]);
                        Log.d("RRN :", saleResponses.getRrn());
                    } catch (Exception e) {
                        saleResponses.setRrn(null);
                    }
                    try {
                        saleResponses.setAuth_code(values[4]);
                        SaveUtils.saveAuth("PREFERENCE", getApplicationContext(), "AUTH", saleResponses.getAuth_code());
                        Log.d("AuthCode :", saleResponses.getAuth_code());
                    } catch (Exception e) {
                        saleResponses.setAuth_code(null);
                    }
                    try {
                        saleResponses.setBatch_no(values[6]);
                        Log.d("BatchNo :", saleResponses.getBatch_no());
                    } catch (Exception e) {
                        saleResponses.setBatch_no(null);
                    }
                    try {
                        saleResponses.setStan(systrace);
                        Log.d("Stan :", saleResponses.getStan());
                        SaveUtils.saveStan("PREFERENCE", getApplicationContext(), "STAN", saleResponses.getStan());
                    } catch (Exception e) {
                        saleResponses.setStan(null);
                    }
                    try {
                        saleResponses.setInternalnal_Card(values[8]);
                        Log.d("InternationalCard :", saleResponses.getInternalnal_Card());
                    } catch (Exception e) {
                        saleResponses.setInternalnal_Card(null);
                    }
                    try {
                        saleResponses.setSE_Number(values[9]);
                        Log.d("SE NO :", saleResponses.getSE_Number());
                        SaveUtils.saveSENo("PREFERENCE", getApplicationContext(), "SE_NUMBER", saleResponses.getSE_Number());
                    } catch (Exception e) {
                        saleResponses.setSE_Number(null);
                    }
                    saleResponses.setProperTxnResult(true);
                } else {
                    saleResponses.setProperTxnResult(true);
                }
            }

            ArrayList<SaleResponseData> alSallData = new ArrayList<>();
            alSallData.add(saleResponses);

            ArrayList<EMVResponseData> mEmvData = new ArrayList<>();
            EMVResponseData emvResponses = new EMVResponseData();
            emvResponses.setKsn(ksn.replace(" ", ""));
            emvResponses.setTrack_data(trackData.replace(" ", ""));
            emvResponses.setMasked_pan(maskedPan);
            emvResponses.setPin_block(pinBlock);
            emvResponses.setEmv_tags(emvTags.replace(" ", ""));
            emvResponses.setEmv_AID(emvAid.replace(" ", ""));
            emvResponses.setEmv_TVR(emvTvr.replace(" ", ""));
            emvResponses.setEmv_CVMR(emvCvmr);
            emvResponses.setEmv_TSI(emvTsi.replace(" ", ""));
            emvResponses.setEmvTc(emvTc.replace(" ", ""));
            emvResponses.setEmv_APPLName(emvApplName);
            emvResponses.setCardHolderName(strCardHolderName);

            if (pinBlock != null && pinBlock.isEmpty()) {
                emvResponses.setPinEntered(true);
            } else {
                emvResponses.setPinEntered(false);
            }
            try {
                // Card type comes from pan. If pan is null or shorter than six characters, the
                // last computed strCardType is used instead.
                emvResponses.setCardType(ClsGetCardType.getCardType(getApplicationContext(), pan.substring(0, 6)));
            } catch (Exception e1) {
                e1.printStackTrace();
                emvResponses.setCardType(strCardType);
            }
            emvResponses.setIssuerScriptWrite(false);
            emvResponses.setEmvResponseCode("00");
            emvResponses.setEmv_CVMR(emvCvmr);
            emvResponses.setIssuerScriptResult(mStr9F5BTag);

            emvResponses.setEmvISOffline(isCancelOrPinBypass);
            mEmvData.add(emvResponses);

            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putSerializable("SalesData", alSallData);
            b.putSerializable("EmvData", mEmvData);
            b.putSerializable("isOfflineTrans", mIsOfflineTransaction);
            b.putSerializable("RupayOfflineTran", "1");

            if (cardTxnType == CardType.MAG_CARD) {
                b.putString("ResponseCallFrom", getString(R.string.swipe_txn));
            } else if (cardTxnType == CardType.IC_CARD) {
                b.putString("ResponseCallFrom", getString(R.string.chip_txn));
            } else if (cardTxnType == CardType.RF_CARD) {
                b.putString("ResponseCallFrom", getString(R.string.nfc_txn));
            }
            // A balance enquiry also returns the balance cut from str9F10 as updatedBalance.
            if (callFromCode == EnumTransactionList.SALE_BALANCE_ENQUIRY.ordinal()) {
                b.putString("updatedBalance", str9F10);
            }
            intent.putExtras(b);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the reversal record from the RRN of the last reply, the current card data, the tags
     * plus script, and the given response code. It is written through replaceReveralFile under the
     * caller's flag. With no reply yet, the RRN stays empty, and an unmatched caller code leaves
     * the flag unset.
     */
    private void replaceReversalFile(String tagsAndScript, String responseCode) {
        String rrn = "";
        try {
            rrn = saleResponses.get(0).getRrn();
        } catch (Exception e) {

        }

        String reversalSaveData = terminalId + "|" + merchantId + "|" + maskedPan + "|"
                + rrn + "|" + whichCardOption + "|" + HttpClient1.strAppVer + "|" +
                ksn.replace(" ", "") + trackData.replace(" ", "") + "|" + emvTags + "|" + tagsAndScript + "|" + responseCode;
        ReversalDataModel reversalDataModel;

        try {
            reversalDataModel = new ReversalDataModel();
            reversalDataModel.setReversaliccdata("");
            reversalDataModel.setReversaltrackdata("");

            if (callFromCode == EnumTransactionList.COP.ordinal()) {
                reversalDataModel.setReversalflag("COP");
            } else if (callFromCode == EnumTransactionList.SALE.ordinal()) {
                reversalDataModel.setReversalflag("Sale");
            } else if (callFromCode == EnumTransactionList.PRE_AUTH.ordinal()) {
                reversalDataModel.setReversalflag("PreAuth");
            } else if (callFromCode == EnumTransactionList.SALE_LOAD_MONEY.ordinal()) {
                reversalDataModel.setReversalflag("Sale_load_money");
            } else if (callFromCode == EnumTransactionList.SALE_BALANCE_UPDATE.ordinal()) {
                reversalDataModel.setReversalflag("Sale_balance_update");
            }

            reversalDataModel.setReversalsavedata(reversalSaveData);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            ConstantDeclaration.replaceReveralFile(reversalDataModel.getReversalflag() + "|" + reversalDataModel.getReversaliccdata() + "|" + reversalDataModel.getReversaltrackdata() + "|" + reversalDataModel.getReversalsavedata() + "|" + reversalDataModel.getReversaltranid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the kernel and ends as cancelled, with msg in Result.
     */
    final void returnFailedResultWithMsg(String msg) {
        try {
            ServiceManager.getInstence().getPboc().stopTransfer();
        } catch (Exception e) {

        }
        Intent intent = new Intent();
        intent.putExtra("Result", msg);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Back and home both abort with transaction_aborted. Unlike onBackPressed, no reversal is
     * considered here, even after issuer data was sent.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivBack) {
            showTransactionError(getString(R.string.transaction_aborted));
        } else if (id == R.id.homeButton) {
            try {
                showTransactionError(getString(R.string.transaction_aborted));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Kernel callback for a detected card. Swipes are checked here: a chip-capable stripe without
     * fallback is refused, and a service code digit 6 with a listed prefix on type 2 or 5 goes
     * straight to continueAfterPin. Other swipes confirm through the handler. Chip and tap only
     * record the entry method, since their data arrives in later callbacks.
     */
    @Override
    public void findingCard(int cardType, Intent intent) {
        if (promptDialog != null) {
            promptDialog.dismiss();
        }
        switch (cardType) {
            case CardType.MAG_CARD: {
                cardTxnType = CardType.MAG_CARD;
                whichCardOption = "SWIPE";
                OutputMagCardInfo magCardInfo = new OutputMagCardInfo(intent);
                pan = magCardInfo.getPAN();
                strTrack2 = magCardInfo.getTrack2HexString();
                // With a track ending =2512201..., the digit seven characters after = is 1, which
                // becomes serviceCode. The check below reads the fifth character after =, which is
                // 2 here, so without fallback this swipe is sent to REQUEST_CHIP_TXN.
                serviceCode = Integer.parseInt(strTrack2.substring(strTrack2.indexOf("=") + 7, strTrack2.indexOf("=") + 8));
                // A chip card must not be swiped unless the chip already failed
                if (Integer.parseInt(strTrack2.split("=")[1].substring(4, 5)) == 2 && !fallback) {
                    mHandler.sendEmptyMessage(REQUEST_CHIP_TXN);
                    break;
                }
                GlobleData.getInstance().card.magCardInfo = magCardInfo;
                // This path skips the PIN screen and the confirm step. continueAfterPin loads the
                // track and sends the request immediately.
                if (serviceCode == 6 && askBin(pan.substring(0, 6)) && (transaction == 2 || transaction == 5)) {
                    isCancelOrPinBypass = false;
                    continueAfterPin(false);
                    break;
                }
                mHandler.sendEmptyMessage(CONFIRM_CARD_NO);
                break;
            }
            case CardType.IC_CARD:
                whichCardOption = "CHIP";
                cardTxnType = CardType.IC_CARD;
                break;
            case CardType.RF_CARD:
                whichCardOption = "TAP";
                cardTxnType = CardType.RF_CARD;
                break;
            default:
                break;
        }
        // The card type goes into shared data in every case, including a refused swipe.
        GlobleData.getInstance().card.setType(cardType);
    }

    @Override
    @SuppressLint("LongLogTag")
    public void confirmCardInfo(Intent intent) {
        // isFindCard is cleared before the handler runs, so pausing the screen no longer restarts
        // the search or stops the kernel.
        isFindCard = false;
        OutputCardInfoData cardInfoData = new OutputCardInfoData(intent);
        GlobleData.getInstance().card.icCardInfo = cardInfoData;
        pan = cardInfoData.getPAN();
        mHandler.sendEmptyMessage(CONFIRM_CARD_NO);
    }

    @Override
    public void requestInputPIN(boolean ifOnlinePin, int pinTryCount) {
        // Stored so goToPinpadActivity can pass it on, and queued so the PIN screen opens on the
        // main thread.
        this.ifOnlinePin = ifOnlinePin;
        mHandler.sendEmptyMessage(REQUEST_PIN_PAD);
    }

    @Override
    public void requestSinature() {
        // Queued so the signature confirmation reaches the kernel from the main thread.
        mHandler.sendEmptyMessage(REQUEST_SINATURE);
    }

    /**
     * Maps kernel error codes to outcomes. -70001 sets fallback and asks for a swipe. -5 and 170
     * end the screen, -3 and -11 show a restartable error, and -8 restarts the trade at once. Any
     * other code, including a missing one, which reads as 65282, asks for the card again.
     */
    @Override
    public void onError(Intent intent) {
        int errorCode = intent.getIntExtra("code", 65282);
        PBOCErrorCode.getErrorMsgByCode(errorCode);
        if (errorCode == -70001) {
            fallback = true;
            showErrorDialog(getResources().getString(R.string.chip_error_use_mag), true);
        } else if (errorCode == -5) {
            showTransactionError(getResources().getString(R.string.emv_app_block));
        } else if (errorCode == -3) {
            showErrorDialog(getResources().getString(R.string.emv_card_block), true);
        } else if (errorCode == -11) {
            showErrorDialog(getResources().getString(R.string.emv_card_denied), true);
        } else if (errorCode == 170) {
            showTransactionError(getResources().getString(R.string.transaction_cancelled));
        } else if (errorCode == -8) {
            onStartTrade();
        } else {
            showErrorDialog(getResources().getString(R.string.find_card_again), true);
        }
    }

    /**
     * Shows message in an alert. When restartOnConfirm is set, OK either waits for the card to be
     * removed or starts CardPresenceMonitorThread. If a second tap was requested and issuer tags
     * are present, an E2 reversal is sent instead and nothing is shown.
     */
    void showErrorDialog(final String message, final boolean restartOnConfirm) {
        isErrorMsgShowing = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shouldAskForDoubleTap && (!tag71Data.isEmpty() || !tag72Data.isEmpty() || !tag91Data.isEmpty())) {
                    reversalResponseCode = "E2";
                    reverseSaleRequest(saleResponses, reversalTagsValue + issuerScriptTag, reversalResponseCode);
                } else {
                    final CustomAlertDialog alertDialog = new CustomAlertDialog(CardPaymentActivity.this, 1);
                    alertDialog.setTitleText(message);
                    alertDialog.show();
                    alertDialog.showConfirmButton(true);
                    if (restartOnConfirm) {
                        alertDialog.setConfirmClickListener(new CustomAlertDialog.OnCustomClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog customAlertDialog) {
                                // The flag is cleared first, so the card presence monitor redraws
                                // the insert/swipe prompt and restarts when no card is present.
                                isErrorMsgShowing = false;
                                alertDialog.dismiss();
                                if (CardReaderHelper.getInstance().isCardAvailable()) {
                                    removeCardAgainStartTran();
                                } else {
                                    new CardPresenceMonitorThread(CardPaymentActivity.this).start();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Stops the running transfer, waits 50 ms, then starts a new one through onStartTrade.
     */
    void restartTransaction() {
        try {
            ServiceManager.getInstence().getPboc().stopTransfer();
        } catch (Exception e) {
        }
        try {
            Thread.sleep(50L);
            onStartTrade();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the remove card dialog only for a chip entry. Other entry methods leave the screen as
     * it is.
     */
    public void removeCard() {
        if (whichCardOption.equalsIgnoreCase(getString(R.string.chip_txn))) {
            try {
                if (mCustomDialog != null) {
                    mCustomDialog.dismiss();
                    mCustomDialog = null;
                }
                mCustomDialog = new CustomDialog(CardPaymentActivity.this, R.layout.layout_custom_remove_card);
                mCustomDialog.show();
                mCustomDialog.startAnimation();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Must run on a thread without its own looper, since Looper.prepare throws otherwise.
     * Looper.loop blocks that thread until the listener quits it. The kernel takes 1-based
     * indexes, so the first list entry is sent as 1. A negative index aborts the transaction.
     */
    @Override
    public void selectApplication(List<String> list) {
        Looper.prepare();
        final Looper looper = Looper.myLooper();
        EnterDialog enterDialog = new EnterDialog(this);
        enterDialog.showListChoseDialog("please chose application!", list.toArray(new String[list.size()]),
                new OnChoseListener() {
                    @Override
                    public void Chose(int index) {
                        if (index >= 0) {
                            try {
                                ServiceManager.getInstence().getPboc().selectApplication(index + 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                returnFailedResultWithMsg(getString(R.string.transaction_aborted));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        looper.quit();
                    }
                });
        Looper.loop();
    }

    /**
     * Kernel request for online authorisation. It shows progress and stores the AA data. It then
     * fills strTrack2, pan and maskedPan from the intent or tag 9F6B, and sets emvTags to field 55
     * for the listed card types. Chip and swipe then load and send the sale. For a tap payment,
     * the CVM code decides first.
     */
    @Override
    public void AARequestOnlineProcess(Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCustomDialog != null && mCustomDialog.isShowing()) {
                    mCustomDialog.dismiss();
                    mCustomDialog = null;
                }
                mCustomDialog = new CustomDialog(CardPaymentActivity.this, R.layout.layout_custom_progress);
                mCustomDialog.show();
                mCustomDialog.startAnimation();
                if (PinPadActivity.pindialog != null) {
                    PinPadActivity.pindialog.dismiss();
                }
            }
        });
        isOnlineProcess = true;
        OutputPBOCAAData aaData = new OutputPBOCAAData(intent);
        GlobleData.getInstance().card.icAAData = aaData;
        try {
            // A tap with no track 2 in the intent falls back to tag 9F6B. The read is then marked
            // as stripe form, and pan and maskedPan come from the part before D.
            if (strTrack2.isEmpty() && cardTxnType == CardType.RF_CARD) {
                strTrack2 = intent.getExtras().get("track2").toString();
                if (strTrack2 == null || strTrack2.isEmpty()) {
                    byte[] emvTlvData = ServiceManager.getInstence().getPboc().getEmvTlvData(0x9F6B);
                    strTrack2 = BCDHelper.hex2DebugHexString(emvTlvData, emvTlvData.length);
                    if (strTrack2.contains(" ")) {
                        strTrack2 = strTrack2.replaceAll("\\s", "");
                    }
                    isMagStripeCTLS = true;
                    pan = strTrack2.split("D")[0];
                    maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                }
            } else if (cardTxnType == CardType.IC_CARD) {
                strTrack2 = GlobleData.getInstance().card.getTrack2();
            }
        } catch (Exception e) {
            // When the track2 extra is missing, toString on null throws, so the same 9F6B fallback
            // is repeated here.
            if (strTrack2.isEmpty() && cardTxnType == CardType.RF_CARD) {
                if (strTrack2 == null || strTrack2.isEmpty()) {
                    try {
                        byte[] emvTlvData = ServiceManager.getInstence().getPboc().getEmvTlvData(0x9F6B);
                        strTrack2 = BCDHelper.hex2DebugHexString(emvTlvData, emvTlvData.length);
                        if (strTrack2.contains(" ")) {
                            strTrack2 = strTrack2.replaceAll("\\s", "");
                        }
                        isMagStripeCTLS = true;
                        pan = strTrack2.split("D")[0];
                        maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                    } catch (Exception e1) {
                    }
                }
            } else if (cardTxnType == CardType.IC_CARD) {
                strTrack2 = GlobleData.getInstance().card.getTrack2();
            }
        }
        try {
            // The AA data's masked PAN is kept only if it contains *. Otherwise the PAN extra is
            // masked, keeping the first six and last four characters.
            if (maskedPan == null || maskedPan.isEmpty()) {
                maskedPan = aaData.getMaskedPan();
                pan = intent.getExtras().get("PAN").toString();
                if (maskedPan == null || maskedPan.isEmpty() || !maskedPan.contains("*")) {
                    maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                }
            }
        } catch (Exception e) {
        }
        // The first six track digits before D decide whether field 55 is sent with the request.
        strCardType = ClsGetCardType.getCardType(CardPaymentActivity.this, String.valueOf((long) Integer.parseInt(strTrack2.split("D")[0].substring(0, 6))));
        if (strCardType.equalsIgnoreCase("RUPAY") || strCardType.equalsIgnoreCase("RUPAYUI") || strCardType.equalsIgnoreCase("RUPAIYA")) {
            emvTags = aaData.get55Field();
        } else {
            emvTags = "";
        }
        if (cardTxnType == CardType.IC_CARD) {
            loadChipCardData();
            prepareSaleWebService();
        } else if (cardTxnType == CardType.MAG_CARD) {
            loadSwipeCardData();
            prepareSaleWebService();
        } else if (cardTxnType == CardType.RF_CARD) {
            if (transaction != 3 && transaction != 100 && transaction != 7 && transaction != 8
                    && transaction != 9 && transaction != 10) {
                // Cardholder verification requested by the contactless kernel
                byte cvmCode = new OutputQPBOCResult(intent).getCvmCode();
                // Codes 0, 16 and 48 continue to continueAfterPin, and 32 asks for a PIN first.
                // Any other code returns with no further action.
                if (cvmCode != 0 && cvmCode != 16) {
                    if (cvmCode == 32) {
                        mHandler.sendEmptyMessage(REQUEST_PIN_PAD);
                        return;
                    }
                    if (cvmCode != 48) {
                        return;
                    }
                }
                continueAfterPin(false);
            } else {
                // The card-data-only group loads the tap data in its read form and hands it back
                // through callTransactionService.
                if (isMagStripeCTLS) {
                    loadSwipeCardData();
                } else {
                    loadTapCardData();
                }
                callTransactionService();
            }
        }
    }

    /**
     * Final kernel callback. For a tap it first fills the track, PAN and masked PAN. For every
     * entry it builds issuerScriptTag for the listed card types, then runs the AIP check for the
     * card type named in that test. Result 64257 starts the tap online path, 516 handles errors
     * and reversals, 513 and 518 finish online or offline, and 514 declines or returns type 3 card
     * data.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void transactionResult(int result, Intent intent) {
        new OutputPBOCResult(intent).getTCData();
        Log.e("onTransactionResult", "result:" + result);
        if (cardTxnType == CardType.RF_CARD) {
            OutputQPBOCResult qpbocResult = new OutputQPBOCResult(intent);
            GlobleData.getInstance().card.qicCard = qpbocResult;
            try {
                // A tap that has not produced a track 2 yet takes it from tag 9F6B and is marked
                // as a stripe-form read.
                if (strTrack2.isEmpty()) {
                    if (strTrack2 == null || strTrack2.isEmpty()) {
                        byte[] emvTlvData = ServiceManager.getInstence().getPboc().getEmvTlvData(0x9F6B);
                        strTrack2 = BCDHelper.hex2DebugHexString(emvTlvData, emvTlvData.length);
                        if (strTrack2.contains(" ")) {
                            strTrack2 = strTrack2.replaceAll("\\s", "");
                        }
                        isMagStripeCTLS = true;
                        pan = strTrack2.split("D")[0];
                        maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                    }
                } else if (cardTxnType == CardType.IC_CARD) {
                    strTrack2 = GlobleData.getInstance().card.getTrack2();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                if (strTrack2.isEmpty()) {
                    if (strTrack2 == null || strTrack2.isEmpty()) {
                        try {
                            byte[] emvTlvData = ServiceManager.getInstence().getPboc().getEmvTlvData(0x9F6B);
                            strTrack2 = BCDHelper.hex2DebugHexString(emvTlvData, emvTlvData.length);
                            if (strTrack2.contains(" ")) {
                                strTrack2 = strTrack2.replaceAll("\\s", "");
                            }
                            isMagStripeCTLS = true;
                            pan = strTrack2.split("D")[0];
                            maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                        } catch (Exception e2) {
                            e1.printStackTrace();
                        }
                    }
                } else if (cardTxnType == CardType.IC_CARD) {
                    strTrack2 = GlobleData.getInstance().card.getTrack2();
                }
            }
            try {
                // Masked PAN comes from the result or is built from the PAN extra; if that extra
                // is missing, the catch uses the result's PAN.
                if (maskedPan == null || maskedPan.isEmpty()) {
                    maskedPan = qpbocResult.getMaskedPan();
                    pan = intent.getExtras().get("PAN").toString();
                    if (pan.isEmpty()) {
                        pan = qpbocResult.getPAN();
                    }
                    if (maskedPan == null || maskedPan.isEmpty() || !maskedPan.contains("*")) {
                        maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                pan = qpbocResult.getPAN();
                try {
                    maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                } catch (Exception e2) {
                    e1.printStackTrace();
                }
            }
        }
        String cardType;
        try {
            cardType = ClsGetCardType.getCardType(getApplicationContext(), pan.substring(0, 6));
        } catch (Exception e1) {
            e1.printStackTrace();
            cardType = "";
        }
        // RuPay cards report the issuer script result in tag 9F5B
        try {
            if (cardType.equalsIgnoreCase("RUPAY") || cardType.equalsIgnoreCase("RUPAYUI") || cardType.equalsIgnoreCase("RUPAIYA")) {
                if (cardTxnType == CardType.RF_CARD) {
                    // A tap reads the script result from tag 9F5B, and a result containing ten
                    // zeros clears the tag. A contact read uses getScriptResult and always adds
                    // the 9F5B05 prefix.
                    String scriptResult = Utils.bcd2Str(ServiceManager.getInstence().getPboc().getEmvTlvData(0x9F5B), 5);
                    if (scriptResult != null) {
                        Log.e("9F5B", "data:" + scriptResult);
                        if (scriptResult.contains("0000000000")) {
                            issuerScriptTag = "";
                        } else {
                            issuerScriptTag = "9F5B05" + scriptResult;
                        }
                    }
                } else {
                    byte[] scriptResult = ServiceManager.getInstence().getPboc().getScriptResult();
                    issuerScriptTag = "9F5B05" + Utils.bcd2Str(scriptResult, 5);
                }
            } else {
                issuerScriptTag = "";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            issuerScriptTag = "";
        }
        // Any tag containing the text null is cleared, so it is not appended to a reversal.
        if (issuerScriptTag.contains("null")) {
            issuerScriptTag = "";
        }
        // The tags saved before the request are reloaded here for any reversal this callback
        // sends.
        reversalTagsValue = SaveUtils.getReversalTagsValue("PREFERENCE", CardPaymentActivity.this, "REVERSALTAGSVALUE", " ");
        if (maskedPan != null && !maskedPan.isEmpty()) {
            strCardType = ClsGetCardType.getCardType(getApplicationContext(), maskedPan.substring(0, 6));
        } else {
            strCardType = ClsGetCardType.getCardType(getApplicationContext(), strTrack2.substring(0, 6));
        }
        if (strCardType.equalsIgnoreCase("amex")) {
            // A cleared first bit of the second AIP byte means a mag stripe mode contactless read
            try {
                // The AIP bits are split into two halves, and the first bit of the second half
                // decides stripe mode. A second byte of 00000000 sets it; 10000000 clears it. In
                // stripe mode the track is then read from tag DF03.
                String aipBits = ConstantDeclaration.byteToBinary(ServiceManager.getInstence().getPboc().getEmvTlvData(0x82));
                int half = aipBits.length() / 2;
                String[] aipBytes = new String[2];
                aipBytes[0] = aipBits.substring(0, half);
                aipBytes[1] = aipBits.substring(half);
                Log.e("82byte2", aipBytes[1]);
                try {
                    if (aipBytes[1].substring(0, 1).equalsIgnoreCase("0")) {
                        isMagStripeCTLS = true;
                    } else {
                        isMagStripeCTLS = false;
                    }
                } catch (Exception e2) {
                    isMagStripeCTLS = false;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (isMagStripeCTLS) {
                try {
                    strTrack2 = BCDHelper.bcdToString(ServiceManager.getInstence().getPboc().getEmvTlvData(0xDF03));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Codes other than 64257 pass through the checks below. 64257 takes the online tap path in
        // the else branch.
        if (result != 64257) {
            if (result == 516) {
                // Code 516 branches by outcome. ui_code 32 asks for the card again. ui_code 34 and
                // error -3 end with a removal task when no restart is pending, and 28 asks for
                // chip. After these checks, issuer data or a pending reversal file leads to a
                // reversal.
                byte uiCode = intent.getByteExtra("ui_code", (byte) 21);
                int errorCode = intent.getIntExtra("code", 0);
                if (uiCode == 32) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorDialog(getResources().getString(R.string.find_card_again), true);
                        }
                    });
                    return;
                }
                if (uiCode == 34) {
                    if (!startFlg) {
                        if (PinPadActivity.pindialog != null) {
                            PinPadActivity.pindialog.dismiss();
                        }
                        new CardRemovalErrorTask(this, getResources().getString(R.string.application_blocked)).execute();
                    }
                    return;
                }
                if (uiCode == 28) {
                    showErrorDialog(getResources().getString(R.string.use_chip), true);
                    return;
                }
                if (errorCode == -3) {
                    if (!startFlg) {
                        if (PinPadActivity.pindialog != null) {
                            PinPadActivity.pindialog.dismiss();
                        }
                        new CardRemovalErrorTask(this, getResources().getString(R.string.card_blocked)).execute();
                    }
                    return;
                }
                // With no issuer data received, a pending reversal file still causes a reversal.
                // Otherwise the trade only ends when no restart is pending, once the card is asked
                // out with beeps, as for the card errors above.
                if (tag71Data.isEmpty() && tag72Data.isEmpty() && tag91Data.isEmpty()) {
                    try {
                        reversalFileData = ConstantDeclaration.getReversalFileData();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    if (reversalFileData.length() != 0) {
                        reverseSaleRequest(saleResponses, reversalTagsValue + issuerScriptTag, reversalResponseCode);
                        return;
                    }
                    if (!startFlg) {
                        if (PinPadActivity.pindialog != null) {
                            PinPadActivity.pindialog.dismiss();
                        }
                        new CardRemovalErrorTask(this, getResources().getString(R.string.trade_terminated)).execute();
                    }
                    return;
                }
                reversalResponseCode = "E2";
                reverseSaleRequest(saleResponses, reversalTagsValue + issuerScriptTag, reversalResponseCode);
                return;
            }
            // 513 and 518 are the finish codes handled next. 514 skips ahead to the decline path,
            // and any other code returns with no action.
            if (result != 514) {
                if (result != 513 && result != 518) {
                    return;
                }
                if (isOnlineProcess) {
                    // After an online request with no tags 71 or 72, the result goes straight
                    // back: chip through the removal task, tap through returnChipResult, swipe
                    // through returnMagResult. With such tags, handleSaleResponse receives the
                    // script result from getScriptResult for contact cards, or from 9F5B for taps.
                    if (tag71Data.isEmpty() && tag72Data.isEmpty()) {
                        // With no host reply, and offline marked YES on the PIN screen, the screen
                        // ends as a user cancel.
                        if (saleResponses == null && mIsOfflineTransaction.equals("YES")) {
                            showTransactionError(getResources().getString(R.string.user_cancel));
                            return;
                        }
                        // The inserted chip card is asked out, with beeps, before the chip result
                        if (cardTxnType == CardType.IC_CARD) {
                            new CardRemovalChipTask(this).execute();
                            return;
                        }
                        if (cardTxnType == CardType.RF_CARD) {
                            returnChipResult(saleResponses);
                            return;
                        }
                        returnMagResult(saleResponses);
                        return;
                    }
                    try {
                        if (cardTxnType != CardType.RF_CARD) {
                            handleSaleResponse(Utils.bcd2Str(ServiceManager.getInstence().getPboc().getScriptResult(), 5), true);
                            return;
                        }
                    } catch (Exception e1) {
                        handleSaleResponse("", true);
                        return;
                    }
                    try {
                        handleSaleResponse(Utils.bcd2Str(ServiceManager.getInstence().getPboc().getEmvTlvData(0x9F5B), 5), true);
                    } catch (Exception e1) {
                        try {
                            handleSaleResponse("", true);
                        } catch (Exception e2) {
                            handleSaleResponse("", true);
                        }
                    }
                    return;
                }
                try {
                    // Offline approval: date and time tags are read, the track comes from tag 57
                    // when empty, the card data is loaded, and an approved 00 record is returned.
                    strDate = BCDHelper.bcdToString(ServiceManager.getInstence().getPboc().getEmvTlvData(0x9A));
                } catch (Exception e1) {
                }
                try {
                    strTime = BCDHelper.bcdToString(ServiceManager.getInstence().getPboc().getEmvTlvData(0x9F21));
                } catch (Exception e1) {
                }
                try {
                    if (strTrack2 == null || strTrack2.isEmpty()) {
                        byte[] emvTlvData = ServiceManager.getInstence().getPboc().getEmvTlvData(0x57);
                        strTrack2 = BCDHelper.hex2DebugHexString(emvTlvData, emvTlvData.length);
                        if (strTrack2.contains(" ")) {
                            strTrack2 = strTrack2.replaceAll("\\s", "");
                        }
                        pan = strTrack2.split("D")[0];
                        maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                    }
                } catch (Exception e1) {
                    showTransactionError(getResources().getString(R.string.transaction_cancelled));
                    return;
                }
                // The first two characters of the date are dropped, so a six-character value such
                // as 123456 keeps 3456.
                strDate = strDate.substring(2);
                if (cardTxnType == CardType.MAG_CARD) {
                    loadSwipeCardData();
                } else if (cardTxnType == CardType.IC_CARD) {
                    loadChipCardData();
                } else if (cardTxnType == CardType.RF_CARD) {
                    loadTapCardData();
                }
                returnOfflineTransaction("00|" + strTime + "|" + strDate + "|0000000000|000000||000000|000000||||");
                return;
            }
            // For any type other than 3, code 514 sends a reversal when issuer data exists, with
            // E1 for the listed types. A pending reversal file also leads to a reversal. Otherwise
            // the screen ends with trade_decline.
            if (transaction != 3) {
                if (!tag71Data.isEmpty() || !tag72Data.isEmpty() || !tag91Data.isEmpty()) {
                    strCardType = ClsGetCardType.getCardType(CardPaymentActivity.this, String.valueOf((long) Integer.parseInt(pan.split("D")[0].substring(0, 6))));
                    if (strCardType.equalsIgnoreCase("RUPAY") || strCardType.equalsIgnoreCase("RUPAYUI") || strCardType.equalsIgnoreCase("RUPAIYA")) {
                        reversalResponseCode = "E1";
                    }
                    reverseSaleRequest(saleResponses, reversalTagsValue + issuerScriptTag, reversalResponseCode);
                    return;
                }
                try {
                    reversalFileData = ConstantDeclaration.getReversalFileData();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (reversalFileData.length() != 0) {
                    reverseSaleRequest(saleResponses, reversalTagsValue + issuerScriptTag, reversalResponseCode);
                    return;
                }
                if (PinPadActivity.pindialog != null) {
                    PinPadActivity.pindialog.dismiss();
                }
                showTransactionError(getResources().getString(R.string.trade_decline));
                return;
            }
            try {
                // Type 3 reads the PAN from tag 57. When a masked PAN can be built, the card data
                // is loaded and returned through callTransactionService after this branch.
                pan = BCDHelper.bcdToString(ServiceManager.getInstence().getPboc().getEmvTlvData(0x57)).split("D")[0];
                maskedPan = maskString(pan, 6, pan.length() - 4, '*');
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if (maskedPan == null || maskedPan.isEmpty()) {
                if (PinPadActivity.pindialog != null) {
                    PinPadActivity.pindialog.dismiss();
                }
                showTransactionError(getResources().getString(R.string.trade_decline));
                return;
            }
            if (cardTxnType == CardType.MAG_CARD) {
                loadSwipeCardData();
            } else if (cardTxnType == CardType.IC_CARD) {
                loadChipCardData();
            } else if (cardTxnType == CardType.RF_CARD) {
                if (isMagStripeCTLS) {
                    loadSwipeCardData();
                } else {
                    loadTapCardData();
                }
            }
        } else {
            // Code 64257 is the online request for a tap. Progress is shown and the track and PAN
            // are filled, with 9F6B as fallback. For payment types the CVM code then decides
            // between PIN, continue or stop. The card-data-only group loads its data and falls
            // through to callTransactionService.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCustomDialog != null && mCustomDialog.isShowing()) {
                        mCustomDialog.dismiss();
                        mCustomDialog = null;
                    }
                    mCustomDialog = new CustomDialog(CardPaymentActivity.this, R.layout.layout_custom_progress);
                    mCustomDialog.show();
                    mCustomDialog.startAnimation();
                    if (PinPadActivity.pindialog != null) {
                        PinPadActivity.pindialog.dismiss();
                    }
                }
            });
            isOnlineProcess = true;
            OutputQPBOCResult qpbocResult = new OutputQPBOCResult(intent);
            GlobleData.getInstance().card.qicCard = qpbocResult;
            try {
                if (strTrack2.isEmpty() && cardTxnType == CardType.RF_CARD) {
                    strTrack2 = intent.getExtras().get("track2").toString();
                    if (strTrack2 == null || strTrack2.isEmpty()) {
                        byte[] emvTlvData = ServiceManager.getInstence().getPboc().getEmvTlvData(0x9F6B);
                        strTrack2 = BCDHelper.hex2DebugHexString(emvTlvData, emvTlvData.length);
                        if (strTrack2.contains(" ")) {
                            strTrack2 = strTrack2.replaceAll("\\s", "");
                        }
                        isMagStripeCTLS = true;
                        pan = strTrack2.split("D")[0];
                        maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                    }
                } else if (cardTxnType == CardType.IC_CARD) {
                    strTrack2 = GlobleData.getInstance().card.getTrack2();
                }
            } catch (Exception e1) {
                if (strTrack2.isEmpty() && cardTxnType == CardType.RF_CARD) {
                    if (strTrack2 == null || strTrack2.isEmpty()) {
                        try {
                            byte[] emvTlvData = ServiceManager.getInstence().getPboc().getEmvTlvData(0x9F6B);
                            strTrack2 = BCDHelper.hex2DebugHexString(emvTlvData, emvTlvData.length);
                            if (strTrack2.contains(" ")) {
                                strTrack2 = strTrack2.replaceAll("\\s", "");
                            }
                            isMagStripeCTLS = true;
                            pan = strTrack2.split("D")[0];
                            maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                        } catch (Exception e2) {
                        }
                    }
                } else if (cardTxnType == CardType.IC_CARD) {
                    strTrack2 = GlobleData.getInstance().card.getTrack2();
                }
            }
            try {
                if (maskedPan == null || maskedPan.isEmpty()) {
                    maskedPan = qpbocResult.getMaskedPan();
                    pan = intent.getExtras().get("PAN").toString();
                    if (pan.isEmpty()) {
                        pan = qpbocResult.getPAN();
                    }
                    if (maskedPan == null || maskedPan.isEmpty() || !maskedPan.contains("*")) {
                        maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                    }
                }
            } catch (Exception e1) {
                pan = qpbocResult.getPAN();
                try {
                    maskedPan = maskString(pan, 6, pan.length() - 4, '*');
                } catch (Exception e2) {
                }
            }
            new KernelDataRecord().setPiccDataRecord(qpbocResult.getKernelData(), null);
            if (transaction != 3 && transaction != 100 && transaction != 7 && transaction != 8
                    && transaction != 9 && transaction != 10) {
                byte cvmCode = qpbocResult.getCvmCode();
                if (cvmCode != 0 && cvmCode != 16) {
                    if (cvmCode == 32) {
                        mHandler.sendEmptyMessage(REQUEST_PIN_PAD);
                        return;
                    }
                    if (cvmCode != 48) {
                        return;
                    }
                }
                continueAfterPin(false);
                return;
            }
            if (!isMagStripeCTLS) {
                loadTapCardData();
            } else {
                loadSwipeCardData();
            }
        }
        callTransactionService();
    }

    /**
     * Resumes after PIN entry or bypass. For chip, the PIN data goes to the kernel, which then
     * makes the next callback. Swipe and tap load their data and send the sale at once. Any other
     * card type ends as a user cancel.
     */
    void continueAfterPin(boolean isNonePin) {
        if (cardTxnType == CardType.IC_CARD) {
            whichCardOption = "CHIP";
            try {
                ServiceManager.getInstence().getPboc().comfirmPinpad(GlobleData.getInstance().card.password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (cardTxnType == CardType.MAG_CARD) {
            whichCardOption = "SWIPE";
            loadSwipeCardData();
            prepareSaleWebService();
        } else if (cardTxnType == CardType.RF_CARD) {
            whichCardOption = "TAP";
            if (isMagStripeCTLS) {
                loadSwipeCardData();
            } else {
                loadTapCardData();
            }
            prepareSaleWebService();
        } else {
            showTransactionError(getResources().getString(R.string.user_cancel));
        }
    }

    /**
     * Fills the chip fields: request tags, masked PAN, encrypted track and key serial, 9F10,
     * emvTc, emvTvr, emvAid, application name, emvTsi, holder name, CVM result, and the PIN block
     * with its key serial. A TVR of ten zeros outside the card-data-only group, or any TVR not ten
     * characters long, ends the screen and stops loading.
     */
    void loadChipCardData() {
        Card card = GlobleData.getInstance().card;
        Map datas = GlobleData.getInstance().datas;
        byte[] password = card.password;
        strCardType = ClsGetCardType.getCardType(CardPaymentActivity.this, String.valueOf((long) Integer.parseInt(pan.split("D")[0].substring(0, 6))));
        if (strCardType.equalsIgnoreCase("RUPAY") || strCardType.equalsIgnoreCase("RUPAYUI") || strCardType.equalsIgnoreCase("RUPAIYA")) {
            // For the listed card types, any field 55 data set in AARequestOnlineProcess is kept
            // and the helper's data appended. Other types replace emvTags entirely.
            emvTags = emvTags + Card.getICCDataForChipRupay(strCardType);
        } else {
            emvTags = Card.getICCDataForChip(strCardType);
        }
        if (strTrack2.isEmpty()) {
            strTrack2 = GlobleData.getInstance().card.getTrack2();
        }
        maskedPan = card.getMaskPan();
        String trackdata = getTrackdata(card.getTrack2());
        try {
            trackData = trackdata.split("\\|")[0];
            ksn = trackdata.split("\\|")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PBOCBinder pboc = ServiceManager.getInstence().getPboc();
            try {
                byte[] emvTlvData = pboc.getEmvTlvData(0x9F10);
                if (emvTlvData != null) {
                    str9F10 = BCDHelper.hex2DebugHexString(emvTlvData, emvTlvData.length);
                    if (str9F10.contains(" ")) {
                        str9F10 = str9F10.replaceAll("\\s", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Failed reads of the TC, AID, application name and TSI leave null, which makes a
                // later replace call throw inside returnChipResult and end the screen with
                // transaction_failed.
                emvTc = BCDHelper.bcdToString(pboc.getEmvTlvData(0x9F26));
            } catch (Exception e) {
                emvTc = null;
            }
            try {
                emvTvr = BCDHelper.bcdToString(pboc.getEmvTlvData(0x95));
                if (emvTvr.equalsIgnoreCase("0000000000") && transaction != 3 && transaction != 100
                        && transaction != 7 && transaction != 8 && transaction != 9 && transaction != 10) {
                    showTransactionError(getString(R.string.force_tvr_invalid_cancel));
                    return;
                }
                if (emvTvr.length() != 10) {
                    showTransactionError(getString(R.string.force_tvr_invalid_cancel));
                    return;
                }
            } catch (Exception e) {
            }
            try {
                emvAid = BCDHelper.bcdToString(pboc.getEmvTlvData(0x4F));
            } catch (Exception e) {
                emvAid = null;
            }
            try {
                emvApplName = BCDHelper.bcdToString(pboc.getEmvTlvData(0x50));
                emvApplName = BasicFunctions.hexToString(emvApplName);
            } catch (Exception e) {
                emvApplName = null;
            }
            // The remaining tags are only read when 9F12 is available
            pboc.getEmvTlvData(0x9F12);
            try {
                emvTsi = BCDHelper.bcdToString(pboc.getEmvTlvData(0x9B));
            } catch (Exception e) {
                emvTsi = null;
            }
            try {
                byte[] emvTlvData = pboc.getEmvTlvData(0x5F20);
                // The name tag is read as hex digits, then turned back into text by hexToString; a
                // failed read gives an empty name.
                strCardHolderName = new String(BCDHelper.bcdToString(emvTlvData).getBytes(), "UTF-8");
                strCardHolderName = BasicFunctions.hexToString(strCardHolderName);
            } catch (Exception e) {
                strCardHolderName = "";
            }
            try {
                byte[] emvTlvData = pboc.getEmvTlvData(0x9F34);
                emvCvmr = new String(BCDHelper.bcdToString(emvTlvData).getBytes(), "UTF-8");
            } catch (Exception e) {
                emvCvmr = "";
            }
            pboc.getEmvTlvData(0x9F36);
        } catch (Exception e) {
        }
        try {
            // The PIN pad output is cut into two parts. Characters 2 to 17 form the block and
            // everything from character 20 on forms the key serial, joined by |. Output shorter
            // than 18 characters throws, and the catch makes it empty.
            String pinData = BCDHelper.bcdToString(password);
            if (pinData != null && !pinData.isEmpty()) {
                pinBlockData = pinData.substring(2, 18) + "|" + pinData.substring(20);
            } else {
                pinBlockData = "";
            }
        } catch (Exception e) {
            pinBlockData = "";
        }
        // pinBlock and pinKsn keep their earlier values when no PIN data was produced.
        if (!pinBlockData.isEmpty() && pinBlockData != null) {
            try {
                pinBlock = pinBlockData.split("\\|")[0];
                pinKsn = pinBlockData.split("\\|")[1];
            } catch (Exception e) {
                pinBlock = "";
                pinKsn = "";
            }
        }
    }

    // Returns the DUKPT encrypted track data and its KSN, separated by "|"
    public String getTrackdata(String track2) {
        // The track is padded on the right with spaces by padRight to 48, and every F becomes a
        // space, before hex encoding. Encryption runs only after calMacForDukpt returns 0. A
        // non-zero result or any exception returns "".
        String paddedTrack = StringUtils.padRight(track2, 48, ' ').replace("F", " ");
        PosByteArray macData = new PosByteArray();
        PosByteArray macKsn = new PosByteArray();
        try {
            if (ServiceManager.getInstence().getPinpad()
                    .calMacForDukpt(1, 2, HexUtil.hexStringToByteArray(HexString.stringToHex(paddedTrack)), macData, macKsn) == 0) {
                PosByteArray encryptedTrack = new PosByteArray();
                PosByteArray trackKsn = new PosByteArray();
                if (ServiceManager.getInstence().getPinpad()
                        .calDesForDukpt(1, 1, null, 3, HexUtil.hexStringToByteArray(HexString.stringToHex(paddedTrack)), encryptedTrack,
                                trackKsn) == 0) {
                    // The encrypted track and its key serial are turned into hex using only their
                    // len bytes, then joined by |.
                    return BCDHelper.bcdToString(encryptedTrack.buffer, 0, encryptedTrack.len) + "|"
                            + BCDHelper.bcdToString(trackKsn.buffer, 0, trackKsn.len);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Fills swipe and stripe-form tap fields. For a real swipe, the track, masked PAN, PAN and a
     * holder name from track 1 come from shared card data. For a stripe-form tap, the strTrack2
     * already set is encrypted. A failed encryption ends the screen with
     * error_loading_transaction.
     */
    void loadSwipeCardData() {
        Card card = GlobleData.getInstance().card;
        byte[] password = card.password;
        String trackdata;
        if (isMagStripeCTLS) {
            trackdata = getTrackdata(strTrack2);
        } else {
            trackdata = getTrackdata(card.getTrack2());
            maskedPan = card.getMaskPan();
            pan = GlobleData.getInstance().card.getPan();
            if (strCardHolderName.isEmpty()) {
                String track1 = card.magCardInfo.getTrack(1);
                try {
                    // The holder name is the part between the first two ^ in track 1, so
                    // B123^AB/CD^2512 gives AB/CD.
                    strCardHolderName = track1.split("\\^")[1];
                } catch (Exception e) {
                    strCardHolderName = "";
                }
            }
        }
        try {
            trackData = trackdata.split("\\|")[0];
            ksn = trackdata.split("\\|")[1];
        } catch (Exception e) {
            e.printStackTrace();
            returnFailedResultWithMsg(getResources().getString(R.string.error_loading_transaction));
        }
        // Without PIN data, the tags and pinBlockData are cleared, so pinBlock and pinKsn keep
        // whatever they held before.
        if (password != null) {
            String pinData = BCDHelper.bcdToString(password);
            if (pinData != null && !pinData.isEmpty()) {
                pinBlockData = pinData.substring(2, 18) + "|" + pinData.substring(20);
            } else {
                pinBlockData = "";
            }
            if (fallback) {
                emvTags = "fallback";
            } else {
                emvTags = "";
            }
        } else {
            emvTags = "";
            pinBlockData = "";
        }
        if (!pinBlockData.isEmpty() && pinBlockData != null) {
            try {
                pinBlock = pinBlockData.split("\\|")[0];
                pinKsn = pinBlockData.split("\\|")[1];
            } catch (Exception e) {
                pinBlock = "";
                pinKsn = "";
            }
        }
    }

    /**
     * Tap version of loadChipCardData. It reads the same fields, but the AID falls back to tag
     * 9F06, there is no TVR check, and failed reads keep earlier values. strTrack2 is taken from
     * shared data only before the online step, so a track built from 9F6B is kept.
     */
    void loadTapCardData() {
        Card card = GlobleData.getInstance().card;
        Map datas = GlobleData.getInstance().datas;
        byte[] password = card.password;
        if (strTrack2.isEmpty() && !isOnlineProcess) {
            strTrack2 = GlobleData.getInstance().card.getTrack2();
        }
        // Card type here comes from pan rather than the track, so pan must hold at least six
        // digits by this point.
        strCardType = ClsGetCardType.getCardType(CardPaymentActivity.this, String.valueOf((long) Integer.parseInt(pan.substring(0, 6))));
        if (strCardType.equalsIgnoreCase("RUPAY") || strCardType.equalsIgnoreCase("RUPAYUI") || strCardType.equalsIgnoreCase("RUPAIYA")) {
            emvTags = emvTags + Card.getICCDataForChipRupay(strCardType);
        } else {
            emvTags = Card.getICCDataForChip(strCardType);
        }
        if (maskedPan == null || maskedPan.isEmpty()) {
            maskedPan = card.getMaskPan();
        }
        String trackdata = getTrackdata(strTrack2);
        try {
            trackData = trackdata.split("\\|")[0];
            ksn = trackdata.split("\\|")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PBOCBinder pboc = ServiceManager.getInstence().getPboc();
            try {
                byte[] emvTlvData = pboc.getEmvTlvData(0x9F10);
                if (emvTlvData != null) {
                    str9F10 = BCDHelper.hex2DebugHexString(emvTlvData, emvTlvData.length);
                    if (str9F10.contains(" ")) {
                        str9F10 = str9F10.replaceAll("\\s", "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                emvTc = BCDHelper.bcdToString(pboc.getEmvTlvData(0x9F26));
            } catch (Exception e) {
            }
            try {
                emvTvr = BCDHelper.bcdToString(pboc.getEmvTlvData(0x95));
            } catch (Exception e) {
            }
            try {
                emvAid = BCDHelper.bcdToString(pboc.getEmvTlvData(0x4F));
            } catch (Exception e) {
            }
            // An empty AID from tag 4F is replaced by tag 9F06.
            if (emvAid.isEmpty()) {
                try {
                    emvAid = BCDHelper.bcdToString(pboc.getEmvTlvData(0x9F06));
                } catch (Exception e) {
                }
            }
            try {
                emvApplName = BCDHelper.bcdToString(pboc.getEmvTlvData(0x50));
                emvApplName = BasicFunctions.hexToString(emvApplName);
            } catch (Exception e) {
            }
            // The remaining tags are only read when 9F12 is available
            pboc.getEmvTlvData(0x9F12);
            try {
                emvTsi = BCDHelper.bcdToString(pboc.getEmvTlvData(0x9B));
            } catch (Exception e) {
            }
            try {
                byte[] emvTlvData = pboc.getEmvTlvData(0x5F20);
                strCardHolderName = new String(BCDHelper.bcdToString(emvTlvData).getBytes(), "UTF-8");
                strCardHolderName = BasicFunctions.hexToString(strCardHolderName);
            } catch (Exception e) {
            }
            try {
                byte[] emvTlvData = pboc.getEmvTlvData(0x9F34);
                emvCvmr = new String(BCDHelper.bcdToString(emvTlvData).getBytes(), "UTF-8");
            } catch (Exception e) {
            }
            pboc.getEmvTlvData(0x9F36);
        } catch (Exception e) {
        }
        try {
            String pinData = BCDHelper.bcdToString(password);
            if (pinData != null && !pinData.isEmpty()) {
                pinBlockData = pinData.substring(2, 18) + "|" + pinData.substring(20);
            } else {
                pinBlockData = "";
            }
        } catch (Exception e) {
            pinBlockData = "";
        }
        if (!pinBlockData.isEmpty() && pinBlockData != null) {
            try {
                pinBlock = pinBlockData.split("\\|")[0];
                pinKsn = pinBlockData.split("\\|")[1];
            } catch (Exception e) {
                pinBlock = "";
                pinKsn = "";
            }
        }
    }

    /**
     * Hands an approval with no issuer data to the contact kernel. If handing it over throws, the
     * sale finishes through handleSaleResponse instead.
     */
    void submitOnlineResult(String issuerScript, InputPBOCOnlineData inputData) {
        BasicFunctions.getTags(issuerScript);
        inputData.setAuthCode("");
        try {
            ServiceManager.getInstence().getPboc().inputOnlineProcessResult(inputData.getIntent());
        } catch (Exception e) {
            handleSaleResponse("", true);
        }
    }

    /**
     * Copies issuer tags from the host script into the online result. Tag 91 is kept in tag91Data,
     * and its text from the fifth character on becomes the auth code. Tag 71 and then 72 set the
     * IC data, so 72 wins when both are present; with neither, the IC data is null. Contact cards
     * get inputOnlineProcessResult, taps the contactless variant, and a failure finishes through
     * handleSaleResponse.
     */
    void applyIssuerScriptTags(String issuerScript, InputPBOCOnlineData inputData) {
        HashMap<String, String> tagData = BasicFunctions.getTags(issuerScript);
        if (issuerScript != null) {
            if (tagData.containsKey("91")) {
                tag91Data = tagData.get("91");
                // The first four characters are dropped, so ABCD1234 gives 1234.
                inputData.setAuthCode(tag91Data.substring(4));
            }
            if (tagData.containsKey("71")) {
                tag71Data = tagData.get("71");
                inputData.setICData(tag71Data);
            }
            if (tagData.containsKey("72")) {
                tag72Data = tagData.get("72");
                inputData.setICData(tag72Data);
            }
            if (!tagData.containsKey("72") && !tagData.containsKey("71")) {
                inputData.setICData(null);
            }
            try {
                if (cardTxnType == CardType.IC_CARD) {
                    ServiceManager.getInstence().getPboc().inputOnlineProcessResult(inputData.getIntent());
                } else if (cardTxnType == CardType.RF_CARD) {
                    ServiceManager.getInstence().getPboc().inputContactlessOnlineProcessResult(inputData.getIntent());
                }
            } catch (Exception e) {
                handleSaleResponse("", true);
            }
        }
    }

    /**
     * Rewrites the reversal record with the given tags and code on the UI thread, then sends the
     * reversal if there is a connection. It does nothing while isTxnInProcess is set, that is,
     * between sending a host request and its callback.
     */
    void reverseSaleRequest(ArrayList<SaleResponseData> saleResponses, final String tagsAndScript, final String responseCode) {
        if (!isTxnInProcess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCustomDialog != null) {
                        mCustomDialog.dismiss();
                        mCustomDialog = null;
                    }
                    replaceReversalFile(tagsAndScript, responseCode);
                    if (BasicFunctions.isInternetAvailable(CardPaymentActivity.this)) {
                        reversalRequest(responseCode, "");
                    } else {
                        showTransactionError(getString(R.string.net_conn_unavailable_reversal_failed));
                    }
                }
            });
        }
    }

    // Drops the decimal point and left pads the amount with zeros to 12 digits
    String padAmount(String amount) {
        if (amount.contains(".")) {
            amount = amount.replace(".", "");
        }
        int length = amount.length();
        // 25.00 becomes 2500 and then 000000002500. A value already 12 digits or longer is
        // returned unchanged.
        for (int i = 0; i < 12 - length; i++) {
            amount = "0" + amount;
        }
        return amount;
    }

    /**
     * Sends a sale, cash or pre-auth request under code 101 from the UI thread. The reply arrives
     * in setResponseCallback. isTxnInProcess is set before posting, so no reversal starts in
     * between.
     */
    public void requestToSaleTransaction(final String request) {
        isTxnInProcess = true;
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        xmlPort = ConstantDeclaration.funGetPortForRequest(CardPaymentActivity.this);
                        if (xmlPort.isEmpty()) {
                            xmlPort = "7111";
                        }
                    } catch (Exception e) {
                        xmlPort = "7111";
                    }
                    new UserManager(CardPaymentActivity.this, CardPaymentActivity.this).DoAction(xmlPort, 101, 101, request, "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UserManager callback. It clears isTxnInProcess and routes a non-empty reply by request code:
     * 101 sale, 102 status check, 103 reversal, 104 balance update. A null or empty reply only
     * shows a try again toast, and the screen stays open.
     */
    @Override
    public void setResponseCallback(String response, Integer requestCode) {
        isTxnInProcess = false;
        if (response != null && !response.equals("")) {
            switch (requestCode) {
                case 101:
                    getSaleTransactionResponse(response);
                    break;
                case 102:
                    getCheckTransactionStatusResponse(response);
                    break;
                case 103:
                    getReversalResponse(response);
                    break;
                case 104:
                    getBalanceUpdateResponse(response);
                    break;
                default:
                    break;
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "try again", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Parses the reply only while a request is marked as pending. A reply arriving after the flags
     * were cleared is dropped, and clearing them resets the state either way.
     */
    public void getSaleTransactionResponse(final String response) {
        if (saleInProgress && !pendingSysTrace.isEmpty()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saleInProgress = false;
                    pendingSysTrace = "";
                    SaleCashTransactionRequest saleRequest = new SaleCashTransactionRequest();
                    saleResponses = saleRequest.funGetSaleResponse(response, CardPaymentActivity.this);
                    funCallSaleResponse(saleResponses, saleResponses.get(0).isResult(), "0");
                }
            });
        } else {
            saleInProgress = false;
            pendingSysTrace = "";
        }
    }

    /**
     * Parses a status check reply and passes it on with source 1. A second missing answer then
     * leads to a reversal rather than another check.
     */
    public void getCheckTransactionStatusResponse(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<SaleResponseData> checkResponses = new CheckTransactionService()
                            .funGetCheckTransactionStausResponse(response, CardPaymentActivity.this);
                    funCallSaleResponse(checkResponses, checkResponses.get(0).isResult(), "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses the reversal reply with the masked PAN and ends the screen through
     * showReversalResponse.
     */
    public void getReversalResponse(final String response) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ArrayList<ReversalResponse> reversalResponses = new ReversalService()
                                .funGetReversalResponse(response, maskedPan, CardPaymentActivity.this);
                        showReversalResponse(reversalResponses, reversalResponses.get(0));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a load money or balance update reply and handles it like a direct reply, with source
     * 0.
     */
    public void getBalanceUpdateResponse(final String response) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LoadMoneyService service = new LoadMoneyService();
                        saleResponses = service.funGetLoadMoneyResponse(response, CardPaymentActivity.this);
                        funCallSaleResponse(saleResponses, saleResponses.get(0).isResult(), "0");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A second route for status check results, also handled as source 1.
     */
    @Override
    public void checkTranStateResponseCallBack(ArrayList<SaleResponseData> list, boolean isSuccessful) {
        funCallSaleResponse(list, isSuccessful, "1");
    }

    /**
     * Sends the status query under code 102 with saleTimeStamp appended. isTxnInProcess blocks
     * reversals until the reply arrives.
     */
    public void requestCheckTransactionService(String request) {
        isTxnInProcess = true;
        String message = "Check Transaction Status...";
        try {
            xmlPort = ConstantDeclaration.funGetPortForRequest(this);
            if (xmlPort.isEmpty()) {
                xmlPort = "7111";
            }
        } catch (Exception e) {
            xmlPort = "7111";
        }
        try {
            new UserManager(this, this).DoAction(xmlPort, 102, 102, request + "|" + saleTimeStamp, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prints a failed receipt, except for a balance update, then reads the pending reversal file.
     * If it holds the line written by replaceReversalFile, field 3 is the terminal, 4 the
     * merchant, 5 the masked PAN, 9 the key serial and track, and 10 the tags. An empty file ends
     * as transaction_failed, and a null or literal null response code is sent empty.
     */
    public void reversalRequest(String responseCode, String extraData) {
        if (callFromCode != EnumTransactionList.SALE_BALANCE_UPDATE.ordinal()) {
            try {
                String[] saleData = new String[4];
                saleData[0] = merchantId;
                saleData[1] = terminalId;
                saleData[2] = maskedPan;
                saleData[3] = amount;
                new PrintReceipt().printFailedReceipt(this, saleData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            reversalFileData = ConstantDeclaration.getReversalFileData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (reversalFileData.length() != 0) {
            try {
                terminalId = reversalFileData.split("\\|")[3];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                merchantId = reversalFileData.split("\\|")[4];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                maskedPan = reversalFileData.split("\\|")[5];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String strPlatformType = HttpClient1.strPlatformType;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String reversalAppVersion = reversalFileData.split("\\|")[8];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                reversalOriginalData = reversalFileData.split("\\|")[9];
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                reversalExtraData = reversalFileData.split("\\|")[10];
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (responseCode == null || responseCode.equalsIgnoreCase("") || responseCode.isEmpty() || responseCode.equals("null")) {
                responseCode = "";
            }
            requestReCallReversalServive(terminalId, merchantId, reversalTranId, reversalOriginalData, reversalExtraData + extraData, responseCode);
        } else {
            showTransactionError(getResources().getString(R.string.transaction_failed));
        }
    }

    /**
     * Builds the reversal request from the given fields and the TRX_ID in the bundle extra, which
     * is empty when absent. It is sent only when there is a connection.
     */
    public void requestReCallReversalServive(String terminalId, String merchantId, String tranId, String originalData, String extraData, String responseCode) {
        try {
            TRX_ID = getIntent().getBundleExtra("bundle").getString("TRX_ID");
        } catch (Exception e) {
            e.printStackTrace();
            TRX_ID = "";
        }
        if (BasicFunctions.isInternetAvailable(this)) {
            requestReversalService(ConstantDeclaration.reversal + terminalId + "|" + merchantId + "|" + tranId + "|" + originalData + "|" + extraData + "|"
                    + responseCode + "|" + HttpClient1.strAppVer + "||" + HttpClient1.strIntegration + "|"
                    + ConstantDeclaration.countryCode + "|" + TRX_ID + "|" + HttpClient1.strPlatformType);
        } else {
            showTransactionError(getString(R.string.net_connection_unavailable));
        }
    }

    /**
     * Sends the reversal under code 103. isTxnInProcess blocks another reversal until the reply
     * arrives.
     */
    public void requestReversalService(String request) {
        isTxnInProcess = true;
        String message = "Processing Reversal...";
        try {
            xmlPort = ConstantDeclaration.funGetPortForRequest(this);
            if (xmlPort.isEmpty()) {
                xmlPort = "7111";
            }
        } catch (Exception e) {
            xmlPort = "7111";
        }
        try {
            new UserManager(this, this).DoAction(xmlPort, 103, 103, request, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Common exit for failures. It stops the kernel in the background, then on the UI thread
     * dismisses the dialog and finishes as cancelled, with message in Result.
     */
    @SuppressLint("StaticFieldLeak")
    void showTransactionError(final String message) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ServiceManager.getInstence().getPboc().stopTransfer();
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (mCustomDialog != null && mCustomDialog.isShowing()) {
                    mCustomDialog.dismiss();
                    mCustomDialog = null;
                }
                Intent intent = new Intent();
                intent.putExtra("Result", message);
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        }.execute();
    }

    /**
     * While a card is still being looked for, the kernel is stopped when the screen leaves the
     * foreground; onStart restarts it on return. A finishing screen always stops it.
     */
    @Override
    protected void onStop() {
        try {
            if (isFindCard || isFinishing()) {
                ServiceManager.getInstence().getPboc().stopTransfer();
            }
        } catch (Exception e) {
        }
        super.onStop();
        if (mCustomDialog != null && mCustomDialog.isShowing()) {
            mCustomDialog.dismiss();
            mCustomDialog = null;
        }
        // The LEDs are switched off every time the screen leaves the foreground.
        LedUtil.closeAll();
    }

    /**
     * With no issuer tags, back ends the screen with an empty message. Once issuer data has been
     * handed to the card, it sends a reversal instead, with E1 for the listed card types.
     */
    @Override
    public void onBackPressed() {
        if (tag71Data.isEmpty()
                && tag72Data.isEmpty() && tag91Data.isEmpty()) {
            showTransactionError("");
        } else {
            String strCardType = ClsGetCardType.getCardType(CardPaymentActivity.this, String.valueOf((long) Integer.parseInt((pan.split("D"))[0].substring(0, 6))));
            if (strCardType.equalsIgnoreCase("RUPAY") || strCardType.equalsIgnoreCase("RUPAYUI") || strCardType.equalsIgnoreCase("RUPAIYA")) {
                reversalResponseCode = "E1";
            }
            reverseSaleRequest(saleResponses, reversalTagsValue + issuerScriptTag, reversalResponseCode);
        }
    }

    /**
     * Handles the PinPadActivity result. On OK it reads isNonePin, isCancel and
     * isOfflineTransaction. A cancel or bypass outside type 3 continues only for prefixes in
     * isWithinBinRange or starting with 34 or 37; otherwise it ends as a user cancel. Any other
     * result ends with the returned message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PIN_PAD:
                if (resultCode == Activity.RESULT_OK) {
                    boolean isNonePinReq = data.getBooleanExtra("isNonePin", false);
                    isCancelOrPinBypass = data.getBooleanExtra("isCancel", false);
                    mIsOfflineTransaction = data.getStringExtra("isOfflineTransaction");

                    // A track of 4111111111111111D2512... gives bin 411111 and the prefix 41,
                    // which is neither 34 nor 37.
                    long bin = Integer.parseInt((strTrack2.split("D"))[0].substring(0, 6));
                    if (isCancelOrPinBypass && transaction != 3) {
                        if (isWithinBinRange() ||
                                String.valueOf(bin).substring(0, 2).equalsIgnoreCase("34") ||
                                String.valueOf(bin).substring(0, 2).equalsIgnoreCase("37")) {
                            continueAfterPin(true);
                        } else {
                            returnFailedResultWithMsg(getResources().getString(R.string.user_cancel));
                        }
                    } else {
                        continueAfterPin(isNonePinReq);
                    }
                } else {
                    try {
                        // data is null when the PIN screen closes without a result intent, so the
                        // catch ends with transaction_cancelled instead.
                        String resultMessage = data.getStringExtra("Result");
                        showTransactionError(resultMessage);
                    } catch (Exception e) {
                        showTransactionError(getResources().getString(R.string.transaction_cancelled));
                    }
                }
                break;
        }
    }

}
