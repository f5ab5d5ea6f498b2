/*
 * Wraps a GradeBean list; equality compares the lists element by element.
 */
package com.fennevex.valreto.model

data class GradeListBean(val gradeList: List<GradeBean>,)
