/*
 * Immutable course entry with ids, name, image URL and two integers whose ranges nothing here
 * checks.
 */
package com.fennevex.valreto.model

data class HomeMyCourseBean(
    val courseId: String,
    val courseName: String,
    val unitId: String,
    val textId: String,
    val charId: String,
    val status: Int,
    val process: Int,
    val imageUrl: String
)
