// Stand-in for the beacon library's BleManager (com.calvonex.library.ble), a device: there is no radio
// here, so beacon readings are handed in with BleManager.feed(readings) and the latest manager made
// takes them as one scan. A scan keeps the readings the config factory allows, measures them with the
// calculate factory and reports to BleObserver: the kept beacons nearest first (onBeaconsChange), then
// the nearest one's number, its minor, with its rssi and distance (onNumChange).
package com.calvonex.library.ble;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvonex.library.ble.factory.ICalculateFactory;
import com.calvonex.library.ble.factory.IConfigFactory;
import com.calvonex.library.ble.observer.BleObserver;
import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class BleManager {
    private static final String TAG = "BleManager";
    private static BleManager current;

    /** Scan and pause lengths (ms) of the radio; kept for its timing, which readings fed here skip. */
    private final long scanPeriod;
    private final long betweenPeriod;
    private final boolean debug;
    private final IConfigFactory config;
    private final ICalculateFactory calculate;

    public BleManager(Context context, long scanPeriod, long betweenPeriod, boolean debug,
                      IConfigFactory config, ICalculateFactory calculate) {
        this.scanPeriod = scanPeriod;
        this.betweenPeriod = betweenPeriod;
        this.debug = debug;
        this.config = config;
        this.calculate = calculate;
        current = this;
    }

    /** One scan's readings, in place of the radio; false when no manager has been made yet.
     *  Reported at once on the main thread, or posted to it from another thread. */
    public static boolean feed(final List<SKYBeacon> readings) {
        final BleManager manager = current;
        if (manager == null) return false;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            manager.onScan(readings);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> manager.onScan(readings));
        }
        return true;
    }

    private void onScan(List<SKYBeacon> readings) {
        String uuid = config.getProximityUUID();
        final Map<SKYBeacon, Double> distances = new IdentityHashMap<>();
        List<SKYBeacon> kept = new ArrayList<>();
        for (SKYBeacon beacon : readings) {
            if (uuid != null && !uuid.equalsIgnoreCase(beacon.getProximityUUID())) continue;
            if (beacon.getRssi() < config.getMinRssi()) continue;
            double distance = calculate.calculateDistance(beacon);
            if (distance < 0) continue;
            distances.put(beacon, distance);
            kept.add(beacon);
        }
        Collections.sort(kept, (a, b) -> Double.compare(distances.get(a), distances.get(b)));
        if (debug) Log.d(TAG, "scan of " + scanPeriod + "/" + betweenPeriod + " ms: " + kept.size() + " of " + readings.size() + " kept");
        BleObserver.notifyBeaconsChange(kept);
        if (kept.isEmpty()) return;
        SKYBeacon nearest = kept.get(0);
        BleObserver.notifyNumChange(nearest.getMinor(), nearest.getRssi(), distances.get(nearest));
    }
}
