/*
 * Turns a report query into paged repository data: each posted query is mapped to a new repository
 * result, and the exposed streams switch to that result's own LiveData.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.fennevex.valreto.paging.repository.StudyReportRepository

class StudyReportViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = StudyReportRepository()

    private val query = MutableLiveData<ReportQuery>()

    private val reportResult = Transformations.map(query) {
        val query = query.value!!
        repository.getData(query.days, query.startTime, query.endTime)
    }

    val pagedList = Transformations.switchMap(reportResult) { it.pagedList }
    val networkState = Transformations.switchMap(reportResult) { it.networkState }
    private val refreshState = Transformations.switchMap(reportResult) { it.refreshState }

    fun refresh() {
        // Does nothing until a query has been mapped, which needs an active observer on one of the
        // switchMap streams.
        reportResult.value?.retry?.invoke()
    }

    fun query(type: Int, startTime: String, endTime: String): Boolean {
        // postValue applies the query later on the main thread, so no data is requested before
        // this returns; the result is always true.
        query.postValue(ReportQuery(type, startTime, endTime))
        return true
    }

    inner class ReportQuery(var days: Int, var startTime: String, val endTime: String)
}
