/*
 * Builds a paged list of ClassroomInfo items from CourseDataSource and wraps it in a Listing with
 * status streams and refresh and retry callbacks. It keeps the library's default prefetch distance
 * and makes the first load twice the page size.
 */
package com.fennevex.valreto.paging.repository

import androidx.lifecycle.Transformations
import androidx.paging.Config
import androidx.paging.toLiveData
import app.listing.Listing
import com.fennevex.valreto.base.paging.BaseDataSourceFactory
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.ClassroomInfo
import com.fennevex.valreto.paging.source.CourseDataSource

class CourseRepository {

    fun getData(pageSize: Int): Listing<ClassroomInfo> {
        val sourceFactory: BaseDataSourceFactory<ClassroomInfo> = object : BaseDataSourceFactory<ClassroomInfo>() {
            override fun createDataSource(): BaseItemKeyedDataSource<ClassroomInfo> {
                return CourseDataSource()
            }
        }
        // With pageSize 10, the prefetch distance defaults to 10 and the first load requests 20
        // items. Placeholders stay off, so the list size counts only loaded items.
        val livePagedList = sourceFactory.toLiveData(
                config = Config(pageSize, enablePlaceholders = false, initialLoadSizeHint = pageSize * 2)
        )
        // switchMap moves observers to the status LiveData of each source that sourceLiveData
        // emits.
        val refreshState = Transformations.switchMap(
                sourceFactory.sourceLiveData) { it.refreshStatus }
        val networkState = Transformations.switchMap(
                sourceFactory.sourceLiveData) { it.loadMoreStatus }

        return Listing(
                pagedList = livePagedList,
                networkState = networkState,
                refreshState = refreshState,
                refresh = {sourceFactory.sourceLiveData.value?.invalidate()},
                retry = {sourceFactory.sourceLiveData.value?.retry()}
        )

    }

}
