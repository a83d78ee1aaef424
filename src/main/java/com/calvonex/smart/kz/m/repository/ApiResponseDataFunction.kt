package com.calvonex.smart.kz.m.repository

import com.calvonex.smart.kz.m.repository.api.ApiResponse
import com.calvonex.smart.kz.m.repository.exception.getApiExceptionMessage
import io.reactivex.functions.Function

/**
 * Unwraps the envelope: the success code gives its data, any other code an error whose message is
 * "code#msg" (HttpSubscriber splits it again).
 */
class ApiResponseDataFunction<T> : Function<ApiResponse<T>, T> {
    override fun apply(response: ApiResponse<T>): T {
        if (response.code != ApiResponse.SUCCESS) {
            throw RuntimeException(getApiExceptionMessage(response.code, response.msg ?: ""))
        }
        return response.data ?: throw RuntimeException(getApiExceptionMessage(response.code, "no data"))
    }
}
