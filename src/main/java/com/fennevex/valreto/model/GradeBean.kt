/*
 * Immutable id and name pair, equal when both strings match.
 */
package com.fennevex.valreto.model

data class GradeBean(
    val gradeId: String,
    val gradeName: String
)
