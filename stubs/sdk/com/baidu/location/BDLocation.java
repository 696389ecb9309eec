// Stand-in for Baidu's location SDK (com.baidu.location.BDLocation): a fix of the platform's
// LocationManager, with the city of the nearest place of the stand-in place list (null when the
// options ask for no address or no place is near).
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    String city;

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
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
