package app.pen.time

import android.content.Context
import android.util.TypedValue

object DisplayUtil {

    /**
     * dp to pixels for this screen's density.
     */
    fun dp(context: Context, value: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics)
    }

    /**
     * Height of the status bar in pixels, 0 when the system declares none.
     */
    fun statusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
}
