/*
 * Builds a paged list of pens read through PenDao and returns it together with its load states and
 * its refresh and retry actions. An anonymous factory creates a PenListDataSource for each
 * generation of data, and toLiveData turns that factory into a LiveData of PagedList. The two
 * state streams and both callbacks all reach the current source through the factory's
 * sourceLiveData. Refresh works by invalidating that source, after which the paging library asks
 * the factory for a new one.
 */
package com.fennevex.valreto.paging.repository

import androidx.annotation.MainThread
import androidx.lifecycle.Transformations
import androidx.paging.Config
import androidx.paging.toLiveData
import app.listing.Listing
import com.fennevex.valreto.base.paging.BaseDataSourceFactory
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.paging.source.PenListDataSource
import com.fennevex.valreto.room.bean.PenEntity
import com.fennevex.valreto.room.dao.PenDao

/**
 * @description: 笔列表
 * @PackageName: com.fennevex.valreto.paging.repository
 */
class PenListRepository(private val dao: PenDao) {

    /**
     * Must run on the main thread because toLiveData and Transformations.switchMap set up LiveData
     * there.
     */
    @MainThread
    fun getData(pageSize: Int): Listing<PenEntity> {
        val sourceFactory = object : BaseDataSourceFactory<PenEntity>() {
            override fun createDataSource(): BaseItemKeyedDataSource<PenEntity> {
                // Each source created after an invalidation gets the same dao.
                return PenListDataSource(dao)
            }
        }

        // With placeholders off, the list's size counts only loaded items. The initial load asks
        // for one page instead of the default three.
        val livePagedList = sourceFactory.toLiveData(
            config = Config(
                pageSize = pageSize,
                enablePlaceholders = false,
                initialLoadSizeHint = pageSize
            )
        )

        // switchMap moves to each new source that sourceLiveData holds, so status from an
        // invalidated source stops reaching observers.
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.refreshStatus
        }

        val loadMoreState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.loadMoreStatus
        }

        // The ?. calls make refresh and retry do nothing until the factory has created a source.
        return Listing(
            pagedList = livePagedList,
            networkState = loadMoreState,
            refreshState = refreshState,
            refresh = {
                sourceFactory.sourceLiveData.value?.invalidate()
            },
            retry = {
                sourceFactory.sourceLiveData.value?.retry()
            }
        )

    }

}
