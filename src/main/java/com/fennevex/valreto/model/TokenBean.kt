/*
 * Pairs a token string with a refreshToken string as one value-compared data class.
 */
package com.fennevex.valreto.model

data class TokenBean(
    val token:String,
    val refreshToken:String
)
