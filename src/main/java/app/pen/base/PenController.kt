/*
 * Connects the app to the pen SDK's controller and turns every pen dot, live or read back from
 * offline memory, into `DotUnit` events for the inherited `callback`. Both SDK dot paths go into
 * `processDot`, which maps the SDK book number to an app book ID and the action code to a `Dot`.
 * `handleDot` then fixes stroke starts, picks a pattern ID and coordinate mapping by book, looks
 * up the touched cell and emits through `emitUnit`. Connection state lives in the inherited
 * `state` and `info`, and `msgListener` and `disconnect` update it. `initialize` must run first,
 * because `iPenCtrl` is `lateinit`.
 */
package app.pen.base

import app.ble.gatt.Dot
import app.bluetooth.scan.AppLogger
import app.pen.time.WordCoordinateManager
import app.pen.scanner.model.ConnectionState
import android.app.Application
import com.galvero.pen.DPenCtrl
import com.galvero.pen.PaperSize
import com.galvero.pen.penmsg.IAFPenDotListener
import com.galvero.pen.penmsg.IAFPenMsgListener
import com.galvero.pen.penmsg.IAFPenOfflineDataListener
import com.galvero.pen.penmsg.PenMsg
import com.galvero.structure.AFDot
import com.weldadex.lib.pen.model.DotUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

class PenController : PenDevice(), IAFPenDotListener, IAFPenOfflineDataListener {

    companion object {
        /**
         * Shared instance created with the companion; `initialize` must still be called on it
         * before any other method touches `iPenCtrl`.
         */
        val INSTANCE = PenController()

        /**
         * True while an offline batch is being read, and false once progress reaches 100 or
         * message type 11 arrives; `processDot` passes it on, so it decides between
         * `onDotReceived` and `onDotUpdated`.
         */
        var offlineSyncing: Boolean = false

        /**
         * Running total of the `readCnt` values from offline batches, reset to zero by
         * `requestOfflineData`.
         */
        private var offlineReceivedCount: Int = 0
        fun ignoreCount(count: Int) {
            // 暂不处理
        }

        /**
         * Kept in the companion, so it is shared by every instance; `handleDot` turns each
         * PEN_DOWN after the first into PEN_MOVE until a PEN_UP sets this back to true.
         */
        private var isStrokeStart = true // 标记是否为笔画起始
    }

    private lateinit var iPenCtrl: DPenCtrl

    /**
     * Previous SDK dot of the current stroke on the same book and page, cleared on pen up or when
     * the book or page changes.
     */
    private var lastDot: AFDot? = null

    /**
     * Mapped position of the last emitted dot, reused as the point of the pen-up sent when a
     * stroke crosses to another page or book.
     */
    private var lastX = 0f
    private var lastY = 0f
    private var lastPageId = 0
    private var lastBookId = 0

    /**
     * Fallback that forces DISCONNECTED one second after `disconnect`; it is cancelled by a
     * message of type 2 or by the next `disconnect`.
     */
    private var disconnectJob: Job? = null


    private val msgListener = object : IAFPenMsgListener {
        override fun onReceiveMessage(msg: PenMsg?) {
            AppLogger.logError("Tomas", "SmartPen connect getPenMsgType: ${msg?.getPenMsgType()}")
            when (msg?.penMsgType) {
                5 -> {

                }

                2 -> {
                    // Uses the same lock as the disconnect fallback and `handleDot`, so cancelling
                    // the job and setting CONNECTED cannot interleave with the fallback's
                    // check-and-set.
                    synchronized(this@PenController) {
                        disconnectJob?.cancel()
                        info?.isConnected = true
                        state = ConnectionState.CONNECTED
                        notifyStateChanged()
                    }
                    AppLogger.logError("Tomas", "iPenCtrl.offlineAvailableCn->${iPenCtrl.offlineAvailableCnt}")
                    callback?.onOfflineCount(iPenCtrl.offlineAvailableCnt)
                }

                4 -> {
                    info?.isConnected = false
                    state = ConnectionState.DISCONNECTED
                    notifyStateChanged()
                }

                3,
                176,
                6 -> {
                    AppLogger.logError("Tomas", "SmartPen connect: CONNECT_FAILED")
                    info?.isConnected = false
                    state = ConnectionState.CONNECT_FAILED
                    notifyStateChanged()
                }

                9 -> {
                    val jsonObject = msg.contentByJSONObject
                    // `getInt` from org.json throws if the key is absent, and `ignoreCount` does
                    // nothing with the value; the step that matters is the refreshed count sent
                    // next.
                    ignoreCount(jsonObject.getInt("INT_DOTS_MEMORY_OFFSET"))
                    callback?.onOfflineCount(iPenCtrl.offlineAvailableCnt)
                }

                10 -> {
                    val jsonObject = msg.contentByJSONObject
                    val flashUsed = jsonObject.getInt("LONG_FLASH_USED")
                    callback?.onMemoryUsed(flashUsed)
                }

                7 -> {
                    val jsonObject = msg.contentByJSONObject
                    info?.batteryLevel = jsonObject.getInt("INT_BATT_VAL")
                    // With a null `info`, the `!!` throws here instead of reporting a level.
                    callback?.onBatteryChanged(info?.batteryLevel!!)
                }

                11 -> {
                    offlineSyncing = false
                }
            }
        }
    }

