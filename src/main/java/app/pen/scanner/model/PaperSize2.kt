package app.pen.scanner.model

/**
 * Writing area of each paper in the units the pen dots arrive in: A5 is the copy book page
 * (848 x 589.25, the 517.2:359.4 landscape area), YOUNG_COHESION the 4016 x 5646 page and
 * SMALL_WORD_FUN the 4960 x 7016 page, both counted in quarters.
 */
enum class PaperSize2(val width: Float, val height: Float) {
    A5(848f, 589.25f),
    YOUNG_COHESION(1004f, 1411.5f),
    SMALL_WORD_FUN(1240f, 1754f),
}
