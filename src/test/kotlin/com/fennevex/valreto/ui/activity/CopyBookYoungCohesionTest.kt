/*
 * Checks that a pen touch on book 1010, page 3 opens CopyBookYoungCohesionActivity, that the touch
 * and the strokes after it stay in the shared PenCacheManager page cache, and that the clear
 * button empties that cache.
 */
package com.fennevex.valreto.ui.activity

import android.os.Looper
import android.view.View
import app.ble.gatt.Dot.ActionType
import app.bluetooth.scan.PenManager
import app.cache.store.PenCacheManager
import com.fennevex.valreto.R
import com.fennevex.valreto.testutil.Launcher
import com.fennevex.valreto.testutil.PenFeed
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.weldadex.lib.pen.model.DotUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The young cohesion book (1010): its picture pages 1 to 8 open from a pen touch, without a request. */
@RunWith(RobolectricTestRunner::class)
class CopyBookYoungCohesionTest {

    /**
     * Each dot falls on rect 1 of that page with a fixed force and no pattern id.
     */
    private fun pen(type: ActionType, x: Int, y: Int) =
        PenFeed.live(DotUnit(pageId = 3, bookId = 1010, x = x.toFloat(), y = y.toFloat(), force = 200f, type = type, rectId = 1))

    @Test
    fun aTouchOpensThePageWhereTheStrokeIsKeptUntilCleared() {
        signIn()
        PenManager.getInstance().initialize(RuntimeEnvironment.getApplication())
        val main = Launcher.launch()
        // Sent before any page is open, this touch is what opens the activity.
        pen(ActionType.PEN_DOWN, 100, 100)
        val page = startedFrom(main, CopyBookYoungCohesionActivity::class.java)
        // The page cache loads, then the queued touch is drawn and the pen is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        pen(ActionType.PEN_MOVE, 110, 112)
        pen(ActionType.PEN_UP, 120, 124)

        // This page offers clearing the stroke but hides the quick punch.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.layout_clear_stroke).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.layout_quick_punch).visibility)
        // The one cached page holds all three dots in order, so the touch that opened the page was
        // kept as the start of the stroke.
        assertEquals(listOf(100f, 110f, 120f), PenCacheManager.getManager().getCurrentPages().single().list.map { it.x })
        page.findViewById<View>(R.id.layout_clear_stroke).performClick()
        // After clearing, the cache holds no page at all.
        assertEquals(0, PenCacheManager.getManager().getCurrentPages().size)
    }
}
