/*
 * Serves two paged pen lists: one read directly from the local Room pen table, and one built by
 * PenListRepository on demand. An offset posted through requestPage goes through pageRequest into
 * a repository listing. That listing's paged list, network state and refresh state are unwrapped
 * by switchMap, and retry and refresh act on the latest listing. Until a page is requested, those
 * three emit nothing and retry and refresh do nothing.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.fennevex.valreto.paging.repository.PenListRepository
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.PenEntity
import com.fennevex.valreto.room.dao.PenDao

class PenListViewModel(application: Application) : AndroidViewModel(application) {

    private val penDao = ValreToDatabase.getInstance(application).penDao()
    private val repository = PenListRepository(penDao)

    private val pageRequest = MutableLiveData<Int>()

    private val penResult = Transformations.map(pageRequest) {
        // The offset is read from pageRequest, for example 10 from requestPage(). Each new offset
        // builds a new listing, which then replaces the one that retry and refresh use.
        repository.getData(pageRequest.value!!)
    }

    /**
     * This list does not depend on requestPage; it comes straight from the DAO query, in pages of
     * 20 rows.
     */
    val allPenPagedList: LiveData<PagedList<PenEntity>> = penDao.getAllWithoutLast().toLiveData(config = Config(pageSize = 20))

    val pagedList = Transformations.switchMap(penResult) { it.pagedList }

    val networkState = Transformations.switchMap(penResult) { it.networkState }

    val refreshState = Transformations.switchMap(penResult) { it.refreshState }

    fun retry() {
        val listing = penResult.value
        listing?.retry?.invoke()
    }

    fun refresh() {
        penResult.value?.refresh?.invoke()
    }

    /**
     * postValue makes the request asynchronous, so the listing is not ready when this returns; the
     * result is always true.
     */
    fun requestPage(offset: Int = 10): Boolean {
        pageRequest.postValue(offset)
        return true
    }
}
