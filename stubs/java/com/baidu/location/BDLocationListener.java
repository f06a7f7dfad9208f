/*
 * Plain stand-in for Baidu location (com.baidu.location), not served by Maven Central. Called
 * members only: the client never obtains a location, so listeners are not called.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poiLocation);
}
