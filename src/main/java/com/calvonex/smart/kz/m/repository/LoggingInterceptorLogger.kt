package com.calvonex.smart.kz.m.repository

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Writes OkHttp's request and response log to logcat under the tag "HttpManager".
 */
class LoggingInterceptorLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Log.d("HttpManager", message)
    }
}
