/*
 * Pairs currentChar with a mutable charList and an integer isTry flag.
 */
package com.fennevex.valreto.model

data class CharDetailBean(val currentChar: CharBean, val charList: MutableList<CharBean>, val isTry: Int) {


}
