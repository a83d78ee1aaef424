package com.calvonex.smart.kz.m.ui.fg

import android.widget.CompoundButton

internal class RouteSwitchListener (private val callback: MapInfoCallback): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked){
            // Checked draws the route. Unchecked removes the route image from the map view.
            callback.fragment.mapRoadList()
        }else{
            callback.fragment.mapView.removeView(callback.fragment.routeImg)
        }
        // Stored for both states so the fragment knows whether the route is shown.
        callback.fragment.isShowRoute = isChecked
    }
}
