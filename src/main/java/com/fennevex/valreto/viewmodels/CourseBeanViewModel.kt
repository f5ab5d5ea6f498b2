/*
 * Turns a requested page size into a paged list of courses: loadPage posts a request, each request
 * is mapped to one repository result, and the list and its network and refresh states follow that
 * latest result through switchMap.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.fennevex.valreto.paging.repository.CourseRepository

class CourseBeanViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = CourseRepository()

    private val pageRequest = MutableLiveData<PageRequest>()

    private val pagingResult = Transformations.map(pageRequest) {
        repository.getData(pageRequest.value!!.pageSize)
    }

    val pagedList = Transformations.switchMap(pagingResult) { it.pagedList }


    val networkState = Transformations.switchMap(pagingResult) { it.networkState }

    val refreshState = Transformations.switchMap(pagingResult) { it.refreshState }

    fun retry() {
        pagingResult?.value?.refresh?.invoke()
    }

    fun refresh() {
        pagingResult?.value?.retry?.invoke()
    }

    fun loadPage(pageSize: Int): Boolean {
        // postValue hands the request to the main thread, so this may be called from any thread;
        // quick repeated calls can collapse into the last one.
        pageRequest.postValue(PageRequest(pageSize))
        return true
    }

    inner class PageRequest(val pageSize: Int)
}
