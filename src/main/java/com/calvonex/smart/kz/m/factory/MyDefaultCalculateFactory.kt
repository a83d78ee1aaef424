package com.calvonex.smart.kz.m.factory

import com.calvonex.library.ble.factory.ICalculateFactory
import com.skybeacon.sdk.locate.SKYBeacon

/**
 * 距离计算：distance of a beacon from its received strength, by the log-distance path loss model
 * d = 10 ^ ((txPower - rssi) / (10 * n)), txPower being the strength at 1 m.
 * With [useMeasuredPower] txPower is the one the beacon advertises (when it gives one), otherwise
 * [DEFAULT_TX_POWER]. For example txPower -59 and rssi -79 give 10 m.
 */
class MyDefaultCalculateFactory(private val useMeasuredPower: Boolean) : ICalculateFactory {

    companion object {
        const val DEFAULT_TX_POWER = -59
        /** Path loss exponent: 2 in free space, more indoors. */
        const val PATH_LOSS_EXPONENT = 2.0
    }

    override fun calculateDistance(beacon: SKYBeacon): Double {
        // rssi 0 means no strength was measured
        if (beacon.rssi >= 0) return -1.0
        val txPower = if (useMeasuredPower && beacon.measuredPower < 0) beacon.measuredPower else DEFAULT_TX_POWER
        return Math.pow(10.0, (txPower - beacon.rssi) / (10 * PATH_LOSS_EXPONENT))
    }
}
