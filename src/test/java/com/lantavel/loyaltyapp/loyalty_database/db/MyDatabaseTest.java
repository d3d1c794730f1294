/*
 * Checks the loyalty database through its table classes, which work on a shared database once
 * opened. The first test creates, updates and deletes a program, then keeps a per-program counter
 * and issues a card, and checks a program-type lookup from DataProviders. The second test fills a
 * table and runs the upgrade from version 1 to version 2, which must leave all five tables
 * existing but empty.
 */
package com.lantavel.loyaltyapp.loyalty_database.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lantavel.loyaltyapp.loyalty_database.tables.Issuance;
import com.lantavel.loyaltyapp.loyalty_database.tables.ProgramDefination;
import com.lantavel.loyaltyapp.loyalty_database.tables.TransactionCount;
import com.lantavel.loyaltyapp.loyalty_main.DataProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LOYALTY_DB.db and its loyalty tables: programs, per-program counters, issued cards. */
@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {

    /**
     * The same application context backs every table class, so they all open the same database
     * file.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void programsCountersAndIssuedCardsAreKept() {
        ProgramDefination programs = new ProgramDefination(context);
        programs.open();
        long id = programs.createProgram("VisitValue", "Gold Club", "5", "100.50", "01-01-2030", "31-01-2030", "LP0001");
        // checkUsername reads a program by row id as type|count|amount|description; the stored
        // 100.50 reads back as 100.5.
        assertEquals("VisitValue|5|100.5|Gold Club", ProgramDefination.checkUsername(String.valueOf(id)));
        programs.updateProgram("VisitValue", "Gold Club", 6, 120f, "01-01-2030", "31-01-2030", "LP0001");
        // The float 120 given to the update reads back as 120, without a decimal part.
        assertEquals("VisitValue|6|120|Gold Club", ProgramDefination.checkUsername(String.valueOf(id)));
        programs.deleteProgram("LP0001");
        // Deleting by program code LP0001 removes the row that was looked up by id.
        assertEquals("NOT EXISTS", ProgramDefination.checkUsername(String.valueOf(id)));

        new TransactionCount(context).open();
        TransactionCount.insertProgramDefination(1, 0, "LP0001");
        TransactionCount.updateTransactionRecord(3, "LP0001");
        // getParticular is called on the static MyDatabase.s_db, which opening the table has set.
        try (Cursor c = TransactionCount.getParticular(MyDatabase.s_db, "LP0001")) {
            assertTrue(c.moveToFirst());
            // Column 0 keeps the 1 it was inserted with, while column 1 holds the updated 3.
            assertEquals("1|3", c.getInt(0) + "|" + c.getString(1));
        }

        new Issuance(context).open();
        // A positive return value is the new row's id.
        assertTrue(Issuance.insertIssuance("Ann Lee", "6012345678901234", "Visit", 0, 0, "Y") > 0);
        Issuance.insertVisit(2, "6012345678901234");
        // checkCard returns the card's program type, and NOT EXISTS for a number that was never
        // issued.
        assertEquals("Visit", Issuance.checkCard("6012345678901234"));
        assertEquals("NOT EXISTS", Issuance.checkCard("6098765432109876"));

        assertEquals(3, DataProviders.getInfo().get("Types of Program").size());
    }

    @Test
    public void upgradeRebuildsTheTablesEmpty() {
        // Opened at version 1, so calling onUpgrade from 1 to 2 below acts on the real schema.
        MyDatabase helper = new MyDatabase(context, MyDatabase.DATABASE_NAME, null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("insert into PROG_DEFINATION(progtype, progdesc, progcode, fromdate, todate) values ('Visit', 'Coffee', 'LP1', 'a', 'b')");
        helper.onUpgrade(db, 1, 2);
        // Each of the five tables must exist after the upgrade and hold no rows, including the one
        // that had a row inserted.
        for (String table : new String[]{"PROG_DEFINATION", "TransactionCount", "ISSUANCE", "USER_RECEIPT", "LAST_TRANSACTION"}) {
            try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
                assertTrue(c.moveToFirst());
                assertEquals(table, 0, c.getInt(0));
            }
        }
    }
}
