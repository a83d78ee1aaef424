/*
 * Checks the QR scanner screen with a camera driven by the test. open builds the capture activity
 * and calls the preview surface callbacks. frame paints a QR code into a camera-sized NV21 buffer
 * at the crop rectangle. show feeds that buffer to the shadow camera's preview callback and idles
 * the main looper between frames. Decoded text either opens the detail screen with the exhibit id,
 * or shows a toast and turns decoding off for a delay.
 */
package com.calvonex.smart.kz.m.qrcode

import android.content.Intent
import android.os.Looper
import com.calvonex.smart.kz.m.R
import com.calvonex.smart.kz.m.StubServer
import com.calvonex.smart.kz.m.qrcode.activity.CaptureActivity
import com.calvonex.smart.kz.m.ui.ac.DetailActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.android.synthetic.main.activity_capture.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** A QR code seen by the camera opens the exhibit it names. */
@RunWith(RobolectricTestRunner::class)
class CaptureTest {
    private lateinit var c: ActivityController<CaptureActivity>
    /**
     * A getter, so every use reads the controller's activity; open must run first because c is
     * lateinit.
     */
    private val a get() = c.get()

    @Before
    fun open() {
        StubServer.ensure()
        val app = RuntimeEnvironment.getApplication()
        c = Robolectric.buildActivity(CaptureActivity::class.java, Intent(app, CaptureActivity::class.java)).setup()
        // Robolectric never creates the preview surface: do what the system would.
        val sv = a.capture_preview
        // The callbacks are copied to a list before being called with the view's own holder; the
        // first test then expects the camera to be previewing after this setup.
        shadowOf(sv).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(sv.holder) }
    }

    /** A white NV21 landscape frame with [text] as a QR code inside the (portrait) crop area. */
    private fun frame(text: String): ByteArray {
        val w = a.cameraManager!!.cameraResolution.x
        val h = a.cameraManager!!.cameraResolution.y
        // NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes, so 640x480 gives
        // 460800 bytes; -1 is the byte 0xFF, white luma.
        val data = ByteArray(w * h * 3 / 2) { -1 }
        val r = a.cropRect!!
        // The code is square with the shorter crop edge as its side, so it fits the crop; MARGIN 1
        // keeps a one-module border.
        val s = minOf(r.width(), r.height())
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, s, s, mapOf(EncodeHintType.MARGIN to 1))
        // The crop rectangle is in portrait coordinates while the frame is landscape, so code
        // pixel (px, py) goes to row h-1-r.left-px and column r.top+py; with h=480, r.left=100 and
        // px=0 it lands on row 379. Dark modules get luma 0.
        for (py in 0 until s) for (px in 0 until s) data[(h - 1 - r.left - px) * w + r.top + py] = if (m[px, py]) 0 else -1
        return data
    }

    /** Sends the frame as a running camera does, over and over, until [done] (at most [ms]). */
    private fun show(text: String, ms: Long = 10000, done: () -> Boolean = { false }) {
        val data = frame(text)
        val cam = a.cameraManager!!.camera!!
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) {
            // The same frame is handed over on every pass; the sleep and the idle let results
            // posted to the main looper be handled before done is checked again.
            shadowOf(cam).invokePreviewCallback(data)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun codeOfKnownExhibitOpensItsDetail() {
        assertTrue(shadowOf(a.cameraManager!!.camera!!).isPreviewing)
        assertNotNull(a.capture_scan_line.animation)
        var started: Intent? = null
        // done keeps the intent it read, because nextStartedActivity removes it and a second read
        // would give null.
        show("http://museum.example/exhibit#7") { shadowOf(a).nextStartedActivity?.also { started = it } != null }
        assertEquals(DetailActivity::class.java.name, started!!.component!!.className)
        // The number after '#' in the text becomes the EXHIBIT_ID extra; the default 0 is returned
        // only if that extra is absent.
        assertEquals(7, started!!.getIntExtra("EXHIBIT_ID", 0))
    }

    @Test
    fun badTextAndUnknownIdToastThenScanningRestartsAfterTwoSeconds() {
        val qrNull = a.getString(R.string.qr_null)
        // Text whose part after '#' is not a number gives the qr_null toast.
        show("museum#abc") { ShadowToast.shownToastCount() == 1 }
        assertEquals(qrNull, ShadowToast.getTextOfLatestToast())
        // Until the delay has passed no frame is decoded.
        show("museum#abc", 1500)
        assertEquals(1, ShadowToast.shownToastCount())
        // Moving the looper clock two seconds ahead runs the delayed restart; id 999 then gives
        // the same toast and starts no screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        show("museum#999") { ShadowToast.shownToastCount() == 2 }
        assertEquals(qrNull, ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)

        val cam = a.cameraManager!!.camera!!
        // Pausing the activity must release the camera.
        c.pause()
        assertTrue(shadowOf(cam).isReleased)
    }
}
