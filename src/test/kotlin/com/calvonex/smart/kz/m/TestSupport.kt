package com.calvonex.smart.kz.m

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calvonex.smart.kz.m.repository.HttpManager
import com.calvonex.smart.kz.m.repository.api.ApiService
import com.sun.net.httpserver.HttpServer
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.io.File
import java.io.FileOutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Collections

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

/**
 * Runs [block] with the API at a server answering [json] to every call (states the stub lacks; null:
 * none answers); [block] gets the request bodies that server receives.
 */
fun withAnswer(json: String?, block: (requests: List<String>) -> Unit) {
    val requests = Collections.synchronizedList(mutableListOf<String>())
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { ex ->
        requests.add(ex.requestBody.reader().readText())
        ex.sendResponseHeaders(200, 0)
        ex.responseBody.use { it.write(json!!.toByteArray()) }
    }
    server.start()
    val port = server.address.port
    if (json == null) server.stop(0)
    val api = HttpManager::class.java.getDeclaredField("mApiService").apply { isAccessible = true }
    val real = api.get(null)
    val retrofit = HttpManager::class.java.getDeclaredField("mRetrofit").apply { isAccessible = true }
    api.set(null, (retrofit.get(null) as Retrofit).newBuilder().baseUrl("http://127.0.0.1:$port/").build().create(ApiService::class.java))
    try { block(requests) } finally { api.set(null, real); server.stop(0) }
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
