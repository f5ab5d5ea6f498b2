package app.util

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device has a connected network right now.
 */
object NetworkHelper {

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
