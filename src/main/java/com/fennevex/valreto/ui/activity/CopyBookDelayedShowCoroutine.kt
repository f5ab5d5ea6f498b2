/*
 * Waits 200 ms, then applies the activity's detail data, throwing if it is still null.
 */
package com.fennevex.valreto.ui.activity

import kotlinx.coroutines.delay

internal class CopyBookDelayedShowCoroutine(
    private val activity: CopyBookActivity
) {
    suspend fun run() {
        delay(200L)
        activity.applyHomeworkDetail(activity.detailData!!)
    }
}
