package com.fennevex.valreto.base

import androidx.databinding.ViewDataBinding

abstract class BaseBindingFragment<T : ViewDataBinding> : BaseFragment() {

    /**
     * Returns 0 to satisfy the inherited getLayoutId(), as in BaseBindingActivity.
     */
    override fun getLayoutId(): Int = 0
}
