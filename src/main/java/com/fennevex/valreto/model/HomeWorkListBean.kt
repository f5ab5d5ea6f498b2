/*
 * Wraps a mutable list of HomeWorkBean items, which holders can change in place.
 */
package com.fennevex.valreto.model

data class HomeWorkListBean(
    val homeworkList: MutableList<HomeWorkBean>,
)
