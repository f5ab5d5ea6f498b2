/*
 * Drives the copy book screen end to end under Robolectric against stub servers. The setup signs
 * in, unlocks course 101 with a try code, starts the pen manager and empties the shared page
 * caches, so each test begins with no cached pages. Pen dots go in through PenFeed as live input.
 * Most checks then run the main looper and the stub servers together until the database, a dialog
 * or a file shows the expected state. The tests cover a page opened directly and one opened by a
 * pen touch, touches that must open nothing yet leave the pen usable, and scoring files fetched
 * again after an empty download.
 */
package com.fennevex.valreto.ui.activity

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ble.gatt.Dot.ActionType
import app.bluetooth.scan.PenManager
import app.cache.store.PenCacheManager
import app.classroom.LearningRepository
import app.http.client.ApiClient
import app.util.UserSession
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import com.fennevex.valreto.testutil.Launcher
import com.fennevex.valreto.testutil.PenFeed
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.opened
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.testutil.toastOf
import com.fennevex.valreto.ui.dialog.QuickPunchResultDialog
import com.fennevex.valreto.ui.dialog.ScoreResultDialog
import com.weldadex.lib.pen.ui.view.StrokeView
import com.weldadex.lib.pen.model.DotUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * Practising 人 (course 101, book 1 page 2 pattern 1) on the copy book page: the pen writes in a
 * cell, moving on to the next cell scores it, the quick punch uploads the page and commits it.
 */
