/*
 * Wraps a list of CourseBean entries in one value.
 */
package com.fennevex.valreto.model

/**
 * The reference is fixed, but its contents can change.
 */
data class CourseBeanList(
        val courseList:MutableList<CourseBean>
)
