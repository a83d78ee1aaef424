package com.calvonex.smart.kz.m.repository.subscriber

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import com.calvonex.smart.kz.m.repository.callback.OnResultCallBack
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.io.IOException

/**
 * Hands one call's outcome to [callback]: data to onSuccess; a refusal ("code#msg" from
 * ApiResponseDataFunction, or a bare HTTP error status) to onError(code, msg); a failure to reach
 * the server to onError(-1, "网络..."), the prefix every screen tests. The call is disposed when
 * [lifecycle] reaches ON_DESTROY, so no answer reaches a destroyed screen.
 */
class HttpSubscriber<T>(
    private val callback: OnResultCallBack<T>,
    private val lifecycle: Lifecycle
) : Observer<T>, LifecycleObserver {

    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) d.dispose() else lifecycle.addObserver(this)
    }

    override fun onNext(t: T) {
        callback.onSuccess(t)
    }

    override fun onError(e: Throwable) {
        lifecycle.removeObserver(this)
        val refusal = Regex("^(-?\\d+)#(.*)$", RegexOption.DOT_MATCHES_ALL).find(e.message ?: "")
        when {
            e is HttpException -> callback.onError(e.code(), e.message())
            e is IOException -> callback.onError(-1, "网络连接失败，请检查网络")
            refusal != null -> callback.onError(refusal.groupValues[1].toInt(), refusal.groupValues[2])
            else -> callback.onError(-2, e.message ?: e.toString())
        }
    }

    override fun onComplete() {
        lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        disposable?.dispose()
        lifecycle.removeObserver(this)
    }
}
