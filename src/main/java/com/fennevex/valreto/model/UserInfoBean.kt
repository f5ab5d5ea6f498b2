package com.fennevex.valreto.model

/**
 * birthday string	生日
gender int	性别
gradeId string	年级Id
gradeName string	年级名称
practiseNum string	已学数量
trophyNum string	已得奖杯
punchNum string	累计打卡
starNum string	已得小星
 */
data class UserInfoBean(
    val head: String,
    val name: String,
    val birthday: String,
    val gender: Int,
    val gradeId: String,
    val gradeName: String,
    val practiseNum: String,
    val trophyNum: String,
    val punchNum: String,
    val starNum: String
)
