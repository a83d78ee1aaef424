package com.calvonex.smart.kz.m.ui.fg

import android.widget.CompoundButton

internal class ServiceSwitchListener (private val callback: GetAllMapInfoCallback): CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked){
            callback.fragment.showService()
            callback.fragment.showService = true
        }else {
            // Unchecked calls addMarker in place of showService. The flag records which one is
            // shown.
            callback.fragment.addMarker()
            callback.fragment.showService = false
        }
    }
}
