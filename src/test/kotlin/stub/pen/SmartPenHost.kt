// Stand-in for the smart pen (a BLE device): its registration with Robolectric's Bluetooth shadows.
package stub.pen

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for the smart pen (a BLE device), the part that needs Robolectric: puts a [SmartPen]
 * in reach of Robolectric's Bluetooth shadows. LE scans find its advertisement and name, and a
 * GATT connection to its address reaches it through a [PenGattLink]. Bluetooth must be on.
 */
object SmartPenHost {

    fun install(pen: SmartPen) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val scanner = requireNotNull(adapter.bluetoothLeScanner) { "Bluetooth is off" }
        val device = adapter.getRemoteDevice(pen.mac)
        shadowOf(device).setName(pen.name)
        shadowOf(scanner).addScanResult(pen.scanResult(device))
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val shadowGatt = shadowOf(gatt)
            shadowGatt.addDiscoverableService(pen.service)
            shadowGatt.allowCharacteristicNotification(pen.notifyCharacteristic)
            shadowGatt.setGattCallback(PenGattLink(pen, gatt, shadowGatt.gattCallback))
            // The link comes up a moment after the connect call, as over the air.
            Handler(Looper.getMainLooper()).post { shadowGatt.notifyConnection(pen.mac) }
        }
    }
}
