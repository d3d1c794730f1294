/*
 * Exercises two binders from the service manager against simulated hardware. The serial test opens
 * and configures the port, then checks each direction through the far end of the tty device, which
 * also exposes the settings the port applied; a read after close must fail. The GPS test seeds the
 * Robolectric location manager with a fix and runs the location service before starting GPS. It
 * then drains the main looper so the callback fires.
 */
package com.tormerix.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.mdm.location.LocationService;
import com.odm.tty.TtyDevice;
import com.tormerix.aidl.OnGpsCallBack;
import com.tormerix.define.GpsSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The serial port and the GPS location through their binders. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortAndGpsTest {

    @Before
    public void setUp() throws Exception {
        ServiceManagerTest.freshServices();
    }

    @Test
    public void serialPortSendsAndReceives() {
        SerialPortBinder port = ServiceManager.getInstence().getSerialPort();
        assertTrue(port.open());
        // The far end reports back the baud rate and stop bit that this call set; both are checked
        // just below.
        assertTrue(port.init(115200, (byte) 8, (byte) 0, (byte) 1, false));
        TtyDevice.FarEnd far = TtyDevice.farEnd("/dev/ttyGS0");
        assertEquals(115200, far.baudrate);
        assertEquals(1, far.stopbit);
        assertTrue(port.sendData("PING".getBytes()));
        assertArrayEquals("PING".getBytes(), far.received());
        far.send("PONG".getBytes());
        assertArrayEquals("PONG".getBytes(), port.readData(1000));
        assertTrue(port.close());
        // readData on a closed port must throw, so reaching fail means it returned instead.
        try {
            port.readData(10);
            fail("read from a closed port");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("Unopened"));
        }
    }

    @Test
    public void gpsDeliversTheLocationServiceFix() {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.2041);
        fix.setLongitude(28.0473);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        // the system runs the location service GPSBinder asked for
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);

        // A one-element array lets the anonymous callback hand the fix back out of its method.
        final GpsSource[] got = new GpsSource[1];
        ServiceManager.getInstence().getGPS().startGPS(new OnGpsCallBack() {
            public void onError(String msg) {
                fail(msg);
            }

            public void onGetGps(GpsSource source) {
                got[0] = source;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The fix comes back as strings, and -26.2041 must survive without rounding or
        // reformatting.
        assertEquals("-26.2041", got[0].getLatitude());
        assertEquals("28.0473", got[0].getLontitude());
    }

    @Test
    public void closingGpsThatIsNotRunningIsHarmless() {
        GPSBinder gps = ServiceManager.getInstence().getGPS();
        // Both calls run with GPS never started, and the test passes as long as neither throws.
        gps.closeGPS();
        gps.closeGPS();
    }
}
