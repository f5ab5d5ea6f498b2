package com.fennevex.valreto.ui.activity

/**
 * Wraps a lambda as a named function object; invoking it just runs the lambda.
 */
class CompleteCallbackWrapper(
    private val completeCallback: () -> Unit
) : () -> Unit {

    override fun invoke() {
        completeCallback()
    }
}
