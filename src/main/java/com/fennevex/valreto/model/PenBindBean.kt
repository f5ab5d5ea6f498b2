/*
 * Holds one status string as an immutable value with structural equality.
 */
package com.fennevex.valreto.model

data class PenBindBean(
    val status: String
)
