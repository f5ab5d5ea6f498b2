/*
 * Immutable value holding a unit's String id and name, plus Int unitNo and charNum.
 */
package com.fennevex.valreto.model

data class UnitBean(
    val unitId: String,
    val unitNo: Int,
    val unitName: String,
    val charNum: Int
)
