/*
 * Feeds a paged list of ClassroomInfo items from getClassroomList, keyed by their Int id. The
 * initial and later loads share the page counter, which moves forward only after a successful
 * response.
 */
package com.fennevex.valreto.paging.source

import app.http.client.ApiClient
import app.util.ApiCall
import app.util.UserSession
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.ClassroomInfo

class CourseDataSource : BaseItemKeyedDataSource<ClassroomInfo>() {
    /**
     * Zero-based here: the initial load requests page 0, then page 1 for the next load.
     */
    var page = 0

    override fun getItemKey(info: ClassroomInfo): Int = info.id

    override fun loadAfterData(
        params: LoadParams<Any>, callback: LoadCallback<ClassroomInfo>
    ) {
        // Asks for 10 rooms per page whatever requestedLoadSize is.
        ApiCall.request(
            ApiClient.getInstance().requestApi.getClassroomList(
                UserSession.userId,
                UserSession.token,
                page, 10
            ),
            {
                page++
                loadMoreSuccess()
                callback.onResult(it.result!!.roomList)
            },
            {
                deferLoadAfter(it.message, params, callback)
            }
        )
    }

    override fun loadInitialData(
        params: LoadInitialParams<Any>, callback: LoadInitialCallback<ClassroomInfo>
    ) {
        ApiCall.request(
            ApiClient.getInstance().requestApi.getClassroomList(
                UserSession.userId,
                UserSession.token,
                page, 10
            ),
            {
                // The counter advances before results are delivered, and an empty roomList is
                // reported to refreshSuccess as true.
                page++
                refreshSuccess(it.result!!.roomList.isEmpty())
                callback.onResult(it.result!!.roomList)
            },
            {
                deferLoadInitial(it.message, params, callback)
            }
        )
    }
}
