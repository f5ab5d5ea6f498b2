/*
 * Holds a mutable username and password pair as one data value.
 */
package com.fennevex.valreto.model

data class RTCAuthInfoDataTurn(
    var username: String,
    var password: String
)
