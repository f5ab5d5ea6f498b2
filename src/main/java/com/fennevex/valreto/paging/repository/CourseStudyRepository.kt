/*
 * Builds a paged list of TextBean items for one course, unit and text from CourseStudyDataSource.
 * The factory makes a source with those fixed arguments, and the paged list, both status streams
 * and the refresh and retry callbacks are returned together in a Listing.
 */
package com.fennevex.valreto.paging.repository

import androidx.lifecycle.Transformations
import androidx.paging.Config
import androidx.paging.toLiveData
import app.listing.Listing
import com.fennevex.valreto.base.paging.BaseDataSourceFactory
import com.fennevex.valreto.base.paging.BaseItemKeyedDataSource
import com.fennevex.valreto.model.TextBean
import com.fennevex.valreto.paging.source.CourseStudyDataSource

class CourseStudyRepository {

    fun getData(pageSize: Int, courseId: String, unitId: String, textId: String, isOneWordPractice: Boolean): Listing<TextBean> {
        val sourceFactory: BaseDataSourceFactory<TextBean> = object : BaseDataSourceFactory<TextBean>() {
            override fun createDataSource(): BaseItemKeyedDataSource<TextBean> {
                // The ids and isOneWordPractice are captured once, and every source built after a
                // refresh reuses them. Other filters need a new getData call.
                return CourseStudyDataSource(courseId, unitId, textId, isOneWordPractice)
            }
        }

        // The prefetch distance is a fifth of the page size and the first load is one page. With
        // pageSize 30, the list prefetches 6 items ahead and loads 30 first.
        val livePagedList = sourceFactory.toLiveData(
                config = Config(pageSize,  pageSize / 5, false, pageSize)
        )

        return Listing(
                pagedList = livePagedList,
                networkState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.loadMoreStatus },
                refreshState = Transformations.switchMap(sourceFactory.sourceLiveData) { it.refreshStatus },
                refresh = {sourceFactory.sourceLiveData.value?.invalidate()},
                retry = {sourceFactory.sourceLiveData.value?.retry()}
        )

    }

}
