package com.calvonex.smart.kz.m.repository.convert

import com.calvonex.smart.kz.m.repository.api.ApiResponse
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads answers with Gson. A refusal (code other than success) loses its data before reading, so
 * data of another shape cannot hide the refusal's code and msg.
 */
class GsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any?> { body ->
            body.use {
                val tree = JsonParser().parse(it.charStream())
                val code = if (tree.isJsonObject) tree.asJsonObject.get("code") else null
                if (code != null && code.isJsonPrimitive && code.asInt != ApiResponse.SUCCESS) {
                    tree.asJsonObject.remove("data")
                }
                adapter.fromJsonTree(tree)
            }
        }
    }

    companion object {
        fun create() = GsonConverterFactory(Gson())
    }
}
