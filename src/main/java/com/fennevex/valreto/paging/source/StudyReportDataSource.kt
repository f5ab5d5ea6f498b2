/*
 * Pages homework statistics for one user between a start and end time from the API into an
 * item-keyed paging list. Both load methods send the user id, token, the time range, the current
 * page counter and the requested size. On success they advance the counter, notify the base class
 * and pass the homework list to the paging callback. Failures go to the base class's defer methods
 * together with the original params and callback.
 */
package com.fennevex.valreto.paging.source

import app.http.client.ApiClient
import app.util.UserSession
import app.util.ApiCall

import androidx.paging.ItemKeyedDataSource

import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.StudyReportRecordBean

class StudyReportDataSource(private val startTime : String,private val endTime : String) : BaseItemKeyedDataSource<StudyReportRecordBean>() {

  /**
   * This starts at 1 and is advanced only inside the success callbacks. For example, after a
   * successful initial load of page 1, the first loadAfterData requests page 2.
   */
  var page = 1

  /**
   * Items are keyed by homeworkId.
   */
  override fun getItemKey(item: StudyReportRecordBean): String = item.homeworkId

  override fun loadInitialData(
      params: ItemKeyedDataSource.LoadInitialParams<Any>,
      callback: ItemKeyedDataSource.LoadInitialCallback<StudyReportRecordBean>
  ) {
    ApiCall.execute(
        ApiClient.getInstance().requestApi.getHomeworkStats(
            UserSession.userId, UserSession.token ,startTime,endTime,page,params.requestedLoadSize
        ),{
          // A failed call skips this increment, so the next attempt asks for the same page.
          page++
          refreshSuccess(it.result!!.homeworkList.isEmpty())
          callback.onResult(it.result!!.homeworkList)
        },{
          deferLoadInitial(it.message, params, callback)

    })
  }

  override fun loadAfterData(
      params: ItemKeyedDataSource.LoadParams<Any>,
      callback: ItemKeyedDataSource.LoadCallback<StudyReportRecordBean>
  ) {
    ApiCall.execute(
        ApiClient.getInstance().requestApi.getHomeworkStats(
            UserSession.userId, UserSession.token ,startTime,endTime,page,params.requestedLoadSize
        ),{
      // Unlike refreshSuccess in the initial load, loadMoreSuccess is called here without any
      // empty-list flag.
      page++
      loadMoreSuccess()
      callback.onResult(it.result!!.homeworkList)
    },{
      deferLoadAfter(it.message, params, callback)

    })

  }
}
