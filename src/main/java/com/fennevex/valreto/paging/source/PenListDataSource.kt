/*
 * Fetches a user's pens from the API one page at a time for an item-keyed paging list and keeps a
 * copy of each page in the local PenDao table. Both load methods send the user id, token, the
 * current page counter and the requested load size. On success they advance the counter, report to
 * the base class, store the rows and pass them to the paging callback. On failure they hand the
 * error message, params and callback to the base class's defer methods.
 */
package com.fennevex.valreto.paging.source

import app.http.client.ApiClient
import app.util.UserSession
import app.util.ApiCall

import androidx.paging.ItemKeyedDataSource

import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.room.bean.PenEntity
import com.fennevex.valreto.room.dao.PenDao

class PenListDataSource(private val dao : PenDao) : BaseItemKeyedDataSource<PenEntity>() {

    /**
     * This is the next page number to request. It starts at 1 and is advanced only after a
     * successful response, so a failed call asks for the same page again. For example, the initial
     * load requests page 1 and leaves 2 for loadAfterData.
     */
    var page = 1

    /**
     * The `!!` throws if an entity arrives with a null penId.
     */
    override fun getItemKey(item: PenEntity): String = item.penId!!

    override fun loadInitialData(
        params: ItemKeyedDataSource.LoadInitialParams<Any>,
        callback: ItemKeyedDataSource.LoadInitialCallback<PenEntity>
    ) {
        ApiCall.execute(
            ApiClient.getInstance().requestApi.getPenList(
                UserSession.userId, UserSession.token, page, params.requestedLoadSize
            ), {
                // The counter is advanced before the rows are handled, so the next load requests
                // the following page.
                page++
                refreshSuccess(it.result!!.penList.isEmpty())
                // Only the initial load calls this DAO clear before inserting. Later pages are
                // just added to the stored rows.
                dao.clearTableWithoutLast()
                dao.insert(it.result!!.penList)
                callback.onResult(it.result!!.penList)
            }, {
                deferLoadInitial(it.message, params, callback)
            })
    }

    override fun loadAfterData(params: ItemKeyedDataSource.LoadParams<Any>, callback: ItemKeyedDataSource.LoadCallback<PenEntity>) {
        ApiCall.execute(
            ApiClient.getInstance().requestApi.getPenList(
                UserSession.userId, UserSession.token, page, params.requestedLoadSize
            ), {
                page++
                loadMoreSuccess()
                // This only adds rows to the table; no clearing happens here.
                dao.insert(it.result!!.penList)
                callback.onResult(it.result!!.penList)
            }, {
                deferLoadAfter(it.message, params, callback)
            })
    }
}
