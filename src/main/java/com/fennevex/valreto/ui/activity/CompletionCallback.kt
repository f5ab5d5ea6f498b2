/*
 * Wraps a no-argument lambda as a callable object and forwards each call to it unchanged.
 */
package com.fennevex.valreto.ui.activity

class CompletionCallback(val completeCallback: () -> Unit) : () -> Unit {
    override fun invoke() {completeCallback() }
}
