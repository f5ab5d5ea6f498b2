/*
 * Groups mutable string fields and a Long timestamp with nested RTCAuthInfoDataTurn credentials.
 */
package com.fennevex.valreto.model

data class RTCAuthInfoData(
    var appid: String,
    var userid: String,
    var nonce: String,
    var timestamp: Long,
    var token: String,
    var turn: RTCAuthInfoDataTurn
)
