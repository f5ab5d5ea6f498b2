package com.fennevex.valreto.model

/**
 * Wraps a single LearningCourse; learning may be null, so guard before reading it.
 */
data class LearningCourseBean(val learning: LearningCourse) {
//    learning LearningCourse 学习字课程
}
