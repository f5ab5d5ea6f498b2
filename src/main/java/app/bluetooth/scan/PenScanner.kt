/*
 * Wraps pen discovery over Bluetooth behind one shared instance. `init` checks the device's
 * Bluetooth capability once. `startScan` then registers an adapter-state receiver, stores the
 * caller's callback, can schedule a timed stop, and starts the scanner. If the adapter is off,
 * `startScanning` only turns it on, and the receiver restarts scanning when `STATE_ON` arrives.
 * Found devices pass from `BluetoothScanner` through `scanCallback`, which builds a `PenInfo` for
 * the stored callback. `init` must run before `startScan`, because `application` and
 * `deviceHelper` are only set there.
 */
package app.bluetooth.scan

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import app.ble.gatt.BluetoothCloseDialog
import app.ble.gatt.DeviceAddress
import app.pen.base.PenController
import app.ink.model.PenInfo
import app.pen.scanner.model.DeviceType

class PenScanner {
    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread; `startScan` and
     * `stopScan` both clear all of its pending messages.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var deviceHelper: BluetoothCloseDialog? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Set by `startScan` and cleared by `stopScan`, which treats null as "no scan active" and
     * returns early.
     */
    private var callback: ScanCallback2? = null
    private var scanner: BluetoothScanner? = null
    private var application: Application? = null

    interface ScanCallback2 {
        fun onScanFinished()
        fun onDeviceFound(info: PenInfo)
    }

