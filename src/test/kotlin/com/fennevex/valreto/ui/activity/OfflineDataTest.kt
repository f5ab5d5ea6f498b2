package com.fennevex.valreto.ui.activity

import android.os.Looper
import android.view.View
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.util.UserSession
import com.fennevex.valreto.R
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.testutil.PenFeed
import com.weldadex.lib.pen.model.DotUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.fennevex.valreto.testutil.StubServers

/**
 * Offline strokes pulled from the pen: those of the one-word sheet are kept per cell once the pull
 * reaches 100%, after which the synced notice closes the screen; those of books the screen does not
 * sync leave only the no-data notice.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineDataTest {

    private fun stroke(book: Int, page: Int, rectId: Int) {
        for (i in 0..4) {
            val type = if (i == 0) Dot.ActionType.PEN_DOWN else if (i == 4) Dot.ActionType.PEN_UP else Dot.ActionType.PEN_MOVE
            PenFeed.offline(DotUnit(pageId = page, bookId = book, x = 120f + i * 10, y = 220f + i * 10, force = 200f, type = type, rectId = rectId))
        }
    }

    private fun openScreen(): OfflineDataActivity {
        PenManager.getInstance().initialize(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(OfflineDataActivity::class.java).setup().get()
    }

    @Test
    fun oneWordSheetStrokesAreKeptPerCell() {
        val screen = openScreen()
        stroke(1011, 4, 1)
        stroke(1011, 4, 2)
        PenFeed.offlineProgress(100)
        val dao = ValreToDatabase.getInstance(RuntimeEnvironment.getApplication()).copyBookDao()
        StubServers.idleUntil("both cells kept") { dao.getDataByCharId(UserSession.userId, "0000034").size == 2 }
        // Kept as offline data (dataType 1) and not recognized (singleWordType 2).
        assertEquals(setOf(Triple(1, 1, 2), Triple(2, 1, 2)),
            dao.getDataByCharId(UserSession.userId, "0000034").map { Triple(it.rectId, it.dataType, it.singleWordType) }.toSet())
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
        val screen = openScreen()
        stroke(1012, 1, 1)
        stroke(1013, 1, 1)
        PenFeed.offlineProgress(100)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_no_data).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_offline_sync).visibility)
    }
}
