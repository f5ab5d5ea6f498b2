// Stand-in for the smart pen (a BLE device), host part: Robolectric's LE scanner as a phone's.
package stub.pen

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothLeScanner

/**
 * Robolectric's LE scanner hands the results to the callback at once, on the thread that starts
 * the scan; on a phone they reach it on the main thread. Scans start and stop on the main thread
 * here, in the order they were asked for, so the results arrive there. Robolectric also makes a
 * new adapter, with a new scanner, for each test, while the app keeps its scanner in singletons:
 * a scanner of an earlier test scans with the current one. The current one is looked up on the
 * main thread too: a scan an earlier test left starting on a worker would otherwise lock the
 * adapter while the next test creates its application. robolectric.properties registers this
 * shadow.
 */
@Implements(BluetoothLeScanner::class)
class ShadowPenLeScanner : ShadowBluetoothLeScanner() {

    @RealObject
    private lateinit var scanner: BluetoothLeScanner

    private fun current(): BluetoothLeScanner? =
        BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.takeIf { it !== scanner }

    @Implementation
    override fun startScan(filters: List<ScanFilter>?, settings: ScanSettings?, callback: ScanCallback) {
        Handler(Looper.getMainLooper()).post {
            current()?.startScan(filters, settings, callback) ?: super.startScan(filters, settings, callback)
        }
    }

    @Implementation
    override fun stopScan(callback: ScanCallback) {
        Handler(Looper.getMainLooper()).post { current()?.stopScan(callback) ?: super.stopScan(callback) }
    }
}
