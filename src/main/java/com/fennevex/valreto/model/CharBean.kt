/*
 * Holds one CharBean as read-only values: course, unit and text IDs, media URLs, status, free flag
 * and character details. Counts such as practiceNum and strokeNum are stored as strings, not
 * numbers.
 */
package com.fennevex.valreto.model

data class CharBean(val courseId: String, val unitId: String, val textId: String, val charId: String, val charName: String,
                    val charUrl: String, val understandVideoUrl: String, val understandImageUrl: String, val practiceVideoUrl: String,
                    val practiceImageUrl: String, val practiceNum: String, val status: Int, val studyTime: String, val require: String, val free: Int, val scheduleId: String,
                    val spell: String, val strokeNum: String, val radical: String, val charStructure: String
) {


}
