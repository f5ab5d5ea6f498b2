package app.load.state

import app.util.ToastHelper

/**
 * 请求状态及数据
 */
data class RequestState<out T>(val status: LoadState, val data: T?, val message: String? = null) {
	
	/**
	 * loading and error may carry data. Only error sets message, so message is null for loading
	 * and success.
	 */
	companion object ApiResultFactory {
		
		/**
		 * 正在加载的结果
		 */
		fun <T> loading(data: T? = null): RequestState<T> {
			return RequestState(LoadState.LOADING, data)
		}
		
		/**
		 * 请求成功的结果
		 */
		fun <T> success(data: T?): RequestState<T> {
			return RequestState(LoadState.SUCCESS, data)
		}
		
		/**
		 * 请求失败的结果
		 */
		fun <T> error(msg: String? = null, data: T? = null): RequestState<T> {
			return RequestState(LoadState.ERROR, data, msg)
		}
	}
	
	/**
	 * All three flags read the same status, so exactly one of them is true.
	 */
	val isSuccess: Boolean
		get() = status == LoadState.SUCCESS
	
	val isError: Boolean
		get() = status == LoadState.ERROR
	
	val isLoading: Boolean
		get() = status == LoadState.LOADING
	
	/**
	 * The three checks and data in call form, as many screens write them.
	 */
	@JvmName("checkSuccess")
	fun isSuccess(): Boolean = isSuccess
	
	@JvmName("checkError")
	fun isError(): Boolean = isError
	
	@JvmName("checkLoading")
	fun isLoading(): Boolean = isLoading
	
	fun data(): T? = data
	
	/**
	 * Shows the message of an error state; server errors are already shown by BaseObserver and
	 * carry none.
	 */
	fun handleError() {
		if (isError) message?.let { ToastHelper.showText(it) }
	}
}
