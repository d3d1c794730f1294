/*
 * Stands in for the terminal's MDM location service (package com.mdm.location, action
 * "com.mdm.location.service") that GPSBinder starts. On "bd.start.location" it reads the last
 * fix the platform's LocationManager has (GPS, then network) and broadcasts it as
 * "bd.request.location" (latitude, lontitude, time, radius, msg, errorCode); without a fix it
 * sends errorCode 63 and msg "no location". "bd.stop.location" ends it.
 */
package com.mdm.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationService extends Service {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("bd.start.location".equals(intent.getAction())) {
                report();
            } else if ("bd.stop.location".equals(intent.getAction())) {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter f = new IntentFilter("bd.start.location");
        f.addAction("bd.stop.location");
        registerReceiver(receiver, f);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void report() {
        Location fix = null;
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null) {
                fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            fix = null;
        }
        Intent out = new Intent("bd.request.location");
        if (fix == null) {
            out.putExtra("errorCode", "63");
            out.putExtra("msg", "no location");
        } else {
            out.putExtra("errorCode", "61");
            out.putExtra("latitude", String.valueOf(fix.getLatitude()));
            out.putExtra("lontitude", String.valueOf(fix.getLongitude()));
            out.putExtra("radius", String.valueOf(fix.getAccuracy()));
            out.putExtra("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(fix.getTime())));
            out.putExtra("msg", fix.getProvider());
        }
        sendBroadcast(out);
    }
}
