/*
 * Pairs a count with a list of LearnWordBean; nothing ties them together.
 */
package com.fennevex.valreto.model

data class LearnWordsBean(val count: Int, val list: MutableList<LearnWordBean>)
