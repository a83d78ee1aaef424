package com.calvonex.smart.kz.m.ui.fg

import android.widget.CompoundButton

internal class ServiceSwitchListener (private val callback: MapInfoCallback): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked){
            callback.fragment.showService()
            callback.fragment.isShowService = true
        }else {
            // Unchecked calls addMarker in place of showService. The flag records which one is
            // shown.
            callback.fragment.addMarker()
            callback.fragment.isShowService = false
        }
    }
}
