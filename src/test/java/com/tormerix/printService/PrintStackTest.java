/*
 * Checks how PrintStack hands out queued rows in ONETIME-row pieces and which status each
 * getPrintData call reports. Status 1 means more data follows, 0 comes once the queued rows are
 * used up before the end marker, and 2 comes after add(null) marks the job's end. The stack is a
 * singleton shared across tests, so tearDown clears it and restores ONETIME.
 */
package com.tormerix.printService;

import static org.junit.Assert.assertEquals;

import com.tormerix.print.DataCollecter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The raw-dot engine's chunking into ONETIME-row pieces. */
@RunWith(RobolectricTestRunner.class)
public class PrintStackTest {

    @After
    public void tearDown() {
        DataCollecter.ONETIME = 20;
        PrintStack.getInstance().clear();
    }

    @Test
    public void jobWithAMultipleOfTheChunkSizeEndsWithAnEmptyLastChunk() {
        DataCollecter.ONETIME = 20;
        PrintStack stack = PrintStack.getInstance();
        stack.clear();
        // Thirty rows plus ten rows make forty, exactly two pieces of twenty (each row 48 bytes),
        // so nothing is left over for the final piece.
        stack.add(new PrintStackBean(new byte[30 * 48], 30));
        stack.add(new PrintStackBean(new byte[10 * 48], 10));
        // both chunks leave while the job is still being rendered, then the end marker comes
        assertEquals(1, stack.getPrintData().getStatus());
        assertEquals(1, stack.getPrintData().getStatus());
        assertEquals(0, stack.getPrintData().getStatus());
        stack.add(null);
        // After the end marker the last piece carries status 2 and zero bytes, because the rows
        // divided evenly into pieces.
        PrintStatusBean last = stack.getPrintData();
        assertEquals(2, last.getStatus());
        assertEquals(0, last.getData().length);

        // A job made of nothing but the end marker still gives one status-2 piece with an empty
        // array rather than null.
        stack.clear();
        stack.add(null);
        PrintStatusBean nothing = stack.getPrintData();
        assertEquals(2, nothing.getStatus());
        assertEquals(0, nothing.getData().length);
    }
}
