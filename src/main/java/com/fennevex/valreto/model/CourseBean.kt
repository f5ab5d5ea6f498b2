/*
 * Holds one course's data as immutable, non-null values, with text and prices kept as strings and
 * status, process, isChargeable, free, type and isPay kept as integers.
 */
package com.fennevex.valreto.model

/**
 * As a data class, instances with equal fields compare equal, and copy() is the way to get an
 * altered course.
 */
data class CourseBean(
        val courseId: String,
        val courseName: String,
        val status: Int,
        val process: Int,
        val url: String,
        val bgUrl: String,
        val courseUrl: String,
        val gradeName: String,
        val charNum: String,
        val startTime: String,
        val endTime: String,
        val originalPrice: String,
        val currentPrice: String,
        val isChargeable:Int,
        val free:Int,
        val type:Int,
        val courseImg: String,
        val courseVideo: String,
        val homeUrl: String,
        val isPay:Int
)
