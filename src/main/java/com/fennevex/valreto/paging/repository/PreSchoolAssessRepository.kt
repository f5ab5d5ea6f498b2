/*
 * Pages assessment records for one name through PreSchoolAssessDataSource and returns them with
 * refresh and load-more state plus refresh and retry actions. The anonymous factory captures the
 * name, so every source it creates after a refresh queries the same name. A different name needs a
 * new getData call and therefore a new Listing. The state streams and callbacks follow whichever
 * source the factory's sourceLiveData currently holds.
 */
package com.fennevex.valreto.paging.repository

import androidx.annotation.MainThread
import androidx.lifecycle.Transformations
import androidx.paging.Config
import androidx.paging.toLiveData
import app.listing.Listing
import com.fennevex.valreto.base.paging.BaseDataSourceFactory
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.AssessBean
import com.fennevex.valreto.paging.source.PreSchoolAssessDataSource

class PreSchoolAssessRepository {

    @MainThread
    fun getData(pageSize: Int, name: String): Listing<AssessBean> {

        val sourceFactory = object : BaseDataSourceFactory<AssessBean>() {
            override fun createDataSource(): BaseItemKeyedDataSource<AssessBean> {
                // A new source is built on each invalidation, always with the name captured from
                // this call.
                return PreSchoolAssessDataSource(
                    name = name
                )
            }
        }

        // The next page is requested only when reading comes within two items of the loaded end,
        // not within a full page size as by default. The first load fetches a single page.
        val livePagedList = sourceFactory.toLiveData(
            config = Config(
                pageSize = pageSize,
                prefetchDistance = 2,
                enablePlaceholders = false,
                initialLoadSizeHint = pageSize
            )
        )

        // Follows the current source, so a refresh swaps in the new source's status.
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.refreshStatus
        }

        val loadMoreState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.loadMoreStatus
        }


        // networkState carries the load-more status. Both actions do nothing while no source
        // exists yet.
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
