/*
 * Suspends for 100 ms, then invokes the save-done callback.
 */
package com.fennevex.valreto.ui.activity

import kotlinx.coroutines.delay

/**
 * 延迟 100ms 后调用 saveDoneCallback
 */
internal suspend fun DelayedSaveCoroutine(
    saveDoneCallback: () -> Unit
) {
    delay(100)
    saveDoneCallback()
}
