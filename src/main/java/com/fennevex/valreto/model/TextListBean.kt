package com.fennevex.valreto.model

// 所有练的字帖列表， 指定了课程
data class TextListBean(
    val textList:List<TextBean>,
    val finishList:List<String>,// 课程的百分之多少的字帖
    val scheduleList:List<String>// 课程的百分之多少 比如 20
)
