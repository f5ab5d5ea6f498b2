package app.util

import app.http.client.BaseObserver
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> applySchedulers(observable: Observable<T>): Observable<T> {
    return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}

/**
 * Schedulers are applied before subscribing, so both callbacks run where observeOn directs.
 */
fun <T> subscribeResult(observable: Observable<T>,
                        onSuccess: (T) -> Unit,
                        showError: (Throwable) -> Unit) {

    applySchedulers(observable)
            .subscribe(object : BaseObserver<T>() {
                override fun onError(e: Throwable) {
                    // Base handling runs before the caller's callback sees the error.
                    super.onError(e)
                    showError.invoke(e)
                }

                override fun onSuccess(data: T) {
                    onSuccess.invoke(data)
                }
            })
}

/**
 * The call forms the repositories and data sources use. Each one subscribes through
 * subscribeResult, so the success callback gets the whole response only for errorCode 0 and both
 * callbacks run on the main thread.
 */
object ApiCall {

    fun <T> enqueue(observable: Observable<T>, onSuccessCallback: (T) -> Unit, onErrorCallback: (Throwable) -> Unit) =
            subscribeResult(observable, onSuccessCallback, onErrorCallback)

    fun <T> execute(observable: Observable<T>, success: (T) -> Unit, fail: (Throwable) -> Unit) =
            subscribeResult(observable, success, fail)

    fun <T> request(observable: Observable<T>, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
            subscribeResult(observable, onSuccess, onError)
}
