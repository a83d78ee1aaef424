/*
 * Feedback on a successful scan: a short beep from a tone generator that is kept between scans
 * until close, plus a vibration.
 */
package com.calvonex.smart.kz.m.qrcode.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Vibrator

/**
 * 扫码成功时的提示音与震动
 */
class BeepManager(private val activity: Activity) {

    private var toneGenerator: ToneGenerator? = null

    fun playBeepSoundAndVibrate() {
        val tone = toneGenerator ?: ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME).also { toneGenerator = it }
        // A 150 ms beep on the music stream at full volume.
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS)
        // Vibration is skipped without the VIBRATE permission, since calling it then throws a
        // SecurityException.
        if (activity.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            (activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(VIBRATE_MS)
        }
    }

    fun close() {
        toneGenerator?.release()
        toneGenerator = null
    }

    companion object {
        private const val BEEP_MS = 150
        private const val VIBRATE_MS = 200L
    }
}
