package com.fennevex.valreto.model

// 练习的字列表item
data class StudyReportCharBean(
    val charId:String,
    val wordId:String,
    val charName:String,// 汉字名
    val score:String,// 星星数
    val createTime:String,// 创建时间
    val rectId: Int,// 大部分位置
    val charDot: String,// 字点数据
    val uglyCharType:Int// 1：该字丑
)
