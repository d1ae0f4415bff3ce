// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient).
// Here it locates through the device itself: start() and requestLocation() take the system
// LocationManager's last known location (network, gps, then passive provider) and ask
// android.location.Geocoder for its locality. When both give an answer, a BDLocation is posted to
// the registered listeners on the main thread; otherwise nothing is delivered. One lookup per
// call; the option's scan span is not repeated. A new Geocoder is made per lookup.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER };

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        locate();
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for a new fix while started; returns 0 when asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        locate();
        return 0;
    }

    private void locate() {
        final BDLocation fix = lookUp();
        if (fix == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
        });
    }

    private BDLocation lookUp() {
        Location location = lastKnownLocation();
        if (location == null) {
            return null;
        }
        String city = null;
        try {
            if (Geocoder.isPresent()) {
                Geocoder coder = new Geocoder(context, Locale.getDefault());
                List<Address> addresses = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    city = addresses.get(0).getLocality();
                }
            }
        } catch (Exception e) {
            city = null;
        }
        if (city == null || city.length() == 0) {
            return null;
        }
        return new BDLocation(location.getLatitude(), location.getLongitude(), city);
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (RuntimeException e) {
                // no permission or no such provider: try the next one
            }
        }
        return null;
    }
}
