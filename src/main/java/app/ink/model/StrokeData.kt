/*
 * A mutable, serializable record of one pen stroke: its dots in drawing order, bounds, colour,
 * line width, time, page and book. An action code taken from the companion constants says what the
 * stroke is. Dots are appended through addDot. The record round-trips through Gson JSON via
 * toString and parseJson.
 */
package app.ink.model

import android.graphics.Path
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.io.Serializable

class StrokeData : Serializable {
    var page = 0
    /**
     * Transient, so Java serialization and Gson both skip this Android Path. It is null after
     * deserializing.
     */
    @Transient
    var path: Path? = null
    var color = 0
    var list: MutableList<PenDot> = ArrayList()
    var startX = 0f
    var startY = 0f
    var endX = 0f
    var endY = 0f
    var time: Long = 0
    var id: String? = ""

    // 图书id,用来区分这笔当时是写在什么书上的
    var bookId = 6
    /**
     * Expected to hold one of the ACTION_ constants below.
     */
    var action = 0
    var lineWidth = 1f


    fun addDot(dot: PenDot) {
        list.add(dot)
    }

    override fun toString(): String {
        return GsonBuilder().create().toJson(this)
    }

    companion object {
        // 表示笔画
        const val ACTION_STROKE = 0

        // 表示橡皮擦线条
        const val ACTION_ERASER = 1

        // 音频同步录制线条
        const val ACTION_AUDIO = 2

        // 标记
        const val ACTION_MARK = 3


        fun parseJson(json: String): StrokeData? {
            var ret: StrokeData? = null
            try {
                // Missing keys keep the defaults set by the no-argument constructor.
                ret = GsonBuilder().create().fromJson(json, StrokeData::class.java)
            } catch (e: JsonSyntaxException) {
                // Only malformed JSON is caught, and it yields null.
                e.printStackTrace()
            }
            return ret
        }
    }

}
