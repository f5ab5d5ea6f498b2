/*
 * The bounding box of one written character, with an integer score, an error type and an
 * isSmallWordFun value defaulting to 0.
 */
package app.ink.model

data class SingleWordBean(
    var startX: Float,
    var startY: Float,
    var endX: Float,
    var endY: Float,
    var score: Int,
    var errorType: Int,
    var isSmallWordFun: Int = 0
)
