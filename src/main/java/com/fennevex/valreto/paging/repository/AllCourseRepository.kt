/*
 * Builds a paged, observable list of CourseBean items loaded by AllCourseDataSource. The list is
 * packed into a Listing with the current source's status streams and with callbacks that
 * invalidate or retry that source.
 */
package com.fennevex.valreto.paging.repository

import androidx.lifecycle.Transformations
import androidx.paging.Config
import androidx.paging.toLiveData
import app.listing.Listing
import com.fennevex.valreto.base.paging.BaseDataSourceFactory
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.CourseBean
import com.fennevex.valreto.paging.source.AllCourseDataSource

class AllCourseRepository {
    fun getData(pageSize: Int): Listing<CourseBean> {
        val sourceFactory: BaseDataSourceFactory<CourseBean> = object : BaseDataSourceFactory<CourseBean>() {
            override fun createDataSource(): BaseItemKeyedDataSource<CourseBean> {
                return AllCourseDataSource()
            }
        }

        // The positional arguments are page size, prefetch distance, placeholders and initial load
        // size. With pageSize 20, the prefetch distance is 4 and the first load is 20.
        val livePagedList = sourceFactory.toLiveData(
                config = Config(pageSize, pageSize / 5, false, pageSize)
        )

        return Listing (
                pagedList = livePagedList,
                networkState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.loadMoreStatus },
                refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.refreshStatus },
                refresh = {sourceFactory.sourceLiveData.value?.invalidate()},
                retry = {sourceFactory.sourceLiveData.value?.retry()}
        )
    }
}
