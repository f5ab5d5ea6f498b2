/*
 * Returns the PagedList LiveData of a HomeWorkBean Listing; used as a switchMap function so
 * observers follow the newest Listing's loaded pages.
 */
package com.fennevex.valreto.viewmodels

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.listing.Listing
import com.fennevex.valreto.model.HomeWorkBean

object IndexHomeWorkPagedListMapper : Function<Listing<HomeWorkBean>, LiveData<PagedList<HomeWorkBean>>> {
    override fun apply(listing: Listing<HomeWorkBean>): LiveData<PagedList<HomeWorkBean>> {
        return listing.pagedList
    }
}