    fun initialize(application: Application) {
        iPenCtrl = DPenCtrl.getInstance()
        iPenCtrl.setContext(application)
        // This controller receives both live dots and offline batches; both end in `processDot`.
        iPenCtrl.setOffLineDataListener(this)
        iPenCtrl.setDotListener(this)

        // Books 1–11 share one size, each with a 100-page range (book 1 stops at 95). Books 12 and
        // 13 use a larger size over pages 98–99 and 96–97. These numbers are the `book_no` values
        // that `processDot` maps to 1012 and 1013.
        val list: ArrayList<PaperSize> = ArrayList()
        list.add(PaperSize().apply {
            width = 4016
            height = 5646
            pageFrom = 1
            pageTo = 95
            bookNum = 1
        })

        list.add(PaperSize().apply {
            width = 4016
            height = 5646
            pageFrom = 101
            pageTo = 200
            bookNum = 2
        })

        list.add(PaperSize().apply {
            width = 4016
            height = 5646
            pageFrom = 201
            pageTo = 300
            bookNum = 3
        })

        list.add(PaperSize().apply {
            width = 4016
            height = 5646
            pageFrom = 301
            pageTo = 400
            bookNum = 4
        })

        list.add(PaperSize().apply {
            width = 4016
            height = 5646
            pageFrom = 401
            pageTo = 500
            bookNum = 5
        })

        list.add(PaperSize().apply {
            width = 4016
            height = 5646
            pageFrom = 501
            pageTo = 600
            bookNum = 6
        })

        list.add(PaperSize().apply {
            width = 4016
            height = 5646
            pageFrom = 601
            pageTo = 700
            bookNum = 7
        })

        list.add(PaperSize().apply {
            width = 4016
            height = 5646
            pageFrom = 701
            pageTo = 800
            bookNum = 8
        })

        list.add(PaperSize().apply {
            width = 4016
            height = 5646
            pageFrom = 801
            pageTo = 900
            bookNum = 9
        })

        list.add(PaperSize().apply {
            width = 4016
            height = 5646
            pageFrom = 901
            pageTo = 1000
            bookNum = 10
        })

        list.add(PaperSize().apply {
            width = 4016
            height = 5646
            pageFrom = 1001
            pageTo = 1100
            bookNum = 11
        })

        list.add(PaperSize().apply {
            width = 4960
            height = 7016
            pageFrom = 98
            pageTo = 99
            bookNum = 12
        })

        list.add(PaperSize().apply {
            width = 4960
            height = 7016
            pageFrom = 96
            pageTo = 97
            bookNum = 13
        })

        iPenCtrl.SetPaperSize(list)

        iPenCtrl.enableJitter(true)
    }

    override fun clearOfflineData() {
        // Re-registers `msgListener` before each request, so replies go to this controller's
        // message handler; `disconnect` and `connect` do the same.
        iPenCtrl.setListener(null)
        iPenCtrl.setListener(msgListener)
        iPenCtrl.requestDeleteOfflineData()
    }

