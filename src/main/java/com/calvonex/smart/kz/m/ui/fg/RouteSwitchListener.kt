/*
 * Switch handler for the route overlay: checking draws the route through mapRoadList, unchecking
 * removes routeImg from the map view, and isShowRoute records the state.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.widget.CompoundButton

internal class RouteSwitchListener (private val callback: MapInfoCallback): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked){
            callback.mapFragment.mapRoadList()
        }else{
            callback.mapFragment.mapView.removeView(callback.mapFragment.routeImg)
        }
        callback.mapFragment.isShowRoute = isChecked
    }
}
