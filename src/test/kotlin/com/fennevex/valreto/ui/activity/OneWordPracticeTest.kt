package com.fennevex.valreto.ui.activity

import android.content.Intent
import android.os.Looper
import android.widget.Button
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.util.UserSession
import com.fennevex.valreto.R
import com.fennevex.valreto.model.AssessBean
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import com.fennevex.valreto.testutil.PenFeed
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.views.InputConfirmDialog
import com.weldadex.lib.pen.model.DotUnit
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
 * The one-word sheet (book 1011) as the pen reaches it: a touch on any screen opens the sheet of the
 * touched page, the cell written there is cut out and scored when the pen moves to the next cell.
 */
@RunWith(RobolectricTestRunner::class)
class OneWordPracticeTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun pen(type: Dot.ActionType, x: Float, y: Float, rectId: Int, page: Int = 3) =
        PenFeed.live(DotUnit(pageId = page, bookId = 1011, x = x, y = y, force = 200f, type = type, rectId = rectId))

    private fun openSheetByPen(): OneWordPracticeActivity {
        StubServers.start()
        PenManager.getInstance().initialize(app)
        val host = Robolectric.buildActivity(AssessDetailsActivity::class.java,
            Intent().putExtra("class_bundle", AssessBean("1700000000", "13800000000", "Ann", ""))).setup().get()
        pen(Dot.ActionType.PEN_DOWN, 120f, 220f, 1)
        val sheet = startedFrom(host, OneWordPracticeActivity::class.java)
        // The cached strokes load, then the queued touch is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        return sheet
    }

    /** The confirm button's text of the one question that leaving the sheet asks */
    private fun confirmOfTheQuestion(sheet: OneWordPracticeActivity) = sheet.supportFragmentManager.fragments
        .filterIsInstance<InputConfirmDialog>().single().requireView().findViewById<Button>(R.id.btn_confirm).text.toString()

    @Test
    fun penOpensTheSheetOfThePageAndTheWrittenCellIsKept() {
        val sheet = openSheetByPen()
        for (i in 1..5) pen(Dot.ActionType.PEN_MOVE, 120f + i * 10, 220f + i * 10, 1)
        pen(Dot.ActionType.PEN_UP, 170f, 270f, 1)
        // Moving on to cell 2 scores cell 1 of page 3.
        pen(Dot.ActionType.PEN_DOWN, 220f, 220f, 2)

        val dao = ValreToDatabase.getInstance(app).copyBookDao()
        StubServers.idleUntil("cell 1 scored", 10_000) { dao.getDataByRectId(UserSession.userId, "0000033", 1).isNotEmpty() }
        val cellFile = File(sheet.getExternalFilesDir(null), "${UserSession.userId}-0000033/0000033-1.txt")
        assertTrue(cellFile.readText().contains("\"x\":130.0"))
        assertEquals(listOf(1), dao.getDataByCharId(UserSession.userId, "0000033").map { it.rectId })
    }

    @Test
    fun leavingAnEmptySheetAsksFirstAndKeepsNothing() {
        val sheet = openSheetByPen()
        sheet.onBackPressed()
        // The touch that opened the sheet is saved first; the question follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val dialog = sheet.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().single()
        assertTrue(!sheet.isFinishing)
        dialog.requireView().findViewById<Button>(R.id.btn_cancel).performClick()
        StubServers.idleUntil("the sheet to close") { sheet.isFinishing }
        assertTrue(ValreToDatabase.getInstance(app).copyBookDao().getDataByCharId(UserSession.userId, "0000033").isEmpty())
    }

    @Test
    fun leavingAFullSheetOffersTheQuickPunch() {
        val sheet = openSheetByPen()
        val dao = ValreToDatabase.getInstance(app).copyBookDao()
        for (cell in 1..72) dao.insert(CopyBookEntity(UserSession.userId, "0000033", cell, 0f, 0f, 0f, 0f, 80, "", 0, "", "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0))
        sheet.onBackPressed()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(sheet.getString(R.string.copy_book_quick_punch), confirmOfTheQuestion(sheet))
    }

    @Test
    fun leavingAfterAnUnrecognisedCellStillAsks() {
        val sheet = openSheetByPen()
        for (i in 1..5) pen(Dot.ActionType.PEN_MOVE, 120f + i * 10, 220f + i * 10, 1)
        pen(Dot.ActionType.PEN_UP, 170f, 270f, 1)
        sheet.onBackPressed()
        val dao = ValreToDatabase.getInstance(app).copyBookDao()
        StubServers.idleUntil("cell 1 kept", 10_000) { dao.getDataByRectId(UserSession.userId, "0000033", 1).isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // One cell is no full sheet, so the question is whether to leave, not the quick punch.
        assertEquals(sheet.getString(R.string.copy_book_continue_write), confirmOfTheQuestion(sheet))
    }
}
