/*
 * A mutable pair of two ints with data-class equality and copy.
 */
package com.fennevex.valreto.model

data class AuthorityInfo(var authorityType: Int, var authorityValue: Int)
