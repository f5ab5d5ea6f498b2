/*
 * Immutable value holding a course's counts, time strings, two string lists and unit, book and
 * video fields; nothing here computes or validates them.
 */
package com.fennevex.valreto.model

/**
 * The generated equals compares finishList and scheduleList element by element, along with every
 * other field.
 */
data class CourseFrequencyBean(
    val learningNum: Int,
    val finishNum: Int,
    val notTimeNum: Int,
    val courseName: String,
    val startTime: String,
    val endTime: String,
    val charNum: Int,
    val weeks: String,
    val isTry: Int,
    val finishList: List<String>,
    val scheduleList: List<String>,
    val unitId: String,
    val unitName: String,
    val page: Int,
    val bookId: Int,
    val bookStyle: Int,
    val showVideo: Int,
    val teacherMessageVideoUrl: String,
)
