/*
 * Builds a paged course list from MyCourseDataSource and returns it with refresh and load-more
 * states plus refresh and retry actions. Unlike the homework repositories, it takes no filter. Its
 * prefetch distance grows with the page size instead of staying fixed.
 */
package com.fennevex.valreto.paging.repository

import androidx.lifecycle.Transformations
import androidx.paging.Config
import androidx.paging.toLiveData
import app.listing.Listing
import com.fennevex.valreto.base.paging.BaseDataSourceFactory
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.CourseBean
import com.fennevex.valreto.paging.source.MyCourseDataSource

class MyCourseRepository {
    /**
     * prefetchDistance uses integer division by 5: pageSize 20 gives 4, pageSize 12 gives 2, and
     * any pageSize below 5 gives 0. The initial load hint equals one page.
     */
    fun getData(
        pageSize: Int
    ): Listing<CourseBean> {
        //构建回调
        val sourceFactory = object : BaseDataSourceFactory<CourseBean>() {
            override fun createDataSource(): BaseItemKeyedDataSource<CourseBean> {
                return MyCourseDataSource()
            }
        }

        //构建每一页的信息
        val livePagedListBuilder = sourceFactory.toLiveData(
            Config(
                pageSize = pageSize,
                //当显示到倒数第几个时，去请求下一页
                prefetchDistance = pageSize / 5,
                //是否使用占位符
                enablePlaceholders = false,
                initialLoadSizeHint = pageSize
            )
        )

        //刷新动态
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.refreshStatus }
        //分页加载动态
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.loadMoreStatus
        }

        // refresh invalidates the current source so that a new paged list is built from the
        // factory, and retry reruns that source's failed load. Both do nothing while no source is
        // held.
        return Listing(
            pagedList = livePagedListBuilder,
            networkState = networkState,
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
