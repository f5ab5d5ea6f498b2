package com.fennevex.valreto.model

// 练习的字列表
data class StudyReportRecordListBean(
    val homeworkList:List<StudyReportRecordBean>,// 练习的各个字

)
