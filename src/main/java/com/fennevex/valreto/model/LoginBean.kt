package com.fennevex.valreto.model

/**
 * Every field is nullable, including token and refreshToken, so check before use.
 */
data class LoginBean(
    val token: String,
//登录刷新token
    val refreshToken: String,
    val name: String,
    val gradeId: String,
    val regId: String

) {
//    token         String 唯一标识码
//    name          String 用户姓名
//    gradeId       String 年级id
//    regId         String 地区id
}
