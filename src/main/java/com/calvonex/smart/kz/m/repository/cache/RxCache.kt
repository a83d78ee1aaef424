package com.calvonex.smart.kz.m.repository.cache

import com.calvonex.smart.kz.m.repository.cache.stategy.IObservableStrategy
import com.google.gson.Gson
import io.reactivex.ObservableTransformer
import java.io.File
import java.lang.reflect.Type

/**
 * An answer and whether it is the copy saved earlier ([fromCache]) or a fresh one.
 */
class CacheResult<T>(val fromCache: Boolean, val data: T)

/**
 * Keeps answers as JSON files in [dir], one per key, and reads them back as the type asked for.
 */
class RxCache(private val dir: File) {
    private val gson = Gson()

    @Synchronized
    fun save(key: String, value: Any?) {
        dir.mkdirs()
        file(key).writeText(gson.toJson(value))
    }

    @Synchronized
    fun <T> load(key: String, type: Type): T? {
        val file = file(key)
        return if (file.exists()) gson.fromJson<T>(file.readText(), type) else null
    }

    fun <T> transformObservable(key: String, type: Type, strategy: IObservableStrategy): ObservableTransformer<T, CacheResult<T>> =
        ObservableTransformer { upstream -> strategy.execute(this, key, upstream, type) }

    private fun file(key: String) = File(dir, key.toByteArray().joinToString("") { "%02x".format(it) })

    companion object {
        // java.io.tmpdir is the app's cache folder on Android, so clearing the cache clears this too.
        private val instance by lazy { RxCache(File(System.getProperty("java.io.tmpdir"), "rxcache")) }

        fun getDefault() = instance
    }
}
