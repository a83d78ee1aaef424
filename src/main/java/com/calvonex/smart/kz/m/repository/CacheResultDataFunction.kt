package com.calvonex.smart.kz.m.repository

import com.calvonex.smart.kz.m.repository.cache.CacheResult
import io.reactivex.functions.Function

/**
 * Takes the data out of RxCache's result, wherever it came from.
 */
class CacheResultDataFunction<T> : Function<CacheResult<T>, T> {
    override fun apply(result: CacheResult<T>): T = result.data
}
