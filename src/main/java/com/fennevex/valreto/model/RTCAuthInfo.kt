/*
 * Pairs a mutable integer code with its RTCAuthInfoData payload object.
 */
package com.fennevex.valreto.model

data class RTCAuthInfo(
    var code: Int,
    var data: RTCAuthInfoData
)
