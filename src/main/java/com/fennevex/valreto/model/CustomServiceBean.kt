/*
 * Immutable holder of three strings; the generated equals compares all three.
 */
package com.fennevex.valreto.model

data class CustomServiceBean(
    val wechat: String,
    val phone: String,
    val qrCode: String
)
