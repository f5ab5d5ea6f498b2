/*
 * Robolectric tests cover the weekly study report and the study record, both opened from the Mine
 * tab. commit saves works through LearningRepository, and the report then counts them, averages
 * their scores, charts four score averages and lists weak characters. Tapping a weak character can
 * open a practice copy book or a score dialog. The offline test cuts the network and checks that
 * the report and the record both react.
 */
package com.fennevex.valreto.ui.activity

import android.app.Activity
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.classroom.LearningRepository
import com.fennevex.valreto.R
import com.fennevex.valreto.model.HomeworkCommitBean
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.mineTab
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.testutil.toastOf
import com.fennevex.valreto.ui.dialog.ScoreResultDialog
import com.github.mikephil.charting.charts.RadarChart
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The study report of the week, opened from the Mine tab, and the study record beside it. */
@RunWith(RobolectricTestRunner::class)
class StudyReportTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun servers() = StubServers.start()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Commits a work through the app's repository, as the copy book does; ugly marks a weak character. */
    fun commit(name: String, score: Int, ugly: Int = 0, dots: String = "") {
        // Score 60 is stored as 60, 60, 60, 50, 40, 30 in order, so each work carries the main
        // score and three lower ones, 10, 20 and 30 below it.
        val state = LearningRepository().commitHomework(HomeworkCommitBean("", 1, score, score, score, score - 10,
            score - 20, score - 30, 2, 1, "valreto-img/placeholder.png", "", "", dots, "", 1005, "", "", "", ugly, name, "", 1))
        StubServers.idleUntil("the commit") { state.value?.isLoading == false }
    }

    private fun openReport(): StudyReportActivity {
        val (main, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.ll_study_report).performClick()
        return startedFrom(main, StudyReportActivity::class.java)
    }

    @Test
    fun theWeekIsCountedChartedAndAWeakCharacterOpensAgain() {
        signIn("13900000101", "")
        // One horizontal stroke, as the copy book saves the strokes of one cell.
        StubServers.storage.putObject("valreto-grid/13900000101/one.txt", ("{\"page\":1,\"color\":0,\"list\":[{\"x\":182.0,\"y\":133.0,\"f\":200.0}," +
            "{\"x\":240.0,\"y\":133.0,\"f\":200.0}],\"startX\":169.0,\"startY\":91.0,\"endX\":253.0,\"endY\":175.0,\"bookId\":1}\n").toByteArray(), "text/plain")
        // Only 一 is committed with ugly = 1 and its stroke file, so it is the one weak character
        // the report lists.
        commit("一", 60, ugly = 1, dots = "valreto-grid/13900000101/one.txt")
        commit("二", 90)
        val report = openReport()
        StubServers.idleUntil("the report") { report.findViewById<View>(R.id.ll_char_1).visibility == View.VISIBLE }

        assertEquals(app.getString(R.string.report_calligraphy_num, "2"), report.text(R.id.tvPracticeNum))
        // Two works scoring 60 and 90 average to 75.
        assertEquals(app.getString(R.string.report_average_score, "75"), report.text(R.id.tvAvgScore))
        val averages = report.findViewById<RadarChart>(R.id.radarChat).data.dataSets[0]
        // The radar averages the two works: (60+90)/2 = 75, (50+80)/2 = 65, (40+70)/2 = 55 and
        // (30+60)/2 = 45.
        assertEquals(listOf(75f, 65f, 55f, 45f), (0 until 4).map { averages.getEntryForIndex(it).value })
        assertEquals("一", report.text(R.id.tv_char_name_1))
        assertEquals(View.GONE, report.findViewById<View>(R.id.ll_char_2).visibility)
        val records = report.findViewById<RecyclerView>(R.id.recyclerView)
        StubServers.idleUntil("the records") { records.adapter!!.itemCount == 2 }

        report.findViewById<View>(R.id.btnConsolidationExercises1).performClick()
        val copyBook = shadowOf(report).nextStartedActivity
        assertEquals(CopyBookActivity::class.java.name, copyBook.component!!.className)
        assertEquals("一", copyBook.getStringExtra("titleKey"))

        // The app counts the downloads of all batches together: the launch's AI files land first.
        val standard = File(report.getExternalFilesDir(null), "standard")
        StubServers.idleUntil("the AI files") { listOf("strokes.txt", "words.txt", "model.pt").all { File(standard, it).length() > 0 } }
        // After the AI files exist, 300 ms of wall time is given for their load results to be
        // handled before the weak character is tapped for scoring.
        val settled = System.currentTimeMillis() + 300
        StubServers.idleUntil("their results") { System.currentTimeMillis() > settled }
        report.findViewById<View>(R.id.ll_char_1).performClick()
        StubServers.idleUntil("the score") { report.supportFragmentManager.fragments.any { it is ScoreResultDialog } }
    }

    @Test
    fun offlineTheRangeCannotBeChangedAndTheRecordShowsTheNoNetworkPage() {
        signIn("13900000102", "")
        val report = openReport()
        // Setting the active network to null makes the app see no connection, so changing the
        // range only toasts the network error.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals(app.getString(R.string.network_error), toastOf { report.findViewById<View>(R.id.iv_toolbar_right_img).performClick() })

        val (main, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.ll_study_record).performClick()
        val record = startedFrom(main, StudyRecordActivity::class.java)
        assertEquals(View.VISIBLE, record.findViewById<View>(R.id.layout_no_network).visibility)
    }
}
