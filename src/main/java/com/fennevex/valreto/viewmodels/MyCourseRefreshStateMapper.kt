/*
 * Extracts the refresh-state LiveData from a course Listing, letting switchMap swap observers to
 * the refresh state of each Listing that replaces the last.
 */
package com.fennevex.valreto.viewmodels

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import app.listing.Listing
import app.load.state.RequestState
import com.fennevex.valreto.model.CourseBean

object MyCourseRefreshStateMapper : Function<Listing<CourseBean>, LiveData<RequestState<Boolean>>> {
    override fun apply(listing: Listing<CourseBean>): LiveData<RequestState<Boolean>> {
        return listing.refreshState
    }
}
