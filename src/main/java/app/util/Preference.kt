/*
 * Acts as a property delegate that keeps one value per key in a shared SharedPreferences file. On
 * a write, the runtime type of the value picks the typed setter. On a read, the type of the
 * default picks the getter. Any other type is Java-serialized into a string. The file is opened on
 * first access under whatever prefsName holds at that moment.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import com.fennevex.valreto.ValreToApplication
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import kotlin.reflect.KProperty

class Preference<T>(
    private val key: String,
    private val defaultValue: T
) {

    companion object{
        /**
         * A change takes effect only before the first read or write, because the lazy block reads
         * prefsName once.
         */
        var prefsName = "ryclass"
        private val prefsLazy = lazy {
            ValreToApplication.instance.getSharedPreferences(prefsName,Context.MODE_PRIVATE)
        }

        private val pref by prefsLazy

    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return read(key, defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        write(key, value)
    }

    @SuppressLint("CommitPrefEdits")
    private fun write(key: String, value: T) {
        val editor = pref.edit()
        // A null value falls to the else branch and is serialized. apply() updates memory at once
        // and writes to disk in the background.
        when (value) {
            is Long -> editor.putLong(key, value)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, serialize2(value))
        }.apply()
    }

    private fun read(
        key: String,
        default: T
    ): T {
        val value = pref
        // The default's type decides the getter, so a key stored as Long but read with an Int
        // default throws ClassCastException.
        val res: Any? = when (default) {
            is Long -> value.getLong(key, default)
            is String -> value.getString(key, default) as Any
            is Int -> value.getInt(key, default)
            is Boolean -> value.getBoolean(key, default)
            is Float -> value.getFloat(key, default)
            else -> deserialize(value.getString(key, serialize2(default))!!)
        } // end when
        // The cast is unchecked, so a type mismatch only shows up where the caller uses the value.
        @Suppress("UNCHECKED_CAST")
        return res as T
    }

    private fun <A> serialize2(o: A): String {
        val baos = ByteArrayOutputStream()
        val oos = ObjectOutputStream(baos)
        oos.writeObject(o)
        // ISO-8859-1 maps each byte to exactly one char, so the bytes survive the trip to a
        // String. URL-encoding then makes the binary characters storable. deserialize reverses
        // both steps in the opposite order.
        val encoded = URLEncoder.encode(baos.toString("ISO-8859-1"), "UTF-8")
        oos.close()
        baos.close()
        return encoded
    }

    private fun <A> deserialize(encoded: String): A {
        val decoded = URLDecoder.decode(encoded, "UTF-8")
        val bais = ByteArrayInputStream(decoded.toByteArray(Charset.forName("ISO-8859-1")))
        // readObject needs the stored class to be present and compatible. Otherwise it throws, and
        // read passes that exception up to the caller.
        val ois = ObjectInputStream(bais)
        val next = ois.readObject()
        ois.close()
        bais.close()
        @Suppress("UNCHECKED_CAST")
        return next as A
    }

}
