package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.fennevex.valreto.model.HomeWorkBean
import com.fennevex.valreto.paging.repository.HomeWorkRepository

class HomeWorkViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = HomeWorkRepository()
    private val query = MutableLiveData<HomeWorkQuery>()
    /**
     * Runs each time query emits, so query.value is set and matches it. Each run asks the
     * repository for a new Listing.
     */
    private val result = Transformations.map(query) { repository.getData(application, query.value!!.status, query.value!!.hwType) }

    val pagedList = Transformations.switchMap(result, HomeWorkPagedListMapper)
    val networkState = Transformations.switchMap(result, HomeWorkNetworkStateMapper)
    val refreshState = Transformations.switchMap(result, HomeWorkRefreshStateMapper)

    fun retry() {
        result.value?.refresh?.invoke()
    }

    fun refresh() {
        result.value?.retry?.invoke()
    }

    // Returns false when the status is unchanged; otherwise a new query with that status loads.
    fun updateQuery(status: Int, hwType: String): Boolean {
        if (query.value == null) {
            // postValue delivers later, so a second call before then also lands here.
            query.postValue(HomeWorkQuery(status, hwType))
        } else {
            if (query.value!!.status == status) {
                return false
            }
            // Only status changes. hwType stays as set by the first call, and a different hwType
            // is ignored. setValue emits at once, so this must run on the main thread.
            query.value = HomeWorkQuery(status, query.value!!.hwType)
        }
        return true
    }

    inner class HomeWorkQuery(var status: Int, val hwType: String)
}
