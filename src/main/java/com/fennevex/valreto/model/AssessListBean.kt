/*
 * Holds a total count and a mutable list of AssessBean, which are kept separately.
 */
package com.fennevex.valreto.model

data class AssessListBean(val total: Int, val assessList: MutableList<AssessBean>)
