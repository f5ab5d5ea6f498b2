/*
 * Turns each posted status and hwType pair into a new Listing from the repository and exposes its
 * pages, network state and refresh state through switchMap, so observers follow the newest
 * Listing. Nothing loads before the first updateQuery.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.fennevex.valreto.model.HomeWorkBean
import com.fennevex.valreto.paging.repository.IndexHomeWorkRepository

class IndexHomeWorkViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = IndexHomeWorkRepository()
    private val query = MutableLiveData<IndexHomeWorkQuery>()
    private val result = Transformations.map(query) { repository.getData(query.value!!.status, query.value!!.hwType) }

    val pagedList = Transformations.switchMap(result, IndexHomeWorkPagedListMapper)
    val networkState = Transformations.switchMap(result, IndexHomeWorkNetworkStateMapper)
    val refreshState = Transformations.switchMap(result, IndexHomeWorkRefreshStateMapper)

    fun retry() {
        result.value?.refresh?.invoke()
    }

    fun refresh() {
        result.value?.retry?.invoke()
    }

    fun updateQuery(status: Int, hwType: String): Boolean {
        // Posts every time, even for an unchanged status and hwType, so each call leads to a fresh
        // repository Listing once the post reaches the main thread; true is returned regardless.
        query.postValue(IndexHomeWorkQuery(status, hwType))
        return true
    }

    inner class IndexHomeWorkQuery(val status:Int,val hwType:String)
}
