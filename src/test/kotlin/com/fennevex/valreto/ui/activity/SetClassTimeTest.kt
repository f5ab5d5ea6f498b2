/*
 * Robolectric tests check the class timetable screen and SetClassTimeDialog against the backend
 * that StubServers runs. Each test signs in with its own phone number, so the saved timetables do
 * not mix. pick waits for SetStartEndTimeDialog, sets its four wheels by index and confirms, and
 * the chosen times appear on the screen's buttons. Results are read back through
 * LearningRepository or the ApiClient request API, where times come back as seconds since midnight
 * and days as numbers joined by '#'.
 */
package com.fennevex.valreto.ui.activity

import android.view.View
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import app.classroom.LearningRepository
import app.http.client.ApiClient
import app.util.UserSession
import com.contrarywind.view.WheelView
import com.fennevex.valreto.R
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.mineTab
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.testutil.toastOf
import com.fennevex.valreto.ui.dialog.SetClassTimeDialog
import com.fennevex.valreto.ui.dialog.SetStartEndTimeDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The class timetable: days of the week and the hours, picked on wheels, kept by the backend. */
@RunWith(RobolectricTestRunner::class)
class SetClassTimeTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Servers start before each test, since openTimetable and the direct dialog tests both need
     * the backend before anything else runs.
     */
    @Before
    fun servers() = StubServers.start()

    private fun FragmentActivity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * The timetable screen is used only after its start button shows the saved 19:00, so the later
     * clicks act on loaded data rather than on defaults.
     */
    private fun openTimetable(): SetClassTimeActivity {
        val (main, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.ll_class_time).performClick()
        val timetable = startedFrom(main, SetClassTimeActivity::class.java)
        StubServers.idleUntil("the saved timetable") { timetable.findViewById<Button>(R.id.btn_stat_time).text == "19:00" }
        return timetable
    }

    /** Opens the hour picker from [host], turns its wheels to the given items and confirms. */
    private fun pick(host: FragmentActivity, open: () -> Unit, vararg items: Int) {
        open()
        StubServers.idleUntil("the picker") { host.supportFragmentManager.fragments.any { it is SetStartEndTimeDialog } }
        val picker = host.supportFragmentManager.fragments.filterIsInstance<SetStartEndTimeDialog>().single()
        // Wheels are set in the order start hour, start minute, end hour, end minute; zip drops
        // extra items, so fewer than four items leave the remaining wheels untouched.
        listOf(R.id.wv_start_time_hour, R.id.wv_start_time_minute, R.id.wv_end_time_hour, R.id.wv_end_time_minute).zip(items.toList())
            .forEach { (id, item) -> picker.requireView().findViewById<WheelView>(id).currentItem = item }
        picker.requireView().findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun aThreeDayWeekFromHalfPastSixToEightIsSaved() {
        signIn("13900000121", "")
        val timetable = openTimetable()
        timetable.click(R.id.btn_three_time)
        // Items 18, 1, 20, 0 select 18:30 to 20:00, as the next assertion on the start button
        // confirms for item 1 of the minute wheel.
        pick(timetable, { timetable.click(R.id.btn_stat_time) }, 18, 1, 20, 0)
        assertEquals("18:30", timetable.findViewById<Button>(R.id.btn_stat_time).text)
        // Confirming saves the timetable, and the screen finishes only once the backend has
        // accepted it.
        timetable.click(R.id.iv_selected)
        StubServers.idleUntil("the timetable saved") { timetable.isFinishing }

        val saved = LearningRepository().loadTimetable()
        StubServers.idleUntil("the timetable") { saved.value?.isLoading == false }
        // The three-day button stores days 2, 4 and 6. Start 18:30 is 18.5 × 3600 = 66600 seconds,
        // and end 20:00 is 20 × 3600 = 72000.
        assertEquals(listOf("2#4#6", "66600", "72000"), saved.value!!.data!!.let { listOf(it.weeks, it.startTime, it.endTime) })
    }

    @Test
    fun noDayOrHoursOutOfOrderAreRefused() {
        signIn("13900000122", "")
        val timetable = openTimetable()
        // With no day picked, confirming only toasts the frequency tip and does not save.
        assertEquals(app.getString(R.string.class_frequency_tip), toastOf { timetable.click(R.id.iv_selected) })
        assertEquals(app.getString(R.string.startTime_equal_endTime_tip), toastOf { pick(timetable, { timetable.click(R.id.btn_end_time) }, 20, 0, 20, 0) })
        // The refused picker stays open, so the open action is empty here: 21:00 to 20:00 sets the
        // wheels again and raises the start-after-end tip.
        assertEquals(app.getString(R.string.startTime_more_than_endTime_tip), toastOf { pick(timetable, {}, 21, 0, 20, 0) })
        assertTrue(!timetable.isFinishing)
    }

    @Test
    fun aCoursesScheduleIsSavedFromItsDialogAndAWrongCourseIsNot() {
        signIn("13900000123", "")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var saved = 0
        // Course 999 is expected to be refused by the backend, so its callback must not run and
        // the dialog must stay added.
        val wrong = SetClassTimeDialog.newInstance("999", "1#3", "18:00", "19:00") { saved++ }
        wrong.show(host.supportFragmentManager, null)
        StubServers.idleUntil("the dialog") { wrong.isResumed }
        wrong.requireView().findViewById<View>(R.id.iv_selected).performClick()
        // A refusal leaves nothing to poll for, so the test waits 1.5 s of wall time before moving
        // on.
        val answered = System.currentTimeMillis() + 1500
        StubServers.idleUntil("the refusal") { System.currentTimeMillis() > answered }

        val dialog = SetClassTimeDialog.newInstance("101", "1#3", "18:00", "19:00") { saved++ }
        dialog.show(host.supportFragmentManager, null)
        StubServers.idleUntil("the dialog") { dialog.isResumed }
        dialog.requireView().findViewById<View>(R.id.iv_selected).performClick()
        // Only the dialog for course 101 runs its callback and dismisses itself, so saved counts
        // exactly one.
        StubServers.idleUntil("the schedule saved") { saved == 1 && !dialog.isAdded }
        assertTrue(wrong.isAdded)
        val course = ApiClient.getInstance().requestApi.getCourseList(UserSession.userId, UserSession.token, 1, 1, 20)
            .blockingFirst().result!!.courseList.single { it.courseId == "101" }
        // The dialog's 18:00 and 19:00 are stored as 18 × 3600 = 64800 and 19 × 3600 = 68400.
        assertEquals("64800" to "68400", course.startTime to course.endTime)
    }

    @Test
    fun aDayAddedBeforeAPauseIsSavedAfterResuming() {
        signIn("13900000124", "")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        var saved = false
        val dialog = SetClassTimeDialog.newInstance("101", "1#3", "18:00", "19:00") { saved = true }
        dialog.show(host.get().supportFragmentManager, null)
        StubServers.idleUntil("the dialog") { dialog.isResumed }
        // Friday is ticked before the host pauses; after resume the same dialog view must still
        // hold it, turning days 1#3 into 1#3#5.
        dialog.requireView().findViewById<View>(R.id.iv_week_friday).performClick()
        host.pause().resume()
        dialog.requireView().findViewById<View>(R.id.iv_selected).performClick()
        StubServers.idleUntil("the schedule saved") { saved }
        val frequency = ApiClient.getInstance().requestApi.getCourseFrequency(UserSession.userId, UserSession.token, "101").blockingFirst().result!!
        assertEquals("1#3#5", frequency.weeks)
    }
}
