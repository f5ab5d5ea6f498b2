package com.fennevex.valreto.testutil

import android.os.Looper
import app.bluetooth.scan.PenManager
import com.weldadex.lib.pen.model.DotUnit
import org.robolectric.Shadows.shadowOf

/**
 * Hands live dots to PenManager where the pen's controller hands them on (its pen callback), for
 * pages the pen stand-in cannot print: they go to the screen's dot filter. Runs the main looper
 * afterwards.
 */
object PenFeed {

    private fun call(method: String, type: Class<*>, arg: Any) {
        val handler = PenManager::class.java.getDeclaredField("penEventHandler")
            .apply { isAccessible = true }.get(PenManager.getInstance())
        handler.javaClass.getDeclaredMethod(method, type).apply { isAccessible = true }.invoke(handler, arg)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun live(unit: DotUnit) = call("onDotUpdated", DotUnit::class.java, unit)
}
