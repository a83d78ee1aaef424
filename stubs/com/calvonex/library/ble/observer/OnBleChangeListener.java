// Stand-in for the beacon library's listener (com.calvonex.library.ble.observer): told the nearest
// beacon's number (its minor) with its rssi and distance, and the beacons of each scan.
package com.calvonex.library.ble.observer;

import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.List;

public interface OnBleChangeListener {
    void onNumChange(int num, int rssi, double dis);

    /** The kept beacons of a scan, nearest first. */
    void onBeaconsChange(List<SKYBeacon> beacons);
}
