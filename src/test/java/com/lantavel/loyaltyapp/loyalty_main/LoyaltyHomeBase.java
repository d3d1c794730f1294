/*
 * Each loyalty test gets a fresh LoyaltyFixture and a started HomeScreenActivity. The helpers here
 * seed members in fx.host, open the program menu, fill program forms, run a card read into the
 * award or card screens, and pick a program from a list. They all act on home and fx, so setUp
 * must run before any of them, and tearDown closes the fixture after each test. Each helper ends
 * by waiting for the screen it opened, so a test can act on the returned activity at once.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyFixture.await;
import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyFixture.awaitDialog;
import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyFixture.date;
import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyFixture.next;
import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyFixture.tap;
import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;
import com.zalnetor.R;
import com.zalnetor.stubs.host.LoyaltyCodes;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** The home screen with the loyalty host and reward API stand-ins, and the steps the loyalty tests share. */
abstract class LoyaltyHomeBase {

    /**
     * ANN_PAN is the part of ANN before the '=' separator. The host maps are keyed by the PAN
     * alone, while card reads use the full string; BOB and BOB_PAN follow the same pattern.
     */
    static final String ANN = "6012345678901234=29121010000000000000", ANN_PAN = "6012345678901234";
    static final String BOB = "6098765432109876=29121010000000000000", BOB_PAN = "6098765432109876";

    LoyaltyFixture fx;
    HomeScreenActivity home;

    @Before
    public void setUp() throws Exception {
        fx = new LoyaltyFixture();
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    /**
     * Stores a customer and a membership for one card in fx.host, both keyed by pan. The last name
     * is always "Lee", so a balance dialog for "Ann" shows "Ann Lee".
     */
    void member(String pan, String first, LoyaltyCodes.Program p, int visits, double value) {
        LoyaltyCodes.Customer c = new LoyaltyCodes.Customer();
        c.card = pan;
        c.firstName = first;
        c.lastName = "Lee";
        c.mobile = "9876543210";
        LoyaltyCodes.Member m = new LoyaltyCodes.Member();
        m.card = pan;
        m.programCode = p.code;
        m.visits = visits;
        m.value = value;
        fx.host.loyaltyCustomers.put(pan, c);
        fx.host.loyaltyMembers.put(pan, m);
    }

    ProgramType programs() {
        tap(home, R.string.loyalty_programs);
        return next(home, ProgramType.class);
    }

    /**
     * Pass visits as null for screens that have no visit field, such as Value. The dates run from
     * date(0) to date(30), a range the create checks accept; the rules test shows a start of
     * date(-1) is refused.
     */
    void fillProgram(android.app.Activity screen, String name, String visits) {
        ((EditText) screen.findViewById(R.id.prog)).setText(name);
        if (visits != null) {
            ((EditText) screen.findViewById(R.id.visit)).setText(visits);
        }
        ((TextView) screen.findViewById(R.id.fromdate)).setText(date(0));
        ((TextView) screen.findViewById(R.id.todate)).setText(date(30));
    }

    /** Award flow: the card read, 340, then AwardsNew sends 338 for this card. */
    AwardsNew award(String track2) {
        fx.readCardFromHome(home, R.string.loyalty_award, track2);
        // The card read finishes asynchronously, so this waits until home has started its next
        // activity before taking it.
        await(() -> org.robolectric.Shadows.shadowOf(home).peekNextStartedActivity() != null);
        return next(home, AwardsNew.class);
    }

    CardIssuanceNew cardScreen(int entry, String track2) {
        fx.readCardFromHome(home, entry, track2);
        CardIssuanceNew screen = next(home, CardIssuanceNew.class);
        // Waits for the program list to fill, so that pickProgram has rows to pick from.
        await(() -> screen.rewardList.size() > 0);
        return screen;
    }

    void pickProgram(CardIssuanceNew screen, int position) {
        screen.findViewById(R.id.spinnerView).performClick();
        ListView programs = screen.programDialog.findViewById(R.id.listOfPrograms);
        // getView builds a fresh row, and clicking its tv view goes through the listener the
        // adapter attaches there, as a tap on the list would.
        programs.getAdapter().getView(position, null, programs).findViewById(R.id.tv).performClick();
    }
}
