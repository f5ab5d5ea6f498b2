/*
 * Bundles a list of StudyReportCharBean entries with ten immutable integer counts and averages,
 * all required at construction.
 */
package com.fennevex.valreto.model

data class StudyReportBean(
    val charList: List<StudyReportCharBean>,
    val practiceNum: Int,
    val homeworkNum: Int,
    val absentNum: Int,
    val starNum: Int,
    val trophyNum: Int,
    val avgScore: Int,
    val avgLen: Int,
    val avgOrder: Int,
    val avgJiegou: Int,
    val avgBihuaNum: Int
)