@RunWith(RobolectricTestRunner::class)
class CopyBookTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks the database singleton for its DAO again instead of holding one
     * from when the class was built.
     */
    private val dao get() = ValreToDatabase.getInstance(app).copyBookDao()

    @Before
    fun signedInWithTheCourse() {
        StubServers.start()
        signIn()
        val activation = LearningRepository().submitTryCode("101", "101240003", 0)
        // submitTryCode hands back an observable state; the setup blocks until it stops loading,
        // so the course is unlocked before any test opens a page.
        StubServers.idleUntil("activation") { activation.value?.isLoading() == false }
        PenManager.getInstance().initialize(app)
        // The process-wide page caches would still point at the files of the test before.
        (PenCacheManager::class.java.getDeclaredField("cacheRefs").apply { isAccessible = true }
            .get(PenCacheManager.getManager()) as MutableMap<*, *>).clear()
    }

    /** StubServers.idleUntil with the main looper's clock running too, for the page's delayed steps. */
    private fun waitFor(what: String, done: () -> Boolean) =
        StubServers.idleUntil(what, 20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); done() }

    /**
     * Sends one live dot on book 1, page 2, pattern 1 with a fixed force of 200; rectId picks the
     * cell, such as 1 for the cell written in and 15 for the cell moved on to.
     */
    private fun pen(type: ActionType, x: Int, y: Int, rectId: Int) = PenFeed.live(DotUnit(pageId = 2, bookId = 1,
        x = x.toFloat(), y = y.toFloat(), force = 200f, type = type, patternId = 1, rectId = rectId))

    /** Waits for the scoring files the page downloads, then writes the rest of 人 in cell 1. */
    private fun writeRenInCellOne(page: CopyBookActivity, touched: Boolean = false) {
        val standard = File(page.getExternalFilesDir(null), "standard")
        // Each of the four files must have content, not merely exist, since an empty file is what
        // a failed download leaves, as the last test shows.
        waitFor("the scoring files") {
            listOf("人.txt", "strokes.txt", "words.txt", "model.pt").all { File(standard, it).length() > 0 }
        }
        // The cached strokes load, then the page takes the pen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // When a pen touch opened the page, that touch's PEN_DOWN at 212,100 already began the
        // first stroke, so it is not sent a second time.
        if (!touched) pen(ActionType.PEN_DOWN, 212, 100, 1)
        pen(ActionType.PEN_MOVE, 206, 130, 1)
        pen(ActionType.PEN_UP, 184, 165, 1)
        pen(ActionType.PEN_DOWN, 210, 127, 1)
        pen(ActionType.PEN_MOVE, 222, 148, 1)
        pen(ActionType.PEN_UP, 238, 165, 1)
        // Going on to cell 15 saves and scores cell 1.
        pen(ActionType.PEN_DOWN, 200, 300, 15)
        // Scoring counts as done once a row for cell 1 of 1011201 exists in the database for the
        // signed-in user.
        waitFor("cell 1 scored") { dao.getDataByRectId(UserSession.userId, "1011201", 1).isNotEmpty() }
    }

    @Test
    fun aScoredPageIsUploadedAndCommittedByTheQuickPunch() {
        val main = Launcher.launch()
        // The page opens for 人 with the char id 1011201, the id that every later database and
        // homework check uses.
        CopyBookActivity.start(main, "人", "1011201")
        val page = startedFrom(main, CopyBookActivity::class.java)
        writeRenInCellOne(page)
        // The standard strokes came from the storage path that the app's start fetched.
        assertTrue(File(page.getExternalFilesDir(null), "standard/人.txt").length() > 0)
        // single() also fails if cell 1 was stored more than once.
        val cell = dao.getDataByRectId(UserSession.userId, "1011201", 1).single()
        // The message carries the stored score, so a failing run shows how low it was.
        assertTrue("score ${cell.score}", cell.score >= 85)
        assertEquals("1", page.findViewById<TextView>(R.id.tv_red_flower_count).text.toString())
        // A tap on the scored cell shows its score.
        val strokes = page.findViewById<StrokeView>(R.id.stroke_view)
        // The tap point is given in pen coordinates, inside the strokes written above; mapping it
        // through the view's dot transform turns it into view pixels, so the touch lands on cell
        // 1.
        val at = floatArrayOf(211f, 133f).also { strokes.dotTransformMatrix.mapPoints(it) }
        strokes.currentPageView!!.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0))
        // The dialog counts as shown only once its view exists, because requireView below would
        // throw before that.
        waitFor("the score") { page.supportFragmentManager.fragments.any { it is ScoreResultDialog && it.view != null } }
        val score = page.supportFragmentManager.fragments.filterIsInstance<ScoreResultDialog>().single().requireView()
        assertEquals(app.getString(R.string.score_result_score_fraction, "${cell.score}"),
            score.findViewById<TextView>(R.id.score_result).text.toString())
        score.findViewById<View>(R.id.btn_done).performClick()

        // One cell of fourteen is not yet a page to punch.
        assertEquals(app.getString(R.string.copy_book_commit_tips_one),
            toastOf { page.findViewById<View>(R.id.layout_quick_punch).performClick() })

        // The other thirteen practice cells were written before, all with full marks.
        for (rect in 2..14) dao.insert(CopyBookEntity(UserSession.userId, "1011201", rect, 0f, 0f, 0f, 0f, 100, "", 0, "", "", "",
            100, 100, 100, 100, 1, 0, 100, 0, 100, 0, 0, 0))
        // With fourteen scored cells, the same quick punch now opens the result dialog instead of
        // showing the toast.
        page.findViewById<View>(R.id.layout_quick_punch).performClick()
        waitFor("the punch result") {
            page.supportFragmentManager.fragments.any { it is QuickPunchResultDialog && it.view != null }
        }
        val result = page.supportFragmentManager.fragments.filterIsInstance<QuickPunchResultDialog>().single().requireView()
        // The average uses integer division over fourteen cells: the thirteen inserted at 100 give
        // 1300, so a cell 1 score of 90 gives 1390 / 14 = 99, with the fraction dropped.
        assertEquals(app.getString(R.string.report_average_score, "${(1300 + cell.score) / 14}"),
            result.findViewById<TextView>(R.id.tv_punch_average_score).text.toString())
        result.findViewById<View>(R.id.btn_punch_commit).performClick()
        // Committing finishes the activity, and that is what marks the upload and commit as done.
        waitFor("the commit") { page.isFinishing }

        // The stub server is asked directly for the user's homework list, which must hold exactly
        // one entry.
        val homework = ApiClient.getInstance().requestApi.getHomeworkList(UserSession.userId, UserSession.token, "0", 1, 10,
            mapOf("type" to "0")).blockingFirst().result!!.homeworkList.single()
        assertEquals("1011201" to "14", homework.charId to homework.starNum)
        // The image URL points into the stub storage; stripping the backend's storage prefix
        // leaves the object key, which must name an uploaded object.
        assertNotNull(StubServers.storage.getObject(homework.imageUrl.removePrefix(StubServers.backendUrl + "storage/")))
        // After the commit, no local cell rows remain for the character.
        assertTrue(dao.getDataByCharId(UserSession.userId, "1011201").isEmpty())
    }

    @Test
    fun aPenTouchOnThePageOpensItsPracticeAndBeginsTheStroke() {
        val main = Launcher.launch()
        // The touch comes before any page is open, so the lookup of its book and page is what
        // starts CopyBookActivity.
        pen(ActionType.PEN_DOWN, 212, 100, 1)
        val page = startedFrom(main, CopyBookActivity::class.java)
        assertEquals("【人】", page.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        writeRenInCellOne(page, touched = true)
        val cellFile = File(page.getExternalFilesDir(null), "${UserSession.userId}-1011201/1011201-1.txt")
        // The saved cell file must hold the opening touch's dot at 212,100, so the touch that
        // opened the page became part of the stroke.
        assertTrue(cellFile.readText().contains("{\"x\":212.0,\"y\":100.0"))
    }

    @Test
    fun aTouchOnAPageOfNoCourseOpensNothingAndLetsThePenGo() {
        val main = Launcher.launch()
        // A dot from book 77, page 9, which the test name takes as a page of no course; unlike
        // pen(), it carries no pattern id.
        PenFeed.live(DotUnit(pageId = 9, bookId = 77, x = 212f, y = 100f, force = 200f, type = ActionType.PEN_DOWN, rectId = 1))
        opensNothingAndLetsThePenGo(main)
    }

    @Test
    fun aTouchOnRect23OfAWordBeforeTheLastOpensNothingAndLetsThePenGo() {
        val main = Launcher.launch()
        // Cell 23 of the course page, which by the test name lies on a word before the last and
        // must not open the practice.
        pen(ActionType.PEN_DOWN, 212, 100, 23)
        opensNothingAndLetsThePenGo(main)
    }

    private fun opensNothingAndLetsThePenGo(main: Activity) {
        // When nothing opens there is no state to wait on, so two seconds of wall-clock time pass
        // while the stub servers run, giving the lookup time to answer.
        val looked = System.currentTimeMillis() + 2000
        StubServers.idleUntil("the page lookup") { System.currentTimeMillis() > looked }
        // peekNextStartedActivity leaves the queue as it is, so the startedFrom below still sees
        // the later start.
        assertNull(shadowOf(main).peekNextStartedActivity())
        // A touch in cell 1 of the course page must still open the practice, which shows the
        // earlier touch did not keep the pen.
        pen(ActionType.PEN_DOWN, 212, 100, 1)
        startedFrom(main, CopyBookActivity::class.java)
    }

    @Test
    fun emptyScoringFilesLeftByAFailedDownloadAreFetchedAgain() {
        val standard = File(app.getExternalFilesDir(null), "standard").apply { mkdirs() }
        // Empty files are what a failed download leaves; 人.txt is not among them.
        val files = listOf("strokes.txt", "words.txt", "model.pt").map { File(standard, it).apply { writeText("") } }
        // A bare host, as the app's start would download the files itself.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().also { opened.add(it) }.get()
        CopyBookActivity.start(host, "人", "1011201")
        startedFrom(host, CopyBookActivity::class.java)
        // The page must find the empty files and download them again until each one has content.
        waitFor("the scoring files") { files.all { it.length() > 0 } }
    }
}
