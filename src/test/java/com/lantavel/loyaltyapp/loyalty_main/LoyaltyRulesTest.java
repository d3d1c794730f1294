/*
 * Checks the rules the loyalty screens keep. An award goes to the card that was read, and a host
 * that does not answer ends in a retry prompt. Form fields are checked and shaped before anything
 * is sent, and a cancelled or refused step sends nothing to the host. The tests reuse the
 * LoyaltyHomeBase setup and helpers, and several end by asserting that fx.host received no request
 * at all.
 */
package com.lantavel.loyaltyapp.loyalty_main;

import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyFixture.await;
import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyFixture.awaitDialog;
import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyFixture.next;
import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyHomeBase.ANN;
import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyHomeBase.ANN_PAN;
import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyHomeBase.BOB;
import static com.lantavel.loyaltyapp.loyalty_main.LoyaltyHomeBase.BOB_PAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalnetor.R;
import com.zalnetor.stubs.host.LoyaltyCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The rules the loyalty jobs rest on: card data, timeouts, the form checks and the error replies. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyRulesTest extends LoyaltyHomeBase {

    @Test
    public void eachAwardLandsOnTheCardThatWasRead() {
        LoyaltyCodes.Program p = fx.program("LP0001", "Visit", "Coffee Club", 5, 0);
        member(ANN_PAN, "Ann", p, 0, 0);
        member(BOB_PAN, "Bob", p, 0, 0);
        // Only Bob's card is read, so only his membership gains a visit: 1 of 5, leaving 4.
        award(BOB).findViewById(R.id.btnOkay).performClick();
        awaitDialog("You shall need 4 more Visit Points");
        assertEquals(1, fx.host.loyaltyMembers.get(BOB_PAN).visits);
        assertEquals(0, fx.host.loyaltyMembers.get(ANN_PAN).visits);
    }

    @Test
    public void hostTimeoutShowsTryAgain() {
        // fx.host drops one reply to message 332, so the create request goes unanswered.
        fx.host.dropReplies("332", 1);
        ProgramType menu = programs();
        menu.findViewById(R.id.tvVisit).performClick();
        Visit visit = next(menu, Visit.class);
        fillProgram(visit, "Coffee Club", "3");
        visit.findViewById(R.id.btnCreate).performClick();
        await(() -> fx.host.requests.size() == 1);
        // Advances the main looper clock 46 s so the screen's pending timeout runs without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        await(() -> "Please try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void visitValueNameTakesTwoWordsOnly() {
        ProgramType menu = programs();
        menu.findViewById(R.id.tvVisitValue).performClick();
        VisitValue screen = next(menu, VisitValue.class);
        ((EditText) screen.findViewById(R.id.prog)).setText("Gold Club");
        // The name is checked as it is typed: two words raise no dialog, and three raise the
        // prompt without pressing create.
        assertNull(ShadowDialog.getLatestDialog());
        ((EditText) screen.findViewById(R.id.prog)).setText("Big Gold Club");
        awaitDialog("Please enter two words only");
    }

    @Test
    public void awardCancelLeavesWithoutAwarding() {
        LoyaltyCodes.Program p = fx.program("LP0001", "Visit", "Coffee Club", 5, 0);
        member(ANN_PAN, "Ann", p, 0, 0);
        AwardsNew awards = award(ANN);
        awards.findViewById(R.id.btnCancel).performClick();
        // Cancel finishes the screen before any award is sent, so Ann's visits stay at 0.
        assertTrue(awards.isFinishing());
        assertEquals(0, fx.host.loyaltyMembers.get(ANN_PAN).visits);
    }

    @Test
    public void valueAwardNeedsAnAmount() {
        LoyaltyCodes.Program p = fx.program("LP0001", "Value", "Spend Club", 0, 250);
        member(ANN_PAN, "Ann", p, 0, 100);
        AwardsNew awards = award(ANN);
        awards.findViewById(R.id.btnOkay).performClick();
        // An empty amount is refused. 50.00 then takes Ann from 100 to 150, leaving 250 − 150 =
        // 100.00 to the goal.
        awaitDialog("Enter valid amount");
        ((EditText) awards.findViewById(R.id.enterMValue)).setText("50.00");
        awards.findViewById(R.id.btnOkay).performClick();
        awaitDialog("You shall need 100.00 more Value Points");
        assertEquals(150.0, fx.host.loyaltyMembers.get(ANN_PAN).value, 0.001);
    }

    @Test
    public void valueAmountKeepsSevenWholeDigits() {
        ProgramType menu = programs();
        menu.findViewById(R.id.tvValue).performClick();
        EditText amount = next(menu, Value.class).findViewById(R.id.value);
        // Typing "1234567.890" keeps seven whole digits and two decimals, so the third decimal is
        // dropped.
        amount.setText("1234567.890");
        assertEquals("1234567.89", amount.getText().toString());
    }

    @Test
    public void awardAmountKeepsSevenWholeDigits() {
        LoyaltyCodes.Program p = fx.program("LP0001", "Value", "Spend Club", 0, 250);
        member(ANN_PAN, "Ann", p, 0, 0);
        EditText amount = award(ANN).findViewById(R.id.enterMValue);
        amount.setText("1234567.890");
        assertEquals("1234567.89", amount.getText().toString());
    }

    @Test
    public void balanceOfACardNotIssuedShowsTheHostsMessage() {
        fx.readCardFromHome(home, R.string.loyalty_balance, ANN);
        // The host's own refusal text is shown as the dialog message.
        awaitDialog("Card not issued");
    }

    @Test
    public void visitProgramNeedsADateRangeFromToday() {
        ProgramType menu = programs();
        menu.findViewById(R.id.tvVisit).performClick();
        Visit visit = next(menu, Visit.class);
        fillProgram(visit, "Coffee Club", "3");
        ((android.widget.TextView) visit.findViewById(R.id.fromdate)).setText(LoyaltyFixture.date(-1));
        visit.findViewById(R.id.btnCreate).performClick();
        awaitDialog("Please select valid start and end date");
        assertTrue(fx.host.requests.isEmpty());
    }

    @Test
    public void issuanceNeedsAValidMobileNumber() {
        fx.program("LP0001", "Visit", "Coffee Club", 3, 0);
        CardIssuanceNew screen = cardScreen(R.string.loyalty_card_issuance, ANN);
        pickProgram(screen, 0);
        ((EditText) screen.findViewById(R.id.etdFirstName)).setText("Ann");
        ((EditText) screen.findViewById(R.id.etdLastName)).setText("Lee");
        ((EditText) screen.findViewById(R.id.etdMobile)).setText("98765");
        screen.findViewById(R.id.submit).performClick();
        awaitDialog("Please enter valid mobile number");
        // The 5-digit number is refused, and no customer is written at the host.
        assertFalse(fx.host.loyaltyCustomers.containsKey(ANN_PAN));
    }

    @Test
    public void cardReadThatFailsSendsNothing() {
        tap(R.string.loyalty_balance);
        Intent read = shadowOf(home).getNextStartedActivityForResult().intent;
        // The card read returns RESULT_CANCELED; after the looper idles, the host must have no
        // request.
        shadowOf(home).receiveResult(read, android.app.Activity.RESULT_CANCELED, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fx.host.requests.isEmpty());
    }

    /**
     * Shortens LoyaltyFixture.tap to taps on the home screen.
     */
    private void tap(int label) {
        LoyaltyFixture.tap(home, label);
    }
}
