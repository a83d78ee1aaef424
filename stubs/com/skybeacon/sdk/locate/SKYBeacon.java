// Stand-in for the SKYBeacon SDK's beacon reading (com.skybeacon.sdk.locate.SKYBeacon): one iBeacon
// advertisement as heard by the phone (region UUID, major, minor, received strength, measured power).
package com.skybeacon.sdk.locate;

public class SKYBeacon {
    private final String proximityUUID;
    private final int major;
    private final int minor;
    private final int rssi;
    private final int measuredPower;

    /** rssi: received strength in dBm (negative); measuredPower: the beacon's strength at 1 m in dBm. */
    public SKYBeacon(String proximityUUID, int major, int minor, int rssi, int measuredPower) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.rssi = rssi;
        this.measuredPower = measuredPower;
    }

    public String getProximityUUID() { return proximityUUID; }
    public int getMajor() { return major; }
    public int getMinor() { return minor; }
    public int getRssi() { return rssi; }
    public int getMeasuredPower() { return measuredPower; }
}
