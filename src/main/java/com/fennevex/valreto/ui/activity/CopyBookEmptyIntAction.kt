/*
 * Single-argument Int callback that does nothing with the value given.
 */
package com.fennevex.valreto.ui.activity

internal object CopyBookEmptyIntAction : Function1<Int, Unit> {
    override fun invoke(size: Int) = Unit
}
