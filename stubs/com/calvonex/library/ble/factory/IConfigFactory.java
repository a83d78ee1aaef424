// Stand-in for the beacon library's configuration factory type (com.calvonex.library.ble): which
// beacon readings BleManager takes into account.
package com.calvonex.library.ble.factory;

public interface IConfigFactory {
    /** Region UUID of the beacons to keep (case ignored); null keeps every beacon. */
    String getProximityUUID();

    /** Readings weaker than this (dBm) are dropped. */
    int getMinRssi();
}
