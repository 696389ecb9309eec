// Stand-in for Baidu's location SDK (com.baidu.location.LocationClient): reads the newest last known
// fix of the platform's LocationManager (GPS, network, passive), adds the city of the nearest
// place of the stand-in place list, and hands it to the listeners on the main thread: on start(),
// on requestLocation(), and every scan span (1 s or more) while started. No fix: nothing is handed out.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    private final Runnable once = new Runnable() {
        @Override
        public void run() {
            deliver();
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        handler.post(once);
    }

    private void deliver() {
        Location fix = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                // Only cached fixes are read and no provider is asked for a fresh one, whereas
                // Baidu's client locates anew on each request.
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (fix == null || l.getTime() > fix.getTime())) {
                    fix = l;
                }
            } catch (SecurityException e) {
                // No location permission for this provider.
            }
        }
        if (fix == null) {
            // With no fix nothing is delivered, whereas Baidu's client still calls its listeners
            // with a location whose type reports the failure.
            return;
        }
        BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
        Places.Place p = option.isNeedAddress ? Places.nearest(fix.getLatitude(), fix.getLongitude()) : null;
        if (p != null) {
            location.city = p.city;
        }
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
