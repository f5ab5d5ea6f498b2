/*
 * Checks the portfolio, the works wall and a work's details against stub servers started before
 * each test. commitWork posts a work through LearningRepository and waits for its state to stop
 * loading. rows and shown wait on the paged adapter's current list. lay measures the RecyclerView
 * and lays it out at 1080 by 4000, so its rows exist as children and can be clicked. Each test
 * signs in its own number and commits works, then opens the screens and reads what the lists show.
 */
package com.fennevex.valreto.ui.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.classroom.LearningRepository
import app.util.UserSession
import com.fennevex.valreto.R
import com.fennevex.valreto.model.HomeWorkBean
import com.fennevex.valreto.model.HomeworkCommitBean
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.mineTab
import com.fennevex.valreto.testutil.opened
import com.fennevex.valreto.testutil.pull
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.ui.fragment.HomeWorksDataFragment
import com.fennevex.valreto.ui.fragment.MyWorkFragment
import com.fennevex.valreto.ui.fragment.OneWordPracticeFragment
import com.fennevex.valreto.ui.fragment.WallWorkFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** My works in the portfolio, the works wall, and one work's details. */
@RunWith(RobolectricTestRunner::class)
class PortfolioTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun servers() = StubServers.start()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Commits a work (of course 101, with a trophy) for the wall through the app's repository, as the copy book does. */
    private fun commitWork(name: String, courseId: String = "101", trophies: Int = 1) {
        // Only the work's name, course id and trophy count vary between calls; every other field
        // is fixed.
        val state = LearningRepository().commitHomework(HomeworkCommitBean("", 1, 88, 88, 80, 80, 80, 80, 2, trophies,
            "valreto-img/placeholder.png", "", "", "", "Neat", 1005, "", "", "", 0, name, courseId, 1))
        // value stays null until the repository posts a state, so the safe call keeps waiting
        // until then.
        StubServers.idleUntil("the commit") { state.value?.isLoading == false }
    }

    /** The rows of the list in [page] once it shows [count] works or more (newest first), laid out to be tapped. */
    private fun rows(page: Fragment, count: Int): RecyclerView {
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // A null current list counts as 0; waits until at least count works are loaded.
        StubServers.idleUntil("$count works") { ((list.adapter as androidx.paging.PagedListAdapter<*, *>).currentList?.size ?: 0) >= count }
        return list.apply { lay() }
    }

    /** Which of [names] the list in [page] shows once its first page has brought one of them. */
    private fun shown(page: Fragment?, vararg names: String): List<String> {
        val adapter = page!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as androidx.paging.PagedListAdapter<*, *>
        // Keeps the names in list order, dropping null items and any work not in names, so callers
        // compare order as well as content.
        fun now() = adapter.currentList.orEmpty().mapNotNull { (it as HomeWorkBean?)?.charName }.filter { it in names }
        StubServers.idleUntil("the works") { now().isNotEmpty() }
        return now()
    }

    /** Lays the list out, as a frame on screen would. */
    private fun RecyclerView.lay() {
        // The list's rows are only created once it is measured and laid out; without this,
        // childCount stays 0 and getChildAt returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    @Test
    fun myWorksOpenTheirDetailsAndAWorkOnThisPhoneOpensItsCopyBook() {
        // The user id names the phone-side folder below.
        val user = signIn("13900000111", "").userId
        commitWork("永")
        // A character written on this phone and not yet committed, kept as the copy book keeps it.
        File(app.getExternalFilesDir(null), "$user-1011101").apply { mkdirs() }.let {
            File(it, "1011101.txt").writeText("{}")
            File(it, "1011101.png").writeBytes(ByteArray(1))
        }
        val (main, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.ll_portfolio).performClick()
        val portfolio = startedFrom(main, PortfolioActivity::class.java)
        // Two rows: the committed work and the one on this phone.
        val list = rows(portfolio.supportFragmentManager.fragments.filterIsInstance<MyWorkFragment>().single(), 2)
        // A work on this phone offers to practise on; a committed one shows its author.
        fun row(onPhone: Boolean) = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.layout_to_practice) != null }
            .single { (it.findViewById<View>(R.id.layout_to_practice).visibility == View.VISIBLE) == onPhone }

        // Lays the list out again on each poll, since rows bind after the data arrives.
        // runCatching turns single's exception into a retry until exactly one row of each kind
        // exists.
        StubServers.idleUntil("both works shown") { list.lay(); runCatching { row(true); row(false) }.isSuccess }
        row(true).performClick()
        // The copy book is checked only by the intent that started it.
        val copyBook = shadowOf(portfolio).nextStartedActivity
        assertEquals(CopyBookActivity::class.java.name, copyBook.component!!.className)
        assertEquals("1011101", copyBook.getStringExtra("charIdKey"))

        row(false).performClick()
        val details = startedFrom(portfolio, WorkDetailsActivity::class.java)
        assertEquals("永", details.text(R.id.tv_word))
        assertEquals("2", details.text(R.id.tv_flowers_count))
        assertEquals("Neat", details.text(R.id.tv_reviews))
    }

    @Test
    fun eachTabListsItsKindOfWorks() {
        signIn("13900000114", "")
        commitWork("木")
        // A second work, on course 201 with no trophy, is expected only in the one-word practice
        // lists.
        commitWork("水", courseId = "201", trophies = 0)
        // The wall's tabs: check-in, trophy and one-word practice works.
        val wall = Robolectric.buildActivity(HomeWorksActivity::class.java).setup().also { opened.add(it) }.get()
        // Waits until the fragment for the third tab exists under tag f2, so all three tabs can be
        // read.
        StubServers.idleUntil("the wall's tabs") { wall.supportFragmentManager.findFragmentByTag("f2") != null }
        // 木 is on course 101 with a trophy, so it shows under check-in (f0) and trophy (f1); 水
        // shows only under one-word practice (f2).
        assertEquals(listOf("木"), shown(wall.supportFragmentManager.findFragmentByTag("f0"), "木", "水"))
        assertEquals(listOf("木"), shown(wall.supportFragmentManager.findFragmentByTag("f1"), "木", "水"))
        assertEquals(listOf("水"), shown(wall.supportFragmentManager.findFragmentByTag("f2"), "木", "水"))
        // A turned screen re-creates each page with its own kind of works.
        val turned = (opened.last().recreate().get() as HomeWorksActivity).supportFragmentManager
        // Waits for the view, not just the fragment, since shown reads the fragment's view.
        StubServers.idleUntil("the turned wall's tabs") { turned.findFragmentByTag("f2")?.view != null }
        assertEquals(listOf("水"), shown(turned.findFragmentByTag("f2"), "木", "水"))
        // The portfolio's tabs: course works, works on the wall and one-word practice works.
        val (main, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.ll_portfolio).performClick()
        val tabs = startedFrom(main, PortfolioActivity::class.java).supportFragmentManager
        // Waits for the one-word tab, so all three portfolio fragments are present.
        StubServers.idleUntil("the portfolio's tabs") { tabs.fragments.any { it is OneWordPracticeFragment } }
        val portfolio = tabs.fragments
        assertEquals(listOf("木"), shown(portfolio.filterIsInstance<MyWorkFragment>().single(), "木", "水"))
        // The wall tab lists both works, newest first, so 水 comes before 木.
        assertEquals(listOf("水", "木"), shown(portfolio.filterIsInstance<WallWorkFragment>().single(), "木", "水"))
        assertEquals(listOf("水"), shown(portfolio.filterIsInstance<OneWordPracticeFragment>().single(), "木", "水"))
        // Pulled down, the wall shows a work committed since.
        commitWork("火")
        val wallTab = portfolio.filterIsInstance<WallWorkFragment>().single()
        // pull refreshes the wall tab; shown then waits until the new work 火 appears.
        wallTab.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
        assertEquals(listOf("火"), shown(wallTab, "火"))
    }

    @Test
    fun theWallTakesAFlowerOnlyFromASignedInUser() {
        signIn("13900000112", "")
        commitWork("山")
        UserSession.logout()
        val wall = Robolectric.buildActivity(HomeWorksActivity::class.java).setup().get()
        // Signed out, a tap on the flower opens the log-in screen.
        var list = rows(wall.supportFragmentManager.fragments.filterIsInstance<HomeWorksDataFragment>().first(), 1)
        list.getChildAt(0).findViewById<View>(R.id.iv_like).performClick()
        startedFrom(wall, LoginActivity::class.java)

        signIn("13900000113", "")
        val signedIn = Robolectric.buildActivity(HomeWorksActivity::class.java).setup().get()
        list = rows(signedIn.supportFragmentManager.fragments.filterIsInstance<HomeWorksDataFragment>().first(), 1)
        list.getChildAt(0).findViewById<View>(R.id.iv_like).performClick()
        // Lays the list out again each poll, so the rebound row shows the count, which must reach
        // "1".
        StubServers.idleUntil("the flower") { list.lay(); list.getChildAt(0).findViewById<TextView>(R.id.tv_likes).text == "1" }
    }

    @Test
    fun aWorkWithoutACharacterOpensItsDetails() {
        signIn("13900000115", "")
        // A work committed with an empty name.
        commitWork("")
        val (main, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.ll_portfolio).performClick()
        val portfolio = startedFrom(main, PortfolioActivity::class.java)
        rows(portfolio.supportFragmentManager.fragments.filterIsInstance<MyWorkFragment>().single(), 1).getChildAt(0).performClick()
        val details = startedFrom(portfolio, WorkDetailsActivity::class.java)
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.layout_text_name).visibility)
        // With no character, the details show the text-name block with both parts empty.
        assertEquals("" to "", details.text(R.id.tv_text_name_first) to details.text(R.id.tv_text_name_second))
    }
}
