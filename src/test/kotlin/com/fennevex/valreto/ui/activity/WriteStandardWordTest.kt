/*
 * Runs the standard-character flow from end to end. It signs in from the launched main screen,
 * starts the pen manager singleton and then opens the writing screen for 田. It feeds one live pen
 * stroke and taps the stroke's cell at a screen point converted from pen coordinates. It then
 * confirms the dialog and reads the file the stub storage received. Each step works on the state
 * the one before it left in the `PenManager` singleton, the screen and `StubServers`, so the order
 * of calls matters.
 */
package com.fennevex.valreto.ui.activity

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import com.fennevex.valreto.R
import com.fennevex.valreto.testutil.Launcher
import com.fennevex.valreto.testutil.PenFeed
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.views.InputConfirmDialog
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A reference character written with the pen in cell 1, then picked by a tap on that cell, is cut
 * out and, once confirmed, uploaded as the character's standard file.
 */
@RunWith(RobolectricTestRunner::class)
class WriteStandardWordTest {

    @Test
    fun theWrittenCellIsUploadedAsTheStandard() {
        val main = Launcher.launch()
        signIn()
        PenManager.getInstance().initialize(RuntimeEnvironment.getApplication())
        WriteStandardWordActivity.start(main, "田")
        val screen = startedFrom(main, WriteStandardWordActivity::class.java)
        // Runs the main looper's posted and delayed work for 300 ms of its clock before any pen
        // dot arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Seven dots make one stroke: i = 0 is PEN_DOWN, i = 6 is PEN_UP and the rest are
        // PEN_MOVE. The x values run 180, 190 … 240 and the y values run 100 … 160, all on page 2,
        // book 1, rect 1.
        for (i in 0..6) {
            val type = if (i == 0) Dot.ActionType.PEN_DOWN else if (i == 6) Dot.ActionType.PEN_UP else Dot.ActionType.PEN_MOVE
            PenFeed.live(DotUnit(pageId = 2, bookId = 1, x = 180f + i * 10, y = 100f + i * 10, force = 200f, type = type, rectId = 1))
        }
        val strokes = screen.findViewById<StrokeView>(R.id.stroke_view)
        // The point (211, 133) lies inside the stroke's span. `mapPoints` rewrites the array in
        // place, so `at` ends up holding the point in the view's pixel coordinates.
        val at = floatArrayOf(211f, 133f).also { strokes.dotTransformMatrix.mapPoints(it) }
        // A single ACTION_UP with down and event times of 0 is the tap. No ACTION_DOWN comes
        // before it.
        strokes.currentPageView!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0))
        shadowOf(Looper.getMainLooper()).idle()

        // `single()` fails the test if there is no confirmation dialog or more than one.
        val confirm = screen.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().single()
        confirm.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        // The screen finishing is the signal that the upload has ended.
        StubServers.idleUntil("the upload") { screen.isFinishing }
        val uploaded = String(StubServers.storage.getObject("valreto-standard/points/田.txt")!!)
        // 190.0 is the x of the i = 1 dot. The uploaded text is also the failure message, so a
        // failure shows what was stored.
        assertTrue(uploaded, uploaded.contains("\"x\":190.0"))
    }
}
