/*
 * Singleton that manages one pen connection at a time. connectPen picks one of three controllers
 * by DeviceType and attaches PenEventHandler as its callback. Live dots pass through dotFilter and
 * are cached on the main thread. Offline dots go to the cache and to offlineDataListener. On
 * connect, the pen's address and nib mode are saved and a periodic status poll starts. On
 * disconnect with Bluetooth enabled, a rescan runs and found pens are pushed to the cache holder's
 * listener, whose answer comes back through ConnectResultListener. initialize must run before any
 * event that touches application.
 */
package app.bluetooth.scan

import android.app.Application
import android.bluetooth.BluetoothAdapter
import app.cache.holder.CacheHolder
import app.cache.holder.PageStrokeListener
import app.cache.store.DotCacheHelper
import app.cache.store.PreferenceStore
import app.ble.gatt.GattClient
import app.ink.model.BatteryLevelWrapper
import app.ink.model.PenInfo
import app.pen.base.BlePenController
import app.pen.base.PenConnector
import app.pen.base.PenController
import app.pen.base.PenDevice
import app.pen.callback.DotCallback
import app.pen.callback.PenCallback
import app.pen.scanner.model.ConnectionState
import app.pen.scanner.model.DeviceType
import com.hwangjr.rxbus.RxBus
import com.weldadex.lib.pen.model.DotUnit
import java.lang.ref.WeakReference
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PenManager private constructor() {
    private var penConnection: PenDevice? = null
    /**
     * Two threads, used here only by the heartbeat task scheduled in startHeartbeat.
     */
    private val scheduler: ScheduledExecutorService = Executors.newScheduledThreadPool(2)
    private var heartbeatFuture: ScheduledFuture<*>? = null
    /**
     * Lateinit, so the negative-force path in onDotUpdated throws if it runs before initialize has
     * set this.
     */
    private lateinit var application: WeakReference<Application>
    /**
     * Filled only by enqueueDot and emptied by drainDotQueue or clearDotQueue; the event handler
     * never feeds it.
     */
    private val dotQueue = LinkedBlockingQueue<DotUnit>()
    /**
     * While this is null, every live dot is dropped, because onDotUpdated treats a missing filter
     * as a rejection.
     */
    private var dotFilter: ((DotUnit) -> Boolean)? = null

    /**
     * Set by a "-1" answer and cleared by most other events; the delayed re-push after "-1" checks
     * it, so any event in that second cancels the retry.
     */
    private var reconnecting = false
    /**
     * Holds at most one entry per macAddress; it is cleared when a scan starts, on resetPenScan
     * and on disconnect.
     */
    private val foundPens = mutableListOf<PenInfo>()
    private val penEventHandler = PenEventHandler()
    var progressCallback: ((Int) -> Unit)? = null
    var percentCallback: ((Int) -> Unit)? = null
    var offlineDataListener: DotCallback? = null

    private val scanListener = object : PenScanner.ScanCallback2 {
        override fun onDeviceFound(penInfo: PenInfo) {
            AppLogger.logError("onPenFound1", penInfo.macAddress)
            if (!foundPens.any { it.macAddress == penInfo.macAddress }) {
                foundPens.add(penInfo)
                AppLogger.logError("onPenFound", penInfo.macAddress)
                // A newly found pen cancels a pending "-1" retry, and the list it pushes carries
                // reconnecting = false.
                reconnecting = false
                pushPenList()
            }
        }

        override fun onScanFinished() {}
    }

    /**
     * A new instance is created for each push. The listener answers with a string code that
     * decides what happens next.
     */
    inner class ConnectResultListener : PageStrokeListener {
        override fun onPageStroke(result: String?, penInfo: PenInfo?) {
            when (result) {
                null -> {}

                "-1" -> {
                    reconnecting = true
                    GlobalScope.launch {
                        delay(1000)
                        if (reconnecting) {
                            pushPenList()
                        }
                    }
                }

                "0", "1" -> {
                    reconnecting = false
                    // penInfo is asserted non-null, so a "0" or "1" answer without a pen throws a
                    // NullPointerException.
                    instance.connectPen(penInfo!!.name, penInfo.macAddress, penInfo.penType)
                }

                else -> {
                    // Any other non-null code means the chosen pen cannot be used; subscribers
                    // learn this through the RxBus event.
                    reconnecting = false
                    RxBus.get().post("connect_not_exist")
                }
            }
        }
    }

    private inner class PenEventHandler : PenCallback {

        override fun onDotUpdated(unit: DotUnit) {
            // A dot with negative force only triggers a toast and is not cached.
            if (unit.force < 0) {
                GlobalScope.launch(Dispatchers.Main) {
                    application.get()?.let {
                        ToastHelper.showToast(it, "type is null")
                    }
                }
                return
            }

            GlobalScope.launch(Dispatchers.Main) {
                // The filter runs on the main thread; passes is false when no filter is set.
                val passes = dotFilter?.invoke(unit) ?: false
                if (passes) {
                    DotCacheHelper.handleDot(unit)
                }
            }
        }

        override fun onDotReceived(unit: DotUnit) {
            // Offline dots skip dotFilter and are cached on the caller's thread before being
            // forwarded on the main thread.
            DotCacheHelper.handleDot(unit)
            AppLogger.logInfo(TAG, "onOfflineDataReceive -> $unit")
            GlobalScope.launch(Dispatchers.Main) { offlineDataListener?.onDot(unit) }
        }

        override fun onOfflineProgress(progress: Int) {
            AppLogger.logInfo(TAG, "onOfflineDataReceiveProgress -> $progress")
            GlobalScope.launch(Dispatchers.Main) { offlineDataListener?.onOfflineProgress(progress) }
        }

        override fun onOfflineCount(count: Int) {
            AppLogger.logInfo(TAG, "onOfflineDataCount -> $count")
            GlobalScope.launch(Dispatchers.Main) { offlineDataListener?.onOfflineCount(count) }
        }

        override fun onOfflineTransferring(progress: Int) {
            AppLogger.logInfo(TAG, "onOfflineDataDownloadProgress -> $progress")
            GlobalScope.launch(Dispatchers.Main) { offlineDataListener?.onOfflineTransferring(progress) }
        }

        override fun onBatteryChanged(level: Int) {
            AppLogger.logError(TAG, "batteryLevel -> $level")
            RxBus.get().post("battery_achieved", BatteryLevelWrapper(level))
            GlobalScope.launch(Dispatchers.Main) { percentCallback?.invoke(level) }
        }

        override fun onMemoryUsed(memoryUsed: Int) {
            // Unlike the other callbacks, this one is invoked on the caller's thread, not posted
            // to the main thread.
            progressCallback?.invoke(memoryUsed)
        }

        override fun onStateChanged(state: ConnectionState) {
            AppLogger.logError(state.toString())
            RxBus.get().post("connect_state", state)

            // Read before the state is handled, so the DISCONNECTED branch can still log the
            // address after it nulls penConnection.
            val macAddress = penConnection?.info?.macAddress
            val deviceType = penConnection?.info?.penType
            // Maps the pen type to the stored nib mode; for example, a TQL_T222 pen saves 2, and
            // an unknown type saves 0.
            val nibMode = when (deviceType) {
                DeviceType.TQL_T111 -> 1
                DeviceType.TQL_T222 -> 2
                DeviceType.TQL_T333 -> 3
                else -> 0
            }

            when (state) {
                ConnectionState.CONNECTING -> {
                    AppLogger.logError("connecting to $macAddress")
                }
                ConnectionState.CONNECTED -> {
                    // If no address is known, nothing is saved and no heartbeat starts.
                    macAddress?.let {
                        resetPenScan()
                        setLastConnectedPenAddress(it)
                        setLastConnectedPenType(nibMode)
                        reconnecting = false

                        // The first status poll comes 500 ms after scheduling, so about one second
                        // after CONNECTED; later polls follow every 60 seconds.
                        GlobalScope.launch {
                            delay(500)
                            startHeartbeat(60000L)
                        }
                    }
                }
                ConnectionState.DISCONNECTED -> {
                    penConnection = null
                    reconnecting = false
                    foundPens.clear()
                    AppLogger.logError("$macAddress disconnected.")
                    // Only when an adapter exists and is enabled does this branch cancel the
                    // heartbeat and try to rescan.
                    BluetoothAdapter.getDefaultAdapter()?.let {
                        if (it.isEnabled) {
                            cancelHeartbeat()
                            reconnectLastPen()
                        }
                    }
                }
                // A failed connect clears the connection but, unlike a disconnect, starts no
                // rescan.
                ConnectionState.CONNECT_FAILED -> {
                    penConnection = null
                    reconnecting = false
                    AppLogger.logError("connect failed.")
                }
                else -> {}
            }
        }
    }

    val connectedPen: PenInfo?
        get() = penConnection?.info

    /**
     * Reports DISCONNECTED when there is no connection, no info, or a stored DISCONNECTED state;
     * otherwise it asks the device through queryState.
     */
    val connectionState: ConnectionState
        get() = penConnection?.takeIf { it.info != null && it.state != ConnectionState.DISCONNECTED }
            ?.queryState()
            ?: ConnectionState.DISCONNECTED

    val lastConnectedPenAddress: String?
        get() = PreferenceStore.getString("key_last_connected_pen_address")

    fun initialize(application: Application) {
        this.application = WeakReference(application)
        PreferenceStore.init(application)
        PenScanner.instance.init(application)
        PenConnector.instance.penCommAgent = GattClient(application, PenConnector.instance)
        BlePenController.instance.initialize(application)
    }

    /**
     * An unsupported type returns false from inside the when, leaving penConnection unchanged. The
     * three controllers are shared instances, so their info and callback are overwritten on each
     * call.
     */
    fun connectPen(name: String, macAddress: String, penType: DeviceType): Boolean {
        val penInfo = PenInfo(name, macAddress, penType)

        penConnection = when (penType) {
            DeviceType.TQL_T111 -> PenConnector.instance
            DeviceType.TQL_T222 -> BlePenController.instance
            DeviceType.TQL_T333 -> PenController.INSTANCE
            else -> return false
        }?.apply {
            info = penInfo
            callback = penEventHandler
        }

        // Returns true only when the controller's connect() reports true.
        return penConnection?.connect() == true
    }

    fun clearOfflineData() {
        penConnection?.clearOfflineData()
    }

    fun clearLastConnectedPenAddress() {
        PreferenceStore.remove("key_last_connected_pen_address")
    }

    fun pollPenStatus() {
        penConnection?.requestStatus()
    }

    fun reconnectLastPen() {
        // connectionState is read twice, so queryState may run twice.
        if (connectionState != ConnectionState.CONNECTED && connectionState != ConnectionState.CONNECTING) {
            // Without a saved address no scan starts. The scan itself is not limited to that
            // address, so every pen found is pushed.
            if (!lastConnectedPenAddress.isNullOrEmpty()) {
                foundPens.clear()
                PenScanner.instance.startScan(scanListener)
            }
        }
    }

    private fun pushPenList() {
        // The listener gets a copy of the list and a fresh ConnectResultListener. Nothing happens
        // if the cache or its listener is null.
        CacheHolder.getInstance().cache?.listener?.onStrokeUpdate(reconnecting, ConnectResultListener(), foundPens.toList())
    }

    fun setDotFilter(fn: (DotUnit) -> Boolean) {
        dotFilter = fn
    }

    fun removeDotFilter(fn: (DotUnit) -> Boolean) {
        // Clears the filter only when the given function equals the stored one, so callers must
        // pass the same function object they set.
        if (dotFilter == fn) {
            dotFilter = null
        }
    }

    fun clearDotQueue() {
        dotQueue.clear()
    }

    fun requestOfflineData() {
        penConnection?.requestOfflineData()
    }

    fun disconnectPen() {
        penConnection?.disconnect()
    }

    private fun cancelHeartbeat() {
        heartbeatFuture?.cancel(true)
    }

    fun resetPenScan() {
        PenScanner.instance.stopScan()
        foundPens.clear()
    }

    fun setLastConnectedPenAddress(macAddress: String) {
        PreferenceStore.putString("key_last_connected_pen_address", macAddress)
    }

    fun setLastConnectedPenType(nibMode: Int) {
        PreferenceStore.putInt("key_last_connected_pen_type", nibMode)
    }

    fun enqueueDot(dot: DotUnit) {
        dotQueue.offer(dot)
    }

    /**
     * Hands every queued dot to [onDot], then null once the queue is empty.
     */
    fun drainDotQueue(onDot: (DotUnit?) -> Unit) {
        // onDot receives null exactly once, at the end. Dots enqueued while draining are handed
        // over too, before the null.
        var dot: DotUnit?
        while (true) {
            dot = dotQueue.poll()
            onDot(dot)
            if (dot == null) break
        }
    }

    /**
     * Start a periodic background ping hook
     */
    private fun startHeartbeat(periodMillis: Long) {
        // Each call cancels and replaces the stored future. If a poll throws, the executor
        // suppresses all later runs of this task.
        cancelHeartbeat()
        // If a previous future exists, the call above cancels it first, so only one heartbeat runs
        // at a time.
        heartbeatFuture = scheduler.scheduleAtFixedRate(
            { pollPenStatus() },
            /* initialDelay */ 500L,
            /* period       */ periodMillis,
            TimeUnit.MILLISECONDS
        )
    }

    companion object {
        val TAG: String = PenManager::class.java.simpleName
        /**
         * Exposed as a static field for Java callers; getInstance returns the same object.
         */
        @JvmField
        val instance: PenManager = PenManager()

        fun getInstance(): PenManager = instance
    }
}
