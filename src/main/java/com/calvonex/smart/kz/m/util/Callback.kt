package com.calvonex.smart.kz.m.util

/**
 * A result passed back as one or more values of T.
 */
interface Callback<T> {
    fun call(vararg arg: T)
}
