/*
 * Checks the service manager singleton that the application class builds at start, and that the
 * binders it hands out reach the accessory manager's recorded state. freshServices is shared with
 * the other service tests. It clears the private static instence field by reflection, so the next
 * getInstence call builds a new manager, then inits that manager with the current Robolectric
 * application. A manager left over from an earlier test would hold that test's context instead.
 * The tests here that skip freshServices rely on the manager set up when the application starts.
 */
package com.tormerix.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.tormerix.base.application.BaseApplication;
import com.tormerix.utils.AppTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app start (manifest application class) and the device services ServiceManager hands out. */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {

    /** ServiceManager is a process singleton: each test's application gets its own, set up as BaseApplication does. */
    static void freshServices() throws Exception {
        java.lang.reflect.Field f = ServiceManager.class.getDeclaredField("instence");
        f.setAccessible(true);
        f.set(null, null);
        // This must follow the reset, because getInstence is what creates the new instance.
        ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void applicationStartsAndHandsOutEveryBinder() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        ServiceManager sm = ServiceManager.getInstence();
        assertNotNull(sm.getBeeper());
        assertNotNull(sm.getDeviceinfo());
        assertNotNull(sm.getLed());
        assertNotNull(sm.getPinpad());
        assertNotNull(sm.getPrinter());
        assertNotNull(sm.getPboc());
        assertNotNull(sm.getScan());
        assertNotNull(sm.getGPS());
        assertNotNull(sm.getSerialPort());
        assertNotNull(sm.getBattery());
        // SDK_VERSION is read from accessory version slot 5, so the two values must match.
        assertEquals(PosAccessoryManager.getDefault().getVersion(5), sm.SDK_VERSION);
        // the key store's date gate passes on this SDK version
        AppTools.validateSdkVersion("2.0.17_20161222");
    }

    @Test
    public void beeperAndLedsReachTheDevice() throws Exception {
        PosAccessoryManager acc = PosAccessoryManager.getDefault();
        int before = acc.beeps.size();
        ServiceManager.getInstence().getBeeper().beep(500, 1500, 1);
        assertEquals(before + 1, acc.beeps.size());
        // beep(500, 1500, 1) records its pair in reverse order, {1500, 500}, as the newest entry.
        assertArrayEquals(new int[]{1500, 500}, acc.beeps.get(acc.beeps.size() - 1));

        ServiceManager.getInstence().getLed().enableLedIndex(32, true);
        assertEquals(Boolean.TRUE, acc.leds.get(32));
    }

    @Test
    public void deviceInfoReadsTheTerminal() {
        DeviceInfoBinder info = ServiceManager.getInstence().getDeviceinfo();
        // The serial number comes from accessory version slot 7; getSpTime is checked only for its
        // six-byte length.
        assertEquals(PosAccessoryManager.getDefault().getVersion(7), info.getSN());
        byte[] t = info.getSpTime();
        assertEquals(6, t.length);
    }

    @Test
    public void batteryLevelFollowsTheBroadcast() throws Exception {
        // The reset makes the battery binder belong to this test's application, which is the one
        // the sticky broadcast goes to.
        freshServices();
        com.tormerix.battery.BatteryBind battery = ServiceManager.getInstence().getBattery();
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
        i.putExtra(BatteryManager.EXTRA_LEVEL, 37);
        i.putExtra(BatteryManager.EXTRA_SCALE, 50);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(i);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The level is scaled to a percentage: 37 on a scale of 50 gives 37 * 100 / 50 = 74.
        assertEquals(74, battery.getBatteryLevel());
    }
}
