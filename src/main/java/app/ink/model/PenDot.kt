/*
 * A serializable pen point with a position, an f value and a Dot action type. Every field has a
 * default, so an empty point can be built without arguments.
 */
package app.ink.model

import app.ble.gatt.Dot
import java.io.Serializable

/**
 * 点
 */
data class PenDot constructor(
    var x: Float = 0f,
    var y: Float = 0f,
    var f: Float = 0f,
    var type: Dot.ActionType = Dot.ActionType.PEN_MOVE
) : Serializable {
    /**
     * 返回点的副本（类型不复制，保持默认值）
     */
    fun copy(): PenDot {
        // Building from the no-argument constructor is what leaves type at PEN_MOVE in the copy.
        val ret = PenDot()
        ret.f = f
        ret.x = x
        ret.y = y
        return ret
    }
}
