/*
 * Switch handler that shows service points when checked and calls addMarker when unchecked,
 * recording the choice in isShowService after each call.
 */
package com.calvonex.smart.kz.m.ui.fg

import android.widget.CompoundButton

internal class ServiceSwitchListener (private val callback: MapInfoCallback): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked){
            callback.mapFragment.showService()
            callback.mapFragment.isShowService = true
        }else {
            callback.mapFragment.addMarker()
            callback.mapFragment.isShowService = false
        }
    }
}
