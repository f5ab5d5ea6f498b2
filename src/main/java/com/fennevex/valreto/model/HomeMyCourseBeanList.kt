/*
 * Wraps a mutable list of HomeMyCourseBean items as one course-list holder.
 */
package com.fennevex.valreto.model

data class HomeMyCourseBeanList(
    val courseList: MutableList<HomeMyCourseBean>,
)
