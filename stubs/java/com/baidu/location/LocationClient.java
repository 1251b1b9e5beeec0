// Stand-in for the Baidu location SDK, not the real SDK.
// start() takes android.location.LocationManager's last known location (GPS provider, else NETWORK)
// and hands it once to the registered listeners; with none, a BDLocation of type TypeServerError.
// The location describe is the plain text "lat,lon".
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();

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
        BDLocation bdLocation = new BDLocation();
        Location location = lastKnown();
        if (location != null) {
            bdLocation.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
            bdLocation.setLatitude(location.getLatitude());
            bdLocation.setLongitude(location.getLongitude());
            if (option.isNeedLocationDescribe) {
                bdLocation.setLocationDescribe(location.getLatitude() + "," + location.getLongitude());
            }
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(bdLocation);
        }
    }

    /** start() answers once, so there is nothing to stop. */
    public void stop() {
    }

    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // 没有定位权限或没有该定位源
            }
        }
        return null;
    }
}
