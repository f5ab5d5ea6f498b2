/*
 * Wraps one private SharedPreferences file named after the app package. init must run before any
 * other call, because every accessor reads the lateinit field and throws
 * UninitializedPropertyAccessException until it is set.
 */
package app.cache.store

import android.content.Context
import android.content.SharedPreferences

object PreferenceStore {
    private lateinit var sp: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences(
            context.packageName,
            Context.MODE_PRIVATE
        )
    }

    fun putString(key: String, value: String) {
        // apply() updates memory at once and writes to disk in the background, without reporting a
        // failure.
        sp.edit().apply {
            putString(key, value)
        }.apply()
    }

    fun putInt(key: String, value: Int) {
        sp.edit().apply {
            putInt(key, value)
        }.apply()
    }

    fun remove(key: String) {
        sp.edit().apply {
            remove(key)
        }.apply()
    }

    fun getString(key: String, defaultValue: String): String {
        // The default is returned only when the key is absent; a stored value of another type
        // throws ClassCastException.
        return sp.getString(key, defaultValue)!!
    }

    fun getString(key: String): String {
        // A missing key reads as an empty string.
        return getString(key, "")
    }
}