    override fun disconnect() {
        iPenCtrl.setListener(null)
        iPenCtrl.setListener(msgListener)
        iPenCtrl.disconnect()
        disconnectJob?.cancel()
        // If the SDK never reports a disconnect, this forces the state after 1000 ms. A cancel
        // during `delay` ends the job. A cancel that arrives after the delay but before the lock
        // makes `isActive` false, so the state is left alone.
        disconnectJob = GlobalScope.launch {
            delay(1000)
            synchronized(this@PenController) {
                if (isActive && state != ConnectionState.DISCONNECTED) {
                    state = ConnectionState.DISCONNECTED
                    notifyStateChanged()
                }
            }
        }
    }

    override fun requestOfflineData() {
        iPenCtrl.requestAllOfflineData()
        // Progress starts at 1 instead of 0, and the counter restarts for the new read.
        offlineReceivedCount = 0
        callback?.onOfflineProgress(1)
    }

    override fun queryState(): ConnectionState {
        return this.state
    }

    override fun requestStatus() {
        iPenCtrl.requestBatInfo()
    }

    fun notifyStateChanged() {
        callback?.onStateChanged(state)
    }

    /**
     * Processes one offline batch and reports progress in whole percent from integer division: 150
     * dots read out of 600 available gives 150*100/600 = 25.
     */
    override fun offlineDataDidReceivePenData(dots: MutableList<AFDot?>?, info: JSONObject?) {
        offlineSyncing = true
        // A null `info` throws here, before any dot of the batch is processed.
        offlineReceivedCount += info!!.getInt("readCnt")
        dots?.forEach { dot ->
            processDot(dot)
        }

        val totalCnt = iPenCtrl.offlineAvailableCnt
        val percent = (offlineReceivedCount * 100 / totalCnt)

        callback?.onOfflineProgress(percent)

        if (percent >= 100) {
            offlineSyncing = false
        }
    }

    override fun onReceiveDot(dot: AFDot?) {
        processDot(dot)

        AppLogger.logError(
            "Pen333dot",
            "=\n===================AFDot各属性============================\n" +
                    "type=" + dot!!.type + "\t//1：落笔及移动；2：抬笔\n" +
                    "X=" + dot.X + "\t//x坐标\n" +
                    "Y=" + dot.Y + "\t//y坐标\n" +
                    "page=" + dot.page + "\t//页码\n" +
                    "book_no=" + dot.book_no + "\t//本子编号\n" +
                    "book_width=" + dot.book_width + "\t//本子宽度\n" +
                    "book_height=" + dot.book_height + "\t//本子高度\n" +
                    "pr=" + dot.reserved1 + "\t//笔压力值（没有压力值的笔该值为0，有压力值的笔该值为0-1023）"
        )
    }

    override fun connect(): Boolean {
        iPenCtrl.setListener(null)
        iPenCtrl.setListener(msgListener)
        // Returns the SDK's result as given; a null `info` passes null address and name to the
        // SDK.
        val connect = iPenCtrl.connect(info?.macAddress, info?.name)
        AppLogger.logError("Pen333", info?.macAddress.toString() + "===" + info?.name)
        return connect
    }

