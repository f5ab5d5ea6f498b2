/*
 * Forward-only paging source that reports progress through two LiveData streams, one for the first
 * page and one for later pages. Subclasses fetch in loadInitialData and loadAfterData, then call a
 * success or defer method; a defer stores a closure that retry later runs on the executor to
 * repeat the failed load.
 */
package com.fennevex.valreto.base.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.ItemKeyedDataSource
import app.load.state.RequestState
import app.util.AppExecutors2
import java.util.concurrent.ExecutorService

abstract class BaseItemKeyedDataSource<T>:  ItemKeyedDataSource<Any, T>() {

    /** 状态 */
    val loadMoreStatus: MutableLiveData<RequestState<Boolean>> by lazy { MutableLiveData<RequestState<Boolean>>() }
    /**
     * postValue lets both streams be updated from whatever thread runs the load.
     */
    val refreshStatus: MutableLiveData<RequestState<Boolean>> by lazy { MutableLiveData<RequestState<Boolean>>() }
    /** 重试操作 */
    var retryAction: (() -> Any)? = null

    /** 线程 */
    var executor: ExecutorService = AppExecutors2.executor

    fun loadMoreSuccess(noMoreData: Boolean = false) {
        retryAction = null
        loadMoreStatus.postValue(RequestState.success(noMoreData))
    }

    fun refreshSuccess(noMoreData: Boolean) {
        refreshStatus.postValue(RequestState.success(noMoreData))
        retryAction = null
    }

    override fun getKey(item: T): Any{
        return getItemKey(item)
    }

    override fun loadAfter(params: LoadParams<Any>, callback: LoadCallback<T>) {
        loadMoreStatus.postValue(RequestState.loading())
        loadAfterData(params, callback)
    }

    override fun loadBefore(params: LoadParams<Any>, callback: LoadCallback<T>) {
        // 不加载前一页
    }

    override fun loadInitial(params: LoadInitialParams<Any>, callback: LoadInitialCallback<T>) {
        refreshStatus.postValue(RequestState.loading())
        loadInitialData(params, callback)
    }

    fun deferLoadAfter(errorMsg: String?, params: LoadParams<Any>, callback: LoadCallback<T>) {
        loadMoreStatus.postValue(RequestState.error())
        // Captures the same params and callback, so a retry asks again for the page after the same
        // key.
        retryAction = { loadAfter(params, callback) }
    }

    fun deferLoadInitial(errorMsg: String?, params: LoadInitialParams<Any>, callback: LoadInitialCallback<T>) {
        refreshStatus.postValue(RequestState.error())
        retryAction = { loadInitial(params, callback) }
    }

    /** 初始化加载数据 */
    abstract fun loadInitialData(params: LoadInitialParams<Any>, callback: LoadInitialCallback<T>)

    /** 翻一页 */
    abstract fun loadAfterData(params: LoadParams<Any>, callback: LoadCallback<T>)

    /** 获取item key */
    abstract fun getItemKey(item: T): Any

    /** 触发请求 */
    fun retry() {
        // The action is taken and cleared before it is queued, so a second retry before the load
        // fails again finds nothing to run; a new failure sets a fresh action.
        val action = retryAction
        retryAction = null
        executor.execute {
            action?.invoke()
        }
    }
}
