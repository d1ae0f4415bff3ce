// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation).
// Here a plain fix made by the LocationClient stand-in: the device's coordinates and the city
// that Geocoder named for them.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String city;

    public BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }
}
