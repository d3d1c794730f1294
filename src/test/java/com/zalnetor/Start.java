package com.zalnetor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrivio.activity.CardPaymentActivity;
import com.bw.jni.util.tlv.HexUtil;
import com.pos.sdk.cardreader.PosCardReaderManager;
import com.selneno.utils.ConstantDeclaration;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.KeyTools;
import com.zalnetor.stubs.host.PaymentHost;
import com.zalnetor.stubs.rest.RewardApi;
import com.zalnetor.stubs.soap.SoapGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The program's start in its host: starts the stand-in servers on 127.0.0.1 and points the terminal's
 * settings at them, launches the manifest's launcher activity under Robolectric and prints what the home
 * screen shows once it has logged the terminal in. With -Dstart.sale=AMOUNT it also swipes a test card for a
 * sale of that amount through the screens the sale opens and prints the reply the home screen shows. Run it
 * with the README's start command (it is not part of the test run). Native graphics, so that prints have ink.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The base derivation key the host keeps; IPEK is the key it gives under KSN, loaded by key injection. */
    static final String BDK = "0123456789ABCDEFFEDCBA9876543210", IPEK = "6AC292FAA1315B4D858AB3A3D7D5933A", KSN = "FFFF9876543210E00000";
    static final String TID = "T0000001", MID = "M000000000001", RUPAY_MID = "R000000000001";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PaymentHost host = new PaymentHost(0);
        SoapGateway gateway = new SoapGateway(0, host);
        RewardApi rest = new RewardApi(0, key("src/main/assets/keys/reward_public.key"), key("stubs/com/zalnetor/stubs/rest/reward_private.key"));
        rest.loyaltyHost = host;
        host.bdk = HexUtil.parseHex(BDK);
        // The terminal as it is delivered: a serial number, an IMEI, its DUKPT key in each PED group the
        // code uses (1: track and MAC, 2: online PIN), its reward private key, its merchant QR and RuPay merchant ID.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("HOSTADDRESS", "127.0.0.1").putString("PORTNUMBER", String.valueOf(host.getPort()))
                .putString("SOAPURL", gateway.getUrl()).putString("REWARDURL", rest.getUrl())
                .putString("QRCode", "upi://pay?pa=cornershop@hostbank&pn=Corner%20Shop&cu=INR")
                .putString("RupayMerchantID", RUPAY_MID).putBoolean("IS_KEY_LOADED", true).commit();
        for (int group : new int[]{1, 2}) {
            ServiceManager.getInstence().getPinpad().loadDukptTIK(group, IPEK, KSN, null);
        }
        KeyTools.SaveKey(AESHelper.REWARD_KEY_INDEX, 18, rest.privateKey.getEncoded());
        PaymentHost.Terminal terminal = host.addTerminal(ConstantDeclaration.funGetDeviceSerialNo(), TID, MID, "Corner Shop");
        terminal.address = "14 Station Road";
        terminal.city = "Pune";
        terminal.rupayMerchantId = RUPAY_MID;

        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.zalnetor");
        Class<? extends Activity> homeClass = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(homeClass, launch).setup().get();
        // A fresh terminal: the home screen logs it in, which stores its ids and merchant settings.
        SharedPreferences settings = app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        long end = System.currentTimeMillis() + 20000;
        while (settings.getString("TERMINALID", null) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("== " + home.getClass().getSimpleName() + " == terminal " + settings.getString("TERMINALID", null)
                + ", merchant " + settings.getString("MERCHANTID", null));
        print(home.getWindow().getDecorView());

        String amount = System.getProperty("start.sale");
        if (amount != null && !amount.isEmpty()) {
            sale(home, amount);
        }
        host.close();
        gateway.close();
        rest.close();
    }

    /** Enters the amount, taps Sale, swipes the test card and follows each screen the sale opens. */
    private static void sale(Activity home, String amount) throws Exception {
        TextView reply = home.findViewById(R.id.homeReply);
        ((EditText) find(home.getWindow().getDecorView(), home.getString(R.string.payment_amount_hint))).setText(amount);
        find(home.getWindow().getDecorView(), home.getString(R.string.payment_sale)).performClick();
        List<Activity> screens = new ArrayList<>(List.of(home));
        Map<Activity, Activity> parents = new HashMap<>();
        Map<Activity, Intent> intents = new HashMap<>();
        Set<Intent> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        Set<Activity> clicked = new HashSet<>();
        long end = System.currentTimeMillis() + 60000;
        while (reply.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric keeps one list of started screens: each is taken as started by the top screen.
            Activity top = screens.get(screens.size() - 1);
            ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            Intent intent = forResult != null ? forResult.intent : shadowOf(top).getNextStartedActivity();
            if (intent != null && seen.add(intent)) {
                if (intent.getComponent().getClassName().equals(CardPaymentActivity.class.getName())) {
                    PosCardReaderManager.presentCard(PosCardReaderManager.CARD_MAG, "%B4284140000000010^TEST/CARD^3012106000000000000?",
                            "4284140000000010=30121060000000000000", null);
                }
                Activity next = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                System.out.println("-> " + next.getClass().getSimpleName());
                screens.add(next);
                if (forResult != null) parents.put(next, top);
                intents.put(next, intent);
            }
            for (Activity screen : new ArrayList<>(screens)) {
                if (screen != home && screen.isFinishing()) {
                    screens.remove(screen);
                    if (parents.containsKey(screen)) {
                        shadowOf(parents.get(screen)).receiveResult(intents.get(screen), shadowOf(screen).getResultCode(),
                                shadowOf(screen).getResultIntent());
                    }
                }
            }
            top = screens.get(screens.size() - 1);
            if (clicked.add(top)) {
                click(top.findViewById(R.id.signatureDone));
                click(top.findViewById(R.id.Bskip));
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) click(dialog.findViewById(R.id.btnSubmit));
            Thread.sleep(20);
        }
        System.out.println("reply: " + reply.getText());
    }

    private static void click(View view) {
        if (view != null && view.isEnabled()) view.performClick();
    }

    private static View find(View view, CharSequence text) {
        if (view instanceof TextView && (text.toString().equals(((TextView) view).getText().toString())
                || text.toString().equals(String.valueOf(((TextView) view).getHint())))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String key(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view.isClickable() ? "[entry] " : "";
            System.out.println(kind + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
