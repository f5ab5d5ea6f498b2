/*
 * Pages homework for the index screen through the same getHomeworkList call, but sends a "type"
 * header of "1" and merges no local cache. The initial load and loadAfterData share pageIndex, so
 * each successful response moves both on to the next server page. Each load reports to the base
 * class whether its page came back empty, and failures are passed to its deferred handlers with
 * pageIndex unchanged.
 */
package com.fennevex.valreto.paging.source

import androidx.paging.ItemKeyedDataSource
import app.http.client.ApiClient
import app.util.ApiCall
import app.util.UserSession
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.HomeWorkBean

/**
 * @description 首页作业
 */
class IndexHomeWorkDataSource(private val homeworkType: String) :
    BaseItemKeyedDataSource<HomeWorkBean>() {
    /**
     * Server page counter shared by both loads, starting at 1 and advanced only by successful
     * responses.
     */
    var pageIndex = 1

    override fun getItemKey(item: HomeWorkBean) = item.homeworkId

    override fun loadInitialData(
        params: ItemKeyedDataSource.LoadInitialParams<Any>,
        callback: ItemKeyedDataSource.LoadInitialCallback<HomeWorkBean>
    ) {
        val headers=HashMap<String,String>()
        // This header value separates these requests from the "3" used by the homework list
        // source.
        headers["type"]="1"
        ApiCall.request(ApiClient.getInstance().requestApi.getHomeworkList(
            UserSession.userId,
            UserSession.token,
            homeworkType,
            pageIndex,
            params.requestedLoadSize,headers
        ), {
            // After the first page this holds 2, so the first loadAfterData asks for page 2.
            pageIndex++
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
        headers["type"]="1"
        ApiCall.request(ApiClient.getInstance().requestApi.getHomeworkList(
            UserSession.userId,
            UserSession.token,
            homeworkType,
            pageIndex,
            params.requestedLoadSize,headers
        ), {
            // A failed call skips this line, so the same page is requested next time.
            pageIndex++
            loadMoreSuccess(it.result!!.homeworkList.isEmpty())
            callback.onResult(it.result!!.homeworkList)
        }, { failed ->
            deferLoadAfter(failed.message, params, callback)
        })
    }
}
