/*
 * Sets the mall page's layout and gives rv_mall a vertical list layout manager; loadData does
 * nothing and no adapter is attached here.
 */
package com.fennevex.valreto.ui.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseFragment
import kotlinx.android.synthetic.main.frag_mall.*

class MallFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.frag_mall
    override fun loadData() {

    }

    override fun initView() {
        rv_mall.layoutManager = LinearLayoutManager(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
