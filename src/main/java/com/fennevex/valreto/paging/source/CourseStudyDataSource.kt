/*
 * Feeds a paged list of TextBean items for one course, optionally narrowed to a unit and a text.
 * Each load builds a filter map from the non-empty ids and calls searchWords when
 * isOneWordPractice is set, or getCourseStudy otherwise, with identical arguments. The initial and
 * later loads share one page counter that starts at 1 and advances only on success.
 */
package com.fennevex.valreto.paging.source

import app.http.client.ApiClient
import app.util.ApiCall
import app.util.UserSession
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.TextBean

class CourseStudyDataSource(
    val courseId: String,
    val unitId: String,
    val textId: String,
    val isOneWordPractice: Boolean
) : BaseItemKeyedDataSource<TextBean>() {
    var page = 1

    override fun getItemKey(bean: TextBean): String = bean.textId

    override fun loadAfterData(
        params: LoadParams<Any>, callback: LoadCallback<TextBean>
    ) {
        // Empty ids are left out of the map, so with unitId "" and textId set, only textId is
        // sent.
        val map = HashMap<String, String>()
        if (unitId.isNotEmpty()) map["unitId"] = unitId
        if (textId.isNotEmpty()) map["textId"] = textId

        ApiCall.request(
            if (isOneWordPractice) {
                ApiClient.getInstance().requestApi.searchWords(
                    UserSession.userId, UserSession.token,
                    courseId, page, params.requestedLoadSize, map
                )
            } else {
                ApiClient.getInstance().requestApi.getCourseStudy(
                    UserSession.userId, UserSession.token,
                    courseId, page, params.requestedLoadSize, map
                )
            },
            {
                // result must be non-null here, since the !! below throws otherwise.
                page++
                loadMoreSuccess()
                callback.onResult(it.result!!.textList)
            },
            {
                deferLoadAfter(it.message, params, callback)
            }
        )
    }

    override fun loadInitialData(
        params: LoadInitialParams<Any>, callback: LoadInitialCallback<TextBean>
    ) {

        // Builds the same filter map as loadAfterData.
        val map = HashMap<String, String>()
        if (unitId.isNotEmpty()) map["unitId"] = unitId
        if (textId.isNotEmpty()) map["textId"] = textId

        ApiCall.request(
            if (isOneWordPractice) {
                ApiClient.getInstance().requestApi.searchWords(
                    UserSession.userId, UserSession.token,
                    courseId, page, params.requestedLoadSize, map
                )
            } else {
                ApiClient.getInstance().requestApi.getCourseStudy(
                    UserSession.userId, UserSession.token,
                    courseId, page, params.requestedLoadSize, map
                )
            },
            {
                // After page 1 arrives, page becomes 2 for the next loadAfterData, and an empty
                // first textList reports true to refreshSuccess.
                page++
                refreshSuccess(it.result!!.textList.isEmpty())
                callback.onResult(it.result!!.textList)
            },
            {
                deferLoadInitial(it.message, params, callback)
            }
        )
    }
}
