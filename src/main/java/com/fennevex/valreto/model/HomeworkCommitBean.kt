/*
 * Holds one submitted character's scores together with image and dot file paths and identifiers,
 * with no behaviour of its own.
 */
package com.fennevex.valreto.model

/**
 * Scores are fixed at construction, while paths, comment and identifiers are var and can be
 * reassigned; equals and copy cover every field.
 */
data class HomeworkCommitBean(
    val charId: String,
    val lowestScoreRectId: Int,
    val lowestScore: Int,
    val averageScore: Int,
    val strokeCountScore: Int,
    val strokeOrderScore: Int,
    val spacingStructureScore: Int,
    val strokeLengthScore: Int,
    val starNum: Int,
    val trophyNum: Int,
    var wholeWordImgPath: String,
    var wholeWordDotFilePath: String,
    var singleWordImgPath: String,
    var singleWordDotFilePath: String,
    var comment: String,
    var bookId: Int,
    var textId: String,
    var unitId: String,
    var uglyCharId: String,
    var uglyCharType: Int,
    var uglyCharName: String,
    var courseId: String,
    var showOnWall: Int

)
