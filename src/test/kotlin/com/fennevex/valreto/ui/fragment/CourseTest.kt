/*
 * Tests the course tab for signed-out and signed-in users. Before each test, `signedOut()` starts
 * the stub servers and clears the session. `courseTab()` launches the main screen and opens the
 * tab. `openDetail()` goes on from that tab to the all-courses list and then to one course's
 * detail page. Each signed-in test uses its own number, so its unlocks never carry into another
 * test. The tests unlock by activation code on the detail page, by free trial through the study
 * plan, and on the one-word course, which asks for a code as soon as it opens.
 */
package com.fennevex.valreto.ui.fragment

import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.UserSession
import com.classic.common.MultipleStatusView
import com.fennevex.valreto.R
import com.fennevex.valreto.testutil.Launcher
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.pull
import com.fennevex.valreto.testutil.rows
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.testutil.toastOf
import com.fennevex.valreto.ui.activity.CalligraphyActivity
import com.fennevex.valreto.ui.activity.CourseDetailActivity
import com.fennevex.valreto.ui.activity.CourseStudyActivity
import com.fennevex.valreto.ui.activity.LoginActivity
import com.fennevex.valreto.ui.activity.MainActivity
import com.fennevex.valreto.ui.activity.OneWordPracticeCourseActivity
import com.fennevex.valreto.views.InputConfirmDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Browsing the courses from the course tab, and unlocking one by free trial or activation code. Each
 * test signs up its own user, whose courses start locked.
 */
