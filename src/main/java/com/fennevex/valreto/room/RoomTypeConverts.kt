/*
 * Room type converters that store lists as JSON text columns and read them back: AuthorityInfo
 * lists go through fastjson and string lists through GsonUtils. A null list is written as null,
 * but null text reads back as an empty list, so a stored null returns as empty.
 */
package com.fennevex.valreto.room

import androidx.room.TypeConverter
import app.util.GsonUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.google.gson.reflect.TypeToken
import com.fennevex.valreto.model.AuthorityInfo

class RoomTypeConverts {
    @TypeConverter
    fun convertPrinterPictureList(printerPictureList: List<AuthorityInfo>?): String? {
        if (printerPictureList != null) {
            val jsonArray = JSONArray()
            for (info in printerPictureList) {
                jsonArray.add(info)
            }
            return jsonArray.toJSONString()
        }
        return null
    }

    @TypeConverter
    fun convertStringList(list: List<String>?): String? {
        if (list != null) {
            return GsonUtils.toJson(list)
        }
        return null
    }

    @TypeConverter
    fun revertPrinterPictureList(string: String?): List<AuthorityInfo> {
        if (string != null) {
            return JSON.parseArray(string, AuthorityInfo::class.java)
        }
        return ArrayList<AuthorityInfo>()
    }

    @TypeConverter
    fun revertStringList(string: String?): List<String> {
        if (string != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson can parse
            // into List<String>.
            val type = object : TypeToken<List<String>>() {}.type;
            // Falls back to an empty list when GsonUtils returns null.
            return GsonUtils.fromJsonList<String>(string,type) ?: ArrayList<String>()
        }
        return ArrayList<String>()
    }
}
