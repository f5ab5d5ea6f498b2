package com.fennevex.valreto.model

/**
 * Every field is nullable, so callers must null-check ids and image URLs before use.
 */
data class LearningCourse(
    val courseId: String,
    val unitId: String,
    val textId: String,
    val charId: String,
    val charName: String,
    val understandImageUrl: String,
    val practiceImageUrl: String
) {
//    courseId String 当前课程id
//    unitId   String 当前单元id
//    textId   String 当前课文id
//    charId   String 当前汉字id
//    charName String 当前汉字
//    understandImageUrl String 理解汉字展示用的图片
//    practiceImageUrl   String 练习汉字展示用的图片
}
