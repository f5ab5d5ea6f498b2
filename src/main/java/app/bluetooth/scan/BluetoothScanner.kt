/*
 * Runs a Bluetooth LE scan and reports devices whose names match fixed patterns to a ScanListener.
 * startScan stores the listener and launches a coroutine. That coroutine starts the platform scan
 * with this object as its own ScanCallback and posts a timeout on the main-thread handler.
 * stopScan cancels the pending start, the timeout and the scan. The timeout calls stopScan and
 * then reports an error to the listener.
 */
package app.bluetooth.scan

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.os.Handler
import android.os.Looper
import app.ble.gatt.DeviceAddress
import app.pen.scanner.model.DeviceType
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("NewApi")
class BluetoothScanner : ScanCallback() {
    private var scanner: BluetoothLeScanner? = null
    private var callback: ScanListener? = null
    private var scanning = false
    private var startJob: Job? = null
    private val scanTimeoutMillis = 8640000000L
    private val handler = Handler(Looper.getMainLooper())

    private val timeoutRunnable = Runnable {
        onScanTimeout()
    }

    init {
        initScanner()
    }

    interface ScanListener {
        fun onError(errorCode: DeviceAddress)
        fun onDevice(device: BluetoothDevice, deviceType: DeviceType)
    }

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        super.onScanResult(callbackType, result)
        try {
            // Any exception here is caught and ignored, whether it comes from reading the result,
            // checking the name or calling the listener; every match is reported as
            // DeviceType.TQL_T333.
            result!!.device.takeIf { isTargetDevice(it) }?.let { device ->
                callback!!.onDevice(device, DeviceType.TQL_T333)
            }
        } catch (e: Exception) {
        }
    }

    fun startScan(listener: ScanListener) {
        callback = listener
        initScanner()

        if (scanner != null) {
            // Start scanning after a short delay and schedule the timeout
            startJob = GlobalScope.launch {
                delay(500)
                scanner?.startScan(this@BluetoothScanner)
                scanning = true
                // The timeout is posted only after the scan has started, so a stopScan during the
                // 500 ms delay has no timeout to remove, and cancelling the job stops the scan
                // from starting.
                handler.postDelayed(timeoutRunnable, scanTimeoutMillis)
            }
        }
    }

    private fun onScanTimeout() {
        stopScan()
        callback!!.onError(DeviceAddress("扫描超时"))
    }

    fun stopScan() {
        // initScanner runs first so that stopScan can reach a scanner even if startScan was never
        // called.
        initScanner()
        startJob?.cancel()
        handler.removeCallbacks(timeoutRunnable)
        scanner?.stopScan(this)
    }

    private fun initScanner() {
        if (scanner == null) {
            scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
        }
    }

    private fun isTargetDevice(device: BluetoothDevice): Boolean {
        val deviceName = device.name
        // Matching is case-sensitive. The first three patterns may appear anywhere in the name,
        // but RY- must start it, so a name such as X-RY-1 does not match.
        return deviceName.contains("60HW-") ||
                deviceName.contains("60WS-") ||
                deviceName.contains("BBB-") ||
                deviceName.startsWith("RY-")
    }
}
