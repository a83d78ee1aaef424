package com.calvonex.smart.kz.m.repository.cache.stategy

import com.calvonex.smart.kz.m.repository.cache.CacheResult
import com.calvonex.smart.kz.m.repository.cache.RxCache
import io.reactivex.Observable
import java.lang.reflect.Type

/**
 * How a call and the copy saved under [key] are combined.
 */
interface IObservableStrategy {
    fun <T> execute(rxCache: RxCache, key: String, source: Observable<T>, type: Type): Observable<CacheResult<T>>
}
