/*
 * Immutable holder of six String values; practise, trophy, finish and star stay as text.
 */
package com.fennevex.valreto.model

data class UserStaticBean(
    val practise: String,
    val trophy: String,
    val finish: String,
    val star: String,
    val head: String,
    val name: String
)
