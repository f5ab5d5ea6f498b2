package com.fennevex.valreto.ui.activity

/** Int callback that does nothing. */
internal object NoOpIntCallback : (Int) -> Unit {
    /**
     * The value is always ignored.
     */
    override fun invoke(p1: Int) {}
}
