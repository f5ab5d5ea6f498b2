/*
 * Runs PenManager against a stubbed SmartPen under Robolectric. Each test installs the pen in
 * SmartPenHost, initializes the manager with the test application, and then polls with
 * StubServers.idleUntil until each state change arrives. The order is always connect, then write
 * or disconnect. Dots are observed only through a dot filter, which is registered before the
 * stroke and removed after PEN_UP.
 */
package app.bluetooth.scan

import android.app.Application
import app.ble.gatt.Dot
import app.ink.model.PenInfo
import app.pen.scanner.model.ConnectionState
import app.pen.scanner.model.DeviceType
import com.fennevex.valreto.testutil.StubServers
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
 * The app's own pen path: its scan finds the pen, PenManager connects it the way the connect
 * dialog does (as TQL_T333, through PenController and com.galvero's DPenCtrl), a short stroke
 * arrives as DotUnits, and the pen disconnects.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PenScanConnectTest {

    @Test
    fun scannedPenConnectsSendsAStrokeAndDisconnects() {
        // The assertion after the scan expects the scanner to report exactly this name, this MAC
        // and DeviceType.TQL_T333 for the T333 protocol.
        val pen = SmartPen("C0:11:22:33:44:55", "60HW-A1B2C3", SmartPen.Protocol.T333)
        SmartPenHost.install(pen)
        val manager = PenManager.getInstance()
        manager.initialize(RuntimeEnvironment.getApplication())

        val found = CopyOnWriteArrayList<PenInfo>()
        // Scan results arrive through a callback, so they go into a CopyOnWriteArrayList and the
        // test idles until at least one arrives; onScanFinished is ignored.
        PenScanner.instance.startScan(object : PenScanner.ScanCallback2 {
            override fun onDeviceFound(info: PenInfo) {
                found.add(info)
            }

            override fun onScanFinished() {}
        })
        StubServers.idleUntil("the scan") { found.isNotEmpty() }
        val info = found[0]
        assertEquals(listOf(pen.name, pen.mac, DeviceType.TQL_T333), listOf(info.name, info.macAddress, info.penType))

        // Connecting with the values the scan returned, not the pen's own fields, shows that a
        // scan result alone is enough to connect.
        manager.connectPen(info.name, info.macAddress, info.penType)
        StubServers.idleUntil("the connection") { manager.connectionState == ConnectionState.CONNECTED }

        val units = CopyOnWriteArrayList<DotUnit>()
        // The filter records every dot and returns false. It is removed once PEN_UP is seen, so
        // dots arriving later are not added to this list.
        val filter = { unit: DotUnit -> units.add(unit); false }
        manager.setDotFilter(filter)
        pen.writeStroke()
        StubServers.idleUntil("the stroke") { units.any { it.type == Dot.ActionType.PEN_UP } }
        manager.removeDotFilter(filter)

        // Page 1 is in book 1, which the app routes as book 1005; 9 dots, one down, one up.
        assertEquals(listOf(Dot.ActionType.PEN_DOWN) + List(7) { Dot.ActionType.PEN_MOVE } + Dot.ActionType.PEN_UP,
            units.map { it.type })
        assertEquals(setOf(1005 to 1), units.map { it.bookId to it.pageId }.toSet())
        // Raw (1200, 1600) in quarters, less the margin (80, 87); the line runs along x.
        assertEquals(220f to 313f, units[0].x to units[0].y)
        // zipWithNext pairs each dot with the next one: each x must be strictly greater than the
        // one before, while y stays at 313 for every dot.
        assertEquals(true, units.zipWithNext().all { (a, b) -> b.x > a.x && b.y == 313f })

        manager.disconnectPen()
        StubServers.idleUntil("the disconnection") { !pen.isConnected() }
        // After disconnecting, the manager must report DISCONNECTED and also drop its connected
        // pen, so connectedPen is null.
        assertEquals(ConnectionState.DISCONNECTED, manager.connectionState)
        assertEquals(null, manager.connectedPen)
    }

    @Test
    fun aQuickReconnectStaysConnected() {
        val pen = SmartPen("C0:11:22:33:44:66", "60HW-D4E5F6", SmartPen.Protocol.T333)
        SmartPenHost.install(pen)
        val manager = PenManager.getInstance()
        manager.initialize(RuntimeEnvironment.getApplication())
        manager.connectPen(pen.name, pen.mac, DeviceType.TQL_T333)
        StubServers.idleUntil("the connection") { manager.connectionState == ConnectionState.CONNECTED }
        manager.disconnectPen()
        StubServers.idleUntil("the disconnection") { !pen.isConnected() }

        manager.connectPen(pen.name, pen.mac, DeviceType.TQL_T333)
        StubServers.idleUntil("the reconnection") { manager.connectionState == ConnectionState.CONNECTED }
        // settled is a wall-clock deadline 1500 ms ahead; idleUntil keeps idling until the current
        // time passes it.
        val settled = System.currentTimeMillis() + 1500
        StubServers.idleUntil("a second and a half") { System.currentTimeMillis() > settled }
        assertEquals(ConnectionState.CONNECTED, manager.connectionState)
        manager.disconnectPen()
        StubServers.idleUntil("the disconnection") { !pen.isConnected() }
    }
}
