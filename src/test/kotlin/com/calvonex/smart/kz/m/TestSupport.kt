package com.calvonex.smart.kz.m

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.net.Socket

/** Starts the stand-in museum API server (stubs/server) once, unless something already answers. */
object StubServer {
    const val PORT = 18765
    private var process: Process? = null

    private fun answering() = try { Socket("127.0.0.1", PORT).close(); true } catch (e: Exception) { false }

    @Synchronized fun ensure() {
        if (answering()) return
        process = ProcessBuilder("python3", "stubs/server/server.py").inheritIO().start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        val end = System.currentTimeMillis() + 15000
        while (!answering()) {
            check(System.currentTimeMillis() < end) { "stub server did not start" }
            Thread.sleep(100)
        }
    }
}

/** Idles the paused main looper until [done] holds (network answers arrive on io threads). */
fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

/** Every visible text on the screen, in view order. */
fun texts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

/** Draws the activity's decor view into target/screens/<name>.png (needs @GraphicsMode(NATIVE)). */
fun screenshot(activity: Activity, name: String): File {
    val decor = activity.window.decorView
    val w = 480; val h = 800
    decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
    decor.layout(0, 0, w, h)
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    decor.draw(Canvas(bmp))
    val out = File("target/screens/$name.png")
    out.parentFile.mkdirs()
    FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return out
}
