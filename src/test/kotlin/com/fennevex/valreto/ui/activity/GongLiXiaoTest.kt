/*
 * Drives the pen-to-sheet path end to end under Robolectric. It starts the stub servers and the
 * pen manager, then builds an assessment details screen as the host, and a single live pen-down
 * dot on book 1013 page 2 must start GongLiXiaoActivity with that page id in its detail extra. A
 * six-dot stroke is then fed, and one point on it is mapped to view coordinates and tapped. The
 * test then waits for the cell's text file to appear and hold the stroke's points. Servers and pen
 * manager come first, so the host and the first dot find them ready.
 */
package com.fennevex.valreto.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.util.UserSession
import com.fennevex.valreto.R
import com.fennevex.valreto.model.AssessBean
import com.fennevex.valreto.testutil.PenFeed
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.startedFrom
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * A pen touch on book 1013 opens its practice sheet for the touched page; what the pen writes there
 * is drawn, and a tap on the cell cuts it out into the cell's file.
 */
@RunWith(RobolectricTestRunner::class)
class GongLiXiaoTest {

    @Test
    fun penOpensTheSheetOfThePageWhichDrawsAndCutsOutTheCell() {
        // Started before the host activity is built, so calls made while it sets up have a stub
        // server to answer.
        StubServers.start()
        PenManager.getInstance().initialize(RuntimeEnvironment.getApplication())
        val host = Robolectric.buildActivity(AssessDetailsActivity::class.java,
            Intent().putExtra("class_bundle", AssessBean("1700000000", "13800000000", "Ann", ""))).setup().get()
        // This pen-down on rect 33 is what makes the host start the sheet; startedFrom then
        // returns the activity the host started.
        PenFeed.live(DotUnit(pageId = 2, bookId = 1013, x = 710f, y = 1000f, force = 200f, type = Dot.ActionType.PEN_DOWN, rectId = 33))
        val sheet = startedFrom(host, GongLiXiaoActivity::class.java)
        StubServers.idleUntil("the page set up") { !sheet.isFinishing }
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.iv_toolbar_right_img).visibility)
        // The page id carried in the detail extra must be the touched page id, 2.
        assertEquals(2, sheet.intent.getParcelableExtra<com.fennevex.valreto.model.HomeworkDetailBean>("detailDataKey")!!.pageId)

        // Advances the main looper 300 ms before the stroke, so work posted while the sheet opened
        // has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        for (i in 0..5) {
            // First dot is pen-down, last pen-up, four moves between: i = 0..5 gives points (305,
            // 365) to (355, 415) in steps of 10.
            val type = if (i == 0) Dot.ActionType.PEN_DOWN else if (i == 5) Dot.ActionType.PEN_UP else Dot.ActionType.PEN_MOVE
            PenFeed.live(DotUnit(pageId = 2, bookId = 1013, x = 305f + i * 10, y = 365f + i * 10, force = 200f, type = type, rectId = 1))
        }
        val strokes = sheet.findViewById<StrokeView>(R.id.stroke_view)
        assertEquals(2, strokes.currentPageView!!.pageId)
        // (340, 400) lies on the stroke, halfway between i = 3 and i = 4. mapPoints rewrites the
        // array in place into view coordinates, so the tap lands where the stroke is drawn.
        val at = floatArrayOf(340f, 400f).also { strokes.dotTransformMatrix.mapPoints(it) }
        // Only an ACTION_UP is dispatched; the test expects that alone to trigger the cut-out.
        strokes.currentPageView!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0))
        // The cell's file lies in a folder named after the user id, under the app's external files
        // directory.
        val cellFile = File(sheet.getExternalFilesDir(null), "${UserSession.userId}-000005/000005-1.txt")
        StubServers.idleUntil("the cell cut out") { cellFile.exists() }
        // (315.0, 375.0) is the stroke's second point (i = 1: 305 + 10, 365 + 10), written with
        // float values.
        assertTrue(cellFile.readText().contains("{\"x\":315.0,\"y\":375.0"))
    }
}
