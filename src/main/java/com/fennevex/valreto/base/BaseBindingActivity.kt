/*
 * Returns layout id 0, which BaseActivity.onCreate never inflates for binding subclasses.
 */
package com.fennevex.valreto.base

import androidx.databinding.ViewDataBinding

abstract class BaseBindingActivity<T : ViewDataBinding> : BaseActivity() {

    override fun getLayoutId(): Int = 0
}
