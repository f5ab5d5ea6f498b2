/*
 * Waits 100 ms in the caller's coroutine scope, then invokes the save-done callback once.
 */
package com.fennevex.valreto.ui.activity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class CopyBookSaveDoneCoroutine(val saveDoneCallback: () -> Unit) {

    suspend fun CoroutineScope.run() {
        delay(100L)
        saveDoneCallback.invoke()
    }

}
