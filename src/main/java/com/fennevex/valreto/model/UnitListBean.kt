/*
 * Wraps a list of UnitBean values in one immutable field, unitList.
 */
package com.fennevex.valreto.model

data class UnitListBean(
    val unitList: List<UnitBean>
)
