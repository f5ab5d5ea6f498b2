package app.pen.time

import android.content.Context
import android.content.res.Configuration
import android.os.Build

object DeviceUtil {

    /**
     * Whether the system shows an on-screen navigation bar.
     */
    fun hasNavigationBar(context: Context): Boolean {
        val resId = context.resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return resId > 0 && context.resources.getBoolean(resId)
    }

    /**
     * A large (tablet) screen, at least 600 dp on its shorter side.
     */
    fun isWideScreen(context: Context): Boolean {
        return context.resources.configuration.smallestScreenWidthDp >= 600 ||
                (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * The QB1 learning tablet, whose layout is fixed.
     */
    fun isMobileQB1(context: Context): Boolean {
        return Build.MODEL.equals("QB1", ignoreCase = true)
    }
}
