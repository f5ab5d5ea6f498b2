/*
 * Drives the cloud-class screens end to end against the local backend and the MQTT broker that
 * StubServers starts: joining, quick and scheduled classes, member authority, video and
 * whiteboard, and ending a class. The helpers pump the main looper through StubServers.idleUntil.
 * They read server state back through the app's own repositories, so each check covers both the
 * screen and what the server stored. openClass joins through ClassroomRepository and waits until
 * MqttManager's client is connected before a test publishes or listens. listen subscribes a
 * separate paho client to the classroom topic to hear what the app broadcasts.
 */
package com.fennevex.valreto.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import app.classroom.ClassroomRepository
import app.classroom.MemberRepository
import app.load.state.RequestState
import app.util.MqttManager
import app.util.UserSession
import com.alivc.rtc.AliRtcEngine
import com.fennevex.valreto.R
import com.fennevex.valreto.model.ClassJoinBean
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.MemberInfoEntity
import com.fennevex.valreto.testutil.MqttBroker
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.testutil.toastOf
import com.fennevex.valreto.ui.dialog.BrushToolDialog
import com.fennevex.valreto.ui.dialog.ClassInviteDialog
import com.fennevex.valreto.ui.dialog.CountDownDialog
import com.fennevex.valreto.ui.dialog.DrawPenAttributesDialog
import com.fennevex.valreto.ui.dialog.FinishClassDialog
import com.fennevex.valreto.ui.dialog.MemberManageDialog
import com.fennevex.valreto.ui.dialog.MoreDialog
import com.fennevex.valreto.ui.fragment.CloudClassFragment
import com.fennevex.valreto.views.InputConfirmDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import com.weldadex.lib.pen.ui.view.StrokeView
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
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
import java.util.Collections

/**
 * Cloud class on the backend stand-in and a real MQTT broker: joining with a code, starting and
 * scheduling a class, members' authority, video, whiteboard and ending the class.
 */
