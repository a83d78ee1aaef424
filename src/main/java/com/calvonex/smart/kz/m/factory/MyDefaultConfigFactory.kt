package com.calvonex.smart.kz.m.factory

import com.calvonex.library.ble.factory.IConfigFactory

/**
 * 蓝牙信标配置：which beacon readings the BleManager of the hall map takes into account.
 * With [onlyMuseumBeacons] only beacons of the museum's region UUID are kept, otherwise every beacon.
 * Readings weaker than [MIN_RSSI] are too far or too noisy to place the visitor and are dropped.
 */
class MyDefaultConfigFactory(private val onlyMuseumBeacons: Boolean) : IConfigFactory {

    companion object {
        /** Region UUID the museum's beacons advertise (their default one). */
        const val MUSEUM_UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825"
        const val MIN_RSSI = -95
    }

    override fun getProximityUUID(): String? = if (onlyMuseumBeacons) MUSEUM_UUID else null

    override fun getMinRssi(): Int = MIN_RSSI
}
