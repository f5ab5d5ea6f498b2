package com.fennevex.valreto.ui.activity

import android.os.Looper
import android.view.View
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import com.fennevex.valreto.R
import com.fennevex.valreto.oss.OSSConfig
import com.fennevex.valreto.testutil.PenFeed
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.views.InputConfirmDialog
import com.weldadex.lib.pen.model.DotUnit
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A reference character written with the pen in a cell is cut out and uploaded as its standard file. */
@RunWith(RobolectricTestRunner::class)
class WriteStandardWordTest {

    @Test
    fun writtenCellIsUploadedAsTheStandard() {
        signIn()
        PenManager.getInstance().initialize(RuntimeEnvironment.getApplication())
        val context = RuntimeEnvironment.getApplication()
        WriteStandardWordActivity.start(context, "永")
        val screen = Robolectric.buildActivity(WriteStandardWordActivity::class.java,
            shadowOf(context).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        for (i in 0..6) {
            val type = if (i == 0) Dot.ActionType.PEN_DOWN else if (i == 6) Dot.ActionType.PEN_UP else Dot.ActionType.PEN_MOVE
            PenFeed.live(DotUnit(pageId = 1, bookId = 1005, x = 180f + i * 10, y = 100f + i * 10, force = 200f, type = type, rectId = 1))
        }
        val confirm = screen.supportFragmentManager.fragments.filterIsInstance<InputConfirmDialog>().single()
        confirm.requireView().findViewById<View>(R.id.btn_confirm).performClick()

        StubServers.idleUntil("the upload") { screen.isFinishing }
        val uploaded = String(StubServers.storage.getObject(OSSConfig.standardPointsPath + "永.txt")!!)
        assertTrue(uploaded.contains("\"x\":190.0"))
    }
}
