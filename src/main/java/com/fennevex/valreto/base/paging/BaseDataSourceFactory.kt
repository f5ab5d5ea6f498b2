/*
 * Each data source the factory creates is also posted to sourceLiveData, so observers can reach
 * the newest source, for example to retry it or watch its status.
 */
package com.fennevex.valreto.base.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

abstract class BaseDataSourceFactory<T> : DataSource.Factory<Any,T>() {
    val sourceLiveData = MutableLiveData<BaseItemKeyedDataSource<T>>()
    override fun create(): BaseItemKeyedDataSource<T> {
        return createDataSource().also {
            sourceLiveData.postValue(it)
        }
    }

    /** 创建数据源 */
    abstract fun createDataSource(): BaseItemKeyedDataSource<T>
}
