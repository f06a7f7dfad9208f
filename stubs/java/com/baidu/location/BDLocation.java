/*
 * Plain stand-in for Baidu location (com.baidu.location), not served by Maven Central. Called
 * members only: start() hands on the last location Android's LocationManager holds (network, then
 * GPS), with the address Android's Geocoder gives for it; with none known, listeners are not called.
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private String time;
    private int locType;
    private double latitude;
    private double longitude;
    private float radius;
    private String addrStr;
    private String province;
    private String city;
    private String poi;

    public BDLocation() {
    }

    BDLocation(android.location.Location from, android.location.Address address, int locType) {
        time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                .format(new java.util.Date(from.getTime()));
        this.locType = locType;
        latitude = from.getLatitude();
        longitude = from.getLongitude();
        radius = from.getAccuracy();
        if (address != null) {
            addrStr = address.getAddressLine(0);
            province = address.getAdminArea();
            city = address.getLocality();
        }
    }

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public boolean hasPoi() {
        return poi != null;
    }

    public String getPoi() {
        return poi;
    }
}
