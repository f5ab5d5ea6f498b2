/*
 * Immutable single-field data class, so equality, hashCode and copy() depend only on url.
 */
package com.fennevex.valreto.model

data class WeChatCodeBean(
    val url: String
)