    @Synchronized
    fun handleDot(dot: Dot?, syncing: Boolean, bookWidth: Float, bookHeight: Float, rawX: Float, rawY: Float) {
        if (dot == null) return
        if (dot.type == Dot.ActionType.PEN_DOWN) {
            if (isStrokeStart) {
                isStrokeStart = false
            } else {
                dot.type = Dot.ActionType.PEN_MOVE
            }
        } else if (dot.type == Dot.ActionType.PEN_UP) {
            isStrokeStart = true // 抬笔后，下次为新的笔画起始
        }
        val deviceForce = dot.force
        // Quarter-scale Y, the same scale the mapping functions use; it only chooses the pattern.
        // Raw Y 3000 gives 750, which is over 708, so pattern 2 applies.
        val y = rawY / 4
        // card type
        var type = 4
        val isTest = dot.BookID == 1005 && dot.PageID == 100
        val isPenInTestPage = isTest

        val isFakeOpenPage = dot.BookID == 1012
        val isTestDot_1013 = dot.BookID == 1013
        // pattern id attached to every emitted DotUnit
        val patternId = if (!isPenInTestPage && !isFakeOpenPage && !isTestDot_1013 && dot.BookID != 1010 && dot.BookID != 1011) {
            if (y > 708) 2 else 1
        } else if (dot.BookID == 1010 || dot.BookID == 1011 || isFakeOpenPage || isTestDot_1013) {
            0
        } else {
            1
        }

        lateinit var coordinate: Array<Float>
        // The test page, books 1010–1013 and everything else each use their own origin and bounds;
        // book 1012 and 1013 dots skip the bounds check.
        if (isTest) {
            coordinate = mapToTestPage(rawX, rawY)
        } else if (dot.BookID == 1010 || dot.BookID == 1011 || isFakeOpenPage || isTestDot_1013) {
            coordinate = mapToCoords(rawX, rawY, isFakeOpenPage || isTestDot_1013)
        } else {
            coordinate = mapToPaperCoords(rawX, rawY)
        }

        // A negative coordinate means the dot lies outside the mapped area, so it is dropped
        // without updating last page or position. The stroke flag above has already changed, so a
        // dropped PEN_DOWN still uses up the stroke start.
        if (coordinate[0] < 0 || coordinate[1] < 0) return

        val mappedX = coordinate[0]
        val mappedY = coordinate[1]
        // Picks the layout type for the cell lookup: 1010 gives 2, 1011 gives 3, 1013 gives 5,
        // 1012 keeps 4 and the rest give 0. Book 1010 also shifts its page by 2, and the shifted
        // page is the one emitted.
        if (dot.BookID == 1010) {
            type = 2
            dot.PageID = dot.PageID + 2
        } else if (dot.BookID == 1011) {
            type = 3
        } else if (!isFakeOpenPage) {
            type = if (isTestDot_1013) 5 else 0
        }

        val rectItem = WordCoordinateManager.getInstance().cellAt(mappedX, mappedY, type, dot.PageID)
        // Zero when no cell contains the point.
        val rectId = rectItem?.rectId ?: 0

        AppLogger.logError("Pen333111", "isTestPage=${isTest},x=$mappedX,y=$mappedY,type=${dot.type.toString()},force=${dot.force},rectId=$rectId")

        if (dot.type == Dot.ActionType.PEN_DOWN) {
            lastPageId = dot.PageID
            lastBookId = dot.BookID
        }
        // A PEN_DOWN has just set both IDs, so this only fires for moves or ups that land on
        // another page or book. Example: a move from page 3 to page 4 first emits PEN_UP at the
        // last point on page 3, then PEN_DOWN on page 4. Both use this dot's pattern and cell.
        if (lastPageId != dot.PageID || lastBookId != dot.BookID) {
            emitUnit(dot.timelong, lastPageId, lastBookId,lastX, lastY, dot.force,
                Dot.ActionType.PEN_UP, syncing, bookWidth, bookHeight, patternId, rectId)
            emitUnit(dot.timelong, dot.PageID, dot.BookID,mappedX, mappedY, dot.force,
                Dot.ActionType.PEN_DOWN, syncing, bookWidth, bookHeight, patternId, rectId)
            lastPageId = dot.PageID
            lastBookId = dot.BookID
        }
        val timelong = dot.timelong
        // Always emitted for a dot that passed the bounds check, with the action type adjusted
        // above.
        emitUnit(timelong, lastPageId, lastBookId,mappedX, mappedY, dot.force, dot.type,
            syncing, bookWidth, bookHeight, patternId, rectId)
        lastX = mappedX
        lastY = mappedY
    }


    fun dispatchEvent(dot: Dot?, syncing: Boolean, bookWidth: Float, bookHeight: Float, rawX: Float, rawY: Float) {
        // Null dots are skipped; `handleDot` also rejects them.
        dot?.let { handleDot(it, syncing, bookWidth, bookHeight, rawX, rawY) }
    }

    fun mapToTestPage(xPx: Float, yPx: Float): Array<Float> {
        val x = xPx / 4
        val y = yPx / 4
        // Accepts quarter-scale X from 80 to 928 and Y from 568 to about 1340.36, then moves the
        // origin to (80, 568). Raw (400, 2400) gives (100, 600), which maps to (20, 32).
        if (x < 80.0f || x > (1004 - 80.0f * 0.95f) ||
            y < 568.0f || y > (1411 - 70.64f)
        ) {
            return arrayOf(-1.0f, -1.0f)
        }
        return arrayOf(x - 80.0f, y - 568.0f)
    }

