/*
 * Observer singleton that ignores every paged pen list it receives, so observing with it only
 * gives the source an observer.
 */
package com.fennevex.valreto.ui.activity

import androidx.lifecycle.Observer
import androidx.paging.PagedList
import com.fennevex.valreto.room.bean.PenEntity

object EmptyPagedListObserver : Observer<PagedList<PenEntity>> {
    override fun onChanged(t: PagedList<PenEntity>?) {
    }
}
