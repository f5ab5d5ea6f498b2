/*
 * Holds one integer password as an immutable value with structural equality.
 */
package com.fennevex.valreto.model

data class PasswordBean(
    val passwd: Int
)