    fun processDot(dot: AFDot?) {
        // Keeps `lastDot` only while dots stay on one book and page and are not pen-ups; a null
        // dot leaves it unchanged.
        if (lastDot == null) {
            lastDot = dot
        } else if (dot != null) {
            if (dot.type != 2 && lastDot?.book_no == dot.book_no && lastDot?.page == dot.page) {
                lastDot = dot
            } else {
                lastDot = null
            }
        }

        // Used for `book_no` 1 and for any number not listed below, including a null dot.
        var bookId = 1005

        val tmpDot = Dot()
        when (dot?.book_no) {
            2 ->  bookId = 1004
            3 ->  bookId = 1006
            4 ->  bookId = 1003
            5 ->  bookId = 1001
            6 ->  bookId = 1000
            7 ->  bookId = 1007
            8 ->  bookId = 1008
            9 ->  bookId = 1009
            10 -> bookId= 1010
            11 -> bookId= 1011
            12 -> bookId = 1012
            13 -> bookId = 1013
        }

        tmpDot.BookID = bookId
        // A null dot throws here, since only the `lastDot` bookkeeping above tolerates null.
        tmpDot.PageID = dot!!.page
        tmpDot.angle = 0
        tmpDot.force = dot.reserved1
        // The time is taken when the dot is processed, so offline dots carry the sync time.
        tmpDot.timelong = System.currentTimeMillis()

        // SDK type 1 is pen down and 2 is pen up, which also ends the tracked stroke; any other
        // value counts as a move.
        when (dot.type) {
            1 -> tmpDot.type = Dot.ActionType.PEN_DOWN
            2 -> {
                tmpDot.type = Dot.ActionType.PEN_UP
                lastDot = null
            }

            else -> tmpDot.type = Dot.ActionType.PEN_MOVE
        }

        dispatchEvent(tmpDot, offlineSyncing, dot.book_width, dot.book_height, dot.X, dot.Y)
    }

    /**
     * Builds one `DotUnit`; the `type` argument is stored as `patternId`. During offline sync,
     * units go to `onDotReceived`, otherwise to `onDotUpdated`.
     */
    fun emitUnit(
        timestamp: Long,
        pageId: Int,
        bookId: Int,
        x: Float,
        y: Float,
        forceVal: Int,
        actionType: Dot.ActionType,
        syncing: Boolean,
        bookWidth: Float,
        bookHeight: Float,
        type: Int,
        rectId: Int
    ) {
        val dotUnit = DotUnit().apply {
            this.timestamp = timestamp
            this.pageId = pageId
            this.bookId = bookId
            this.x = x
            this.y = y
            this.force = forceVal.toFloat()
            this.type = actionType
            this.patternId = type
            this.rectId = rectId
        }
        if (syncing) callback?.onDotReceived(dotUnit) else callback?.onDotUpdated(dotUnit)
    }

    fun mapToPaperCoords(xPx: Float, yPx: Float): Array<Float> {
        val x = xPx / 4
        var y = yPx / 4
        // Folds quarter-scale Y past 708 back onto the upper range, so both halves share one
        // origin. Raw Y 3200 gives 800, which becomes 87 + 92 = 179 and maps to 92.
        if (y > 708) {
            y = 87 + (y - 708)
        }
        // Accepts X from 80 to 928 and folded Y from 87 to 676.25, then moves the origin to (80,
        // 87).
        if (x < 80.0f || x > (1004 - 80.0f * 0.95f) ||
            y < 87.0f || y > (705 - 115.0f * 0.25f)
        ) {
            return arrayOf(-1.0f, -1.0f)
        }
        return arrayOf(x - 80.0f, y - 87.0f)
    }

    fun mapToCoords(xPx: Float, yPx: Float, withCoord:Boolean): Array<Float> {
        val x = xPx / 4
        val y = yPx / 4
        // With `withCoord` set, the quarter-scale point is returned without any bounds check;
        // otherwise X must lie within 0–1004 and Y within 0–1411.
        if(withCoord){
            return arrayOf(x,y)
        }
        if (x < 0f || x > (1004 - 0.0f) ||
            y < 0f || y > (1411 - 0.0f)
        ) {
            return arrayOf(-1.0f, -1.0f)
        }
        return arrayOf(x - 0.0f, y - 0.0f)
    }
}
