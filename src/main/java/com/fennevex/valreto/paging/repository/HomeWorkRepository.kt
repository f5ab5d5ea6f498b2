/*
 * Builds a paged homework list for one homework type and returns it with its load states and its
 * refresh and retry actions. The factory makes a HomeWorkDataSource from the application and the
 * type. toLiveData turns the factory into a LiveData of paged lists, and both state streams follow
 * whichever source sourceLiveData currently holds.
 */
package com.fennevex.valreto.paging.repository

import android.app.Application
import androidx.lifecycle.Transformations
import androidx.paging.Config
import androidx.paging.toLiveData
import app.listing.Listing
import com.fennevex.valreto.base.paging.BaseDataSourceFactory
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.HomeWorkBean
import com.fennevex.valreto.paging.source.HomeWorkDataSource

class HomeWorkRepository {
    fun getData(
        application: Application,
        pageSize: Int,
        homeworkType: String
    )
            : Listing<HomeWorkBean> {
        //构建回调
        val sourceFactory = object : BaseDataSourceFactory<HomeWorkBean>() {
            override fun createDataSource(): BaseItemKeyedDataSource<HomeWorkBean> {
                return HomeWorkDataSource(
                    application,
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
                initialLoadSizeHint = pageSize
            )
        )

        //刷新动态
        val refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.refreshStatus }
        //分页加载动态
        val networkState = Transformations.switchMap(sourceFactory.sourceLiveData) {
            // switchMap moves observers onto each new source's status as sourceLiveData emits it,
            // so states from an invalidated source stop reaching observers.
            it.loadMoreStatus
        }

        // refresh invalidates the current source, so the paged list is rebuilt from the factory,
        // and retry reruns the failed load on that source. Because of the ?. calls, both do
        // nothing while sourceLiveData has no value.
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
