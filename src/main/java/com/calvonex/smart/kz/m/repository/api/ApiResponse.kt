package com.calvonex.smart.kz.m.repository.api

/**
 * The envelope of every answer: [code] is [SUCCESS] when [data] holds the answer, otherwise [msg]
 * says why the server refused.
 */
data class ApiResponse<T>(
    var code: Int,
    var msg: String?,
    var data: T?
) {
    companion object {
        const val SUCCESS = 200
    }
}
