/*
 * Walks through the study screens for unlocked courses under Robolectric with stub servers. It
 * covers the course plan with its units and texts, character lessons and their meaning, literacy
 * word videos, the one-character course with its picker and search, and a character's practice and
 * video. Tests unlock courses through LearningRepository try codes and sign in with separate
 * accounts. Small helpers wait on the stub servers until a fragment appears or an activity start
 * is queued, then return that fragment or intent. A list row is picked by the text it shows.
 */
package com.fennevex.valreto.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.classroom.LearningRepository
import app.util.UserSession
import com.contrarywind.view.WheelView
import com.fennevex.valreto.R
import com.fennevex.valreto.testutil.Launcher
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.opened
import com.fennevex.valreto.testutil.rows
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.ui.dialog.CourseSelectDialog
import com.fennevex.valreto.ui.dialog.CourseTextDialog
import com.fennevex.valreto.ui.dialog.StudyTipDialog
import com.fennevex.valreto.ui.dialog.UnitSelectDialog
import com.fennevex.valreto.ui.fragment.CourseFragment
import com.fennevex.valreto.ui.fragment.MyCourseFragment
import com.fennevex.valreto.views.InputConfirmDialog
import com.yc.video.player.VideoPlayer
import org.junit.Assert.assertEquals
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

