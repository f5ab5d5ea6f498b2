/*
 * Adapts a Bluetooth pen SDK to the app's PenDevice contract. Commands go out through
 * BleManagerHelper, and the SDK reports back through the listener interfaces this class
 * implements. Those callbacks update the inherited state and info and forward events to the
 * inherited callback. Stroke samples flow from onWriteMoveEvent through handleDot and receiveDot
 * to emitDot, which scales coordinates and inserts pen-up/pen-down pairs when the page changes.
 * The shared offline flag decides whether dots are reported as offline or live, and initialize
 * must run before live strokes are routed here.
 */
package app.pen.base

import app.bluetooth.scan.AppLogger
import app.ble.gatt.Dot
import app.pen.callback.PenCallback
import app.pen.scanner.model.ConnectionState
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import android.app.Application
import android.bluetooth.BluetoothGatt

import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.lanritix.blepen.bean.BlePenBatteryInfo
import com.lanritix.blepen.bean.BlePenBatteryStatus
import com.lanritix.blepen.bean.BlePenInfo
import com.lanritix.blepen.bean.BleStartData
import com.lanritix.blepen.bean.OffLineDataStatus
import com.lanritix.blepen.cmd.CmdClearHistoryData
import com.lanritix.blepen.cmd.CmdGetBatteryStatus
import com.lanritix.blepen.cmd.CmdGetBlePenInfo
import com.lanritix.blepen.cmd.CmdGetOfflineData
import com.lanritix.blepen.cmd.CmdQueryOfflineLength
import com.lanritix.blepen.decode.PaperInfo
import com.lanritix.blepen.decode.PaperXYInfo
import com.lanritix.blepen.decode.XYInfo
import com.lanritix.blepen.exception.PackageWrongException
import com.lanritix.blepen.exception.UnSupportedPaperSpecException
import com.lanritix.blepen.exception.ValidateException
import com.lanritix.blepen.format.DataFormatDao
import com.lanritix.blepen.format.bean.WeldadexBean
import com.lanritix.blepen.helper.BleManagerHelper
import com.lanritix.blepen.helper.HcBle
import com.lanritix.blepen.interfaces.OnBlePenBatteryStatusCallBack
import com.lanritix.blepen.interfaces.OnBlePenInfoCallBack
import com.lanritix.blepen.interfaces.OnClearHistoryDataCallBack
import com.lanritix.blepen.interfaces.OnGetBleDataCallBack
import com.lanritix.blepen.interfaces.OnGetOfflineDataLengthCallBack
import com.lanritix.blepen.interfaces.OnOffLineBleDataCallBack
import com.weldadex.lib.pen.model.DotUnit

