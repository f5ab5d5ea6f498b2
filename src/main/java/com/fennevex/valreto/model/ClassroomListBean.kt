/*
 * Pairs a count with ClassroomInfo items; count is stored separately from roomList's size.
 */
package com.fennevex.valreto.model

data class ClassroomListBean(
    val count: Int,
    val roomList: List<ClassroomInfo>
)
