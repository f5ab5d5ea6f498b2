package com.fennevex.valreto.ui.activity

import android.os.Looper
import android.view.View
import app.bluetooth.scan.PenManager
import app.pen.scanner.model.ConnectionState
import app.pen.scanner.model.DeviceType
import app.util.ImageLoader
import app.util.UserSession
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.pen.SmartPen
import stub.pen.SmartPenHost
import java.time.Duration
import com.fennevex.valreto.testutil.StubServers

/**
 * Offline strokes pulled from the pen (a T333 pen, written on while no phone is linked; the screen
 * asks for them once the app has linked to it): those of the one-word sheet are kept per cell once
 * the pull reaches 100%, after which the synced notice closes the screen and the pen has deleted
 * them; those of books the screen does not sync leave only the no-data notice.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineDataTest {

    private val pen = SmartPen("C0:11:22:33:44:77", "60HW-D4E5F6", SmartPen.Protocol.T333)

    /**
     * A stroke of 8 points on a printed page id, from raw (x, y) down to the right, 40 raw units (10
     * app units) a step.
     */
    private fun stroke(page: Int, x: Int, y: Int) = pen.writeStroke(page, Array(8) { intArrayOf(x + it * 40, y + it * 40) })

    private fun openScreen(): OfflineDataActivity {
        SmartPenHost.install(pen)
        val manager = PenManager.getInstance()
        manager.initialize(RuntimeEnvironment.getApplication())
        manager.connectPen(pen.name, pen.mac, DeviceType.TQL_T333)
        StubServers.idleUntil("the connection") { manager.connectionState == ConnectionState.CONNECTED }
        return Robolectric.buildActivity(OfflineDataActivity::class.java).setup().get()
    }

    @Test
    fun oneWordSheetStrokesAreKeptPerCell() {
        // Page ids 1001 to 1100 are the one-word sheet (book 1011); its cells 1 and 2 start at app
        // units (112, 210) and (211, 210), a quarter of raw units.
        stroke(1004, 480, 880)
        stroke(1004, 876, 880)
        assertEquals(18, pen.offlineDots())
        val screen = openScreen()
        val dao = ValreToDatabase.getInstance(RuntimeEnvironment.getApplication()).copyBookDao()
        StubServers.idleUntil("both cells kept") { dao.getDataByCharId(UserSession.userId, "0000031004").size == 2 }
        // Kept as offline data (dataType 1) and not recognized (singleWordType 2).
        assertEquals(setOf(Triple(1, 1, 2), Triple(2, 1, 2)),
            dao.getDataByCharId(UserSession.userId, "0000031004").map { Triple(it.rectId, it.dataType, it.singleWordType) }.toSet())
        // Once all has arrived, the pen is asked to delete it.
        StubServers.idleUntil("the pen's memory deleted") { pen.offlineDots() == 0 }
        // Once all is kept, the synced notice closes the screen.
        StubServers.idleUntil("the synced notice") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            screen.findViewById<View>(R.id.layout_offline_sync).visibility == View.VISIBLE
        }
        screen.findViewById<View>(R.id.btn_offline_sync).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun strokesOfUnsyncedBooksLeaveOnlyTheNoDataNotice() {
        // Page ids 98 and 99 are book 1012, 96 and 97 book 1013.
        stroke(98, 480, 880)
        stroke(96, 480, 880)
        val screen = openScreen()
        StubServers.idleUntil("the no-data notice") { screen.findViewById<View>(R.id.layout_no_data).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_offline_sync).visibility)
    }

    @Test
    fun aPageImageAskedForAfterTheScreenClosedIsDropped() {
        val closed = Robolectric.buildActivity(OfflineDataActivity::class.java).setup().pause().stop().destroy().get()
        var shown = false
        ImageLoader.loadBitmap(closed, R.drawable.word_draw_bg) { shown = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shown)
    }
}
