package com.tormerix.print;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataCollecterTest {

    @After
    public void tearDown() {
        System.clearProperty("pos.printer.type");
        DataCollecter.ONETIME = 20;
    }

    @Test
    public void dockPrinterChunkStaysAtEightyRowsOverRepeatedInit() {
        System.setProperty("pos.printer.type", "5");
        DataCollecter.init();
        DataCollecter.init();
        DataCollecter.init();
        assertEquals(80, DataCollecter.ONETIME);
    }
}
