/*
 * Wraps a read-only list of PenEntity records in one immutable value.
 */
package com.fennevex.valreto.model

import com.fennevex.valreto.room.bean.PenEntity

data class PenListBean(
    val penList: List<PenEntity>
)
