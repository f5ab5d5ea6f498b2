/*
 * Holds one mutable string with a default, so it builds without arguments.
 */
package com.fennevex.valreto.model

data class EmptyMsgInfoBean(var empty: String = "")
