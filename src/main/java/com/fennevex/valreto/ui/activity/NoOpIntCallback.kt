/*
 * A singleton (Int) -> Unit whose invoke ignores the value and does nothing.
 */
package com.fennevex.valreto.ui.activity

object NoOpIntCallback : (Int) -> Unit {
    override fun invoke(value: Int) {
    }
}