@RunWith(RobolectricTestRunner::class)
class CloudClassTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A classroom that the backend already holds, which tests join and open without creating it.
     */
    private val seedRoom = "880000001"

    /**
     * Runs before each test, so the app's storage client exists and FileDownloader's service is
     * bound for the screens started here.
     */
    @Before
    fun servers() = StubServers.start()

    private fun idle() = shadowOf(app.mainLooper).idle()

    /**
     * Idles the main looper after the click, so work the click handler posts has run before the
     * next assert.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Waits until exactly one fragment of type T is attached; single() then takes it and fails if
     * a second one is present.
     */
    private inline fun <reified T> FragmentActivity.dialog(): T {
        StubServers.idleUntil("the ${T::class.java.simpleName}") { supportFragmentManager.fragments.filterIsInstance<T>().size == 1 }
        return supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** Lays a list out at a fixed size, as a shown window would. */
    private fun RecyclerView.layOut() {
        // Robolectric draws no frames, so a list creates its rows only once it is measured and
        // laid out; an exact 1080 by 1920 size gives it room for the rows the tests look up.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun <T> fetch(state: LiveData<RequestState<T>>): T? {
        // Waits until the request stops loading and returns its data; callers add !! where the
        // request must succeed.
        StubServers.idleUntil("the server") { state.value?.isLoading == false }
        return state.value!!.data
    }

    /** The member as the server keeps it, read back through the app's member cache. */
    private fun storedMember(classroomId: String, uid: String): MemberInfoEntity {
        val dao = ValreToDatabase.getInstance(app).memberInfoDao()
        // Emptying the member table first means the wait ends only on a row fetched now, not on
        // one left by an earlier call.
        dao.clearTable()
        MemberRepository(app).cacheMembers(classroomId)
        // cacheMembers fills the table off the caller's path, so the loop pumps until this uid's
        // row appears.
        StubServers.idleUntil("the members") { dao.getByUid(uid) != null }
        return dao.getByUid(uid)!!
    }

    /** No screen of the tree hosts CloudClassFragment, so a bare activity holds it. */
    private fun cloudClassScreen(): FragmentActivity {
        // The host is set up and made visible so the added fragment is resumed and its list can be
        // laid out.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().visible().get()
        // commitNow attaches the fragment at once, so its views exist before the looper is idled.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, CloudClassFragment()).commitNow()
        idle()
        return host
    }

    /** The card of the classroom named [name] in the fragment's list. */
    private fun FragmentActivity.card(name: String): View {
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        // The list is laid out again on each pass because cards arrive as the server answers and
        // only laid-out children can be searched.
        StubServers.idleUntil("the card of $name") {
            list.layOut()
            (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.course_name)?.text?.toString() == name }
        }
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.text(R.id.course_name) == name }
    }

    /** A class, opened by its start function with what joining it returns. */
    private fun openClass(classroomId: String = seedRoom, password: String = "2468"): CloudClassActivity {
        // Joining through the repository records the membership on the server and yields the
        // ClassJoinBean that CloudClassActivity.start takes.
        val bean: ClassJoinBean = fetch(ClassroomRepository().joinClass(classroomId, password))!!
        // This host is not made visible; it only issues the start intent that startedFrom builds
        // into the classroom screen.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        CloudClassActivity.start(host, bean)
        val room = startedFrom(host, CloudClassActivity::class.java)
        // MqttManager keeps its client in a private field, read by reflection so the test can wait
        // for the connection.
        val client = MqttManager::class.java.getDeclaredField("client").apply { isAccessible = true }
        StubServers.idleUntil("the class's MQTT link") { (client.get(MqttManager.getInstance()) as MqttAsyncClient?)?.isConnected == true }
        // After the connection, 300 ms more of pumping gives the subscription time to reach the
        // broker, so messages published after openClass returns are not missed.
        val subscribed = System.currentTimeMillis() + 300
        StubServers.idleUntil("the subscription") { System.currentTimeMillis() > subscribed }
        return room
    }

    /** What a member's MQTT client hears in the classroom's topic. */
    private fun listen(classroomId: String): MutableList<String> {
        val heard = Collections.synchronizedList(mutableListOf<String>())
        // A distinct client id per call keeps the broker from dropping an earlier connection that
        // used the same id.
        val client = MqttClient(MqttBroker.url, "listener-${System.nanoTime()}", MemoryPersistence())
        client.connect()
        // The message callback runs on paho's thread, which is why heard is a synchronized list.
        client.subscribe("classroom/$classroomId") { _, message -> heard.add(String(message.payload)) }
        return heard
    }

    @Test
    fun studentJoinsWithCodeAndPassword() {
        // An empty password logs in by SMS code and signs up the unknown number, so the test runs
        // as a new student.
        signIn("13900000021", "")
        val host = cloudClassScreen()
        host.findViewById<View>(R.id.class_join_layout).performClick()
        val join = startedFrom(host, JoinClassActivity::class.java)
        val code = join.findViewById<EditText>(R.id.et_class_id)
        val button = join.findViewById<View>(R.id.btn_join_class)
        code.setText("88000")
        // A five-digit code leaves the join button disabled.
        assertFalse(button.isEnabled)
        code.setText("123456789")
        // A code the server does not know shows the network_error_1303 text as a toast.
        assertEquals(app.getString(R.string.network_error_1303), toastOf { button.performClick() })

        code.setText(seedRoom)
        // Fills and confirms the password dialog that the join button opens, after waiting until
        // that dialog is attached.
        fun password(input: String) = join.dialog<InputConfirmDialog>().requireView().run {
            findViewById<EditText>(R.id.et_input).setText(input)
            click(R.id.btn_confirm)
        }
        button.performClick()
        assertEquals(app.getString(R.string.enter_class_pwd), toastOf { password("") })
        assertEquals(app.getString(R.string.business_error), toastOf { password("1111") })
        // Neither refused password starts the classroom screen.
        assertNull(shadowOf(join).peekNextStartedActivity())
        button.performClick()
        password("2468")
        val room = startedFrom(join, CloudClassActivity::class.java)
        // storedMember re-reads the members from the server, so this shows that the join was
        // recorded there.
        assertEquals(UserSession.userId, storedMember(seedRoom, UserSession.userId).uid)
        // Without pen authority the student's pen does not draw.
        assertFalse(CloudClassActivity::class.java.getDeclaredField("penEnabled").apply { isAccessible = true }.getBoolean(room))

        // A student may only leave: ending the class is the teacher's.
        room.findViewById<View>(R.id.iv_toolbar_back).performClick()
        val finish = room.dialog<FinishClassDialog>().requireView()
        // For a student the close option is hidden, leaving only exit.
        assertEquals(View.GONE, finish.findViewById<View>(R.id.tv_close).visibility)
        assertEquals(app.getString(R.string.finish_class_title), finish.text(R.id.tv_finish_title))
        finish.click(R.id.tv_exit)
        // Exit finishes the classroom screen.
        assertTrue(room.isFinishing)
    }

    @Test
    fun teacherStartsAClassNow() {
        // The defaults of signIn log in as the seeded teacher.
        signIn()
        val host = cloudClassScreen()
        host.findViewById<View>(R.id.class_quick_start_layout).performClick()
        val mode = startedFrom(host, TeachingModeActivity::class.java)
        mode.findViewById<View>(R.id.btn_next).performClick()
        val fast = startedFrom(mode, FastClassActivity::class.java)
        val name = fast.findViewById<EditText>(R.id.et_class_name)
        name.setText("")
        // An empty topic is refused with a toast before the class starts.
        assertEquals(app.getString(R.string.enter_class_topic), toastOf { fast.findViewById<View>(R.id.btn_join_class).performClick() })
        name.setText("Quick strokes")
        fast.findViewById<SwitchMaterial>(R.id.switch_enableStudentSpeak).isChecked = true
        fast.findViewById<View>(R.id.btn_join_class).performClick()
        val room = startedFrom(fast, CloudClassActivity::class.java)
        // The set-up screen finishes once the classroom opens.
        assertTrue(fast.isFinishing)
        assertEquals("Quick strokes", room.window.decorView.text(R.id.tv_toolbar_title))
        // The classroom id comes from the extra the start put into the intent, so the server's
        // record can be fetched.
        val classroomId = room.intent.getParcelableExtra<ClassJoinBean>("classJoinBean")!!.classroomId
        val stored = fetch(ClassroomRepository().getClassroomInfo(classroomId))!!
        assertEquals("Quick strokes", stored.classroomName)
        // classroomStatus is 1 here, while the end-of-class test waits for 2.
        assertEquals(1, stored.classroomStatus)
        // Authority type 1 is the one that muting sets to 0 in the broker test; here its value is
        // 1 because enableStudentSpeak was switched on.
        assertEquals(1, fetch(MemberRepository(app).fetchClassroomAuthority(classroomId))!!.authority.single { it.authorityType == 1 }.authorityValue)
    }

    @Test
    fun teacherSchedulesAClassInvitesAndOpensItFromTheList() {
        signIn()
        val host = cloudClassScreen()
        host.findViewById<View>(R.id.class_scheduled_layout).performClick()
        val mode = startedFrom(host, TeachingModeActivity::class.java)
        mode.findViewById<View>(R.id.btn_next).performClick()
        val prepare = startedFrom(mode, PrepareClassActivity::class.java)
        prepare.findViewById<EditText>(R.id.et_class_name).setText("Saturday strokes")
        prepare.findViewById<View>(R.id.btn_next).performClick()
        // Waiting for the prepare screen to finish means the class is saved before a new list
        // screen loads it.
        StubServers.idleUntil("the saved class") { prepare.isFinishing }

        // Not started yet: its card opens the invite screen.
        val list = cloudClassScreen()
        // card waits until the freshly loaded list shows this class name.
        list.card("Saturday strokes").performClick()
        val invite = startedFrom(list, InviteActivity::class.java)
        // The copy button puts the classroom id shown on screen onto the clipboard.
        invite.window.decorView.click(R.id.iv_copy)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(invite.window.decorView.text(R.id.tv_classroom_id), clipboard.primaryClip!!.getItemAt(0).text)
        invite.window.decorView.click(R.id.ll_invite_student)
        // The student invite copies a link that ends in the same classroom id.
        assertEquals("https://class-invite.example/classroom/" + invite.window.decorView.text(R.id.tv_classroom_id), clipboard.primaryClip!!.getItemAt(0).text)
        // Joining from the invite screen starts the class as its teacher.
        invite.findViewById<View>(R.id.btn_join_class).performClick()
        startedFrom(invite, CloudClassActivity::class.java)

        // Under way once the teacher is in: the card joins it at once.
        val again = cloudClassScreen()
        // Now that the class is under way, the same card starts CloudClassActivity directly
        // instead of InviteActivity.
        again.card("Saturday strokes").performClick()
        startedFrom(again, CloudClassActivity::class.java)
    }

    @Test
    fun teacherMutesAStudentThroughTheBroker() {
        // The student joins under its own log-in first, then the teacher signs in, so the member
        // list holds both.
        signIn("13900000022", "")
        val studentId = UserSession.userId
        fetch(ClassroomRepository().joinClass(seedRoom, "2468"))
        signIn()
        val room = openClass()
        // The listener subscribes only after openClass, so it hears what the mute and later clicks
        // broadcast.
        val heard = listen(seedRoom)
        room.findViewById<View>(R.id.tv_member).performClick()
        val members = room.dialog<MemberManageDialog>().requireView().findViewById<RecyclerView>(R.id.rv_member)
        fun studentRow(): View? {
            members.layOut()
            // The student's row is found through its position in the paged adapter; it is null
            // until that row is bound, so each call lays the list out again.
            val adapter = members.adapter as androidx.paging.PagedListAdapter<*, *>
            val index = adapter.currentList?.indexOfFirst { (it as MemberInfoEntity?)?.uid == studentId } ?: -1
            return if (index < 0) null else members.findViewHolderForAdapterPosition(index)?.itemView
        }
        StubServers.idleUntil("the student's row") { studentRow() != null }
        studentRow()!!.findViewById<View>(R.id.iv_mute_use).performClick()

        // The mute goes out on the classroom topic as an AUTHORITY message that names the student.
        StubServers.idleUntil("the broadcast") { heard.any { it.contains(studentId) && it.contains("AUTHORITY") } }
        StubServers.idleUntil("the muted icon") {
            // createdFromResId tells which drawable the icon was set from; a row that is not yet
            // bound ends this check with false.
            shadowOf(studentRow()?.findViewById<ImageView>(R.id.iv_mute_use)?.drawable ?: return@idleUntil false).createdFromResId == R.drawable.ic_mute_use_cannot
        }
        val stored = storedMember(seedRoom, studentId).authority!!.single { it.authorityType == 1 }
        // On the server, the student's authority type 1 now has value 0.
        assertEquals(0, stored.authorityValue)

        // The pen, given and taken back, is taken from the student.
        fun penIcon() = studentRow()?.findViewById<ImageView>(R.id.iv_pen_use)?.drawable?.let { shadowOf(it).createdFromResId }
        // The pen starts taken: the first click gives it and the second takes it back, each
        // awaited on the icon.
        studentRow()!!.findViewById<View>(R.id.iv_pen_use).performClick()
        StubServers.idleUntil("the pen given") { penIcon() == R.drawable.ic_pen_use_can }
        studentRow()!!.findViewById<View>(R.id.iv_pen_use).performClick()
        StubServers.idleUntil("the pen taken") { penIcon() == R.drawable.ic_pen_use_cannot }
        // Authority type 0 is the pen; its stored value is 0 after it was taken back.
        assertEquals(0, storedMember(seedRoom, studentId).authority!!.single { it.authorityType == 0 }.authorityValue)
    }

    @Test
    fun classVideoWhiteboardAndInvite() {
        signIn()
        val room = openClass()
        val engine = AliRtcEngine.getInstance(app)
        // The RTC engine joins a channel named by the classroom id once the class opens.
        StubServers.idleUntil("the video channel") { engine.isInCall }
        assertEquals(seedRoom, engine.channelId)
        val tiles = room.findViewById<RecyclerView>(R.id.rv_member_video)
        tiles.layOut()
        // The first video tile belongs to the signed-in teacher.
        assertEquals("Teacher Lin", tiles.getChildAt(0).text(R.id.user_name))

        room.findViewById<View>(R.id.tv_brush_tool).performClick()
        val tools = room.dialog<BrushToolDialog>().requireView()
        // The lake-blue swatch draws in the colour it shows; the eraser offers its widths and clear.
        tools.click(R.id.iv_pen)
        val swatch = room.dialog<DrawPenAttributesDialog>().requireView().findViewById<ImageView>(R.id.color_lake_blue)
        // The swatch's tint is the colour it shows; comparing it with StrokeView's private paint
        // checks that drawing uses that colour.
        val shown = ImageViewCompat.getImageTintList(swatch)!!.defaultColor
        swatch.performClick()
        idle()
        val paint = StrokeView::class.java.getDeclaredField("paint").apply { isAccessible = true }.get(room.findViewById(R.id.stroke_view)) as Paint
        assertEquals(shown, paint.color)
        tools.click(R.id.iv_eraser)
        // The eraser opens DrawPenAttributesDialog again, now with the clear button visible.
        assertEquals(View.VISIBLE, room.dialog<DrawPenAttributesDialog>().requireView().findViewById<View>(R.id.draw_clear_img).visibility)
        tools.click(R.id.iv_right_back)
        // Moving right shows page 2; the page is also stored on the server and read back through
        // the result of a new join.
        assertEquals("2", room.window.decorView.text(R.id.tv_whiteboard_page))
        StubServers.idleUntil("the stored page") { fetch(ClassroomRepository().joinClass(seedRoom, ""))?.whiteBoardPage == 2 }

        room.findViewById<View>(R.id.tv_more).performClick()
        room.dialog<MoreDialog>().requireView().click(R.id.ll_invite)
        val invite = room.dialog<ClassInviteDialog>().requireView()
        assertEquals(seedRoom, invite.text(R.id.tv_classroom_id))
        // The invite dialog shows the classroom id, and its student invite text ends in that id.
        assertTrue(invite.text(R.id.tv_invite_student).endsWith(seedRoom))
    }

    @Test
    fun teacherEndsTheClassForEveryone() {
        signIn()
        // A classroom created for this test alone is ended, so seedRoom stays open for the other
        // tests.
        val classroomId = fetch(ClassroomRepository().editClassroom(0, 0, 1, 0, "", "Last lesson", "0", "", "", ""))!!.classroomId
        val room = openClass(classroomId, "")
        val heard = listen(classroomId)
        room.findViewById<View>(R.id.iv_toolbar_back).performClick()
        // For the teacher, the close option ends the class for everyone.
        room.dialog<FinishClassDialog>().requireView().click(R.id.tv_close)

        // Status 2 is what the server stores for this classroom once it is closed.
        StubServers.idleUntil("the closed class") { fetch(ClassroomRepository().getClassroomInfo(classroomId))?.classroomStatus == 2 }
        // CLOSE_CLASSROOM goes out on the topic that every member subscribes to.
        StubServers.idleUntil("the broadcast") { heard.any { it.contains("CLOSE_CLASSROOM") } }
        // The teacher's own screen also shows the count-down, and confirming it finishes the
        // screen.
        StubServers.idleUntil("the ending count-down") { room.supportFragmentManager.fragments.any { it is CountDownDialog } }
        room.dialog<CountDownDialog>().requireView().click(R.id.tv_confirm)
        assertTrue(room.isFinishing)
    }

    @Test
    fun anUnreadableMessageLeavesTheStudentHearingTheEndOfClass() {
        // A new student signs up by SMS, so only the student side of the screen runs.
        signIn("13900000023", "")
        val room = openClass()
        val teacher = MqttClient(MqttBroker.url, "teacher-${System.nanoTime()}", MemoryPersistence())
        teacher.connect()
        // This AUTHORITY message carries a bare string as its data; the test requires that the
        // CLOSE_CLASSROOM published after it still reaches the screen.
        teacher.publish("classroom/$seedRoom", """{"mqttMessageType":"AUTHORITY","messageData":"pen"}""".toByteArray(), 1, false)
        teacher.publish("classroom/$seedRoom", """{"mqttMessageType":"CLOSE_CLASSROOM","messageData":"Class is over"}""".toByteArray(), 1, false)
        teacher.disconnect()

        // The count-down appearing shows that the student still handled the end of class after the
        // unreadable message.
        StubServers.idleUntil("the ending count-down") { room.supportFragmentManager.fragments.any { it is CountDownDialog } }
        room.dialog<CountDownDialog>().requireView().click(R.id.tv_confirm)
        assertTrue(room.isFinishing)
    }
}