@RunWith(RobolectricTestRunner::class)
class CourseTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each test starts from the stub servers and a logged-out session.
     */
    @Before
    fun signedOut() {
        StubServers.start()
        UserSession.logout()
    }

    /**
     * Waits until a `CourseFragment` is attached after the tab click. `single()` then fails if
     * there is more than one.
     */
    private fun courseTab(): CourseFragment {
        val main = Launcher.launch() as MainActivity
        main.findViewById<View>(R.id.course).performClick()
        StubServers.idleUntil("the course tab") { main.supportFragmentManager.fragments.any { it is CourseFragment } }
        return main.supportFragmentManager.fragments.filterIsInstance<CourseFragment>().single()
    }

    /**
     * Returns null when the row has no such view or the view has no text. Such a row then simply
     * fails to match a name.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /** The detail of the course named [name], opened from the all-courses page. */
    private fun openDetail(name: String, tab: CourseFragment = courseTab()): CourseDetailActivity {
        // The default `tab` argument launches a new main screen. Callers that already hold a tab
        // pass it in to reuse that screen.
        tab.selectAllCourses()
        val all = tab.childFragmentManager.fragments.filterIsInstance<AllCourseFragment>().single()
        all.requireView().findViewById<RecyclerView>(R.id.recyclerView).rows(2)
            .single { it.text(R.id.tv_course_name) == name }.performClick()
        val detail = startedFrom(tab.requireActivity(), CourseDetailActivity::class.java)
        // The detail is treated as loaded once its title shows the requested name.
        StubServers.idleUntil("the detail") { detail.findViewById<TextView>(R.id.tv_course_name).text == name }
        return detail
    }

    @Test
    fun signedOutTheTabOffersTheLogIn() {
        val tab = courseTab()
        // When signed out, the tab shows its not-logged-in layout, and the log-in button opens
        // `LoginActivity`.
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(R.id.ll_not_login).visibility)
        tab.requireView().findViewById<View>(R.id.btn_login).performClick()
        startedFrom(tab.requireActivity(), LoginActivity::class.java)
    }

    @Test
    fun allCoursesLeadToTheDetailWithItsPriceAndBody() {
        signIn("13900000101", "")
        val tab = courseTab()
        // The teacher owns no course yet.
        val mine = tab.childFragmentManager.fragments.filterIsInstance<MyCourseFragment>().single()
        // `statusView` may be null, so the wait keeps polling until the list reports the empty
        // status.
        StubServers.idleUntil("my courses") { mine.statusView?.viewStatus == MultipleStatusView.STATUS_EMPTY }
        // Pulled down, the list of all courses loads again and lets its spinner go.
        tab.selectAllCourses()
        val all = tab.childFragmentManager.fragments.filterIsInstance<AllCourseFragment>().single().requireView()
        all.findViewById<RecyclerView>(R.id.recyclerView).rows(2)
        // The all-courses list is pulled down after its rows have loaded.
        all.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).pull()
        val detail = openDetail("First Strokes", tab)
        // The price is shown with the ￥ sign and two decimals. The not-bought layout is visible,
        // because a new user owns nothing.
        assertEquals("￥99.00", detail.findViewById<TextView>(R.id.tv_currentPrice).text)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.ll_buy_not).visibility)
        // The course body reaches the web view through `loadDataWithBaseURL`, and its HTML must
        // contain "Six weeks".
        assertTrue(shadowOf(detail.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data.contains("Six weeks"))
    }

    @Test
    fun theServerRefusesAWrongCodeAndUnlocksWithTheRightOne() {
        signIn("13900000102", "")
        val detail = openDetail("First Strokes")
        detail.findViewById<View>(R.id.btn_activation_code).performClick()
        shadowOf(detail.mainLooper).idle()
        val dialog = detail.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().single()
        // Enters the code into the dialog and presses confirm, the same way for each attempt.
        val confirm = { code: String ->
            dialog.requireView().findViewById<EditText>(R.id.et_input).setText(code)
            dialog.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        }
        // An empty code only gives the enter-code toast. A wrong code gives the 1401 error toast
        // and the dialog stays open for another try.
        assertEquals(app.getString(R.string.enter_activation_code), toastOf { confirm("") })
        assertEquals(app.getString(R.string.network_error_1401), toastOf { confirm("101240009") })
        assertTrue(dialog.isAdded)
        // The right code makes the bought layout visible and closes the dialog.
        confirm("101240001")
        StubServers.idleUntil("the activation") { detail.findViewById<View>(R.id.ll_buy_already).visibility == View.VISIBLE }
        assertFalse(dialog.isAdded)
    }

    @Test
    fun theFreeTrialOpensThePlanWithOnlyFreeCharactersOpen() {
        signIn("13900000103", "")
        val detail = openDetail("First Strokes")
        detail.findViewById<View>(R.id.btn_free_trial).performClick()
        // The free trial opens the study plan.
        val plan = startedFrom(detail, CourseStudyActivity::class.java)
        val text = plan.findViewById<RecyclerView>(R.id.recyclerView).rows(2)[0]
        // Takes the first text row and that row's character list.
        val chars = text.findViewById<RecyclerView>(R.id.charRecyclerView).rows(3)
        // 三 is not free, so the trial keeps it locked; 一 is free.
        assertEquals(app.getString(R.string.char_not_unlocked_tip), toastOf { chars[2].performClick() })
        assertNull(shadowOf(plan).nextStartedActivity)
        // Tapping the free first character starts `CalligraphyActivity` with "1011101" as
        // `char_id`.
        chars[0].performClick()
        val lesson = shadowOf(plan).nextStartedActivity
        assertEquals(CalligraphyActivity::class.java.name, lesson.component!!.className)
        assertEquals("1011101", lesson.getStringExtra("char_id"))
    }

    @Test
    fun theOneWordCourseStaysLockedUntilItsCodeIsGiven() {
        signIn("13900000104", "")
        val host = Robolectric.setupActivity(FragmentActivity::class.java)
        OneWordPracticeCourseActivity.launch(host)
        val screen = startedFrom(host, OneWordPracticeCourseActivity::class.java)
        // The one-word course asks for its code on opening, so the test waits for that dialog
        // before doing anything else.
        StubServers.idleUntil("the activation dialog") { screen.supportFragmentManager.fragments.any { it is InputConfirmDialog } }
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().single()
        // Once the course's own code is confirmed, the list shows its text row and the dialog is
        // gone.
        dialog.requireView().findViewById<EditText>(R.id.et_input).setText("201240001")
        dialog.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        val text = screen.findViewById<RecyclerView>(R.id.recyclerView).rows(1)[0]
        assertEquals("The eight strokes of 永", text.text(R.id.tv_text_name))
        assertFalse(dialog.isAdded)
    }
}
