/*
 * Finishes the activity five minutes after the last onActivity or onResume; onPause and shutdown
 * cancel the countdown without restarting it.
 */
package com.calvonex.smart.kz.m.qrcode.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * 扫码页无操作一段时间后自动关闭
 */
class InactivityTimer(private val activity: Activity) {

    private val handler = Handler(Looper.getMainLooper())
    private val finisher = Runnable { activity.finish() }

    /** 有操作时重新计时 */
    fun onActivity() {
        // Removing first leaves at most one pending finish.
        handler.removeCallbacks(finisher)
        handler.postDelayed(finisher, INACTIVITY_DELAY_MS)
    }

    fun onResume() {
        onActivity()
    }

    fun onPause() {
        handler.removeCallbacks(finisher)
    }

    fun shutdown() {
        handler.removeCallbacks(finisher)
    }

    companion object {
        const val INACTIVITY_DELAY_MS = 5 * 60 * 1000L
    }
}
