/*
 * Extracts the PagedList LiveData from a course Listing, letting switchMap swap observers to the
 * pages of each Listing that replaces the last.
 */
package com.fennevex.valreto.viewmodels

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import app.listing.Listing
import com.fennevex.valreto.model.CourseBean

object MyCoursePagedListMapper : Function<Listing<CourseBean>, LiveData<PagedList<CourseBean>>> {
    override fun apply(listing: Listing<CourseBean>): LiveData<PagedList<CourseBean>> {
        return listing.pagedList
    }
}
