/*
 * Plain stand-in for Baidu location (com.baidu.location), not served by Maven Central. Called
 * members only: start() hands on the last location Android's LocationManager holds (network, then
 * GPS), with the address Android's Geocoder gives for it; with none known, listeners are not called.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
