/*
 * Routes Rx results from API calls by the errorCode of an HttpResponse. Code 0 goes to the
 * subclass's onSuccess, and three codes log the user out and restart MainActivity. Every other
 * code, and any result that is not an HttpResponse, becomes a toast with a localized message.
 * Subclasses implement only onSuccess; showError both toasts and calls onError, and onError only
 * logs.
 */
package app.http.client

import android.content.Intent
import app.util.AppExecutors2
import app.util.Logger
import app.util.NetworkHelper
import app.util.ToastHelper
import app.util.UserSession
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.R
import com.fennevex.valreto.ValreToApplication
import com.fennevex.valreto.http.HttpResponse
import com.fennevex.valreto.ui.activity.MainActivity
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

abstract class BaseObserver<T> : Observer<T> {

    abstract fun onSuccess(t: T)

    /**
     * onError receives a new RuntimeException with no message, so it logs nothing here, and an
     * override of onError never sees e. Only e's message is shown, queued through AppExecutors2
     * with zero delay.
     */
    fun showError(e: Throwable) {
        onError(RuntimeException())

        e.message?.let { message ->
            AppExecutors2.instance.postDelayed2(Runnable {
                ToastHelper.showText(message)
            }, 0)

        }

    }

    /**
     * The log call is queued the same way as the toast. An exception without a message is dropped
     * without any output.
     */
    override fun onError(e: Throwable) {
        e.message?.let { message ->
            AppExecutors2.instance.postDelayed2(Runnable {
                Logger.logError("Morgan", message)
            }, 0)

        }
    }

    override fun onComplete() {

    }

    override fun onNext(result: T) {
        val response = result as? HttpResponse<*>
        val busStr: String = ValreToApplication.instance.getString(R.string.business_error)
        // Only error code 0 counts as success; anything else, including values that are no HttpResponse, is an error
        when (response?.errorCode) {
            0 -> {
                onSuccess(result)
            }
            in 1122..1123,1158 -> {
                // Log out and reopen the main screen
                ToastHelper.showResource(R.string.network_error_1122)
                // For 1122, 1123 and 1158 the session is cleared right away, and the restart is
                // scheduled afterward. Neither onSuccess nor onError runs.
                UserSession.logout()
                GlobalScope.launch(Dispatchers.Main) {
                    // The coroutine runs in GlobalScope on the main dispatcher, so the 200 ms wait
                    // and the launch still happen after this observer is gone.
                    delay(200)
                    val intent = Intent(ValreToApplication.instance, MainActivity::class.java)
                    // Starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK. CLEAR_TASK removes the activities already in that
                    // task, so MainActivity is left as the only screen.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    ValreToApplication.instance.startActivity(intent)
                }
            }
            in 1401..1402 -> {
                // Each mapped code only picks a different string resource, and 1401 and 1402 share
                // one. That string becomes the exception message that showError toasts.
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1401)
                showError(RuntimeException(networkError))
            }
            1201 -> {
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1201)
                showError(RuntimeException(networkError))
            }
            1202 -> {
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1202)
                showError(RuntimeException(networkError))
            }
            1203 -> {
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1203)
                showError(RuntimeException(networkError))
            }
            1204 -> {
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1204)
                showError(RuntimeException(networkError))
            }
            1303 -> {
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1303)
                showError(RuntimeException(networkError))
            }
            1304 -> {
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1304)
                showError(RuntimeException(networkError))
            }
            1307 -> {
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1307)
                showError(RuntimeException(networkError))
            }
            1009 -> {
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1009)
                showError(RuntimeException(networkError))
            }
            1002 -> {
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1002)
                showError(RuntimeException(networkError))
            }
            1159 -> {
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1159)
                showError(RuntimeException(networkError))
            }
            1160 -> {
                val networkError: String = ValreToApplication.instance.getString(R.string.network_error_1160)
                showError(RuntimeException(networkError))
            }
            else -> showError(RuntimeException(busStr))
        }

    }


    /**
     * The Disposable is not stored, so it cannot be used to cancel. With no network, this observer
     * is posted on RxBus under "update_network_status", but the subscription still goes on.
     */
    override fun onSubscribe(d: Disposable) {
            val context = ValreToApplication.instance
            if (!NetworkHelper.isNetworkAvailable(context)) {
                RxBus.get().post("update_network_status", this@BaseObserver)
            }

    }
}
