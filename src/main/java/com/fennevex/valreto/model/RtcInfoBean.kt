/*
 * All RTC string fields default to empty, so only rtcAddress must be passed at construction.
 */
package com.fennevex.valreto.model

data class RtcInfoBean(
    var rtcToken: String = "",
    var rtcAppid: String = "",
    var rtcNonce: String = "",
    var rtcTimestamp: String = "",
    var rtcChannelid: String = "",
    var rtcUid: String = "",
    var rtcAddress: List<String>
)
