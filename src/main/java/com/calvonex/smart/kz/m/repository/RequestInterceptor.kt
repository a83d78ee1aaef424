package com.calvonex.smart.kz.m.repository

import com.calvonex.smart.kz.m.util.SP
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's language to every request that does not name one (museum info, guide, notices,
 * service points ...), so each answer comes in the language the user chose.
 */
object RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url().queryParameter("language") != null) {
            return chain.proceed(request)
        }
        val url = request.url().newBuilder().addQueryParameter("language", SP.language.toString()).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
