package com.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantavel.loyaltyapp.loyalty_main.HomeScreenActivity;
import com.selneno.utils.ConstantDeclaration;
import com.zalnetor.R;
import com.zalnetor.stubs.host.PaymentHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/**
 * The home screen's payment entries through ClsBelriVioInf: terminal login (300) against the
 * payment host stand-in on 127.0.0.1, then the requested job; replies shown on the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ClsBelriVioInfTest {

    private PaymentHost host;
    private HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        host = new PaymentHost(0);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("HOSTADDRESS", "127.0.0.1").putString("PORTNUMBER", String.valueOf(host.getPort())).commit();
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // A fresh terminal: the home screen logs it in first, and the host does not know it yet.
        await(() -> !reply().isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        host.close();
    }

    private View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof EditText && text.contentEquals(((EditText) view).getHint())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private String reply() {
        return ((TextView) home.findViewById(R.id.homeReply)).getText().toString();
    }

    @Test
    public void saleEntryLogsInThenOpensTheSaleScreenWithTheHostsConfiguration() throws Exception {
        host.addTerminal(ConstantDeclaration.funGetDeviceSerialNo(), "T0000001", "M000000000001", "Corner Shop");
        View root = home.getWindow().getDecorView();
        ((EditText) find(root, home.getString(R.string.payment_amount_hint))).setText("12.50");
        ((Button) find(root, home.getString(R.string.payment_sale))).performClick();

        ShadowActivity shadow = shadowOf(home);
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(InitiatePaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(102, started.requestCode);
        assertEquals("12.50", started.intent.getStringExtra("Amount"));
        String[] parameters = started.intent.getStringArrayExtra("parameters");
        assertNotNull(parameters);
        assertEquals("Corner Shop", parameters[8]);
        assertEquals("T0000001", home.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).getString("TERMINALID", null));
        assertTrue(host.requests.get(1).startsWith("300" + ConstantDeclaration.funGetDeviceSerialNo() + "|"));
    }

    @Test
    public void loginOfAnUnknownTerminalShowsTheHostsReasonAtHome() throws Exception {
        assertEquals("Terminal not registered", reply());
        ((TextView) home.findViewById(R.id.homeReply)).setText("");
        ((Button) find(home.getWindow().getDecorView(), home.getString(R.string.payment_last_receipt))).performClick();
        await(() -> !reply().isEmpty());
        assertEquals("Terminal not registered", reply());
        assertEquals(null, shadowOf(home).peekNextStartedActivity());
    }
}
