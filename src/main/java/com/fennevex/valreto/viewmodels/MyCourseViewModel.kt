/*
 * Maps a page limit to a repository Listing of courses and exposes that Listing's pages, network
 * state and refresh state via switchMap, so each limit change swaps observers to a freshly built
 * Listing. Nothing loads until updateLimit sets the first limit.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.fennevex.valreto.model.CourseBean
import com.fennevex.valreto.paging.repository.MyCourseRepository

class MyCourseViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = MyCourseRepository()
    private val limit = MutableLiveData<Int>()
    private val result = Transformations.map(limit) { repository.getData(limit.value!!) }

    val pagedList = Transformations.switchMap(result, MyCoursePagedListMapper)
    val networkState = Transformations.switchMap(result, MyCourseNetworkStateMapper)
    val refreshState = Transformations.switchMap(result, MyCourseRefreshStateMapper)

    fun retry() {
        result.value?.refresh?.invoke()
    }

    fun refresh() {
        result.value?.retry?.invoke()
    }

    // Returns false when the limit is unchanged.
    fun updateLimit(newLimit: Int = 10): Boolean {
        if (limit.value == null) {
            // The first limit is posted, so it applies later on the main thread; the setValue path
            // below for later changes must itself run on the main thread.
            limit.postValue(newLimit)
        } else {
            if (limit.value == newLimit) {
                return false
            }
            limit.value = newLimit
        }
        return true
    }
}
