/*
 * Pages assessment records for one name from the API into an item-keyed paging list, using a page
 * counter that starts at 1 and grows by one after each successful response. Both load methods pass
 * the user id, token, name, page, requested size and an empty map. They report an empty-or-not
 * flag to the base class and deliver the list to the paging callback. Errors are handed, with the
 * params and callback, to the base class's defer methods.
 */
package com.fennevex.valreto.paging.source

import app.http.client.ApiClient
import app.util.UserSession
import app.util.ApiCall

import androidx.paging.ItemKeyedDataSource

import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.AssessBean

class PreSchoolAssessDataSource(private val name:String): BaseItemKeyedDataSource<AssessBean>() {

    /**
     * The counter is never reset inside this class. A failed request leaves it unchanged, so a
     * retry asks for the same page.
     */
    var page=1

    /**
     * Items are keyed by createTime, so two records with the same creation time produce the same
     * key.
     */
    override fun getItemKey(item: AssessBean): String = item.createTime

    override fun loadInitialData(
        params: ItemKeyedDataSource.LoadInitialParams<Any>,
        callback: ItemKeyedDataSource.LoadInitialCallback<AssessBean>
    ) {
        ApiCall.execute(ApiClient.getInstance().requestApi.getAssessList(
            UserSession.userId,UserSession.token,name,page,params.requestedLoadSize,hashMapOf()
        ),{
            page++
            refreshSuccess(it.result!!.assessList.isEmpty())
            callback.onResult(it.result!!.assessList)
        },{
            deferLoadInitial(it.message,params,callback)
        })
    }

    override fun loadAfterData(params: ItemKeyedDataSource.LoadParams<Any>, callback: ItemKeyedDataSource.LoadCallback<AssessBean>) {
        ApiCall.execute(ApiClient.getInstance().requestApi.getAssessList(
            UserSession.userId,UserSession.token,name,page,params.requestedLoadSize,hashMapOf()
        ),{
            // Unlike the initial load, which tells refreshSuccess whether the first page was
            // empty, this passes loadMoreSuccess whether the later page was empty.
            page++
            loadMoreSuccess(it.result!!.assessList.isEmpty())
            callback.onResult(it.result!!.assessList)
        },{
            // The original params and callback are passed along, so the base class can repeat this
            // load later.
            deferLoadAfter(it.message, params, callback)
        })
    }


}
