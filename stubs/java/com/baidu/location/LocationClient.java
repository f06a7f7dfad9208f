/*
 * Plain stand-in for Baidu location (com.baidu.location), not served by Maven Central. Called
 * members only: start() hands on the last location Android's LocationManager holds (network, then
 * GPS), with the address Android's Geocoder gives for it; with none known, listeners are not called.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.Locale;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    private final Context context;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        BDLocation location = lastKnown();
        if (location != null) {
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    }

    /** The location Android already holds: network first, then GPS; null when it has none or may not tell. */
    private BDLocation lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        String[] providers = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        int[] types = {BDLocation.TypeNetWorkLocation, BDLocation.TypeGpsLocation};
        for (int i = 0; i < providers.length; i++) {
            Location found;
            try {
                found = manager.getLastKnownLocation(providers[i]);
            } catch (SecurityException | IllegalArgumentException e) {
                found = null;
            }
            if (found != null) {
                Address address = null;
                try {
                    List<Address> addresses = new Geocoder(context, Locale.CHINA)
                            .getFromLocation(found.getLatitude(), found.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        address = addresses.get(0);
                    }
                } catch (IOException | RuntimeException e) {
                    address = null;
                }
                return new BDLocation(found, address, types[i]);
            }
        }
        return null;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
