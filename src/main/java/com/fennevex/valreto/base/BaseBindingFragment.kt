package com.fennevex.valreto.base

import androidx.databinding.ViewDataBinding

abstract class BaseBindingFragment<T : ViewDataBinding> : BaseFragment() {

    /**
     * Set to 0 to satisfy the inherited layoutId, as in BaseBindingActivity.
     */
    override var layoutId: Int = 0
}
