package com.fennevex.valreto.model

//  一篇字帖 指定了课程和字帖
data class TextBean(
    val textId:String,
    val textUrl:String,
    val textName:String,
    val courseId:String,
    val charList: List<CharBean>,// 一篇字帖中的所有字 点数据
    val textPage:String// 一篇字帖中的页数
)
