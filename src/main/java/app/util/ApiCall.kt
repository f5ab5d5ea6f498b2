package app.util

import app.http.client.BaseObserver
import OooO0oO.OooO00o.OooOO0o

fun <T> applySchedulers(observable: OooOO0o<T>): OooOO0o<T> {
    return observable
            .subscribeOn(OooO0oO.OooO00o.Oooo00O.OooO00o.OooO0O0())
            .observeOn(OooO0oO.OooO00o.OooOo.OooO0O0.OooO00o.OooO00o())
}

/**
 * Schedulers are applied before subscribing, so both callbacks run where observeOn directs.
 */
fun <T> subscribeResult(observable: OooOO0o<T>,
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