    fun init(application: Application) {
        this.application = application
        // If `create` yields null, `errorCode` falls back to -1, which does nothing here and makes
        // `startScan` return false.
        deviceHelper = BluetoothCloseDialog.create(application)
        // 30001: no Bluetooth, 30002: no BLE support
        when (deviceHelper?.errorCode ?: -1) {
            30001 -> {
                Toast.makeText(application, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show()
            }
            30002 -> {
                Toast.makeText(application, "该设备不支持BLE", Toast.LENGTH_SHORT).show()
            }
            -1 -> {
            }
            else -> {
                // Any code other than the three handled above initializes `PenController` with the
                // application.
                PenController.INSTANCE.initialize(application)
            }
        }
    }

    fun stopScan() {
        AppLogger.logError(TAG, "stop scan")
        // A repeated call, or a call before any `startScan`, does nothing because `callback` is
        // null.
        if (callback == null) {
            return
        }
        stopScanner()
        try {
            // `unregisterReceiver` throws `IllegalArgumentException` for a receiver that is not
            // registered; the catch swallows it.
            application?.unregisterReceiver(stateReceiver)
        } catch (ex: Exception) {
        }
        callback = null
        // Cancels a pending timeout so it cannot report `onScanFinished` after a manual stop.
        handler.removeCallbacksAndMessages(null)
    }

    fun stopScanner() {
        // Before `init`, `application` is null, so no adapter is found unless one is cached, and
        // nothing is stopped.
        val bluetoothAdapter = getBluetoothAdapter(application)
        bluetoothAdapter?.let {
            if (it.isEnabled) {
                scanner?.stopScan()
            }
        }
    }

    // Display name built from the last five characters of the MAC address
    private fun makeDeviceName(macAddress: String): String {
        var macAddress = macAddress
        // Example: "AA:BB:CC:DD:EE:FF" keeps "EE:FF", loses its colon, and becomes
        // "SmartPen-EEFF"; strings of five characters or fewer are used whole.
        if (macAddress.length > 5) {
            macAddress = macAddress.substring(macAddress.length - 5, macAddress.length)
        }
        macAddress = macAddress.replace(":", "")
        return "SmartPen-" + macAddress
    }

    fun startScan(callback: ScanCallback2, timeout: Int = 0): Boolean {
        val stateIntentFilter = IntentFilter()
        stateIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        // The receiver and callback are set before the error code is checked, so even a start that
        // returns false is undone by `stopScan`.
        application?.registerReceiver(stateReceiver, stateIntentFilter)
        AppLogger.logError(TAG, "start scan")
        // Drops any timeout left from an earlier call before a new one may be scheduled.
        handler.removeCallbacksAndMessages(null)
        this.callback = callback
        val errorCode = deviceHelper?.errorCode ?: -1
        AppLogger.logError(TAG, errorCode.toString())
        return when (errorCode) {
            30001 -> {
                Toast.makeText(application, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show()
                false
            }
            30002 -> {
                Toast.makeText(application, "该设备不支持BLE", Toast.LENGTH_SHORT).show()
                false
            }
            -1 -> {
                false
            }
            else -> {
                // The timeout is in milliseconds, so 10000 stops the scan after ten seconds; 0 or
                // less leaves it running until `stopScan`.
                if (timeout > 0) {
                    handler.postDelayed({
                        // Captured first, because `stopScan` nulls `this.callback`; without this
                        // capture, `onScanFinished` would never reach the caller.
                        val finishedCallback = this.callback
                        stopScan()
                        finishedCallback?.onScanFinished()
                    }, timeout.toLong())
                }
                startScanning()
                true
            }
        }
    }

    private fun startScanning() {
        val bluetoothAdapter = getBluetoothAdapter(application)
        bluetoothAdapter?.let {
            if (!it.isEnabled) {
                // Scanning resumes from the state receiver once Bluetooth is on
                AppLogger.logError(TAG, "bluetooth is closed.starting...")
                // Returns without scanning; the `STATE_ON` broadcast later calls this method
                // again.
                it.enable()
                return
            }
            // Created once on first use and reused for later scans.
            if (scanner == null) {
                scanner = BluetoothScanner()
            }
            scanner?.startScan(scanCallback)
        }
    }

    private val scanCallback: BluetoothScanner.ScanListener = object : BluetoothScanner.ScanListener {
        override fun onDevice(device: BluetoothDevice, type: DeviceType) {
            device.let {
                // `TQL_T333` devices keep their advertised name; every other type gets a name
                // derived from its MAC address.
                if (type == DeviceType.TQL_T333) {
                    val item = PenInfo(it.name, it.address, type)
                    callback?.onDeviceFound(item)
                } else {
                    val item = PenInfo(makeDeviceName(it.address), it.address, type)
                    callback?.onDeviceFound(item)
                }
            }
        }

        override fun onError(address: DeviceAddress) {
            address.address?.let {
                AppLogger.logError(TAG, it)
            }
            // Reports the scan as finished to the caller, but `callback` stays set until
            // `stopScan` runs.
            callback?.onScanFinished()
        }
    }

    fun getBluetoothAdapter(context: Context?): BluetoothAdapter? {
        // Uses the cached adapter when it is set; otherwise looks one up on each call, through
        // `BluetoothManager` on API 18 and later.
        bluetoothAdapter?.let {
            return it
        }
        return if (context != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            } else {
                BluetoothAdapter.getDefaultAdapter()
            }
        } else null
    }

    private val stateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing extra defaults to `STATE_OFF`, which only logs.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF)) {
                        BluetoothAdapter.STATE_OFF -> {
                            AppLogger.logDebug(TAG, "Bluetooth state -> OFF")
                        }
                        BluetoothAdapter.STATE_ON -> {
                            AppLogger.logDebug(TAG, "Bluetooth state -> ON")
                            // Any switch to ON while the receiver is registered restarts scanning,
                            // including one made by the user.
                            startScanning()
                        }
                        BluetoothAdapter.STATE_TURNING_OFF -> {
                            AppLogger.logDebug(TAG, "Bluetooth state -> TURNING_OFF")
                        }
                        BluetoothAdapter.STATE_TURNING_ON -> {
                            AppLogger.logDebug(TAG, "Bluetooth state -> TURNING_ON")
                        }
                    }
                }
            }
        }
    }

    companion object {
        private val TAG = PenScanner::class.java.simpleName

        /**
         * One shared scanner, so its callback and receiver state are shared by every caller.
         */
        val instance = PenScanner()
    }
}
