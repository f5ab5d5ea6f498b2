/*
 * Wraps a completion lambda as a Function0 that forwards every invoke.
 */
package com.fennevex.valreto.ui.activity

class CompleteCallbackWrapper(
    val completeCallback: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        completeCallback.invoke()
    }
}
