package com.fennevex.valreto.model

// 练习的字列表item
data class StudyReportRecordBean(
    val homeworkId:String,
    val charId:String,
    val charName:String,// 汉字名
    val avgLen:Int,// 笔画长短参数的平均分(%)
    val avgOrder:Int,// 笔画先后参数的平均分(%)
    val avgJiegou:Int,//结构的平均分(%)
    val avgBihuaNum:Int,// 笔画多少参数的平均分(%)
    val createTime:String,// 字迹提交时间
    val textName:String// 所属的课程
)
