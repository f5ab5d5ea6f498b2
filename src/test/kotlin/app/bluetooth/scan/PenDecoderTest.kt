package app.bluetooth.scan

import android.app.Application
import app.ble.gatt.Dot
import app.pen.scanner.model.ConnectionState
import app.pen.scanner.model.DeviceType
import com.fennevex.valreto.testutil.StubServers
import com.lanritix.blepen.decode.PaperInfo
import com.lanritix.blepen.helper.HcBle
import com.weldadex.lib.pen.model.DotUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stub.pen.SmartPen
import stub.pen.SmartPenHost
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The T222 pen path (PenManager, BlePenController, the pen SDK com.lanritix.blepen over FastBle)
 * and the SDK decoder's rules: a stroke on a built-in paper spec decodes and arrives; a paper area
 * whose key does not decode counts as expired and its dots are dropped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PenDecoderTest {

    @Test
    fun builtInSpecDecodesAndAnExpiredPaperKeyDropsTheDots() {
        val pen = SmartPen("C0:22:33:44:55:66", "RY-D4E5F6")
        SmartPenHost.install(pen)
        val manager = PenManager.getInstance()
        manager.initialize(RuntimeEnvironment.getApplication())
        manager.connectPen(pen.name, pen.mac, DeviceType.TQL_T222)
        StubServers.idleUntil("the connection") { manager.connectionState == ConnectionState.CONNECTED }

        val units = CopyOnWriteArrayList<DotUnit>()
        val filter = { unit: DotUnit -> units.add(unit); false }
        manager.setDotFilter(filter)
        pen.writeStroke()
        StubServers.idleUntil("the stroke") { units.any { it.type == Dot.ActionType.PEN_UP } }
        assertEquals(Dot.ActionType.PEN_DOWN, units.first().type)
        assertEquals(listOf(100 to 1), units.map { it.bookId to it.pageId }.distinct())
        // About 40 mm x 60 mm on the A5 page, on the app's 900 x 1277 page.
        assertEquals(242 to 363, units[0].x.toInt() to units[0].y.toInt())

        // The same stroke on a paper area of page code 15 whose key does not decode, then one on
        // page code 16, which no area covers and the built-in specs decode (page 118): only that
        // one arrives.
        val oneStroke = units.size
        HcBle.getInstance().setPaperResource(listOf(PaperInfo(148f, 210f, "area").apply {
            paperNum = 15
            pageIdxEnd = Int.MAX_VALUE
            key = "no-key"
        }))
        pen.writeStroke()
        pen.writeStroke(16, Array(8) { intArrayOf(672 + it * 24, 1008) })
        StubServers.idleUntil("the strokes") { units.count { it.type == Dot.ActionType.PEN_UP } == 2 }
        HcBle.getInstance().setlocalPaperResource(true)
        manager.removeDotFilter(filter)
        assertEquals(listOf(100 to 118), units.drop(oneStroke).map { it.bookId to it.pageId }.distinct())
        assertEquals(2 * oneStroke, units.size)

        manager.disconnectPen()
        StubServers.idleUntil("the disconnection") { !pen.isConnected() }
    }
}
