package com.calvonex.smart.kz.m.repository

import okhttp3.Interceptor
import okhttp3.Response

/**
 * The server refuses a request with an HTTP error status and still sends the JSON envelope; such an
 * answer is passed on as 200, so its code and msg reach ApiResponseDataFunction.
 */
object ResponseInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val isJson = response.body()?.contentType()?.subtype() == "json"
        return if (!response.isSuccessful && isJson) response.newBuilder().code(200).build() else response
    }
}
