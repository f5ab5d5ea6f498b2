package com.fennevex.valreto.model

/**
 * @description : 坐标数据实体
 */
data class CoordinateBean(
    val rectId:Int,
    var startX:Float,
    var startY:Float,
    var endX:Float,
    var endY:Float,
)
