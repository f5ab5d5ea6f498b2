/*
 * Runs a paged assessment search keyed by type code and name. requestAssess posts an AssessQuery,
 * which is mapped to a PreSchoolAssessRepository listing. switchMap then exposes that listing's
 * paged list and its network and refresh states. Each new query moves all three to the new
 * listing, while refresh and retry act only on the latest listing and do nothing before the first
 * query.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.PagedList
import app.load.state.RequestState
import com.fennevex.valreto.model.AssessBean
import com.fennevex.valreto.paging.repository.PreSchoolAssessRepository

class PreSchoolAssessViewModel (application: Application) : AndroidViewModel(application) {

    private val repository = PreSchoolAssessRepository()

    private val queryRequest = MutableLiveData<AssessQuery>()

    private val assessResult = Transformations.map(queryRequest) {
        // Both arguments come from the same posted query, so requestAssess(2, "x") passes 2 and
        // "x" together.
        repository.getData(queryRequest.value!!.typeCode, queryRequest.value!!.name)
    }

    val assessPagedList: LiveData<PagedList<AssessBean>> = Transformations.switchMap(assessResult) { it.pagedList }

    val networkState: LiveData<RequestState<Boolean>> = Transformations.switchMap(assessResult) { it.networkState }

    val refreshState: LiveData<RequestState<Boolean>> = Transformations.switchMap(assessResult) { it.refreshState }

    fun refresh() {
        assessResult.value?.refresh?.invoke()
    }

    fun retry() {
        assessResult.value?.retry?.invoke()
    }

    fun requestAssess(typeCode: Int, name: String): Boolean {
        queryRequest.postValue(AssessQuery(typeCode, name))
        return true
    }

    /**
     * Bundles the two search inputs so that they change together as one LiveData value.
     */
    inner class AssessQuery(val typeCode: Int, val name: String)

}
