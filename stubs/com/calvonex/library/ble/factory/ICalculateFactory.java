// Stand-in for the beacon library's distance factory type (com.calvonex.library.ble): distance of a
// beacon from one reading.
package com.calvonex.library.ble.factory;

import com.skybeacon.sdk.locate.SKYBeacon;

public interface ICalculateFactory {
    /** Distance in metres; negative when the reading says nothing about it. */
    double calculateDistance(SKYBeacon beacon);
}
