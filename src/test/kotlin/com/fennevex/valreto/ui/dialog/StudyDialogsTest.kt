/*
 * Covers two dialogs reached from study screens. The first test starts the stub servers, signs in
 * and installs a stub smart pen. It turns on GPS and grants location permission, then opens a
 * lesson from a bare host activity. The toolbar pen icon is tapped twice, with different results:
 * with no pen linked it shows the connect dialog, where the one listed pen is picked and
 * connected. With the pen linked it shows the connected dialog, whose confirm lets the pen go. The
 * second test drives `CountDownDialog` on the main looper's clock.
 */
package com.fennevex.valreto.ui.dialog

import android.Manifest
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.bluetooth.scan.PenManager
import app.pen.scanner.model.ConnectionState
import com.fennevex.valreto.R
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.rows
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.ui.activity.CalligraphyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.pen.SmartPen
import stub.pen.SmartPenHost
import java.time.Duration

/** The dialogs the study screens open: connecting the pen from a lesson, and the class countdown. */
@RunWith(RobolectricTestRunner::class)
class StudyDialogsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun thePenIsConnectedFromTheLessonAndLetGoAgain() {
        StubServers.start()
        signIn()
        // The MAC given here is the address the connected dialog must show later.
        val pen = SmartPen("C0:11:22:33:44:77", "60HW-C0FFEE", SmartPen.Protocol.T333)
        SmartPenHost.install(pen)
        // The test enables the GPS provider and grants both location permissions before the lesson
        // opens.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val host = Robolectric.setupActivity(FragmentActivity::class.java)
        CalligraphyActivity.start(host, "101", "1011101")
        val lesson = startedFrom(host, CalligraphyActivity::class.java)
        val penIcon = lesson.findViewById<View>(R.id.iv_toolbar_right_img)

        penIcon.performClick()
        // Waits until the connect dialog has been added to the lesson's fragments.
        StubServers.idleUntil("the connect dialog") { lesson.supportFragmentManager.fragments.any { it is SmartPenConnectDialog } }
        val connect = lesson.supportFragmentManager.fragments.filterIsInstance<SmartPenConnectDialog>().single()
        val pens = connect.requireView().findViewById<RecyclerView>(R.id.rv_smart_pen)
        // Selects the first row, which is the installed pen, then confirms.
        pens.rows(1)[0].performClick()
        connect.requireView().findViewById<View>(R.id.btn_confirm_connect).performClick()
        // The connect dialog removes itself once the link is up, and the pen manager singleton
        // must then report CONNECTED.
        StubServers.idleUntil("the connection") { !connect.isAdded }
        assertEquals(ConnectionState.CONNECTED, PenManager.getInstance().connectionState)

        // With a pen now linked, the same icon opens `SmartPenConnectedDialog`. Idling commits
        // that dialog's transaction before it is looked up.
        penIcon.performClick()
        shadowOf(lesson.mainLooper).idle()
        val connected = lesson.supportFragmentManager.fragments.filterIsInstance<SmartPenConnectedDialog>().single().requireView()
        assertEquals("MAC:" + pen.mac, connected.findViewById<TextView>(R.id.tv_dialog_tip).text)
        connected.findViewById<View>(R.id.btn_confirm).performClick()
        // Confirm in the connected dialog must drop the stub pen's connection.
        StubServers.idleUntil("the pen let go") { !pen.isConnected() }
    }

    @Test
    fun theCountDownEndsTheClassByItself() {
        val host = Robolectric.setupActivity(FragmentActivity::class.java)
        var ended = 0
        // `ended` counts the calls, so the test can check that the end callback runs exactly once.
        val dialog = CountDownDialog { ended++ }
        dialog.showDialog(host.supportFragmentManager)
        // After 1.5 s of looper time, the confirm text is the formatted string with 3.
        shadowOf(host.mainLooper).idleFor(Duration.ofMillis(1500))
        assertEquals(app.getString(R.string.finish_class_all_confirm, 3L), dialog.requireView().findViewById<TextView>(R.id.tv_confirm).text)
        // Four more seconds, 5.5 s in all, must end the class once with no tap and dismiss the
        // dialog.
        shadowOf(host.mainLooper).idleFor(Duration.ofSeconds(4))
        assertEquals(1, ended)
        assertFalse(dialog.isAdded)
    }
}
