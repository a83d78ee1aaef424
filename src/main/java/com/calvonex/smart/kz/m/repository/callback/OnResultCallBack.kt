/*
 * Receives either a typed success result or an error code with its message.
 */
package com.calvonex.smart.kz.m.repository.callback

/**
 * 网络请求成功失败回调接口
 */
interface OnResultCallBack<in T> {
    fun onSuccess(t: T)
    fun onError(code:Int,errorMsg: String)
}