/** Studying an unlocked course: the plan, its texts and characters, the lessons and their videos. */
@RunWith(RobolectricTestRunner::class)
class CourseStudyTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun servers() {
        StubServers.start()
    }

    /** Unlocks a course for the signed-in user on the server, as its activation code does. */
    private fun unlock(courseId: String, code: String) {
        val state = LearningRepository().submitTryCode(courseId, code, 0)
        // Blocks until the returned state stops loading, so the course is open before a screen
        // asks for it.
        StubServers.idleUntil("the activation") { state.value?.isLoading == false }
    }

    /**
     * Returns null when the view has no such TextView, so callers compare the result instead of
     * dereferencing it.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /**
     * single throws if no row holds the name or more than one does, so the name must pick out
     * exactly one row.
     */
    private fun List<View>.named(id: Int, name: String) = single { it.text(id)?.contains(name) == true }

    /**
     * Reified so that the is check can test the type at run time; it waits for such a fragment and
     * then requires exactly one.
     */
    private inline fun <reified T> FragmentActivity.shown(): T {
        StubServers.idleUntil("a ${T::class.java.simpleName}") { supportFragmentManager.fragments.any { it is T } }
        return supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /**
     * nextStartedActivity takes the intent off Robolectric's queue, so each call returns a
     * different start, and a second call needs a new start to wait for.
     */
    private fun next(from: Activity): Intent {
        StubServers.idleUntil("the next screen") { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun thePlanLeadsThroughUnitsAndTextsToACharacter() {
        signIn("13900000201", "")
        unlock("101", "101240002")
        val main = Launcher.launch() as MainActivity
        main.findViewById<View>(R.id.course).performClick()
        // Idling runs the pending fragment transaction, so the course fragment and its child exist
        // before they are looked up.
        shadowOf(main.mainLooper).idle()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<CourseFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<MyCourseFragment>().single()
        // The first row of the user's course list opens the plan.
        mine.requireView().findViewById<RecyclerView>(R.id.recyclerView).rows(1)[0].performClick()
        val plan = startedFrom(main, CourseStudyActivity::class.java)
        val texts = plan.findViewById<RecyclerView>(R.id.recyclerView)
        texts.rows(2)
        assertEquals("Horizontal strokes", plan.findViewById<TextView>(R.id.btn_select_unit).text)
        // The count label is the resource text followed directly by the number, 8 here.
        assertEquals(app.getString(R.string.course_list_course_num) + "8", plan.findViewById<TextView>(R.id.tv_num).text)

        plan.findViewById<View>(R.id.btn_select_unit).performClick()
        val units = plan.shown<UnitSelectDialog>().requireView().findViewById<RecyclerView>(R.id.recyclerView_unit)
        // Picking the second unit reloads the text list, which the wait below sees go to one item.
        units.rows(2).named(R.id.tv_unit_name, "Closed shapes").performClick()
        StubServers.idleUntil("unit 2") { texts.adapter!!.itemCount == 1 }
        texts.rows(1)[0].performClick()
        val words = startedFrom(plan, WordVideoListActivity::class.java)
        assertEquals("Lesson 3: Sun and moon", words.findViewById<TextView>(R.id.tv_toolbar_title).text)
        val chars = words.findViewById<RecyclerView>(R.id.recyclerView)
        chars.rows(3)

        // The toolbar's right title opens the list of texts, and its first row is picked before
        // the characters are checked again.
        words.findViewById<View>(R.id.tv_toolbar_right_title).performClick()
        words.shown<CourseTextDialog>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .rows(1)[0].performClick()
        chars.rows(3).named(R.id.tv_name, "日").performClick()
        // The character row passes its id on as the char_id extra of the next start.
        assertEquals("1012102", next(words).getStringExtra("char_id"))
    }

    @Test
    fun aCharacterLessonGoesOnToTheNextOneAndToItsMeaning() {
        signIn("13900000202", "")
        val host = Robolectric.setupActivity(FragmentActivity::class.java)
        // A bare FragmentActivity hosts the start, so no main screen runs.
        CalligraphyActivity.start(host, "101", "1011101")
        val lesson = startedFrom(host, CalligraphyActivity::class.java)
        // The lesson has loaded once its character label reads [一].
        StubServers.idleUntil("the lesson") { lesson.findViewById<TextView>(R.id.tv_char).text.startsWith("[一]") }
        // The previous-lesson button stays hidden on this lesson.
        assertEquals(View.GONE, lesson.findViewById<View>(R.id.cv_previous_class).visibility)
        assertTrue(lesson.findViewById<VideoPlayer<*>>(R.id.video_player).url.endsWith(".mp4"))

        // 一 is not written yet, so the next lesson is offered through the tip.
        lesson.findViewById<View>(R.id.cv_next_class).performClick()
        lesson.shown<StudyTipDialog>().requireView().findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming the tip starts the next lesson with its own char_id.
        assertEquals("1011102", next(lesson).getStringExtra("char_id"))

        lesson.findViewById<View>(R.id.btn_word_mean).performClick()
        val meaning = startedFrom(lesson, LiteracyActivity::class.java)
        StubServers.idleUntil("the meaning") { meaning.findViewById<TextView>(R.id.tv_char).text.startsWith("[一]") }
        assertTrue(meaning.findViewById<VideoPlayer<*>>(R.id.video_player).url.endsWith(".mp4"))
    }

    @Test
    fun literacyWordsPlayTheirVideo() {
        // No sign-in here; the word list loads straight from the stub data.
        val words = Robolectric.buildActivity(NewLiteracyActivity::class.java).setup().get()
        val list = words.findViewById<RecyclerView>(R.id.recyclerView)
        val first = list.rows(4)[0]
        // The seed's words fit on one page of 20.
        assertEquals("1 / 1", words.findViewById<TextView>(R.id.tv_current_and_total_page).text.toString())
        first.performClick()
        val video = startedFrom(words, PlayVideoActivity::class.java)
        // Runs one second of posted main-looper work before the player is checked.
        shadowOf(video.mainLooper).idleFor(Duration.ofSeconds(1))
        val player = video.findViewById<VideoPlayer<*>>(R.id.video_player)
        assertEquals(video.intent.getStringExtra("key_video_url"), player.url)
        // The player must have begun preparing the URL it was given.
        assertEquals(VideoPlayer.STATE_PREPARING, player.currentPlayState)
    }

    @Test
    fun theOneWordCourseIsPickedAndItsCharacterStudied() {
        signIn("13900000203", "")
        unlock("201", "201240002")
        val host = Robolectric.setupActivity(FragmentActivity::class.java)
        OneWordPracticeCourseActivity.launch(host)
        val screen = startedFrom(host, OneWordPracticeCourseActivity::class.java)
        val texts = screen.findViewById<RecyclerView>(R.id.recyclerView)
        texts.rows(1)
        screen.findViewById<View>(R.id.cv_course_data).performClick()
        val picker = screen.shown<CourseSelectDialog>().requireView()
        // The first entry of the picker's wheel is the one-character course, and confirming keeps
        // it.
        assertEquals("One Character a Day", picker.findViewById<WheelView>(R.id.wheel_view_course).adapter.getItem(0))
        picker.findViewById<View>(R.id.tv_confirm).performClick()
        // Each text row holds its own character list; the first character of the first text opens
        // the practice.
        texts.rows(1)[0].findViewById<RecyclerView>(R.id.charRecyclerView).rows(3)[0].performClick()
        val char = startedFrom(screen, OneWordPracticeCalligraphyActivity::class.java)
        StubServers.idleUntil("the character") { char.findViewById<TextView>(R.id.tv_word).text == "永" }
        // The pinyin label is the resource format filled in with yong.
        assertEquals(app.getString(R.string.pinyin, "yong"), char.findViewById<TextView>(R.id.tv_pinyin).text)

        // A search lists the texts that hold the character, from every course.
        screen.findViewById<EditText>(R.id.edt_search).setText("山")
        screen.findViewById<View>(R.id.layout_search).performClick()
        StubServers.idleUntil("the search") { texts.rows(1)[0].text(R.id.tv_text_name) == "Lesson 1: Mountain and water" }
        // While search results show, the course card is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cv_course_data).visibility)
    }

    @Test
    fun continuingACharacterKeepsItsPractice() {
        signIn("13900000204", "")
        val host = Robolectric.setupActivity(FragmentActivity::class.java)
        OneWordPracticeCalligraphyActivity.launch(host, "201", "2011101")
        val char = startedFrom(host, OneWordPracticeCalligraphyActivity::class.java)
        StubServers.idleUntil("the character") { char.findViewById<TextView>(R.id.tv_word).text == "永" }
        // The practice file sits in a folder named after the user id and the character id with a
        // plus sign; writing [] into it gives the screen a practice to keep.
        val notes = File(char.getExternalFilesDir(null), "${UserSession.userId}-2011101+/2011101+.txt")
        notes.parentFile!!.mkdirs()
        notes.writeText("[]")
        // Submitting asks for confirmation before anything else.
        char.findViewById<View>(R.id.btn_submit_homework).performClick()
        char.shown<InputConfirmDialog>().requireView().findViewById<View>(R.id.btn_cancel).performClick()
        // Cancelling the dialog must leave the practice file in place.
        assertTrue(notes.exists())
    }

    @Test
    fun aCharacterVideoResumesWhereItWasLeft() {
        signIn("13900000205", "")
        val host = Robolectric.setupActivity(FragmentActivity::class.java)
        OneWordPracticeCalligraphyActivity.launch(host, "201", "2011101")
        // The intent taken by next is built into a controller by hand so the test can drive the
        // activity's lifecycle; the controller is added to opened as well.
        val screen = Robolectric.buildActivity(OneWordPracticeCalligraphyActivity::class.java, next(host)).setup().also { opened.add(it) }
        val char = screen.get()
        StubServers.idleUntil("the character") { char.findViewById<TextView>(R.id.tv_word).text == "永" }
        val player = char.findViewById<VideoPlayer<*>>(R.id.video_player)
        player.start()
        // Robolectric prepares no media, so the prepared callback of the VideoView inside the
        // player is fired by hand through its shadow.
        shadowOf((player.getChildAt(0) as ViewGroup).getChildAt(0) as VideoView).onPreparedListener.onPrepared(null)
        player.seekTo(5000)
        player.pause()
        // Pausing and then resuming the activity must not reset the position that was sought.
        screen.pause().resume()
        assertEquals(5000L, player.currentPosition)
    }
}
