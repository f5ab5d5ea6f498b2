/*
 * Groups CharBean entries with finishList and scheduleList; only scheduleList is read-only.
 */
package com.fennevex.valreto.model

data class CharListBean(val charList: MutableList<CharBean>, val finishList: MutableList<String>, val scheduleList: List<String>) {


}
