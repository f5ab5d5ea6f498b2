/*
 * Bridges a GATT pen client to the app callback: connection events update `state` and report it,
 * while live and offline dots pass through `processDot`, which sorts each dot into pen-down,
 * pen-move or pen-up by force. `processDot` then maps the dot's coordinates into a 1000-by-1414
 * space chosen by book and page, and emits each result as a `DotUnit`. Stroke state lives in
 * `penDown`, `pageId`, `bookId` and the last converted point, and `processDot` reads it on every
 * dot. `penCommAgent` must be assigned before any call that uses it.
 */
package app.pen.base

import app.ble.gatt.Dot
import app.ble.gatt.ElementCode
import app.ble.gatt.GattClient
import app.ble.gatt.PenStatus
import ble.callback.BleConnectCallback
import app.bluetooth.scan.AppLogger
import app.pen.scanner.model.ConnectionState
import com.weldadex.lib.pen.model.DotUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PenConnector : PenDevice(), BleConnectCallback {

    companion object {
        val instance: PenConnector = PenConnector()
        /**
         * Lives in the companion, so every instance shares it; it marks whether a stroke is open,
         * and only dots with zero force clear it.
         */
        private var penDown: Boolean = false
    }

    /**
     * Book and page of the current stroke, set at each pen-down and compared with every later dot
     * to detect a page change.
     */
    private var pageId: Int = 0
    private var bookId: Int = 0
    /**
     * Converted position of the previous emitted dot, used for the extra pen-up when a stroke
     * crosses pages.
     */
    private var lastX2: Float = 0f
    private var lastY2: Float = 0f

    /**
     * Calling any method that uses this before it is assigned throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var penCommAgent: GattClient

    override fun clearOfflineData() = penCommAgent.clearRecords()

    override fun connect(): Boolean {
        // Returns false and leaves `state` unchanged while an attempt to the same address is
        // already running.
        if (penCommAgent.isConnecting(info?.macAddress)) return false
        val connected = penCommAgent.connect(info?.macAddress)
        // CONNECTING only means the attempt started; `onConnected`, `onConnectFailed` or
        // `onDisconnected` set the outcome later.
        state = if (connected) ConnectionState.CONNECTING else ConnectionState.CONNECT_FAILED
        notifyStateChanged()
        return connected
    }

    override fun disconnect() {
        penCommAgent.disconnect(info?.macAddress)
    }

    override fun requestOfflineData() {
        // Offline transfer only begins here: progress comes back through `onOfflineProgress` and
        // dots through `onOfflineDot`.
        penCommAgent.setUploading(true)
    }

    override fun onOfflineDownloadFinished(finished: Boolean) {
        AppLogger.logError("onFinishedOfflineDownload -> $finished")
        // A false result reports nothing, so the caller sees no 100% progress.
        if (finished)
            callback?.onOfflineProgress(100)
    }

    override fun queryState(): ConnectionState = state

    override fun requestStatus() = penCommAgent.requestStatus()

    override fun onOfflineDownloadStarted(started: Boolean) {
        AppLogger.logError("onStartOfflineDownload -> $started")
    }

    override fun setAutoConnect(autoConnect: Boolean) {}

    override fun onOfflineDot(dot: Dot?) {
        processDot(dot, true)
    }

    override fun setDebug(debug: Boolean) {}

    override fun onDisconnected() {
        AppLogger.logInfo("Morgan", "onDisconnected")
        info?.isConnected = false
        // A drop from CONNECTED counts as DISCONNECTED; a drop from any other state, such as
        // CONNECTING, counts as a failed connection.
        state =
            if (state == ConnectionState.CONNECTED) ConnectionState.DISCONNECTED else ConnectionState.CONNECT_FAILED
        notifyStateChanged()
    }

    override fun onOfflineProgress(progress: Int) {
        AppLogger.logError("onReceiveOfflineProgress -> $progress")
        callback?.onOfflineProgress(progress)
    }

    override fun onPenMemory(memoryUsed: Int) {
        callback?.onMemoryUsed(memoryUsed)
    }

    override fun setRetry(retry: Boolean) {}

    override fun setSecure(secure: Boolean) {}

    override fun setServiceUuid(serviceUUID: String?) {}

    override fun onLiveDot(dot: Dot?) {
        // Null live dots stop here; offline nulls reach `processDot`, and `dot?.apply` skips them
        // there.
        dot?.let { processDot(it, false) }
    }

    override fun setName(name: String?) {}

    override fun setPackLength(packLength: Int) {}

    override fun onPenStatus(status: PenStatus?) {
        AppLogger.logInfo(
            "onReceivePenAllStatus : $status" + "-> $status"
        )
        status?.let {
            info?.batteryLevel = it.mPenBattery
            callback?.onBatteryChanged(info?.batteryLevel!!)
        }
    }

    override fun setForeground(foreground: Boolean) {}

    override fun setScanning(scanning: Boolean) {}

    override fun setFilter(filter: String?) {}

    override fun setAddress(address: String?) {}

    override fun setScanConfig(scanConfig: ElementCode?) {}

    override fun setCharacteristicNotify(notify: Boolean) {}

    override fun setInterval(minInterval: Int, maxInterval: Int) {}

    override fun setMtu(mtu: Int) {}

    override fun setUuid(uuid: String?) {}

    override fun setBackground(background: Boolean) {}

    override fun setWindow(window: Int) {}

    override fun setCancelable(cancelable: Boolean) {}

    override fun setQueued(queued: Boolean) {}

    override fun setSplitSize(size: Int) {}

    override fun setPriority(priority: Int) {}

    override fun setDelay(delay: Long) {}

    override fun setEnabled(enabled: Boolean?) {}

    override fun setCompress(compress: Boolean) {}

    override fun setVerbose(verbose: Boolean) {}

    override fun setPriorityLevel(priorityLevel: Int) {}

    override fun setDelayMs(delay: Int) {}

    override fun setNotify(notify: Boolean) {}

    override fun setWakeLock(wakeLock: Boolean) {}

    override fun setAutoReconnect(autoReconnect: Boolean) {}

    override fun setLogEnabled(logEnabled: Boolean) {}

    override fun setTimeout(timeout: Int) {}

    override fun onConnecting() {}

    override fun onConnectFailed() {
        AppLogger.logInfo("Morgan", "onConnectFailed")

        info?.isConnected = false
        state = ConnectionState.CONNECT_FAILED
        notifyStateChanged()
    }

    override fun onConnected() {
        info?.isConnected = true
        state = ConnectionState.CONNECTED
        notifyStateChanged()
        // Streaming is turned off and services are discovered first. Status and notifications
        // follow 2000 ms later on `GlobalScope`, a coroutine not bound to this object's lifetime.
        penCommAgent.setStreaming(false)
        penCommAgent.discoverServices()
        GlobalScope.launch {
            delay(2000)
            penCommAgent.requestStatus()
            penCommAgent.setNotify(true)
        }
    }

    /**
     * Does nothing when no callback is set.
     */
    fun notifyStateChanged() {
        callback?.onStateChanged(state)
    }

    // 处理点数据
    @Synchronized
    fun processDot(dot: Dot?, offline: Boolean) {
        // Synchronized on this instance, so live and offline callbacks change the stroke state one
        // dot at a time.
        dot?.apply {
            AppLogger.logInfo("onReceiveDot offline: $offline" + " dot-> $dot")
            val mX: Float
            val mY: Float
            when {
                // A dot with negative force is dropped before any state changes, so it leaves the
                // stroke open and `lastX2`/`lastY2` unchanged.
                force < 0 && force != 0 -> {
                    AppLogger.logDebug(
                        "PenT111",
                        "Pressure=$force" + "  Cut!!!!!"
                    )
                    return
                }
                force > 0 -> {
                    // Inside an open stroke, any dot the device did not mark PEN_DOWN is
                    // relabelled PEN_MOVE; the first positive dot after an up becomes PEN_DOWN.
                    if (penDown && type != Dot.ActionType.PEN_DOWN) {
                        type = Dot.ActionType.PEN_MOVE
                    } else {
                        penDown = true
                        type = Dot.ActionType.PEN_DOWN
                    }
                }
                else -> {
                    penDown = false
                    type = Dot.ActionType.PEN_UP
                }
            }
            val r = x
            val u = y
            // `fx` and `fy` add hundredths: `x` 12 with `fx` 34 gives 12.34.
            val aX = r + fx.toFloat() / 100
            val aY = u + fy.toFloat() / 100

            // Each branch subtracts an offset and scales into 0..1000 by 0..1414. For BookID 3 on
            // an odd page, `aX` 3.8 gives `mX` 0, and `aX` 3.8 + 66.43537 gives 1000.
            if (BookID == 3) {
                if (PageID % 2 == 1) {
                    mX = 1000 * (aX - 3.8f) / 66.43537f
                    mY = 1414 * (aY - 2) / 101.75897f
                } else {
                    mX = 1000 * (aX - 0.1f) / 66.43537f
                    mY = 1414 * (aY - 2) / 101.75897f
                }
            } else if (BookID == 4) {
                if (PageID % 2 == 1) {
                    mX = 1000 * (aX - 3.6f) / 101.1294f
                    mY = 1414 * (aY - 1.8f) / 145.36996f
                } else {
                    mX = 1000 * (aX - 0.0f) / 101.1294f
                    mY = 1414 * (aY - 1.8f) / 145.36996f
                }
            } else if (BookID == 0) {
                mX = 1000 * (aX - 0.0f) / 108.51111f
                mY = 1414 * (aY - 0.0f) / 152.63846f
            } else {
                mX = 1000 * (aX - 0.0f) / 109.24928f
                mY = 1414 * (aY - 1.8f) / 152.63846f
            }
            val convertX = 1.0f * mX
            val convertY = 1.0f * mY
            // A stroke's page is fixed at its pen-down, so later dots are compared against it.
            if (type == Dot.ActionType.PEN_DOWN) {
                pageId = PageID
                bookId = BookID
            }

            // When a dot reports another book or page, the old page gets a pen-up at the last
            // point and the new page gets a pen-down at this point. Both use this dot's force and
            // time, and the dot itself is then emitted with its own type.
            if (pageId != PageID || bookId != BookID) {
                emitUnit(timelong, pageId, bookId, lastX2, lastY2, force, Dot.ActionType.PEN_UP, offline)
                emitUnit(timelong, PageID, BookID, convertX, convertY, force, Dot.ActionType.PEN_DOWN, offline)

                pageId = PageID
                bookId = BookID
            }
            emitUnit(timelong, pageId, bookId, convertX, convertY, force, this.type, offline)

            // Updated for every emitted dot, pen-ups included.
            lastX2 = convertX
            lastY2 = convertY
        }
    }

    /**
     * Copies the values into a new `DotUnit`. Offline units go to `onDotReceived` and live ones to
     * `onDotUpdated`, so each stream reaches its own handler.
     */
    fun emitUnit(timelong: Long, pageID: Int, bookID: Int, x: Float, y: Float, force: Int, type: Dot.ActionType, offline: Boolean) {
        val unit = DotUnit().apply {
            timestamp = timelong
            pageId = pageID
            bookId = bookID
            this.x = x
            this.y = y
            this.force = force.toFloat()
            this.type = type
        }
        if (offline) callback?.onDotReceived(unit) else callback?.onDotUpdated(unit)
    }

    override fun onOfflineDataList(length: Int) {
        AppLogger.logError("onOfflineDataList -> $length")
        // Passes on the number of offline records the pen reports.
        callback?.onOfflineCount(length)
    }

    override fun onBattery(i: Int, fromBatteryOrDot: Boolean) {
        AppLogger.logInfo("onReceivePenBattery : $i" + "-> $i")
        // Stores the level on `info` and forwards the stored value, the same path `onPenStatus`
        // uses.
        info?.batteryLevel = i
        callback?.onBatteryChanged(info?.batteryLevel!!)
    }

}
