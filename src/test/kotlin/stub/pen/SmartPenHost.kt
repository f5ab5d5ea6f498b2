// Stand-in for the smart pen (a BLE device): its registration with Robolectric's Bluetooth shadows.
package stub.pen

import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.clj.fastble.BleManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for the smart pen (a BLE device), the part that needs Robolectric: puts a [SmartPen]
 * in reach of Robolectric's Bluetooth shadows. LE scans find its advertisement and name, and a
 * GATT connection to its address reaches it through a [PenGattLink]. The phone is given
 * Bluetooth LE, switched on.
 */
object SmartPenHost {

    /** The links of the pens installed with this adapter; Robolectric makes a new one each test. */
    private val links = mutableListOf<PenGattLink>()
    private var adapterOfLinks: BluetoothAdapter? = null

    fun install(pen: SmartPen) {
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter !== adapterOfLinks) {
            // The pens of an earlier test go out of reach; the app's singletons still hold them.
            links.forEach { it.drop() }
            links.clear()
            adapterOfLinks = adapter
            // The pen SDK sets FastBle up once a process, with the adapter of the first test.
            BleManager.getInstance().init(RuntimeEnvironment.getApplication())
        }
        shadowOf(adapter).setEnabled(true)
        val scanner = adapter.bluetoothLeScanner
        val device = adapter.getRemoteDevice(pen.mac)
        shadowOf(device).setName(pen.name)
        shadowOf(scanner).addScanResult(pen.scanResult(device))
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val shadowGatt = shadowOf(gatt)
            shadowGatt.addDiscoverableService(pen.service)
            shadowGatt.allowCharacteristicNotification(pen.notifyCharacteristic)
            shadowGatt.setGattCallback(PenGattLink(pen, gatt, shadowGatt.gattCallback).also { links.add(it) })
            // The link comes up a moment after the connect call, as over the air.
            Handler(Looper.getMainLooper()).post { shadowGatt.notifyConnection(pen.mac) }
        }
    }
}
