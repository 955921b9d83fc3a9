package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent location SDK (a device: the phone's position). It reports the location
 * a setting gives it, {@link #setLocation}, on the main looper; with none set, an error.
 */
public class TencentLocationManager {
    private static final TencentLocationManager instance = new TencentLocationManager();
    private static TencentLocation location;
    private final List<TencentLocationListener> listeners = new ArrayList<>();

    public static TencentLocationManager getInstance(Context context) {
        return instance;
    }

    /** The device's position from now on; null: none can be had. */
    public static void setLocation(final double latitude, final double longitude, final String province,
                                   final String city, final String district) {
        location = new TencentLocation() {
            public double getLatitude() { return latitude; }
            public double getLongitude() { return longitude; }
            public String getProvince() { return province; }
            public String getCity() { return city; }
            public String getDistrict() { return district; }
        };
    }

    public static void clearLocation() {
        location = null;
    }

    public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        listeners.add(listener);
        final TencentLocation fix = location;
        // Posts one callback only; the Tencent SDK keeps reporting at the request's interval until
        // removeUpdates.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                if (fix == null) {
                    listener.onLocationChanged(null, TencentLocation.ERROR_UNKNOWN, "no location");
                } else {
                    listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "OK");
                }
            }
        });
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        listeners.remove(listener);
    }
}
