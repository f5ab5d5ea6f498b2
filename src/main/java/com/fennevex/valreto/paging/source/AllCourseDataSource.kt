/*
 * Feeds a paged list of CourseBean items from getCourseList, keyed by courseId. Both load paths
 * request the current value of page and advance it only on success, so the initial and later loads
 * walk through consecutive pages. Failures are handed to the base class's defer methods along with
 * the same params and callback.
 */
package com.fennevex.valreto.paging.source

import app.http.client.ApiClient
import app.util.ApiCall
import app.util.UserSession
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.CourseBean

class AllCourseDataSource : BaseItemKeyedDataSource<CourseBean>() {
    /**
     * Next page to request; it starts at 1, so the initial load asks for page 1 and the first
     * later load asks for page 2.
     */
    var page = 1
    override fun getItemKey(bean: CourseBean): String = bean.courseId

    override fun loadAfterData(params: LoadParams<Any>, callback: LoadCallback<CourseBean>) {
        ApiCall.request(
            ApiClient.getInstance().requestApi.getCourseList(
                UserSession.userId, UserSession.token,
                1, page, params.requestedLoadSize
            ),
            {
                page++
                loadMoreSuccess()
                callback.onResult(it.result!!.courseList)
            },
            {
                deferLoadAfter(it.message, params, callback)
            }
        )
    }

    override fun loadInitialData(
        params: LoadInitialParams<Any>,
        callback: LoadInitialCallback<CourseBean>
    ) {
        ApiCall.request(
            ApiClient.getInstance().requestApi.getCourseList(
                UserSession.userId, UserSession.token,
                1, page, params.requestedLoadSize
            ),
            {
                page++
                refreshSuccess(it.result!!.courseList.isEmpty())
                callback.onResult(it.result!!.courseList)
            },
            {
                deferLoadInitial(it.message, params, callback)
            }
        )
    }
}
