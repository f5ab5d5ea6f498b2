/*
 * Turns a study search (page size, query, ordering, tag and a practice flag) into a paged list.
 * loadPage posts one request object, each request is mapped to a fresh repository result, and the
 * paged list, network state and refresh state switch to that latest result's own LiveData.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.fennevex.valreto.paging.repository.CourseStudyRepository

class CourseStudyViewModel(application: Application) : AndroidViewModel(application) {

    private val pageRequest = MutableLiveData<StudyPageRequest>()

    private val repository = CourseStudyRepository()

    /**
     * Reads pageRequest.value rather than the lambda argument; both hold the request just
     * delivered, so each new request builds a new repository result and the switchMaps below drop
     * the previous one.
     */
    private val pagingResult = Transformations.map(pageRequest) {
        repository.getData(
            pageRequest.value!!.pageSize,
            pageRequest.value!!.query,
            pageRequest.value!!.ordering,
            pageRequest.value!!.tag,
            pageRequest.value!!.practiceEnabled
        )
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

    /**
     * Only query lacks a default, so loadPage(query = "x") asks for pageSize 10 with empty
     * ordering and tag and practice off.
     */
    fun loadPage(
        pageSize: Int = 10,
        query: String,
        ordering: String = "",
        tag: String = "",
        practiceEnabled: Boolean = false
    ): Boolean {
        pageRequest.postValue(StudyPageRequest(pageSize, query, ordering, tag, practiceEnabled))
        return true
    }

    inner class StudyPageRequest(
        val pageSize: Int,
        val query: String,
        val ordering: String,
        val tag: String,
        val practiceEnabled: Boolean
    )
}
