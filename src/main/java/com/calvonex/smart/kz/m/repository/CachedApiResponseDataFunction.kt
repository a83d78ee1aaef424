package com.calvonex.smart.kz.m.repository

import com.calvonex.smart.kz.m.repository.api.ApiResponse
import io.reactivex.functions.Function

/**
 * Unwraps the envelope ahead of RxCache, so only good data is saved and a refusal falls back to the
 * saved copy.
 */
class CachedApiResponseDataFunction<T> : Function<ApiResponse<T>, T> by ApiResponseDataFunction<T>()
