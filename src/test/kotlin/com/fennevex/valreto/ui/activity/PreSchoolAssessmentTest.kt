/*
 * Robolectric tests drive the pre-school assessment list and its writing sheet against the servers
 * that StubServers starts. openList starts those servers, signs in and initializes PenManager
 * before the list activity is built. write pushes one dot on book 1012 through PenFeed.live, so
 * the open screen receives it as live pen input. The first test opens the sheet from the list,
 * writes one stroke, backs out into the confirm dialog and waits for the commit to show in the
 * list. The second test opens the sheet from a pen touch alone.
 */
package com.fennevex.valreto.ui.activity

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import com.fennevex.valreto.R
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.testutil.PenFeed
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.pull
import com.fennevex.valreto.testutil.rows
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.views.InputConfirmDialog
import com.weldadex.lib.pen.model.DotUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * A pre-school assessment: "start assessment" (or a pen touch on book 1012) opens the assessment
 * sheet, the child writes, and leaving with a name and phone uploads the page and commits it, so
 * it shows in the list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h1900dp")
class PreSchoolAssessmentTest {

    /**
     * Every dot uses book 1012, force 200 and rect 1; only the action, position and page vary, and
     * the page defaults to 0.
     */
    private fun write(type: Dot.ActionType, x: Float, y: Float, page: Int = 0) =
        PenFeed.live(DotUnit(pageId = page, bookId = 1012, x = x, y = y, force = 200f, type = type, rectId = 1))

    /**
     * Returns the controller rather than the activity, so a caller can drive its lifecycle later,
     * as the first test does with pause and resume.
     */
    private fun openList(): ActivityController<PreSchoolAssessmentActivity> {
        StubServers.start()
        signIn()
        PenManager.getInstance().initialize(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(PreSchoolAssessmentActivity::class.java).setup()
    }

    @Test
    fun writtenSheetIsCommittedAndListed() {
        val screen = openList()
        val list = screen.get()
        list.findViewById<View>(R.id.btn_right).performClick()
        val sheet = startedFrom(list, SmallWordFunActivity::class.java)
        // Advances the main clock 300 ms after the sheet starts, so work it posts on the main
        // thread runs before the first dot arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        write(Dot.ActionType.PEN_DOWN, 160f, 460f)
        // Five moves step 10 units on each axis, from (170, 470) to (210, 510), so PEN_UP lands on
        // the last move and closes one unbroken diagonal stroke.
        for (i in 1..5) write(Dot.ActionType.PEN_MOVE, 160f + i * 10, 460f + i * 10)
        write(Dot.ActionType.PEN_UP, 210f, 510f)

        // Leaving the written sheet brings up the InputConfirmDialog, and idling the looper lets
        // that fragment attach before single() looks for it.
        sheet.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = sheet.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().single().requireView()
        dialog.findViewById<EditText>(R.id.et_student_name).setText("Ann")
        dialog.findViewById<EditText>(R.id.et_commit_phone).setText("13800000009")
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // The upload waits 100 ms of the main clock before it starts.
        StubServers.idleUntil("the assessment committed", 20_000) {
            // Each pass advances the main clock 100 ms, so the delayed upload can start, then
            // reports whether the sheet has finished; the wait gives up after 20_000.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            sheet.isFinishing
        }

        // The list is paused and resumed before its rows are read; the first row must then carry
        // the name typed into the dialog.
        screen.pause().resume()
        val row = list.findViewById<RecyclerView>(R.id.recyclerView).rows(1)[0]
        assertEquals("Ann", row.findViewById<TextView>(R.id.tv_child_name).text.toString())
        // Pulled down, the list loads again and lets its spinner go.
        list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
    }

    @Test
    fun penTouchOnTheAssessmentBookOpensTheSheet() {
        val list = openList().get()
        // Page 5 is touched so the sheet's detail bean can be checked for that page id rather than
        // the default 0.
        write(Dot.ActionType.PEN_DOWN, 160f, 460f, page = 5)
        val sheet = startedFrom(list, SmallWordFunActivity::class.java)
        // The sheet of the touched page, keeping the touch to draw it.
        assertEquals(listOf(1, 5), listOf(sheet.intent.getIntExtra("sourceStatusKey", 0),
            sheet.intent.getParcelableExtra<HomeworkDetailBean>("detailDataKey")!!.pageId))
    }
}
