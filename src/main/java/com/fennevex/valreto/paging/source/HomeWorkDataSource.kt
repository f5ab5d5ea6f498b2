/*
 * Pages the user's homework list from the server through getHomeworkList, sending a "type" header
 * of "3" and keeping its own page counter rather than using item keys. Both loads read and advance
 * the shared pageIndex, so the initial load must run before any loadAfterData for the pages to
 * line up. For homework types "0" and "4", the initial page is also merged with homework cached
 * locally by AppHelper. Failures go to the base class's deferLoadInitial or deferLoadAfter, and
 * pageIndex stays where it was.
 */
package com.fennevex.valreto.paging.source

import android.app.Application
import androidx.paging.ItemKeyedDataSource
import app.http.client.ApiClient
import app.util.ApiCall
import app.util.AppHelper
import app.util.UserSession
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.HomeWorkBean

/**
 * @description 我的作业数据源
 */
class HomeWorkDataSource(private val application: Application, private val homeworkType: String) :
    BaseItemKeyedDataSource<HomeWorkBean>() {
    /**
     * Next server page to request; it starts at 1 and only moves forward on success, so a failed
     * call leaves it on the same page.
     */
    var pageIndex = 1
    override fun getItemKey(item: HomeWorkBean) = item.homeworkId

    override fun loadInitialData(
        params: ItemKeyedDataSource.LoadInitialParams<Any>,
        callback: ItemKeyedDataSource.LoadInitialCallback<HomeWorkBean>
    ) {
        val headers=HashMap<String,String>()
        headers["type"]="3"
        ApiCall.request(ApiClient.getInstance().requestApi.getHomeworkList(
            UserSession.userId,
            UserSession.token,
            homeworkType,
            pageIndex,
            params.requestedLoadSize,headers
        ), {
            // After page 1 succeeds this becomes 2, which loadAfterData then requests.
            pageIndex++
            if (homeworkType == "0" || homeworkType == "4") {
                //补充本地缓存数据
                val workBeans = AppHelper.getHomeWorks(application, homeworkType)
                if (workBeans.size > 0) {
                    for (bean in workBeans) {
                        // Each cached bean is inserted at index 0 in turn, so they end up reversed
                        // ahead of the server items: cached [A, B] gives [B, A, server items].
                        it.result!!.homeworkList.add(0, bean)
                    }
                }

            }
            // The emptiness check runs after the cached merge, so an empty server page with cached
            // homework still counts as non-empty.
            refreshSuccess(it.result!!.homeworkList.isEmpty())
            callback.onResult(it.result!!.homeworkList)
        }, { failed ->
            deferLoadInitial(failed.message, params, callback)
        })

    }

    override fun loadAfterData(
        params: ItemKeyedDataSource.LoadParams<Any>,
        callback: ItemKeyedDataSource.LoadCallback<HomeWorkBean>
    ) {
        val headers=HashMap<String,String>()
        headers["type"]="3"
        ApiCall.request(ApiClient.getInstance().requestApi.getHomeworkList(
            UserSession.userId,
            UserSession.token,
            homeworkType,
            pageIndex,
            params.requestedLoadSize,headers
        ), {
            // Advances only on success, so a failed page is asked for again on the next request.
            pageIndex++
            loadMoreSuccess(it.result!!.homeworkList.isEmpty())
            callback.onResult(it.result!!.homeworkList)
        }, { failed ->
            deferLoadAfter(failed.message, params, callback)
        })
    }
}
