/*
 * Small Context helpers: a connectivity check, a short toast, and px to dp conversion through
 * Utils.px2dip.
 */
package com.calvonex.smart.kz.m.extends_

import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast
import com.calvonex.smart.kz.m.util.Utils

/**
 * True when the active network is connected.
 */
fun Context.isConnected(): Boolean {
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network at all the result is false.
    return manager.activeNetworkInfo?.isConnected == true
}

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.px2dp(px: Int): Int = Utils.px2dip(this, px.toFloat())
