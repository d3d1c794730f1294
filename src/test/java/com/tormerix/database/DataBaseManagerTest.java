/*
 * Runs DataBaseManager and a BaseDbManagerDao subclass against the application's database under
 * Robolectric. A small model and DAO map the trace, amount and pan columns of transaction_data,
 * with trace as key. One test writes, reads, updates and deletes a row through them; the other
 * checks that a closed manager throws BwDatabaseException. The manager is a singleton shared
 * across tests, so each test initializes it and the @After method closes it.
 */
package com.tormerix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.database.Cursor;

import com.tormerix.database.dao.BaseDbManagerDao;
import com.tormerix.database.exception.BwDatabaseException;
import com.tormerix.database.model.BaseModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    static class Trans extends BaseModel {
        String trace, amount, pan;
    }

    /** A DAO over the shipped transaction_data table, keyed by trace. */
    static class TransDao extends BaseDbManagerDao {
        TransDao() {
            // Names the table, and the key column that queryBy, modifyBy, modifyColum and deleteBy
            // use.
            init("transaction_data", "trace");
        }

        @Override
        protected BaseModel cursorToModel(Cursor c) {
            Trans t = new Trans();
            // getColumnIndexOrThrow fails at once on an absent column instead of reading index -1.
            t.trace = c.getString(c.getColumnIndexOrThrow("trace"));
            t.amount = c.getString(c.getColumnIndexOrThrow("amount"));
            t.pan = c.getString(c.getColumnIndexOrThrow("pan"));
            return t;
        }

        @Override
        protected ContentValues modelToValues(BaseModel m) {
            Trans t = (Trans) m;
            ContentValues v = new ContentValues();
            v.put("trace", t.trace);
            v.put("amount", t.amount);
            v.put("pan", t.pan);
            return v;
        }
    }

    @After
    public void close() {
        // Closes only an initialized instance, because aClosedManagerRefusesWork has already
        // closed its own.
        if (DataBaseManager.instance != null && DataBaseManager.instance.isInit()) {
            DataBaseManager.instance.closeDB();
        }
    }

    @Test
    public void aRowWrittenIsReadBackThroughTheShippedSchema() {
        DataBaseManager.getInstance().init(RuntimeEnvironment.getApplication());

        Trans t = new Trans();
        t.trace = "000123";
        t.amount = "000000001234";
        t.pan = "6225880123456789012";
        TransDao dao = new TransDao();
        dao.insert(t);

        Trans back = (Trans) dao.queryBy("000123");
        assertEquals("000000001234", back.amount);
        assertEquals("6225880123456789012", back.pan);
        // getCountBy takes a raw where clause, here trace = '000123', and must find exactly one
        // row.
        assertEquals(1, DataBaseManager.getInstance().getCountBy("transaction_data", "trace = '000123'"));

        t.amount = "000000000100";
        dao.modifyBy("000123", t);
        assertEquals("000000000100", ((Trans) dao.queryBy("000123")).amount);

        // column updates take their values as parameters: stored as given
        dao.modifyColum("000123", "pan", "622588******9012");
        // The second modifyColum form takes a where clause and a ContentValues. Both updates must
        // read back exactly as given.
        ContentValues amount = new ContentValues();
        amount.put("amount", "000000000200");
        dao.modifyColum("trace = '000123'", amount);
        Trans changed = (Trans) dao.queryBy("000123");
        assertEquals("622588******9012", changed.pan);
        assertEquals("000000000200", changed.amount);

        dao.deleteBy("000123");
        // After the delete, queryBy returns null rather than throwing.
        assertNull(dao.queryBy("000123"));
    }

    @Test
    public void aClosedManagerRefusesWork() {
        DataBaseManager m = DataBaseManager.getInstance();
        m.init(RuntimeEnvironment.getApplication());
        m.closeDB();
        try {
            // An insert after closeDB must throw, with "uninitialized" in the message.
            m.insertData("transaction_data", new ContentValues());
            fail("a closed manager must refuse");
        } catch (BwDatabaseException expected) {
            assertTrue(expected.getMessage().contains("uninitialized"));
        }
    }
}
