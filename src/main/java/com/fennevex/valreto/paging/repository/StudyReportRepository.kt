/*
 * Pages study report records between startTime and endTime and returns them with refresh and
 * load-more state plus refresh and retry actions. The anonymous factory captures both time
 * strings, so a refresh reloads the same range. Changing the range needs another getData call. The
 * prefetch distance scales with the page size. The state streams and callbacks reach the current
 * source through the factory's sourceLiveData.
 */
package com.fennevex.valreto.paging.repository

import androidx.annotation.MainThread
import androidx.lifecycle.Transformations
import androidx.paging.Config
import androidx.paging.toLiveData
import app.listing.Listing
import com.fennevex.valreto.base.paging.BaseDataSourceFactory
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.StudyReportRecordBean
import com.fennevex.valreto.paging.source.StudyReportDataSource

/**
 * @PackageName: com.fennevex.valreto.paging.repository
 */
class StudyReportRepository {

    /**
     * Main thread only, because the LiveData transformations and toLiveData are set up here.
     */
    @MainThread
    fun getData(pageSize: Int, startTime: String, endTime: String): Listing<StudyReportRecordBean> {
        //1 数据源实体
        val sourceFactory = object : BaseDataSourceFactory<StudyReportRecordBean>() {
            override fun createDataSource(): BaseItemKeyedDataSource<StudyReportRecordBean> {
                // Each regenerated source receives the same, unchanged time strings.
                return StudyReportDataSource(startTime, endTime)
            }
        }

        //2 基于上面的数据源的 PagedList
        val config = Config(
                pageSize = pageSize,
                prefetchDistance = pageSize / 5,
                enablePlaceholders = false,
                initialLoadSizeHint = pageSize
        )

        // Prefetch uses integer division. For example, a pageSize of 20 gives 4, so the next page
        // loads within four items of the end. A pageSize below 5 gives 0, which the paging library
        // rejects while placeholders are disabled, so pageSize must be at least 5.
        val livePagedList = sourceFactory.toLiveData(
                config = config
        )

        // switchMap re-attaches to each new source, so status from an invalidated source stops
        // being observed.
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.refreshStatus
        }

        // This stream is handed to Listing as networkState.
        val loadMoreState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.loadMoreStatus
        }

        //3 开放出去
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
