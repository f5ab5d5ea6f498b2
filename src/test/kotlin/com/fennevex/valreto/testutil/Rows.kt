package com.fennevex.valreto.testutil

import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.fennevex.valreto.base.paging.BasePagingAdapter

/**
 * The rows of a list once its adapter holds [count] of them and no page is loading (a paged list
 * counts its load state as a row), laid out (Robolectric draws no frames).
 */
fun RecyclerView.rows(count: Int): List<View> {
    StubServers.idleUntil("$count rows") { (adapter?.itemCount ?: 0) >= count && (adapter as? BasePagingAdapter<*>)?.hasFooter != true }
    measure(0, 0)
    layout(0, 0, 1080, 4000)
    return children.toList()
}
