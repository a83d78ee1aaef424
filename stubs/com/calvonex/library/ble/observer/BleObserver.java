// Stand-in for the beacon library's observer (com.calvonex.library.ble.observer): the listeners that
// BleManager reports to. Listeners are called on the main thread.
package com.calvonex.library.ble.observer;

import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BleObserver {
    private static final List<OnBleChangeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private BleObserver() {}

    public static void registerBleChangeListener(OnBleChangeListener listener) {
        if (!LISTENERS.contains(listener)) LISTENERS.add(listener);
    }

    public static void unregisterBleChangeListener(OnBleChangeListener listener) {
        LISTENERS.remove(listener);
    }

    public static void notifyNumChange(int num, int rssi, double dis) {
        for (OnBleChangeListener listener : LISTENERS) listener.onNumChange(num, rssi, dis);
    }

    public static void notifyBeaconsChange(List<SKYBeacon> beacons) {
        for (OnBleChangeListener listener : LISTENERS) listener.onBeaconsChange(beacons);
    }
}
