/*
 * Builds the index screen's paged homework list for one homework type and returns it with load
 * states and refresh and retry actions. IndexHomeWorkDataSource takes only the type, with no
 * application. The first load asks for twice the page size, so the screen starts with two pages of
 * items.
 */
package com.fennevex.valreto.paging.repository

import androidx.lifecycle.Transformations
import androidx.paging.Config
import androidx.paging.toLiveData
import app.listing.Listing
import com.fennevex.valreto.base.paging.BaseDataSourceFactory
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.HomeWorkBean
import com.fennevex.valreto.paging.source.IndexHomeWorkDataSource

class IndexHomeWorkRepository {
    /**
     * With pageSize 10, the first load hints 20 items and each later load asks for 10. The next
     * page is requested once the list is shown within 2 items of its end.
     */
    fun getData(
        pageSize: Int,
        homeworkType: String
    ): Listing<HomeWorkBean> {
        //构建回调
        val sourceFactory = object : BaseDataSourceFactory<HomeWorkBean>() {
            override fun createDataSource(): BaseItemKeyedDataSource<HomeWorkBean> {
                return IndexHomeWorkDataSource(
                    homeworkType
                )
            }
        }

        //构建每一页的信息
        val livePagedListBuilder = sourceFactory.toLiveData(
            Config(
                pageSize = pageSize,
                //当显示到倒数第几个时，去请求下一页
                prefetchDistance = 2,
                //是否使用占位符
                enablePlaceholders = false,
                initialLoadSizeHint = pageSize * 2
            )
        )

        //刷新动态
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.refreshStatus }
        //分页加载动态
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            it.loadMoreStatus
        }

        // The ?. calls make refresh and retry no-ops until sourceLiveData holds a source. After a
        // refresh, both act on the newest source.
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
