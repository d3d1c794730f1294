/*
 * Drives each loyalty job from the home screen end to end: program create, list, delete and
 * update, transaction history, awards, balance enquiry, redemption, card issuance and program
 * linkage. Each test seeds fx.host through fx.program and member, then walks the screens with the
 * LoyaltyHomeBase helpers. It waits for the confirmation dialog by its text, then checks what
 * fx.host, the local database or the REST requests hold. Program codes are asserted as LP0001 and
 * LP0002 in the order the programs are created or seeded.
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
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantavel.loyaltyapp.loyalty_database.db.MyDatabase;
import com.selneno.utils.ConstantDeclaration;
import com.zalnetor.R;
import com.zalnetor.stubs.host.LoyaltyCodes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each loyalty job from the home screen, against the TCP and REST stand-ins on 127.0.0.1, with
 * cards read as CardPaymentActivity's data-only read returns them.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest extends LoyaltyHomeBase {


    @Test
    public void visitProgramIsCreatedFromTheProgramsMenu() {
        ProgramType menu = programs();
        menu.findViewById(R.id.tvVisit).performClick();
        Visit visit = next(menu, Visit.class);
        fillProgram(visit, "Coffee Club", "3");
        // Create sends the program to the host; on a fresh fixture the first program comes back as
        // LP0001.
        visit.findViewById(R.id.btnCreate).performClick();

        Dialog done = awaitDialog("Program Coffee Club created successfully");
        LoyaltyCodes.Program p = fx.host.loyaltyPrograms.get("LP0001");
        assertEquals("Visit", p.type);
        assertEquals(3, p.visits);
        // Okay on the success dialog must return to the program menu, which the following
        // next(visit, ProgramType.class) checks.
        done.findViewById(R.id.btnOkay).performClick();
        next(visit, ProgramType.class);
    }

    @Test
    public void freshTerminalsProgramReachesTheHostWithTheIdsOfTheHomeScreensLogin() {
        // A fresh terminal: no ids stored, registered at the host by its serial number.
        Application app = RuntimeEnvironment.getApplication();
        // Removing both ids forces HomeScreenActivity to obtain them again; fx.host knows this
        // terminal only by the serial number from funGetDeviceSerialNo.
        SharedPreferences settings = app.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE);
        settings.edit().remove("TERMINALID").remove("MERCHANTID").commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        fx.host.addTerminal(ConstantDeclaration.funGetDeviceSerialNo(), "T0000002", "M000000000002", "Tea Stall");
        // A new HomeScreenActivity is built because the one from setUp started with the old ids.
        // It logs in and stores TERMINALID, which the await waits for.
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        await(() -> settings.getString("TERMINALID", null) != null);

        ProgramType menu = programs();
        menu.findViewById(R.id.tvVisit).performClick();
        Visit visit = next(menu, Visit.class);
        fillProgram(visit, "Coffee Club", "3");
        visit.findViewById(R.id.btnCreate).performClick();
        awaitDialog("Program Coffee Club created successfully");
        LoyaltyCodes.Program p = fx.host.loyaltyPrograms.get("LP0001");
        // The program must carry the merchant and terminal ids registered for the serial number,
        // showing that the create request used the ids the login stored.
        assertEquals("M000000000002|T0000002", p.mid + "|" + p.tid);
    }

    @Test
    public void valueProgramCreateShowsTheHostsReply() {
        ProgramType menu = programs();
        menu.findViewById(R.id.tvValue).performClick();
        Value value = next(menu, Value.class);
        // Value has no visit field, so null skips it.
        fillProgram(value, "Spend Club", null);
        ((EditText) value.findViewById(R.id.value)).setText("250.00");
        value.findViewById(R.id.btnCreate).performClick();

        awaitDialog("Program Spend Club created successfully");
        LoyaltyCodes.Program p = fx.host.loyaltyPrograms.get("LP0001");
        assertEquals("Value", p.type);
        assertEquals(250.0, p.value, 0.001);
    }

    @Test
    public void visitValueProgramIsCreatedAndKeptLocally() {
        ProgramType menu = programs();
        menu.findViewById(R.id.tvVisitValue).performClick();
        VisitValue screen = next(menu, VisitValue.class);
        fillProgram(screen, "Gold Club", "5");
        ((EditText) screen.findViewById(R.id.value)).setText("100.00");
        screen.findViewById(R.id.btnCreate).performClick();

        awaitDialog("Program Gold Club created successfully");
        // The program is kept in fx.host and is also written to the PROG_DEFINATION table, under
        // the code the host returned.
        assertEquals("VisitValue", fx.host.loyaltyPrograms.get("LP0001").type);
        // try-with-resources closes the cursor even when an assertion inside fails.
        try (Cursor c = MyDatabase.s_db.rawQuery("select progtype, progdesc, visit, progcode from PROG_DEFINATION", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("VisitValue|Gold Club|5|LP0001", c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2) + "|" + c.getString(3));
        }
    }

    @Test
    public void programsAreListedAndDeleted() {
        fx.program("LP0001", "Visit", "Coffee Club", 3, 0);
        fx.program("LP0002", "Value", "Spend Club", 0, 250);
        ProgramType menu = programs();
        menu.findViewById(R.id.tvEditPog).performClick();
        ProgramEditDelete list = next(menu, ProgramEditDelete.class);
        ListView rows = list.findViewById(R.id.lvEditDelete);
        // The list fills asynchronously from the host, so the test waits for both seeded rows.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        android.view.View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Coffee Club", ((TextView) first.findViewById(R.id.tvProgDesc)).getText().toString());

        first.findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog("Program Coffee Club deleted successfully");
        // The host keeps the program but marks it deleted, and the list reloads with the one
        // program left.
        assertTrue(fx.host.loyaltyPrograms.get("LP0001").deleted);
        await(() -> rows.getAdapter().getCount() == 1);
    }

    /** Opens the stored value program "Spend Club" (250) for editing from the program list. */
    private Value editValueProgram() {
        // Only one value program is seeded, so the list must reach exactly one row before the edit
        // icon of row 0 is tapped.
        fx.program("LP0001", "Value", "Spend Club", 0, 250);
        ProgramType menu = programs();
        menu.findViewById(R.id.tvEditPog).performClick();
        ProgramEditDelete list = next(menu, ProgramEditDelete.class);
        ListView rows = list.findViewById(R.id.lvEditDelete);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.imgEdit).performClick();
        return next(list, Value.class);
    }

    @Test
    public void valueProgramIsUpdatedFromTheList() {
        Value value = editValueProgram();
        // The edit screen opens pre-filled with the stored value formatted to two decimals, so 250
        // shows as "250.00".
        assertEquals("250.00", ((EditText) value.findViewById(R.id.value)).getText().toString());
        ((EditText) value.findViewById(R.id.value)).setText("300.00");
        value.findViewById(R.id.btnCreate).performClick();

        awaitDialog("Value Program Updated");
        assertEquals(300.0, fx.host.loyaltyPrograms.get("LP0001").value, 0.001);
    }

    @Test
    @Config(qualifiers = "de")
    public void valueProgramIsUpdatedOnACommaLocale() {
        // The "de" locale writes decimals with a comma, yet "300,00" must still reach the host as
        // 300.0.
        Value value = editValueProgram();
        ((EditText) value.findViewById(R.id.value)).setText("300,00");
        value.findViewById(R.id.btnCreate).performClick();

        awaitDialog("Value Program Updated");
        assertEquals(300.0, fx.host.loyaltyPrograms.get("LP0001").value, 0.001);
    }

    @Test
    public void transactionHistoryListsProgramsFromTheRewardApi() {
        LoyaltyCodes.Program p = fx.program("LP0001", "Visit", "Coffee Club", 3, 0);
        // The row shows the program's transactions value unchanged (4). Its card count of 1 comes
        // from the single member seeded below.
        p.transactions = 4;
        member(ANN_PAN, "Ann", p, 2, 0);
        ProgramType menu = programs();
        menu.findViewById(R.id.tvTransHist).performClick();
        TransactionHistory history = next(menu, TransactionHistory.class);
        ListView rows = history.findViewById(R.id.lvtransHist);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Coffee Club", ((TextView) row.findViewById(R.id.tvProgCode)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.tvCardCount)).getText().toString());
        assertEquals("4", ((TextView) row.findViewById(R.id.tvTransHist)).getText().toString());
        // The history comes from fx.rest, and its first request is checked for the trantype it
        // sent.
        assertEquals("TRANMERCHDETAIL", fx.rest.received.get(0).get("trantype"));
    }

    @Test
    public void twoVisitsAwardedShowInTheBalanceEnquiry() {
        LoyaltyCodes.Program p = fx.program("LP0001", "Visit", "Coffee Club", 3, 0);
        member(ANN_PAN, "Ann", p, 0, 0);
        // The program needs 3 visits and Ann starts at 0. The first award makes 1 visit, leaving
        // 2; the second makes 2, leaving 1. So the dialogs read 2, then 1.
        for (int need : new int[]{2, 1}) {
            AwardsNew awards = award(ANN);
            awards.findViewById(R.id.btnOkay).performClick();
            awaitDialog("You shall need " + need + " more Visit Points");
        }
        assertEquals(2, fx.host.loyaltyMembers.get(ANN_PAN).visits);

        // The balance dialog shows the program's 3 required visits and Ann's 2 recorded ones;
        // Confirm must close home.dialog.
        fx.readCardFromHome(home, R.string.loyalty_balance, ANN);
        Dialog balance = awaitDialog("Coffee Club");
        assertEquals("Visit", text(balance, R.id.EtdProgType));
        assertEquals("3", text(balance, R.id.editvisit));
        assertEquals("2", text(balance, R.id.conseditvisit));
        assertEquals("Ann Lee", text(balance, R.id.EtdName));
        balance.findViewById(R.id.txtConfirm).performClick();
        assertTrue(!home.dialog.isShowing());
    }

    @Test
    public void earnedRewardIsRedeemedFromTheAwardScreen() {
        // With 2 visits needed and 1 recorded, this award reaches the goal, so the screen offers
        // redemption instead of a remaining count.
        LoyaltyCodes.Program p = fx.program("LP0001", "Visit", "Coffee Club", 2, 0);
        member(ANN_PAN, "Ann", p, 1, 0);
        AwardsNew awards = award(ANN);
        awards.findViewById(R.id.btnOkay).performClick();

        Dialog offer = awaitDialog("Do you want to redemption?");
        offer.findViewById(R.id.btnYes).performClick();
        Dialog redeemed = awaitDialog("Reward of program Coffee Club redeemed");
        LoyaltyCodes.Member m = fx.host.loyaltyMembers.get(ANN_PAN);
        // Redeeming resets the visits to 0 and counts one redemption on the member.
        assertEquals(0, m.visits);
        assertEquals(1, m.redemptions);
        redeemed.findViewById(R.id.btnYes).performClick();
        // Yes on the redeemed dialog opens CardIssuanceNew in its linkage mode, which is told
        // apart by its title.
        CardIssuanceNew link = next(awards, CardIssuanceNew.class);
        assertEquals("Reward / Program Linkage", ((TextView) link.findViewById(R.id.txtSaleTitle)).getText().toString());
    }

    @Test
    public void cardIsIssuedIntoAProgram() {
        fx.program("LP0001", "Visit", "Coffee Club", 3, 0);
        CardIssuanceNew screen = cardScreen(R.string.loyalty_card_issuance, ANN);
        // Row 0 is the only seeded program, Coffee Club.
        pickProgram(screen, 0);
        ((EditText) screen.findViewById(R.id.etdFirstName)).setText("Ann");
        ((EditText) screen.findViewById(R.id.etdLastName)).setText("Lee");
        ((EditText) screen.findViewById(R.id.etdMobile)).setText("9876543210");
        // This submits a 10-digit mobile number; the rules test shows a 5-digit one is refused.
        screen.findViewById(R.id.submit).performClick();

        awaitDialog("Card issued to Ann Lee in program Coffee Club");
        assertEquals("Ann", fx.host.loyaltyCustomers.get(ANN_PAN).firstName);
        assertEquals("LP0001", fx.host.loyaltyMembers.get(ANN_PAN).programCode);
    }

    @Test
    public void issuedCardIsLinkedToAnotherProgram() {
        LoyaltyCodes.Program coffee = fx.program("LP0001", "Visit", "Coffee Club", 3, 0);
        fx.program("LP0002", "Value", "Spend Club", 0, 250);
        member(ANN_PAN, "Ann", coffee, 3, 0);
        CardIssuanceNew screen = cardScreen(R.string.loyalty_program_link, ANN);
        // Rows follow the seeded order, so row 1 is Spend Club.
        pickProgram(screen, 1);
        screen.findViewById(R.id.submit).performClick();

        awaitDialog("Card linked with program Spend Club");
        assertEquals("LP0002", fx.host.loyaltyMembers.get(ANN_PAN).programCode);
        // Linking moves the membership to LP0002 and starts its visits from 0, though Ann had 3 in
        // Coffee Club.
        assertEquals(0, fx.host.loyaltyMembers.get(ANN_PAN).visits);
    }
}
