/*
 * An integer callback that accepts any value and does nothing.
 */
package com.fennevex.valreto.ui.activity

object NoOpIntAction : (Int) -> Unit {
    override fun invoke(p1: Int) = Unit
}
