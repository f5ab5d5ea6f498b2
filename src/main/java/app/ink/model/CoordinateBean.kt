/*
 * Holds a numbered rectangle's mutable start and end coordinates together with a nullable word.
 */
package app.ink.model

data class CoordinateBean(
    val rectId: Int, // 矩形编号
    var startX: Float,
    var startY: Float,
    var endX: Float,
    var endY: Float,
    var word: String? = ""
)
