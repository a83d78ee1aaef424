// Stand-in for the maker's preference library (com.calvonex.zwf.okpreference.PreferenceHolder): each
// bound property is kept as JSON (Gson) in SharedPreferences named after the holder. The value read is
// kept, so in-place edits are seen by the next read, and an edited value is written back when it is
// next read or set. The Application gives the context: PreferenceHolder.setContext(applicationContext).
package com.calvonex.zwf.okpreference

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class PreferenceHolder {

    inline fun <reified T : Any> bindToPreferenceField(default: T, key: String? = null): ReadWriteProperty<PreferenceHolder, T> =
        bind(object : TypeToken<T>() {}.type, default, key)

    @PublishedApi
    internal fun <T : Any> bind(type: Type, default: T, key: String?): ReadWriteProperty<PreferenceHolder, T> =
        JsonField(type, default, key)

    private inner class JsonField<T : Any>(
        private val type: Type,
        private val default: T,
        private val key: String?
    ) : ReadWriteProperty<PreferenceHolder, T> {
        private var value: T? = null
        private var savedJson: String? = null

        private val prefs
            get() = context.getSharedPreferences(this@PreferenceHolder.javaClass.name, Context.MODE_PRIVATE)

        override fun getValue(thisRef: PreferenceHolder, property: KProperty<*>): T {
            val current = value
            if (current != null) {
                save(property, current)
                return current
            }
            val json = prefs.getString(key ?: property.name, null)
            val read: T = json?.let { gson.fromJson<T>(it, type) } ?: default
            savedJson = json
            value = read
            return read
        }

        override fun setValue(thisRef: PreferenceHolder, property: KProperty<*>, value: T) {
            this.value = value
            save(property, value)
        }

        private fun save(property: KProperty<*>, value: T) {
            val json = gson.toJson(value, type)
            if (json != savedJson) {
                prefs.edit().putString(key ?: property.name, json).apply()
                savedJson = json
            }
        }
    }

    companion object {
        private val gson = Gson()
        private lateinit var context: Context

        @JvmStatic
        fun setContext(context: Context) {
            this.context = context.applicationContext
        }
    }
}
