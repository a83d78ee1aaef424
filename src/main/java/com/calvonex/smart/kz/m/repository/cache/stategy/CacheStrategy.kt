package com.calvonex.smart.kz.m.repository.cache.stategy

import com.calvonex.smart.kz.m.repository.cache.CacheResult
import com.calvonex.smart.kz.m.repository.cache.RxCache
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.lang.reflect.Type

object CacheStrategy {
    /**
     * Remote first: each fresh answer is saved under the key; when the call fails, the saved copy is
     * answered instead, and without one the failure passes on.
     */
    fun firstRemote(): IObservableStrategy = FirstRemote

    private object FirstRemote : IObservableStrategy {
        override fun <T> execute(rxCache: RxCache, key: String, source: Observable<T>, type: Type): Observable<CacheResult<T>> =
            source.map {
                rxCache.save(key, it)
                CacheResult(false, it)
            }.onErrorResumeNext(Function<Throwable, ObservableSource<CacheResult<T>>> { e ->
                val saved = rxCache.load<T>(key, type)
                if (saved != null) Observable.just(CacheResult(true, saved)) else Observable.error(e)
            })
    }
}
