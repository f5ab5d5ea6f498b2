package com.fennevex.valreto.base.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.ItemKeyedDataSource
import app.load.state.Resource
import app.core.common.util.AppExecutors
import java.util.concurrent.ExecutorService

abstract class BaseItemKeyedDataSource<T>:  ItemKeyedDataSource<Any, T>() {

    /** 状态 */
    val loadMoreStatus: MutableLiveData<Resource<Boolean>> by lazy { MutableLiveData<Resource<Boolean>>() }
    val refreshStatus: MutableLiveData<Resource<Boolean>> by lazy { MutableLiveData<Resource<Boolean>>() }
    /** 重试操作 */
    var retryAction: (() -> Any)? = null

    /** 线程 */
    var executor: ExecutorService = AppExecutors.executor

    fun loadMoreSuccess(noMoreData: Boolean = false) {
        // Clearing the retry after success keeps a stale retry from reloading a page that already
        // loaded.
        retryAction = null
        loadMoreStatus.postValue(Resource.success(noMoreData))
    }

    fun refreshSuccess(noMoreData: Boolean) {
        refreshStatus.postValue(Resource.success(noMoreData))
        retryAction = null
    }

    override fun getKey(item: T): Any{
        return getItemKey(item)
    }

    override fun loadAfter(params: LoadParams<Any>, callback: LoadCallback<T>) {
        loadMoreStatus.postValue(Resource.loading())
        loadAfterData(params, callback)
    }

    override fun loadBefore(params: LoadParams<Any>, callback: LoadCallback<T>) {
        // 不加载前一页
    }

    override fun loadInitial(params: LoadInitialParams<Any>, callback: LoadInitialCallback<T>) {
        refreshStatus.postValue(Resource.loading())
        loadInitialData(params, callback)
    }

    fun deferLoadAfter(errorMsg: String, params: LoadParams<Any>, callback: LoadCallback<T>) {
        loadMoreStatus.postValue(Resource.error())
        // The retry reuses the same params and callback, so the failed page is delivered into the
        // same list.
        retryAction = { loadAfter(params, callback) }
    }

    fun deferLoadInitial(errorMsg: String, params: LoadInitialParams<Any>, callback: LoadInitialCallback<T>) {
        refreshStatus.postValue(Resource.error())
        // Only one retry is held: a later failure replaces an earlier one.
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
        val action = retryAction
        retryAction = null
        // retryAction is cleared before scheduling, so a second retry call does not repeat the
        // same request. The action runs on the executor, not the caller's thread.
        executor.execute {
            action?.invoke()
        }
    }
}
