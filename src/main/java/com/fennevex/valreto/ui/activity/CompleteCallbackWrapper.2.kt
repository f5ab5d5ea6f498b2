package com.fennevex.valreto.ui.activity

/**
 * Adapts a completion lambda to a function type; invoking it runs the lambda.
 */
class CompleteCallbackWrapper(
    val completeCallback: () -> Unit,
) : () -> Unit {
    override fun invoke() = completeCallback()
}
