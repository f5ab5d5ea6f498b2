/*
 * Pages the user's courses through getMyCourses, passing only the user id, token, page number and
 * requested size, with no extra headers. Both loads share pageIndex and advance it after each
 * successful response. The initial load tells refreshSuccess whether the list is empty. The later
 * load calls loadMoreSuccess with no argument and passes the course list on unchanged.
 */
package com.fennevex.valreto.paging.source

import androidx.paging.ItemKeyedDataSource
import app.http.client.ApiClient
import app.util.ApiCall
import app.util.UserSession
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.CourseBean

class MyCourseDataSource : BaseItemKeyedDataSource<CourseBean>() {
    /**
     * Page number sent to getMyCourses; it starts at 1 and stays put when a request fails.
     */
    var pageIndex = 1
    override fun getItemKey(item: CourseBean): String {
        return item.courseId
    }

    override fun loadInitialData(
        params: ItemKeyedDataSource.LoadInitialParams<Any>,
        callback: ItemKeyedDataSource.LoadInitialCallback<CourseBean>
    ) {
        ApiCall.request(
            ApiClient.getInstance().requestApi.getMyCourses(
                UserSession.userId, UserSession.token,
                pageIndex, params.requestedLoadSize
            ), {
                // After page 1 loads, this becomes 2 for the next loadAfterData call.
                pageIndex++
                refreshSuccess(it.result!!.courseList.isEmpty())
                callback.onResult(it.result!!.courseList)
            }, {
                // On failure the page counter is not advanced.
                deferLoadInitial(it.message, params, callback)

            }
        )
    }

    override fun loadAfterData(
        params: ItemKeyedDataSource.LoadParams<Any>,
        callback: ItemKeyedDataSource.LoadCallback<CourseBean>
    ) {
        ApiCall.request(
            ApiClient.getInstance().requestApi.getMyCourses(
                UserSession.userId, UserSession.token,
                pageIndex, params.requestedLoadSize
            ), {
                // Moves to the following page, so page 2 is followed by page 3.
                pageIndex++
                loadMoreSuccess()
                callback.onResult(it.result!!.courseList)
            }, {
                deferLoadAfter(it.message, params, callback)

            }
        )
    }


}
