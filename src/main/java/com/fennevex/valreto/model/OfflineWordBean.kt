/*
 * Collects pen dots recorded offline for one book, page and pattern; addDot and addRectId append
 * to two separate lists that start empty.
 */
package com.fennevex.valreto.model

import com.weldadex.lib.pen.model.DotUnit

/**
 * 描述 离线状态的点列表数据集合
 */
data class OfflineWordBean(
    //    书本id
    var bookId: Int,
    //    页码
    var pageId: Int,
    //    pattersID 网格patternID
    var patterId: Int
) {
    //    离线数据点位集合
    val dotList: ArrayList<DotUnit> = ArrayList()
    //    离线点位的rectID列表集合
    val rectIdList: ArrayList<Int> = ArrayList()

    fun addDot(dot: DotUnit) {
        dotList.add(dot)
    }

    fun addRectId(rectId: Int) {
        rectIdList.add(rectId)
    }
}
