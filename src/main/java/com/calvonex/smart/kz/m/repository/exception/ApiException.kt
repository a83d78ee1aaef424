package com.calvonex.smart.kz.m.repository.exception

/**
 * Joins a code and message with '#': 401 and "fail" give "401#fail".
 */
fun getApiExceptionMessage(resultCode: Int, msg:String) = "$resultCode#${msg}"
