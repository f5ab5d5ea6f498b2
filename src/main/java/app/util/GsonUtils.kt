/*
 * Shares one Gson that reads and writes Date fields as "yyyy-MM-dd HH:mm:ss"; fromJsonList takes a
 * full Type so the list's element type survives erasure.
 */
package app.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

object GsonUtils {

    var gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
        private set


    fun toJson(`object`: Any?): String {
        return gson.toJson(`object`)
    }

    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        return gson.fromJson(json, clazz)
    }

    fun <T> fromJsonList(json: String, type: Type): List<T>? {
        return gson.fromJson(json, type)
    }


}