class BlePenController : PenDevice(), BleManagerHelper.OnBleConnectListener,
    OnGetBleDataCallBack,
    OnGetOfflineDataLengthCallBack,
    OnOffLineBleDataCallBack,
    OnBlePenInfoCallBack,
    OnBlePenBatteryStatusCallBack {

    companion object {
        /**
         * Shared instance, built eagerly when the companion is first touched.
         */
        val instance = BlePenController()
    }

    /**
     * Set by requestOfflineData and cleared by clearOfflineData or a FINISHED offline status.
     * onWriteMoveEvent reads it to pick between onDotReceived and onDotUpdated.
     */
    private var offline = false

    /**
     * Scaled position of the last emitted dot, starting at 0. receiveDot uses it to place the
     * synthetic PEN_UP on the previous page.
     */
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Page and book of the current stroke. A PEN_DOWN resets them, and a page change inside a
     * stroke moves them to the new page.
     */
    private var lastPageId = 0
    private var lastBookId = 0

    /**
     * Starts the pen SDK over FastBle and routes its live stroke data to this controller.
     */
    fun initialize(application: Application) {
        HcBle.getInstance().init(application, true)
        HcBle.getInstance().setOnGetBleDataCallBack(this)
    }

    override fun clearOfflineData() {
        offline = false
        val cmdClearHistoryData = CmdClearHistoryData(ClearHistoryCallback)
        BleManagerHelper.getInstance().sendDataToBlePen(cmdClearHistoryData)
    }

    override fun connect(): Boolean {
        // Returns false without doing anything if the stored MAC is already connected. Otherwise
        // it starts a connection with this object as listener, so the outcome arrives through
        // onStartConnect, onConnectSuccess or onConnectFail.
        if (BleManagerHelper.getInstance().isConnected(info?.macAddress)) {
            return false
        } else {
            BleManagerHelper.getInstance().connect(info?.macAddress, this)
            return true
        }
    }

    override fun disconnect() {
        BleManagerHelper.getInstance().disconnectBleDevice()
    }

    override fun requestOfflineData() {
        offline = true
        BleManagerHelper.getInstance().sendDataToBlePen(CmdGetOfflineData(true, this))
    }

    override fun queryState(): ConnectionState {
        return state
    }

    override fun requestStatus() {
        BleManagerHelper.getInstance().sendDataToBlePen(CmdGetBlePenInfo(this))
    }

    fun notifyStateChanged() {
        callback?.onStateChanged(state)
    }

    override fun onBlePenBatteryStatus(blePenBatteryInfo: BlePenBatteryInfo?) {
        info?.let {
            // Maps the pen's coarse levels to percentages: FULL 100, LEVEL_2 75, LEVEL_3 50, LOW
            // 25. Any other status, including a null report, gives 55. When info is null the level
            // is left unset.
            it.batteryLevel = when (blePenBatteryInfo?.blePenBatteryStatus) {
                BlePenBatteryStatus.LEVEL_FULL -> 100
                BlePenBatteryStatus.LEVEL_LOW -> 25
                BlePenBatteryStatus.LEVEL_3 -> 50
                BlePenBatteryStatus.LEVEL_2 -> 75
                else -> 55
            }
        }
        callback?.onBatteryChanged(info?.batteryLevel!!)
    }

    override fun onOpenCharacteristicSuccess(bleDevice: BleDevice?) {}

    override fun onConnectFail(bleDevice: BleDevice?, e: BleException?) {
        e?.description
        info?.isConnected = false
        state = ConnectionState.CONNECT_FAILED
        notifyStateChanged()
    }

    override fun onConnectSuccess(bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        info?.isConnected = true
        state = ConnectionState.CONNECTED
        notifyStateChanged()
        // The offline-length query and the battery query run on separate coroutines, 500 ms and
        // 2000 ms after connect. This way they leave at different times rather than back to back.
        GlobalScope.launch {
            delay(500)
            BleManagerHelper.getInstance().sendDataToBlePen(CmdQueryOfflineLength(this@BlePenController))
        }
        GlobalScope.launch {
            delay(2000)
            BleManagerHelper.getInstance().sendDataToBlePen(CmdGetBatteryStatus(this@BlePenController))
        }
    }

    override fun onDisConnected(activeDisconnect: Boolean, bleDevice: BleDevice?, gatt: BluetoothGatt?, status: Int) {
        BleManagerHelper.getInstance().disconnectBleDevice()
        info?.isConnected = false
        // A drop after a successful connect reports DISCONNECTED. A disconnect from any other
        // state, such as CONNECTING, reports CONNECT_FAILED.
        state =
            if (state == ConnectionState.CONNECTED) ConnectionState.DISCONNECTED else ConnectionState.CONNECT_FAILED
        notifyStateChanged()
    }

    override fun onExceptionEvent(e: Exception?) {
        e?.printStackTrace()

        when (e) {
            is UnSupportedPaperSpecException -> {

            }

            is PackageWrongException -> {

            }

            is ValidateException -> {

            }
        }
    }

    override fun onGetOfflineDataLength(len: Int) {
        callback?.onOfflineCount(len)
    }

    override fun onOffLineDataStatus(offLineDataStatus: OffLineDataStatus?) {
        try {
            // On FINISHED, it reports 100 percent, clears the offline flag and sends
            // CmdGetOfflineData with false. On TRANSITTING, the reported progress is always the
            // fixed value 10, not a measured fraction.
            if (offLineDataStatus == OffLineDataStatus.FINISHED) {
                callback?.onOfflineProgress(100)
                offline = false
                BleManagerHelper.getInstance().sendDataToBlePen(CmdGetOfflineData(false, this))
            } else if (offLineDataStatus == OffLineDataStatus.TRANSITTING) {
                callback?.onOfflineTransferring(10)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onGetBlePenInfo(blePenInfo: BlePenInfo?) {}

    override fun onStartConnect() {
        state = ConnectionState.CONNECTING
        notifyStateChanged()
    }

    override fun onWriteMoveEvent(paperXYInfo: PaperXYInfo?) {
        paperXYInfo?.run {
            val paperInfo: PaperInfo = this.paperInfo
            val xyInfo: XYInfo = this.xyInfo
            val weldadexBean = DataFormatDao.getInstance()
                .formatData(this, WeldadexBean::class.java) as WeldadexBean
            var bookId = 0
            //获取书本id
            when (weldadexBean.bookID) {
                "d9f5e405a7f74ed652a8f0b31a87f636" -> bookId = 100
                "8eae4020440c48c698c7b0cb30896011" -> bookId = 101
                "e38b20d81ca04c5fbf70e8ed6f8fb03d" -> bookId = 102
            }
            val dot = Dot()
            dot.BookID = bookId
            dot.PageID = weldadexBean.pageID
            dot.force = xyInfo.pressureValue
            dot.angle = weldadexBean.angle.toInt()
            dot.x = weldadexBean.x
            dot.fx = weldadexBean.fx
            dot.y = weldadexBean.y
            dot.fy = weldadexBean.fy
            dot.timelong = weldadexBean.timelong
            // The formatted type 0 becomes PEN_DOWN and 2 becomes PEN_UP. Every other value is
            // treated as PEN_MOVE.
            when (weldadexBean.type) {
                0 -> dot.type = Dot.ActionType.PEN_DOWN
                2 -> dot.type = Dot.ActionType.PEN_UP
                else -> dot.type = Dot.ActionType.PEN_MOVE
            }
            // The raw pen x/y and the paper size go along unscaled, because scaling happens in
            // receiveDot.
            if (offline) {
                handleDot(dot, true, paperInfo.width, paperInfo.height, xyInfo.x, xyInfo.y)
            } else {
                handleDot(dot, false, paperInfo.width, paperInfo.height, xyInfo.x, xyInfo.y)
            }
        }
    }

    fun handleDot(dot: Dot?, offline: Boolean, paperWidth: Float, paperHeight: Float, x: Float, y: Float) {
        dot ?: return
        receiveDot(dot, offline, paperWidth, paperHeight, x, y)
    }

    fun emitDot(
        timestamp: Long,
        pageId: Int,
        bookId: Int,
        x: Float,
        y: Float,
        force: Int,
        type: Dot.ActionType,
        offline: Boolean,
        paperWidth: Float,
        paperHeight: Float
    ) {
        // Force is carried as an Int on Dot but converted to Float here.
        val dot = DotUnit(
            timestamp = timestamp,
            pageId = pageId,
            bookId = bookId,
            x = x,
            y = y,
            force = force.toFloat(),
            type = type,
            paperWidth = paperWidth,
            paperHeight = paperHeight
        )
        // Offline replays go to onDotReceived and live strokes to onDotUpdated, so listeners can
        // tell the two sources apart.
        if (offline) {
            callback?.onDotReceived(dot)
        } else {
            callback?.onDotUpdated(dot)
        }
    }

    /**
     * Serialized so that concurrent callers cannot interleave updates to lastX, lastY, lastPageId
     * and lastBookId between emits.
     */
    @Synchronized
    fun receiveDot(
        dot: Dot?,
        offline: Boolean,
        paperWidth: Float,
        paperHeight: Float,
        x: Float, y: Float
    ) {
        dot ?: return
        AppLogger.logInfo("onReceiveDot offline: $offline dot-> $dot")
        if (dot.force < 0 && 0 != dot.force) {
            AppLogger.logDebug(
                "PenT222",
                "Pressure=" + dot.force + "  Cut!!!!!"
            )
            return
        }
        // Both axes map onto a 900 × 1277 target. For example, x = 100 on paper 200 wide gives 900
        // / 200 × 100 = 450.
        val xx = scaleCoordinate(x, paperWidth, 900)
        val yy = scaleCoordinate(y, paperHeight, 1277)
        // A PEN_DOWN adopts the dot's page and book. That makes the comparison below equal, so a
        // fresh stroke never triggers the page-change pair.
        if (dot.type == Dot.ActionType.PEN_DOWN) {
            lastPageId = dot.PageID
            lastBookId = dot.BookID
        }
        var pageId = dot.PageID
        var bookId = dot.BookID

        // A non-down dot on a different page than the stroke began splits the stroke. Suppose the
        // stroke is on page 3 with last point (40, 60) and a PEN_MOVE arrives for page 4. First a
        // PEN_UP goes out at (40, 60) on page 3, then a PEN_DOWN at the new point on page 4, then
        // the move itself on page 4.
        if (lastPageId != pageId || lastBookId != bookId) {
            // ACTION_UP lastPage
            emitDot(
                dot.timelong,
                lastPageId,
                lastBookId,
                lastX,
                lastY,
                dot.force,
                Dot.ActionType.PEN_UP,
                offline,
                paperWidth,
                paperHeight
            )

            // ACTION_DOWN nextPage
            emitDot(
                dot.timelong,
                pageId,
                bookId,
                xx,
                yy,
                dot.force,
                Dot.ActionType.PEN_DOWN,
                offline,
                paperWidth,
                paperHeight
            )
            lastPageId = pageId
            lastBookId = bookId
        }


        // Uses lastPageId and lastBookId, which now equal the dot's own after either branch above.
        emitDot(
            dot.timelong,
            lastPageId,
            lastBookId,
            xx,
            yy,
            dot.force,
            dot.type,
            offline,
            paperWidth,
            paperHeight
        )

        //记录X,Y坐标
        lastX = xx
        lastY = yy
    }

    /**
     * 转化触控笔的坐标
     */
    fun scaleCoordinate(point: Float, paperScale: Float, scale: Int): Float {
        // The result is the point times scale / paperScale. Int divided by Float is Float
        // division, so a paperScale of 0 gives an infinite gain rather than an exception.
        val gain = scale / paperScale
        return gain * point
    }

    /**
     * Passed to CmdClearHistoryData by clearOfflineData. The clear result is received here and not
     * forwarded to the callback.
     */
    object ClearHistoryCallback : OnClearHistoryDataCallBack {
        override fun clearHistoryData(success: Boolean) {}
    }

    /**
     * Up and down events are not handled here. Stroke boundaries come instead from the type field
     * of each move event.
     */
    override fun onWriteUpEvent(first: Int, second: Int, third: Long, fourth: Int) {}

    override fun onWriteDownEvent(bleStartData: BleStartData?) {}


}
