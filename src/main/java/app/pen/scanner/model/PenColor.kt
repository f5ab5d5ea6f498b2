/*
 * Eight pen colors, each pairing a numeric id with a hex string that `toColor` parses.
 */
package app.pen.scanner.model

import android.graphics.Color

/**
 * Each value must be a format Color.parseColor accepts, or toColor throws.
 */
enum class PenColor(val id: Int, val value: String) {
    COLOR_0(0, "#151515"),
    COLOR_1(1, "#C739DC"),
    COLOR_2(2, "#1ABC9C"),
    COLOR_3(3, "#0BD0E9"),
    COLOR_4(4, "#53D769"),
    COLOR_5(5, "#FED02F"),
    COLOR_6(6, "#FF8F21"),
    COLOR_7(7, "#FC3042");

    fun toColor(): Int {
        return Color.parseColor(value)
    }

    companion object {
        fun fromId(id: Int): PenColor {
            // Unmatched ids fall back to `COLOR_0`; for example, `fromId(9)` returns `COLOR_0`.
            return values().firstOrNull { id == it.id } ?: COLOR_0
        }
    }
}
