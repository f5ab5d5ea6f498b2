/*
 * Shows short custom toasts whose text view comes from toast_layout. Text size and padding are
 * divided by a density ratio so that they stay a similar size across screens. Both showing methods
 * share one Toast, which is created once on the application context and gets a fresh view on each
 * call. They also share a showing flag: after a toast is shown, any further request within 3
 * seconds is dropped rather than queued, until a main-thread coroutine clears the flag.
 */
package app.util

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import com.fennevex.valreto.R
import com.fennevex.valreto.ValreToApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.AutoSizeUtils

class ToastHelper {
    companion object {
        private var currentToast: Toast? = null
        private var showing: Boolean = false

        /**
         * Divides the larger of the context density and the system density by the smaller, so the
         * ratio is at least 1 and the result at least 0.75; for example, densities 3.0 and 2.0
         * give 1.5 / 1.33 ≈ 1.13.
         */
        fun getScaleFactor(context: Context): Float {
            val wm = context.getResources()
            val deviceDensity = wm.displayMetrics.density
            val defaultDensity = Resources.getSystem().displayMetrics.density
            val scale = if (deviceDensity > defaultDensity) {
                deviceDensity / defaultDensity
            } else {
                defaultDensity / deviceDensity
            }
            return scale / 1.33f
        }

        fun showText(message: String) {
            if (showing) return
            showing = true
            val inflater = LayoutInflater.from(ValreToApplication.instance)
            val toastView = inflater.inflate(R.layout.toast_layout, null)
            val text = toastView.findViewById<View>(R.id.toast_text) as TextView
            val factor = getScaleFactor(toastView.context)
            if (currentToast == null) {
                currentToast = Toast(
                    ValreToApplication.instance
                )
                currentToast!!.duration = Toast.LENGTH_SHORT
            }
            // With a factor of 1.13, the 16 sp size becomes about 14.2 sp.
            text.textSize = 16 / factor
            // Converts 10 dp to pixels, then shrinks the result by the same factor.
            val dp10 = (AutoSizeUtils.dp2px(toastView.context, 10f) / factor).toInt()
            text.setPadding(dp10, dp10, dp10, dp10)
            text.text = message
            currentToast!!.view = toastView
            currentToast!!.show()
            // GlobalScope runs this reset whatever the lifecycle of the calling screen.
            GlobalScope.launch(context = Dispatchers.Main){
                delay(3000)
                showing = false
            }
        }

        fun showResource(@StringRes messageResource: Int) {
            if (showing) return
            showing = true
            val inflater = LayoutInflater.from(ValreToApplication.instance)
            val toastView = inflater.inflate(R.layout.toast_layout, null)
            val text = toastView.findViewById<View>(R.id.toast_text) as TextView
            val factor = getScaleFactor(toastView.context)
            if (currentToast == null) {
                currentToast = Toast(
                    ValreToApplication.instance
                )
                currentToast!!.duration = Toast.LENGTH_SHORT
            }
            text.textSize = 16 / factor
            val dp10 = (AutoSizeUtils.dp2px(toastView.context, 10f) / factor).toInt()
            text.setPadding(dp10, dp10, dp10, dp10)
            // getText keeps any styling in the string resource.
            text.text = toastView.context.getText(messageResource)
            currentToast!!.view = toastView
            currentToast!!.show()
            GlobalScope.launch(context = Dispatchers.Main){
                delay(3000)
                showing = false
            }
        }
    }
}
