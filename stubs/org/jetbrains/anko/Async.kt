// Stand-in for Anko Commons (org.jetbrains.anko) async helpers: doAsync runs a task on a background
// thread; uiThread inside it runs on the main thread while the receiver is still alive.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val executor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<*> {
    val context = AnkoAsyncContext(WeakReference(this))
    return executor.submit {
        try {
            context.task()
        } catch (e: Throwable) {
            Log.w("doAsync", e)
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    if (!isAlive(weakRef.get())) return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(weakRef.get()!!)
    } else {
        Handler(Looper.getMainLooper()).post {
            val receiver = weakRef.get()
            if (isAlive(receiver)) f(receiver!!)
        }
    }
    return true
}

private fun isAlive(receiver: Any?): Boolean = when (receiver) {
    null -> false
    is Activity -> !receiver.isFinishing && !receiver.isDestroyed
    is Fragment -> receiver.isAdded && receiver.activity != null
    else -> true
}
