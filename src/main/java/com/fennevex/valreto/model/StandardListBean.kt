/*
 * Wraps a mutable reference to a list of StandardWordEntity records.
 */
package com.fennevex.valreto.model

import com.fennevex.valreto.room.bean.StandardWordEntity

data class StandardListBean(
    var standardList: List<StandardWordEntity>
)
