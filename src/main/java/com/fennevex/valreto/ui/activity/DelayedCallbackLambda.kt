/*
 * Waits 0x064 milliseconds in the calling coroutine, then runs the given callback.
 */
package com.fennevex.valreto.ui.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun CoroutineScope.DelayedCallbackLambda(saveDoneCallback: () -> Unit) {
    delay(0x064L)
    saveDoneCallback()
}
