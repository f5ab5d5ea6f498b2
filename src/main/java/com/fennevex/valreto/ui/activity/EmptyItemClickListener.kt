/*
 * Item click listener that ignores clicks and reports every long click as unhandled.
 */
package com.fennevex.valreto.ui.activity

import android.view.View
import com.fennevex.valreto.adapter.recycle.MultiItemTypeAdapter
import com.fennevex.valreto.adapter.recycle.ViewHolder

/**
 * 空白点击监听器：点击不做处理，长按始终返回 false
 */
internal class EmptyItemClickListener : MultiItemTypeAdapter.OnItemClickListener {
    override fun onItemClick(view: View, holder: ViewHolder, position: Int) = Unit
    /**
     * Returning false leaves the long press unconsumed by this listener.
     */
    override fun onItemLongClick(view: View, holder: ViewHolder, position: Int): Boolean = false
}
