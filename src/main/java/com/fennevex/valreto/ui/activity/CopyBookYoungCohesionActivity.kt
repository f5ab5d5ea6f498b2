/*
 * Runs a copybook writing page for a smart pen. Pen dots enter through a dot filter and are drawn
 * on a StrokeView and kept in a page cache. When the pen starts in a new cell, or a segment
 * finishes in a cell, that cell's strokes are cut out, written to a text file and scored by
 * WordScore against downloaded reference files; the result is stored as a CopyBookEntity row, and
 * the score marks and red-flower count are reloaded from those rows. Setup runs in a fixed order:
 * initViews reads the intent extras and starts the cache, then setupListeners obtains the homework
 * detail and applyHomeworkDetail sets the page, the character count and the downloads. Dots wait
 * in the pen's queue while isCalibrating is true, and the quick-punch button aggregates all rows
 * into a HomeworkCommitBean before ending the cache.
 */
package com.fennevex.valreto.ui.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.location.LocationManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.DownloadTask
import com.fennevex.valreto.model.HomeworkCommitBean
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.oss.FileDownloadHelper
import com.fennevex.valreto.oss.OSSConfig
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import com.fennevex.valreto.ui.dialog.QuickPunchResultDialog
import com.fennevex.valreto.ui.dialog.ScoreResultDialog
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.ui.dialog.SmartPenConnectedDialog
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.views.CommDialog
import com.fennevex.valreto.views.InputConfirmDialog
import app.ble.gatt.Dot
import app.valreto.config.EndpointConfig
import app.util.UserSession
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.Logger
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.util.ViewClickListener
import app.util.AppHelper
import app.ui.dialog.LoadingDialog
import app.permission.PermissionHelper
import app.bluetooth.scan.PenManager
import app.cache.store.DotCacheHelper
import app.pen.note.core.store.AppSession
import app.cache.store.PenCacheManager
import app.ink.model.BatteryLevelWrapper
import app.ink.model.CoordinateBean
import app.ink.model.PenDot
import app.ink.model.SingleWordBean
import app.ink.model.StrokeData
import app.ink.model.WordDetailsBean
import app.pen.scanner.model.ConnectionState
import app.pen.scanner.model.PaperSize2
import app.pen.scanner.model.PenColor
import app.pen.time.DeviceUtil
import app.pen.time.WordCoordinateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils
import java.io.File
import ry.write.score.RecognitionResultBean
import ry.write.score.WordScore
import com.fennevex.valreto.oss.FileType
import com.fennevex.valreto.oss.OssFileManager
import com.fennevex.valreto.oss.UploadBean

/**
 * Young students cohesion paper
 */
class CopyBookYoungCohesionActivity : BaseActivity(), ViewClickListener {

    /**
     * Returned by getLayoutId, so BaseActivity inflates whatever layout this holds when it builds
     * the screen.
     */
    var layoutResId: Int = R.layout.activity_copy_book_yong_cohesion

    /**
     * Created on first access, which happens only in setupListeners when the homework detail has
     * to be fetched rather than taken from the intent.
     */
    private val courseViewModel: CourseViewModel by lazy {
        ViewModelProvider(this).get(CourseViewModel::class.java)
    }

    /**
     * charId is sent to getHomeworkDetail; on a test page initViews prefixes it with "000" before
     * setupListeners uses it.
     */
    var charId: String = ""
    var textId: String = ""
    var wordType: Int = 0
    /**
     * sourceStatus decides two things: setupListeners fetches the detail only when it is 0 and no
     * detail came in the intent, and handleSourceStatus draws queued dots only when it is 1,
     * dropping them otherwise.
     */
    var sourceStatus: Int = 0
    private var homeworkDetail: HomeworkDetailBean? = null
    var isTestPage: Boolean = false

    /**
     * While true, the dot filter sends dots back to the pen's queue instead of drawing them. It is
     * set in loadStrokeData and cleared by handleSourceStatus, by a null dot in DotUnitListener
     * and after each score result.
     */
    private var isCalibrating: Boolean = false
    // 当前处理的格子 ID
    private var currentRectId: Int = 0
    /**
     * pageId and bookId come from applyHomeworkDetail. pageId then chooses the required character
     * count, which buttons are visible, the background image URL and the fallback video URL.
     */
    var pageId: Int = 0
    var bookId: Int = 0
    var isLastWord: Boolean = false

    /**
     * Holds the latest dot seen by the filter or by DotUnitListener.
     */
    var pendingDotUnit: DotUnit? = null
    /**
     * The dot before the current one. The filter updates it only after calling scrollToStroke, so
     * the scroll check compares each new dot with the previous one.
     */
    private var lastStrokeUnit: DotUnit? = null
    internal var isDemonstrationPending: Boolean = false

    // 笔点过滤：记录最新笔点，并在需要时滚动到笔迹位置
    private val callback: (DotUnit) -> Boolean = { dotUnit ->
        pendingDotUnit = dotUnit
        scrollToStroke(dotUnit.x, dotUnit.y)
        lastStrokeUnit = dotUnit
        // Until the cache has loaded, dots wait in the pen's queue; DotUnitListener caches and
        // draws them.
        if (isCalibrating) PenManager.getInstance().enqueueDot(dotUnit) else DotUnitListener().invoke(dotUnit)
        false
    }

    /**
     * Each dialog field below is built the first time its show method runs and reused afterwards,
     * so its texts and callbacks are fixed at that first build.
     */
    private var smartPenConnectDialog: SmartPenConnectDialog? = null

    private var smartPenConnectedDialog: SmartPenConnectedDialog? = null

    private var boundDialog: CommDialog? = null

    private var bluetoothCloseDialog: CommDialog? = null

    private var operateFailDialog: CommDialog? = null

    private var locationCloseDialog: CommDialog? = null

    private var batteryLevelDialog: CommDialog? = null

    private var notExistDialog: CommDialog? = null

    private var quickPunchDialog: QuickPunchResultDialog? = null

    private var scoreResultDialog: ScoreResultDialog? = null

    private var quickPunchConfirmDialog: InputConfirmDialog? = null

    /**
     * Set only by buildCommitBean, from quick punch or from the quick-punch confirm dialog.
     * showQuickPunchResult reads it, so it must not run before one of those paths has assigned it.
     */
    internal lateinit var mHomeworkCommitData: HomeworkCommitBean

    /**
     * Becomes true just before endCache is called on a commit path.
     */
    internal var isCommitted: Boolean = false

    /**
     * BaseActivity uses this to pick the content layout.
     */
    override fun getLayoutId() = layoutResId

    /**
     * 下载模型文件
     */
    fun downloadModelFiles() {
        // The three remote paths share the prefix, the OSS folder and the fixed "1.1.1" segment.
        // Each maps to a local file of the same name in the "standard" folder, where
        // ScoreAndSaveTask looks for them.
        val strokesPath =
            EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/strokes.txt"
        val wordsPath =
            EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/words.txt"
        val modelPath =
            EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/model.pt"
        val fileList = mutableListOf<DownloadTask>()

        // The non-null assertion throws if external storage is not available.
        val externalFilesDir = getExternalFilesDir(null)!!
        // The "standard" folder is shared with downloadStandardCharFiles and with
        // ScoreAndSaveTask, which read these exact file names.
        val modelDir = File(externalFilesDir.absolutePath, "standard")
        if (modelDir.exists().not()) {
            modelDir.mkdirs()
        }

        // 文件是否存在
        val strokesFile = File(modelDir, "strokes.txt")
        val wordsFile = File(modelDir, "words.txt")
        val modelFile = File(modelDir, "model.pt")

        // Downloading is skipped only when all three files exist and are non-empty. Otherwise all
        // three are recreated empty and fetched again.
        if (strokesFile.length() > 0 && wordsFile.length() > 0 && modelFile.length() > 0) {
            Logger.logError("Morgan", "strokesFile and wordsFile isExists")
            return
        }

        // Each file is deleted and recreated empty before the download. A fetch that writes
        // nothing leaves a zero-length file, which fails the length check above, so the next call
        // downloads all three again.
        if (strokesFile.exists()) {
            strokesFile.delete()
        }
        strokesFile.createNewFile()

        if (wordsFile.exists()) {
            wordsFile.delete()
        }
        wordsFile.createNewFile()

        if (modelFile.exists()) {
            modelFile.delete()
        }
        modelFile.createNewFile()

        val outputPathStrokes = strokesFile.absolutePath
        val outputPathWords = wordsFile.absolutePath
        val outputPathModel = modelFile.absolutePath
        fileList.add(DownloadTask(strokesPath, outputPathStrokes))
        fileList.add(DownloadTask(wordsPath, outputPathWords))
        fileList.add(DownloadTask(modelPath, outputPathModel))

        // init is called before every batch; the progress callback passed here ignores all its
        // arguments.
        FileDownloadHelper.init(this)
        FileDownloadHelper.downloadFiles(fileList) { _, _, _ -> }
    }

    /**
     * 下载标准笔画文件
     */
    fun downloadStandardCharFiles() {
        // 课文没有汉字不下载
        if (charCountType == 0) {
            return
        }

        // Each task fetches one character's reference points to "<charName>.txt" in the same
        // "standard" folder. ScoreAndSaveTask looks up that file by name.
        val fileList = mutableListOf<DownloadTask>()

        val externalFilesDir = getExternalFilesDir(null)!!
        val modelDir = File(externalFilesDir.absolutePath, "standard")
        if (modelDir.exists().not()) {
            modelDir.mkdirs()
        }
        // Type 1 downloads entry 0. Type 2 downloads entries 0 to 2, as many as there are.
        if (charCountType == 1) {
            // For type 1, only the first character in the list is fetched.
            addStandardPointsDownload(
                fileList,
                modelDir,
                homeworkDetail!!.charInfoList!![0].charName
            )
        } else {
            // Type 2 is set by applyHomeworkDetail only when the list has two or more entries, so
            // entries 0 and 1 exist; the third is fetched only when present.
            addStandardPointsDownload(
                fileList,
                modelDir,
                homeworkDetail!!.charInfoList!![0].charName
            )
            addStandardPointsDownload(
                fileList,
                modelDir,
                homeworkDetail!!.charInfoList!![1].charName
            )
            if (homeworkDetail!!.charInfoList!!.size > 2) addStandardPointsDownload(
                fileList,
                modelDir,
                homeworkDetail!!.charInfoList!![2].charName
            )
        }

        // The callback ignores progress and results, so a failed download shows up later only as a
        // missing or empty file when scoring.
        FileDownloadHelper.init(this)
        FileDownloadHelper.downloadFiles(fileList) { _, _, _ -> }
    }

    /**
     * 检测当前页书写的字数是否完成
     */
    fun checkCharCountDone(isNeedToast: Boolean, isBack: Boolean = false): Boolean {
        // Counts every saved cell row for this user and charKey, whatever its score.
        val copyBookDao = ValreToDatabase.getInstance(this).copyBookDao()
        val size = copyBookDao.getDataByCharId(mUserId, charKey).size

        // 22..54 页需要 21 个字，10..20 页需要 24 个字，其余页面为 0
        val requiredCount = if (pageId in 22..54) {
            21
        } else if (pageId in 10..20) {
            24
        } else {
            0
        }

        // isDone starts as isNeedToast, so the result is true only when the count matches a
        // non-zero requirement and isNeedToast is true. For example, on page 15 with 24 rows and
        // isNeedToast true it returns true. With 23 rows it returns false and plays the audio and
        // shows the toast unless isBack. Pages outside both ranges require 0, and size 0 always
        // fails, so they always return false.
        var isDone = isNeedToast
        if (size != requiredCount || size == 0) {
            if (isNeedToast && !isBack) {
                PlayAudioManager.getInstance().playAsset("commit_homework_not_done.mp3", this)
                ToastHelper.showResource(R.string.copy_book_commit_tips_one)
            }
            isDone = false
        }
        return isDone
    }

    /**
     * Receives the "battery_achieved" event on the main thread. It only arrives because onCreate
     * registers this activity with the bus.
     */
    @Subscribe(tags = [Tag("battery_achieved")], thread = EventThread.MAIN_THREAD)
    fun onBatteryAchieved(event: BatteryLevelWrapper) {
        // isPenConnectPending is set by the CONNECTED event, so the level toast appears once, on
        // the first battery event after a connection.
        if (isPenConnectPending) {
            isPenConnectPending = false
            // 电量通知
            PenManager.getInstance().connectedPen?.apply {
                if (batteryLevel == 32767) {
                    //正在充电
                    ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                } else {
                    // The level is multiplied by ten and shown as a percentage; a level of 7 is
                    // shown as "70%".
                    ToastHelper.showText(
                        String.format(
                            getString(R.string.smart_pen_connect_ok_batter_left),
                            "${batteryLevel * 10}%"
                        )
                    )
                }
            }
        }
        // This check runs on every battery event, not only the first, so the low-battery dialog
        // can come back; showBatteryLowDialog skips the show while the dialog is already added.
        if (event.batteryLevel < 3) {
            showBatteryLowDialog()
        }
    }

    override fun onClick(v: View?) {
        // Clicks arrive through the DebouncedClickListener wrappers set in bindClickListeners.
        when (v?.id) {
            R.id.iv_toolbar_back -> {
                this.onBackPressed()
            }
            // Both the database rows and the page cache for this text are cleared before the drawn
            // pages are cleared, so saved score marks and cached strokes disappear together.
            R.id.layout_clear_stroke -> {
                // 清除页面 & 缓存中的笔画
                clearCopyBookRecords()
                findViewById<StrokeView>(R.id.stroke_view).clearPages(false)
            }
            R.id.layout_write_demonstration -> {
                // 写字示范视频
                PlayVideoActivity.start(this, practiceImageUrl, demonstrationVideoUrl)
            }
            R.id.iv_toolbar_right_img -> {
                // A connected pen opens the device-info dialog; otherwise the Bluetooth, GPS and
                // permission checks in checkBluetoothAndConnect run first.
                if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED) {
                    // 连接状态 展示设备信息Dialog
                    showConnectedDialog()
                } else {
                    // 未连接 触发连接流程
                    checkBluetoothAndConnect()
                }
            }
            // The cell in progress is saved and scored first, so the count check includes it. Only
            // when the page's count matches is the commit bean built and the cache ended.
            R.id.layout_quick_punch -> {
                checkStrokeRecorded {
                    val isEnable = checkCharCountDone(true)
                    if (isEnable) {
                        mHomeworkCommitData = buildCommitBean()
                        isCommitted = true
                        findViewById<StrokeView>(R.id.stroke_view).endCache()
                    }
                }
            }
        }
    }

    /**
     * Deletes every saved row for this user and charKey. The cache call is skipped when no current
     * cache exists.
     */
    fun clearCopyBookRecords() {
        val copyBookDao = ValreToDatabase.getInstance(this).copyBookDao()
        copyBookDao.deleteByCharId(mUserId, charKey)

        PenCacheManager.getManager().currentCache?.apply {
            clearCache()
        }
    }

    /**
     * This does not call super. A page without characters ends the cache directly. Otherwise the
     * current cell is saved first and endCache runs only if the user taps the back-confirm button
     * in showBackConfirm.
     */
    override fun onBackPressed() {
        if (charCountType == 0) {
            findViewById<StrokeView>(R.id.stroke_view).endCache()
        } else {
            checkStrokeRecorded {
                showBackConfirm {
                    findViewById<StrokeView>(R.id.stroke_view).endCache()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration has to come early so the bus events for connection state and battery reach
        // the @Subscribe methods; onDestroy unregisters.
        super.onCreate(savedInstanceState)
        RxBus.get().register(this);
    }

    /**
     * Drops the background bitmap reference, removes the dot filter, leaves the bus and releases
     * the audio player, so no pen dots or bus events reach the finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<StrokeView>(R.id.stroke_view).mChildPageBgBitmap = null
        PenManager.getInstance().removeDotFilter(callback)
        RxBus.get().unregister(this)
        PlayAudioManager.getInstance().release()
    }

    override fun onResume() {
        super.onResume()
        // The filter is set on every resume but removed only in onDestroy, so dots still reach
        // this activity while it is paused.
        PenManager.getInstance().setDotFilter(callback)
    }

    /**
     * Set by the CONNECTED event and cleared by the first battery event after it.
     */
    var isPenConnectPending = false

    var isStrokeEnabled: Boolean = false

    /**
     * Called on the main thread for every connection-state event; it keeps the toolbar icon in
     * step with the pen.
     */
    @Subscribe(tags = [Tag("connect_state")], thread = EventThread.MAIN_THREAD)
    fun penConnectStatusChanged(oo: ConnectionState) {
        when (oo) {
            ConnectionState.CONNECTED -> {
                isPenConnectPending = true
                findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(R.drawable.ic_smart_pen_toolbar_connected)

                // 获取当前电量
                PenManager.getInstance().connectedPen?.apply {
                    // A level of 0 makes this method ask the pen for its status instead of showing
                    // a level; the 32767 case and other values give the same toasts as
                    // onBatteryAchieved.
                    when (batteryLevel) {
                        0 -> {
                            PenManager.getInstance().pollPenStatus()
                        }
                        32767 -> {
                            //正在充电
                            ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                        }
                        else -> {
                            ToastHelper.showText(
                                String.format(
                                    getString(R.string.smart_pen_connect_ok_batter_left),
                                    "${batteryLevel * 10}%"
                                )
                            )
                        }
                    }
                }
            }

            // On disconnect the connected-info dialog is dismissed, because it would describe a
            // pen that is gone.
            ConnectionState.DISCONNECTED -> {
                findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
                AppHelper.dismissFragment(smartPenConnectedDialog)

                // A null default adapter means the device has no Bluetooth, so only the disconnect
                // audio and toast are given.
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                if (bluetoothAdapter == null) {
                    // Device doesn't support Bluetooth
                    PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3", this)
                    ToastHelper.showResource(R.string.smart_pen_disconnect)
                } else {
                    if (bluetoothAdapter.isEnabled.not()) {
                        //蓝牙未打开的弹窗
                        showBluetoothClosedDialog()
                    } else {
                        // Bluetooth is already enabled
                        PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3", this)

                        ToastHelper.showResource(R.string.smart_pen_disconnect)
                    }
                }
            }

            else -> {
                findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
            }
        }
    }

    /**
     * Built once in showBackConfirm and reused on every back press.
     */
    var backConfirmDialog: InputConfirmDialog? = null

    var penUsageState: Int = 0

    //0没有汉字  1一个汉字  2三个汉字
    var charCountType: Int = 0

    /**
     * Assigned from UserSession in initViews; every database query and stroke path below needs it,
     * so nothing that reads it may run before initViews.
     */
    internal lateinit var mUserId: String
    /**
     * Applied to the StrokeView in initViews; a later change here does not reach the view by
     * itself.
     */
    var strokeColor: PenColor = PenColor.COLOR_0
    var strokeWidth = 1.8f

    /**
     * textKey names the page cache and the folder of stroke files; charKey is the database key for
     * this page's rows. With textId "42" they are "text-42" and "000042".
     */
    var textKey = ""
    var charKey = ""
    /**
     * Filled by buildCommitBean from the lowest-scoring row and sent in the commit bean.
     */
    var currentCharId = ""

    /**
     * Deep-copied as the base of each cell cut in collectRectStrokes, before the page-cache
     * strokes are added.
     */
    internal var strokeList: MutableList<StrokeData> = arrayListOf()
    private var cachedStrokeList: MutableList<StrokeData> = arrayListOf()
    private var selectedIndex: Int = -1

    /**
     * practiceImageUrl and demonstrationVideoUrl feed the demonstration video screen; ailPrefix
     * starts every reference-point download URL. All three are set in applyHomeworkDetail.
     */
    var practiceImageUrl: String = ""
    var demonstrationVideoUrl: String = ""
    var ailPrefix: String = ""

    fun adjustStrokeViewLayout() {
        // 有虚拟导航栏时减去 150，再按纸张比例设置 StrokeView 的宽高
        val navigationBarHeight = if (DeviceUtil.hasNavigationBar(this)) 150 else 0
        // Example: a screen height of 1200 with no navigation bar gives 1200 × 517.2 / 359.4 ≈
        // 1726.88, so the width is 1726. The height uses the unrounded width: 5646 × 1726.88 /
        // 4016 ≈ 2427.78, so it is 2427.
        val width = (AutoSizeConfig.getInstance().screenHeight - navigationBarHeight) * 517.2 / 359.4
        val newParams = FrameLayout.LayoutParams(
            width.toInt(),
            (5646 * width / 4016).toInt()
        )
        // Centring only applies inside a FrameLayout parent, which is why FrameLayout parameters
        // are built here.
        newParams.gravity = Gravity.CENTER_HORIZONTAL

        findViewById<StrokeView>(R.id.stroke_view).layoutParams = newParams
    }

    private fun loadStrokeData() {
        // Setting this first makes dots that arrive before the cache is ready wait in the pen
        // queue rather than being drawn onto a page that is not loaded yet.
        isCalibrating = true
        // The cache manager must be set up for this user before startCache(textKey) opens the
        // cache for this text.
        PenCacheManager.getManager().init(this, mUserId)
        findViewById<StrokeView>(R.id.stroke_view).startCache(textKey)

        findViewById<StrokeView>(R.id.stroke_view).cacheResultCallBack = StrokeViewInitializer(this)

        // Every change of the cache state reloads the score marks and the red-flower count from
        // the database; a FINISHED cache goes to TaskStateObserver.
        PenCacheManager.getManager().currentCache?.state
            ?.observe(this, Observer {
                refreshScoreData(false)
                updateRedFlowerCount()
            })
        // A second observer on the same state LiveData; both run on each change while the activity
        // is at least started.
        PenCacheManager.getManager().currentCache?.state?.observe(this, TaskStateObserver(this))
    }

    /**
     * 当前格子未保存时先保存笔画，再继续后续流程
     */
    fun checkStrokeRecorded(onNext: () -> Unit) {
        // With no cell in progress there is nothing to save, so the follow-up runs at once.
        if (currentRectId == 0) {
            onNext()
            return
        }

        val copyBookDao = ValreToDatabase.getInstance(this).copyBookDao()
        // Only a cell without a saved row is saved and scored, with no result dialog. onNext runs
        // when the scoring callback finishes, or at once when the cell holds no strokes or a
        // scoring file is missing.
        if (copyBookDao.getDataByRectId(mUserId, charKey, currentRectId).isEmpty()) {
            saveAndShowStroke(
                WordCoordinateManager.getInstance().cellByNumber(currentRectId, 2, pageId),
                false,
                -1,
                false
            ) {
                onNext()
            }
        } else {
            onNext()
        }
    }

    fun showBackConfirm(onConfirmBack: () -> Unit) {
        // The audio plays on every call, even when the dialog is already showing.
        PlayAudioManager.getInstance().playAsset("commit_adhere_to_write.mp3", this)

        if (backConfirmDialog == null) {
            val builder = InputConfirmDialog.Builder()
            builder.setDismissOnConfirm(true)
            builder.setInputVisible(false)
            builder.setTexts(
                getString(R.string.dialog_common_title),
                getText(R.string.copy_book_back_tips),
                "",
                ""
            )
            // The cancel button carries the back-confirm label and runs onConfirmBack. The confirm
            // button, labelled continue-writing, only dismisses, because no confirm callback is
            // set.
            builder.setCancelText(getText(R.string.copy_book_back_confirm))
            builder.setConfirmText(getText(R.string.copy_book_continue_write))
            builder.setCallbacks(null, object : InputConfirmDialog.CancelCallback {
                override fun onCancel() {
                    onConfirmBack()
                }
            })
            backConfirmDialog = builder.build()
        }

        // The isAdded check keeps the same fragment from being shown twice.
        backConfirmDialog?.apply {
            if (isAdded.not())
                showDialog(supportFragmentManager)
        }
    }

    fun handleSourceStatus() {
        if (sourceStatus == 1) {
            // For status 1 the release is posted to the StrokeView, so it runs after the view's
            // pending layout work; any other status drops every queued dot.
            findViewById<StrokeView>(R.id.stroke_view).post {
                isCalibrating = false
                startWriting()
            }
        } else {
            isCalibrating = false
            PenManager.getInstance().clearDotQueue()
        }
    }

    fun isGpsEnabled(): Boolean {
        // Only the GPS provider is checked; checkBluetoothAndConnect stops at the location dialog
        // when it is off.
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun startWriting() {
        // The view's own dot queue is drawn first, then the pen's queue is drained through a new
        // DotUnitListener.
        isStrokeEnabled = true
        findViewById<StrokeView>(R.id.stroke_view).drainDotQueue()
        DotListenerRegistrar().run()
    }

    fun showBluetoothClosedDialog() {
        val audioUrl = "pen_connect_failed_bluetooth.mp3"
        // The audio plays on every call. This dialog has no isAdded check, unlike the battery and
        // quick-punch ones.
        PlayAudioManager.getInstance().playAsset(audioUrl, this)

        if (bluetoothCloseDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_bluetooth_close_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { _, _ -> }
            bluetoothCloseDialog = builder.build()
        }

        bluetoothCloseDialog?.showDialog(supportFragmentManager)
    }

    fun bindClickListeners() {
        // Every clickable view is wrapped in a DebouncedClickListener that forwards to onClick, so
        // all click handling lives in one when block.
        val backView = findViewById<AppCompatImageView>(R.id.iv_toolbar_back)
        backView.setOnClickListener(DebouncedClickListener(backView, this))

        val rightImgView = findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
        rightImgView.setOnClickListener(DebouncedClickListener(rightImgView, this))

        val demonstrationView = findViewById<LinearLayout>(R.id.layout_write_demonstration)
        demonstrationView.setOnClickListener(DebouncedClickListener(demonstrationView, this))

        val quickPunchView = findViewById<LinearLayout>(R.id.layout_quick_punch)
        quickPunchView.setOnClickListener(DebouncedClickListener(quickPunchView, this))

        val clearStrokeView = findViewById<LinearLayout>(R.id.layout_clear_stroke)
        clearStrokeView.setOnClickListener(DebouncedClickListener(clearStrokeView, this))
    }

    fun showLocationClosedDialog() {
        val audioUrl = "pen_connect_failed_location.mp3"
        // Same pattern as the Bluetooth dialog: audio on every call, dialog built once.
        PlayAudioManager.getInstance().playAsset(audioUrl, this)

        if (locationCloseDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_location_close_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_location)
            builder.setRightButton(getString(R.string.confirm)) { _, _ -> }
            locationCloseDialog = builder.build()
        }

        locationCloseDialog?.showDialog(supportFragmentManager)
    }

    fun showOperateFailDialog() {
        val audioUrl = "pen_connect_failed_operate.mp3"
        PlayAudioManager.getInstance().playAsset(audioUrl, this)

        if (operateFailDialog == null) {
            // The tip image is sized to 164 × 57 dp with 12 dp above and 16 dp below, and is
            // loaded through the image loader, which the other dialogs do not use.
            val lpWidthHeight = LinearLayout.LayoutParams(
                AutoSizeUtils.dp2px(this, 164f),
                AutoSizeUtils.dp2px(this, 57f)
            )
            lpWidthHeight.setMargins(
                0,
                AutoSizeUtils.dp2px(this, 12f),
                0,
                AutoSizeUtils.dp2px(this, 16f)
            )

            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_fail_tip))
            builder.setCloseButtonVisible(true)
            builder.setUseImageLoader(true)
            builder.setTipImageParams(lpWidthHeight)
            builder.setTipImageRes(R.mipmap.gif_smart_pen_connect_fail)
            builder.setRightButton(getString(R.string.confirm)) { _, _ -> }
            operateFailDialog = builder.build()
        }

        operateFailDialog?.showDialog(supportFragmentManager)
    }

    fun showBatteryLowDialog() {
        // Reached from every battery event below the threshold and from the connect dialog; the
        // isAdded check below keeps a second show from stacking.
        val audioUrl = "pen_batter_level.mp3"
        PlayAudioManager.getInstance().playAsset(audioUrl, this)

        if (batteryLevelDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_batter_level_title))
            builder.setMessage(getString(R.string.smart_pen_batter_level_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { _, _ -> }
            batteryLevelDialog = builder.build()
        }
        if (batteryLevelDialog?.isAdded == false)
            batteryLevelDialog?.showDialog(supportFragmentManager)
    }

    fun showQuickPunchResult() {
        // A new dialog is built on each call from mHomeworkCommitData, and its close callback
        // finishes the activity.
        quickPunchDialog = QuickPunchResultDialog(
            mHomeworkCommitData.starNum,
            mHomeworkCommitData.trophyNum,
            mHomeworkCommitData.averageScore,
            mHomeworkCommitData.comment,
            0
        ) {
            finish()
        }
        quickPunchDialog?.showDialog(supportFragmentManager)
    }

    fun showBindFailDialog() {
        // Shown when the connect dialog reports "connect_bound"; the audio plays each time.
        val audioUrl = "pen_connect_failed_bind.mp3"
        PlayAudioManager.getInstance().playAsset(audioUrl, this)

        if (boundDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_bound_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { _, _ -> }
            boundDialog = builder.build()
        }

        boundDialog?.showDialog(supportFragmentManager)
    }

    fun checkBluetoothAndConnect() {
        // The checks run in order: Bluetooth hardware, Bluetooth on, GPS on, location permissions.
        // Only when all pass does the connect dialog open.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            ToastHelper.showText(getString(R.string.not_support_bluetooth))
            return
        }

        if (!adapter.isEnabled) {
            showBluetoothClosedDialog()
            return
        }

        if (!isGpsEnabled()) {
            showLocationClosedDialog()
            return
        }

        val permissionRequest = PermissionHelper.with(this)
        permissionRequest.permission(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // The permission callback ignores its arguments and then shows the connect dialog. That
        // dialog reports outcomes as action strings, which the lambda maps to the matching failure
        // dialog or to the connected icon.
        permissionRequest.request { _, _ ->
            if (smartPenConnectDialog == null) {
                smartPenConnectDialog = SmartPenConnectDialog { action ->
                    when (action) {
                        "pen_battery_level" -> showBatteryLowDialog()
                        "connect_bound" -> showBindFailDialog()
                        "connect_success" -> findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
                            .setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
                        "connect_not_exist" -> showNotExistDialog()
                        "connect_fail" -> showOperateFailDialog()
                    }
                }
            }
            smartPenConnectDialog?.showDialog(supportFragmentManager)
        }
    }

    fun showNotExistDialog() {
        // Unlike the other failure dialogs, this one plays no audio.
        if (notExistDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_not_exist_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { _, _ -> }
            notExistDialog = builder.build()
        }

        notExistDialog?.showDialog(supportFragmentManager)
    }

    /**
     * 已连接点击事件
     */
    fun showConnectedDialog() {
        // Built once and reused; penConnectStatusChanged dismisses it on disconnect.
        if (smartPenConnectedDialog == null) {
            smartPenConnectedDialog = SmartPenConnectedDialog()
        }

        smartPenConnectedDialog?.showDialog(supportFragmentManager)
    }

    fun updateRedFlowerCount() {
        // Rows get red-flower type 1 when their score is 85 or more (see
        // RecognitionResultRunnable). Pages without characters leave the label unchanged.
        if (charCountType != 0) {
            val copyBookDao = ValreToDatabase.getInstance(this).copyBookDao()

            val doneCount =
                copyBookDao.getDataByOwnLittleRedFlowerType(mUserId, charKey, 1).size

            // 设置小红花数量
            findViewById<AppCompatTextView>(R.id.tv_red_flower_count).text =
                doneCount.toString()
        }
    }

    override fun initViews() {
        // The non-null assertions mean the activity must be opened with these extras set, as
        // openActivity does; a missing extra throws here.
        charId = intent.getStringExtra("charIdKey")!!
        textId = intent.getStringExtra("textIdKey")!!
        wordType = intent.getIntExtra("wordTypeKey", 0)
        intent.getStringExtra("titleKey")!!

        // homeworkDetail stays null when the intent has none, and then setupListeners fetches it.
        sourceStatus = intent.getIntExtra("sourceStatusKey", 0)
        homeworkDetail =
            intent.getParcelableExtra("detailDataKey")

        isTestPage =
            intent.getBooleanExtra("isTestPage", false)
        mUserId = UserSession.userId

        // Both keys depend on textId alone, so every page opened with the same textId shares the
        // same cache, stroke folder and database rows.
        textKey = "text-" + textId
        charKey = "0000" + textId

        findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).visibility =
            View.VISIBLE

        // Test pages prefix charId before setupListeners sends it to the server, and hide the
        // function bar.
        if (isTestPage) {
            charId = "000" + charId
            findViewById<RelativeLayout>(R.id.layout_functions).visibility =
                View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_functions).visibility =
                View.VISIBLE
        }

        val customFont: Typeface =
            Typeface.createFromAsset(assets, "fonts/FunCuteJelly.ttf")
        findViewById<AppCompatTextView>(R.id.tv_red_flower_count).setTypeface(
            customFont
        )

        if (PenManager.getInstance()
                .connectionState == ConnectionState.CONNECTED
        ) {
            findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(
                R.drawable.ic_smart_pen_toolbar_connected
            )
        } else {
            findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(
                R.drawable.ic_smart_pen_toolbar_not_connected
            )
        }

        // This may create empty files on the main thread before the downloads start; scoring later
        // checks these files for existence.
        downloadModelFiles()
        findViewById<StrokeView>(R.id.stroke_view).paperSize = PaperSize2.YOUNG_COHESION
        findViewById<StrokeView>(R.id.stroke_view).isWritingStandardWord = false
        findViewById<StrokeView>(R.id.stroke_view).isOfflineView = false

        findViewById<StrokeView>(R.id.stroke_view).setPenColor(strokeColor)
        findViewById<StrokeView>(R.id.stroke_view).setPenWidth(strokeWidth)

        // Sizing has to happen after the paper size is set and before the cache and background
        // bitmap start drawing.
        adjustStrokeViewLayout()
        bindClickListeners()

        // 刷新已保存的评分数据
        refreshScoreData(true)

        // After 100 ms, a DotUnit carrying only bookId and pageId is queued to the StrokeView. The
        // ids are filled only if the detail is already present; a detail still being fetched
        // leaves the defaults.
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            val bd = DotUnit()

            //加载教材Id pageId
            if (homeworkDetail != null) {
                bd.bookId = homeworkDetail!!.bookId
                bd.pageId = homeworkDetail!!.pageId
            }
            findViewById<StrokeView>(R.id.stroke_view).enqueueDot(bd)
        }

        loadStrokeData()

        // 设置笔画结束监听器 监听是否点击示范视频入口
        DotCacheHelper.setSegmentEndCallback { dotCache ->
            if (dotCache.list.isNotEmpty()) {
                val startX = dotCache.list[0].x
                val startY = dotCache.list[0].y

                // The cell is found from the first dot of the finished segment, so a segment that
                // starts in one cell and ends in another counts for the first.
                val oo = WordCoordinateManager.getInstance()
                    .cellAt(startX, startY, 2, pageId)

                if (oo != null) {
                    // A page without characters reacts only to cell 25, by opening the
                    // demonstration video. Pages with characters open the video for cells 25 and
                    // above and save and score every other cell with the result dialog.
                    if (charCountType == 0) {
                        if (oo.rectId == 25) {
                            PlayVideoActivity.start(
                                this@CopyBookYoungCohesionActivity,
                                practiceImageUrl,
                                demonstrationVideoUrl, false
                            )
                        }
                    } else {
                        if (oo.rectId >= 25) {
                            PlayVideoActivity.start(
                                this@CopyBookYoungCohesionActivity,
                                getVideoPreviewUrl(0, oo.rectId),
                                getVideoPreviewUrl(1, oo.rectId)
                            )
                        } else {
                            saveAndShowStroke(oo, true)
                        }
                    }
                }
            }
        }
    }

    fun getVideoPreviewUrl(type: Int, rectId: Int): String {
        // Cells 25, 26 and 27 map to the first, second and third list entries; type 0 gives the
        // preview picture and any other type gives the video. For another cell, type 0 gives ""
        // and type 1 a page video built from pageId, so cell 28 on page 30 gives the
        // ".../youngcohesion/30.mp4" URL.
        return when (rectId) {
            25 -> {
                if (type == 0) {
                    homeworkDetail!!.charInfoList!![0].videoPreviewPicUrl
                } else {
                    homeworkDetail!!.charInfoList!![0].videoDetailUrl
                }
            }
            26 -> {
                if (type == 0) {
                    homeworkDetail!!.charInfoList!![1].videoPreviewPicUrl
                } else {
                    homeworkDetail!!.charInfoList!![1].videoDetailUrl
                }
            }
            27 -> {
                if (type == 0) {
                    homeworkDetail!!.charInfoList!![2].videoPreviewPicUrl
                } else {
                    homeworkDetail!!.charInfoList!![2].videoDetailUrl
                }
            }
            else -> {
                if (type == 0) {
                    ""
                } else {
                    EndpointConfig.ALI_PREFIX + "valreto-video/youngcohesion/" + pageId + ".mp4"
                }
            }
        }
    }

    /**
     * isStandard ：是否展示评分结果
     */
    fun saveAndShowStroke(
        oo: CoordinateBean,
        isStandard: Boolean,
        _currentCharId: Int = -1,
        isEnd: Boolean = true,
        onNext: (() -> Unit)? = null
    ) {
        // A caller passing an explicit cell number, as DotUnitListener does, gets that cell looked
        // up again from the coordinate manager instead of oo.
        val finalOO = if (_currentCharId != -1) {
            WordCoordinateManager.getInstance().cellByNumber(_currentCharId, 2, pageId)
        } else {
            oo
        }

        val copyBookDao = ValreToDatabase.getInstance(this).copyBookDao()
        val currentSavedData = copyBookDao.getDataByRectId(mUserId, charKey, finalOO.rectId)

        // A cell already saved is never scored again. With isStandard it reopens the stored result
        // using the reference file named by character and the user's file named by character id
        // and cell, then continues.
        if (currentSavedData.isNotEmpty()) {
            // 已有相关信息 进行提示
            if (isStandard) {
                val filesDir = this.getExternalFilesDir(null)!!
                // 获得当前字的书写文件
                val strokeFile = File(
                    File(
                        filesDir.absolutePath,
                        AppSession.joinWithDash(mUserId, textKey)
                    ),
                    getCharNameOrId(finalOO.rectId) + "-" + finalOO.rectId + ".txt"
                )

                // 弹出对应字的分析
                showScoreResultDialog(
                    File(
                        File(filesDir.absolutePath, "standard"),
                        getCharNameOrId(finalOO.rectId, 1) + ".txt"
                    ),
                    strokeFile,
                    currentSavedData[0]
                )
            }

            onNext?.invoke()
        } else {
            // 先保存该格子内的笔画文件
            collectRectStrokes(getCharNameOrId(finalOO.rectId), _currentCharId, finalOO, isStandard) {
                ScoreAndSaveTask(finalOO, onNext, isStandard).invoke()
            }
        }
    }

    /**
     * type 1 returns the character's name and any other type its id. One-character pages always
     * use entry 0. Three-character pages use entry 0 for cells 1–7, entry 1 for cells 8–14 and
     * entry 2 for every other cell, so cell 10 with type 2 gives the second entry's id. A page
     * without characters gets "".
     */
    fun getCharNameOrId(rectId: Int, type: Int = 2): String {
        var result = ""

        if (charCountType == 1) {
            result = if (type == 1) {
                homeworkDetail!!.charInfoList!![0].charName
            } else {
                homeworkDetail!!.charInfoList!![0].charId
            }
        } else if (charCountType == 2) {
            result = when (rectId) {
                in 1..7 -> {
                    if (type == 1) {
                        homeworkDetail!!.charInfoList!![0].charName
                    } else {
                        homeworkDetail!!.charInfoList!![0].charId
                    }
                }
                in 8..14 -> {
                    if (type == 1) {
                        homeworkDetail!!.charInfoList!![1].charName
                    } else {
                        homeworkDetail!!.charInfoList!![1].charId
                    }
                }
                else -> {
                    if (type == 1) {
                        homeworkDetail!!.charInfoList!![2].charName
                    } else {
                        homeworkDetail!!.charInfoList!![2].charId
                    }
                }
            }
        }

        return result
    }

    fun refreshScoreData(isFirst: Boolean) {
        val copyBookDao = ValreToDatabase.getInstance(this).copyBookDao()

        // Rebuilds the whole mark list from every saved row, so a change to one row is drawn
        // correctly only after this runs again.
        val copyBookDatas = copyBookDao.getDataByCharId(mUserId, charKey)

        val scoreList = arrayListOf<SingleWordBean>()

        for (copyBook in copyBookDatas) {
            // The checks run in order, so a row scored -100 is type 2 even if its stroke count
            // also differs. A stroke-count difference wins over a zero stroke-order score, and a
            // row with neither problem is -1.
            val scoreType = if (copyBook.score == -100) {
                2
            } else if (copyBook.strokeCountDiff != 0) {
                0
            } else if (copyBook.strokeOrderScore == 0) {
                1
            } else {
                -1
            }
            scoreList.add(
                SingleWordBean(
                    copyBook.startX,
                    copyBook.startY,
                    copyBook.endX,
                    copyBook.endY,
                    copyBook.score,
                    scoreType
                )
            )
        }

        // The list is set both on the StrokeView and on its current page view, because the page
        // view keeps its own copy; only later calls request a redraw.
        findViewById<StrokeView>(R.id.stroke_view).mScoreDataList = scoreList
        findViewById<StrokeView>(R.id.stroke_view).currentPageView?.mScoreDataList = scoreList
        if (isFirst.not()) {
            findViewById<StrokeView>(R.id.stroke_view).currentPageView?.invalidate()
        }
    }

    fun showQuickPunchConfirm(onConfirm: () -> Unit) {
        // The buttons are swapped compared with the back dialog. Cancel, labelled quick punch,
        // builds the commit bean and ends the cache; confirm, labelled no, runs onConfirm through
        // the input callback.
        if (quickPunchConfirmDialog == null) {
            val builder = InputConfirmDialog.Builder()
            builder.setDismissOnConfirm(true)
            builder.setInputVisible(false)
            builder.setTexts(
                getString(R.string.copy_book_quick_punch),
                getText(R.string.copy_book_quick_punch_confirm_content),
                "",
                ""
            )
            builder.setCancelText(getText(R.string.copy_book_quick_punch))
            builder.setConfirmText(getText(R.string.copy_book_quick_punch_confirm_no))
            builder.setConfirmTextColor(R.color.colorB4AFAB)
            builder.setInputCallback(object : InputConfirmDialog.InputCallback {
                override fun onInput(text: String) {
                    onConfirm()
                }
            }, object : InputConfirmDialog.CancelCallback {
                override fun onCancel() {
                    mHomeworkCommitData = buildCommitBean()
                    isCommitted = true
                    findViewById<StrokeView>(R.id.stroke_view).endCache()
                }
            })
            quickPunchConfirmDialog = builder.build()
        }

        // Skips the show while the dialog is already added.
        if (quickPunchConfirmDialog?.isAdded == false)
            quickPunchConfirmDialog?.showDialog(supportFragmentManager)
    }

    fun saveCopyBookEntity(copyBookEntity: CopyBookEntity) {
        val db = ValreToDatabase.getInstance(this)

        val copyBookDao = db.copyBookDao()

        // A row for the same user, charKey and cell is updated; otherwise a new row is inserted,
        // so each cell has at most one row once this path is used.
        val oldData = copyBookDao.getDataByRectId(mUserId, charKey, copyBookEntity.rectId)
        if (oldData.isNotEmpty()) {
            db.copyBookDao().update(copyBookEntity)
        } else {
            db.copyBookDao().insert(copyBookEntity)
        }
    }

    /**
     * 安置值 至各布局处
     */
    fun applyHomeworkDetail(homeworkDetailData: HomeworkDetailBean) {
        // A null list leaves charCountType at its previous value, 0 by default. Three or more
        // characters all become type 2.
        homeworkDetailData.charInfoList?.let {
            charCountType = when (it.size) {
                0 -> 0
                1 -> 1
                else -> 2
            }
        }
        // This must follow the charCountType update, because a type 0 page skips the flower count.
        updateRedFlowerCount()

        bookId = homeworkDetailData.bookId
        pageId = homeworkDetailData.pageId
        val patternId = homeworkDetailData.patternId
        val understandImageUrl = homeworkDetailData.understandImageUrl
        val interpretationVideoUrl = homeworkDetailData.interpretationVideoUrl
        practiceImageUrl = homeworkDetailData.practiceImageUrl
        demonstrationVideoUrl = homeworkDetailData.writeDemonstrationVideoUrl
        ailPrefix = homeworkDetailData.ailPrefix

        // Pages below 9 get the clear button and no flower or quick-punch controls; from page 9
        // on, the reverse holds.
        if (pageId < 9) {
            findViewById<LinearLayout>(R.id.layout_red_flower).visibility =
                View.INVISIBLE
            findViewById<LinearLayout>(R.id.layout_quick_punch).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.layout_clear_stroke).visibility =
                View.VISIBLE

        } else {
            findViewById<LinearLayout>(R.id.layout_clear_stroke).visibility =
                View.GONE
            findViewById<LinearLayout>(R.id.layout_red_flower).visibility =
                View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_quick_punch).visibility =
                View.VISIBLE
        }

        // 下载标准字的笔画文件
        downloadStandardCharFiles()

        LoadingDialog.dismiss()

        // 加载当前页的背景图后设置字的信息
        loadCharStrokeData(pageId) {
            // Any non-zero flag counts as the last word.
            isLastWord = homeworkDetailData.isTheLastWord != 0
            val oo = WordDetailsBean(
                "",
                wordType,
                null,
                null,
                null,
                homeworkDetailData.pinyinStr,
                homeworkDetailData.radicalStr,
                homeworkDetailData.strokesStr,
                homeworkDetailData.structureStr,
                homeworkDetailData.isTheLastWord,
                2,
                bookId,
                pageId
            )
            findViewById<StrokeView>(R.id.stroke_view).applyPenStyle(oo)
        }
    }

    override fun setupListeners() {
        // The loading dialog opened here is closed in applyHomeworkDetail.
        LoadingDialog.show(this)

        // With a non-zero sourceStatus the detail must have come through the intent; otherwise the
        // assertion below throws. Dispatchers.Main queues the call for a later turn of the main
        // loop, after this method returns.
        if (sourceStatus == 0 && homeworkDetail == null) {
            courseViewModel.getHomeworkDetail(charId).observe(this, Observer { data ->
                homeworkDetail = data
                applyHomeworkDetail(data)
            })
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                applyHomeworkDetail(homeworkDetail!!)
            }
        }
    }

    fun buildCommitBean(): HomeworkCommitBean {
        val db = ValreToDatabase.getInstance(this)
        // Both counts cover every saved row for this page; the divisions below assume at least one
        // row, which the quick-punch path checks through checkCharCountDone first.
        val redFlowerCount =
            db.copyBookDao().getDataByOwnLittleRedFlowerType(mUserId, charKey, 1).size
        val copyBookDatas = db.copyBookDao().getDataByCharId(mUserId, charKey)

        // More than 80% flowers gives 1. With 21 rows, 17 flowers (about 0.81) gives 1 and 16
        // (about 0.76) gives 0.
        val isLittleRedFlowerTimeLimited =
            if (redFlowerCount.toFloat() / copyBookDatas.size > 0.8) {
                1
            } else {
                0
            }

        var wordName = ""
        var strokeCountDeviation = 0
        var strokeOrderDeviation = 0
        var centerOfGravityDeviation = 0
        var fountDeviation = 0
        var spacingStructureDeviation = 0
        var strokeLengthDeviation = 0
        var fontSizeDeviation = 0
        // Only a strictly lower score replaces the lowest, so ties keep the first row. A -100 row
        // becomes the lowest ahead of any real score.
        var lowestScore = 100
        var totalScore = 0
        var totalStrokeCountScore = 0
        var totalStrokeOrderScore = 0
        var totalSpacingStructureScore = 0
        var totalStrokeLengthScore = 0

        for (copyBook in copyBookDatas) {
            if (copyBook.score < lowestScore) {
                lowestScore = copyBook.score
                wordName = copyBook.wordName ?: ""
            }
            // A -100 score adds nothing to the total but still counts in the divisor, which lowers
            // the average.
            totalScore += if (copyBook.score == -100) {
                0
            } else {
                copyBook.score
            }
            totalStrokeCountScore += copyBook.strokeCountScore
            totalStrokeOrderScore += copyBook.strokeOrderScore
            totalSpacingStructureScore += copyBook.spacingStructureScore
            totalStrokeLengthScore += copyBook.strokeLengthScore
            if (copyBook.strokeCountDiff != 0) {
                strokeCountDeviation++
            }
            if (copyBook.strokeOrderScore == 0) {
                strokeOrderDeviation++
            }
            if (copyBook.centerOfGravityType != 0) {
                centerOfGravityDeviation++
            }
            if (copyBook.fountType != 0) {
                fountDeviation++
            }
            if (copyBook.fontSizeType != 0) {
                fontSizeDeviation++
            }
            // A row counts as a deviation for each check it fails; buildSummaryText names any
            // category with four or more.
            if (copyBook.spacingStructureScore < 80) {
                spacingStructureDeviation++
            }
            if (copyBook.strokeLengthScore < 93.5) {
                strokeLengthDeviation++
            }
        }
        // Integer division truncates: a total of 1700 over 21 rows gives 80.
        val averageScore = totalScore / copyBookDatas.size
        val strokeCountScore = totalStrokeCountScore / copyBookDatas.size
        val strokeOrderScore = totalStrokeOrderScore / copyBookDatas.size
        val spacingStructureScore = totalSpacingStructureScore / copyBookDatas.size
        val strokeLengthScore = totalStrokeLengthScore / copyBookDatas.size

        // 分数最低的字
        val copyBookDataList =
            db.copyBookDao().getDataByCharIdAndLowestScore(mUserId, charKey, lowestScore)
        currentCharId = copyBookDataList[0].currentCharId ?: ""
        val lowestRectId = copyBookDataList[0].rectId

        val summaryResult = buildSummaryText(
            averageScore,
            strokeCountDeviation, strokeOrderDeviation, centerOfGravityDeviation, fountDeviation,
            spacingStructureDeviation, strokeLengthDeviation, fontSizeDeviation,
            strokeCountScore, strokeOrderScore, spacingStructureScore, strokeLengthScore
        )

        // The level passed is 3 for one-character pages and 1 otherwise, the same rule
        // ScoreAndSaveTask uses when scoring.
        return HomeworkCommitBean(
            "0",
            lowestRectId,
            lowestScore,
            averageScore,
            strokeCountScore,
            strokeOrderScore,
            spacingStructureScore,
            strokeLengthScore,
            redFlowerCount,
            isLittleRedFlowerTimeLimited,
            "",
            "",
            "",
            "",
            summaryResult,
            bookId,
            homeworkDetail!!.textId,
            homeworkDetail!!.unitId,
            currentCharId,
            if (charCountType == 1) 3 else 1,
            wordName,
            homeworkDetail?.courseId ?: "",
            0
        )
    }

    /**
     * 构建分数异常情况分析
     *
     */
    fun buildSummaryText(
        averageScore: Int,
        strokeCountDeviation: Int, strokeOrderDeviation: Int, centerOfGravityDeviation: Int, fountDeviation: Int,
        spacingStructureDeviation: Int, strokeLengthDeviation: Int, fontSizeDeviation: Int,
        strokeCountScore: Int, strokeOrderScore: Int, spacingStructureScore: Int, strokeLengthScore: Int
    ): String {
        // Three score bands. 85 or above gives the positive text. 60–84 gives the good text only
        // if every deviation count is below 4, and otherwise lists the categories with four or
        // more. Below 60, stroke count, stroke order, spacing and stroke length are chosen by an
        // average below 60, and size, gravity and font by a count of four or more.
        var result = ""
        if (averageScore >= 85) {
            PlayAudioManager.getInstance().playAsset("29.mp3", this)
            result = getString(R.string.copy_book_summary_nice)
        } else if (averageScore >= 60) {
            if (strokeCountDeviation < 4 && strokeOrderDeviation < 4 && centerOfGravityDeviation < 4 && fountDeviation < 4 && spacingStructureDeviation < 4 && strokeLengthDeviation < 4 && fontSizeDeviation < 4) {
                PlayAudioManager.getInstance().playAsset("31.mp3", this)
                result = getString(R.string.copy_book_summary_good)
            } else {
                // The audio queue starts with an opening clip, adds one clip per listed category
                // in the same order as the text, and ends with two closing clips.
                val stringArrayList = arrayListOf<String>()
                stringArrayList.add("18-1.mp3")
                // Example: average 70 with 5 stroke-order deviations and 4 size deviations gives
                // "order、size、". The trailing separator is then removed and the remainder is
                // formatted into the middle-low text.
                val stringBuilder = StringBuilder()
                if (strokeCountDeviation >= 4) {
                    stringBuilder.append(getString(R.string.copy_book_summary_sub_stroke_count))
                    stringBuilder.append("、")
                    stringArrayList.add("19.mp3")
                }
                if (strokeOrderDeviation >= 4) {
                    stringBuilder.append(getString(R.string.copy_book_summary_sub_stroke_order))
                    stringBuilder.append("、")
                    stringArrayList.add("20.mp3")
                }
                if (fontSizeDeviation >= 4) {
                    stringBuilder.append(getString(R.string.copy_book_summary_sub_font_size))
                    stringBuilder.append("、")
                    stringArrayList.add("41.mp3")
                }

                if (centerOfGravityDeviation >= 4) {
                    stringBuilder.append(getString(R.string.copy_book_summary_sub_center_of_gravity))
                    stringBuilder.append("、")
                    stringArrayList.add("23.mp3")
                }
                if (fountDeviation >= 4) {
                    stringBuilder.append(getString(R.string.copy_book_summary_sub_fount))
                    stringBuilder.append("、")
                    stringArrayList.add("24.mp3")
                }
                if (spacingStructureDeviation >= 4) {
                    stringBuilder.append(getString(R.string.copy_book_summary_sub_spacing_structure))
                    stringBuilder.append("、")
                    stringArrayList.add("25.mp3")
                }
                if (strokeLengthDeviation >= 4) {
                    stringBuilder.append(getString(R.string.copy_book_summary_sub_stroke_length))
                    stringBuilder.append("、")
                    stringArrayList.add("26.mp3")
                }
                stringArrayList.add("34.mp3")
                stringArrayList.add("28.mp3")
                PlayAudioManager.getInstance().playQueue(stringArrayList, this)
                // 去掉末尾多余的顿号
                val lastIndexOfCar = stringBuilder.lastIndexOf("、")
                if (stringBuilder.length - 1 == lastIndexOfCar) {
                    stringBuilder.deleteCharAt(lastIndexOfCar)
                }
                result = String.format(
                    getString(R.string.copy_book_summary_middle_low),
                    stringBuilder.toString()
                )
            }
        } else {
            val stringBuilder = StringBuilder()
            val cloudArrayList = arrayListOf<String>()
            if (strokeCountScore < 60) {
                stringBuilder.append(getString(R.string.copy_book_summary_sub_stroke_count))
                stringBuilder.append("、")
                cloudArrayList.add("19.mp3")
            }
            if (strokeOrderScore < 60) {
                stringBuilder.append(getString(R.string.copy_book_summary_sub_stroke_order))
                stringBuilder.append("、")
                cloudArrayList.add("20.mp3")
            }
            if (fontSizeDeviation >= 4) {
                stringBuilder.append(getString(R.string.copy_book_summary_sub_font_size))
                stringBuilder.append("、")
                cloudArrayList.add("41.mp3")
            }

            if (centerOfGravityDeviation >= 4) {
                stringBuilder.append(getString(R.string.copy_book_summary_sub_center_of_gravity))
                stringBuilder.append("、")
                cloudArrayList.add("23.mp3")
            }
            if (fountDeviation >= 4) {
                stringBuilder.append(getString(R.string.copy_book_summary_sub_fount))
                stringBuilder.append("、")
                cloudArrayList.add("24.mp3")
            }
            if (spacingStructureScore < 60) {
                stringBuilder.append(getString(R.string.copy_book_summary_sub_spacing_structure))
                stringBuilder.append("、")
                cloudArrayList.add("25.mp3")
            }
            if (strokeLengthScore < 60) {
                stringBuilder.append(getString(R.string.copy_book_summary_sub_stroke_length))
                stringBuilder.append("、")
                cloudArrayList.add("26.mp3")
            }
            // When any category is listed, the opening clip is inserted at the front of the queue
            // and the closing clips are added at the end. With none, a different pair of clips
            // plays and a fixed low text is returned.
            if (stringBuilder.isNotEmpty()) {
                cloudArrayList.add(0, "16.mp3")
                cloudArrayList.add("34.mp3")
                cloudArrayList.add("17.mp3")
                PlayAudioManager.getInstance().playQueue(cloudArrayList, this)

                val lastIndexOfCar = stringBuilder.lastIndexOf("、")
                if (stringBuilder.length - 1 == lastIndexOfCar) {
                    stringBuilder.deleteCharAt(lastIndexOfCar)
                }
                result = String.format(
                    getString(R.string.copy_book_summary_low),
                    stringBuilder.toString()
                )
            } else {
                cloudArrayList.add("1.mp3")
                cloudArrayList.add("42.mp3")
                PlayAudioManager.getInstance().playQueue(cloudArrayList, this)

                result = getString(R.string.copy_book_summary_sub_low)
            }
        }
        return result
    }

    /**
     * 距上一笔点足够远时滚动到笔迹位置
     */
    fun scrollToStroke(x: Float, y: Float) {
        // The check uses only the vertical distance. The first dot always scrolls; after that, a
        // last y of 500 and a new y of 580 does nothing, while 650 scrolls. DotUnitListener calls
        // this again after the filter has stored the same dot, so that second call never scrolls.
        val lastUnit = lastStrokeUnit
        if (lastUnit != null && !(Math.abs(lastUnit.y - y) > 100)) {
            return
        }
        findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(x.toInt(), y.toInt())
    }

    /**
     * 添加标准笔画点文件的下载任务
     */
    fun addStandardPointsDownload(
        fileList: MutableList<DownloadTask>,
        parentFile: File,
        fileName: String
    ) {
        // The URL is ailPrefix, then the reference-points path, then the name with ".txt", so
        // applyHomeworkDetail must have set ailPrefix first.
        val charPath =
            ailPrefix + OSSConfig.standardPointsPath + fileName + ".txt"

        val charFile = File(parentFile, "$fileName.txt")

        // The local file is recreated empty on every call, so each visit downloads the reference
        // again.
        if (charFile.exists()) {
            charFile.delete()
        }
        charFile.createNewFile()

        val outputCharPath = charFile.absolutePath
        fileList.add(DownloadTask(charPath, outputCharPath))
    }

    fun requestPageResources(pageId: Int, onResult: (Map<String, String>) -> Unit) {
        // No network call happens here: the loading dialog is closed on a later main-loop turn and
        // onResult gets an empty map.
        LoadingDialog.show(this)

        GlobalScope.launch(Dispatchers.Main) {
            LoadingDialog.dismiss()
            onResult(emptyMap())
        }
    }

    /**
     * 加载当前页的背景图
     */
    fun loadCharStrokeData(pageId: Int, doneCallback: () -> Unit) {
        // Built from pageId, for example ".../youngcohesion/12.jpg" for page 12. The bitmap
        // callback stores whatever arrives, including null, before calling doneCallback.
        if (findViewById<StrokeView>(R.id.stroke_view).mChildPageBgBitmap == null) {
            val url = EndpointConfig.ALI_PREFIX + "valreto-bg/youngcohesion/" + pageId + ".jpg"
            ImageLoader.loadBitmap(this, url) { bitmap: Bitmap? ->
                findViewById<StrokeView>(R.id.stroke_view).mChildPageBgBitmap = bitmap
                doneCallback()
            }
        }
    }

    /**
     * 截取落在格子范围内的笔画并保存，格子内没有笔画时直接继续
     */
    fun collectRectStrokes(
        strokeId: String,
        _currentCharId: Int,
        oo: CoordinateBean,
        isStandard: Boolean,
        onNext: () -> Unit
    ) {
        cachedStrokeList.clear()
        // Deep copies keep the trimming below from changing strokeList or the cached page strokes.
        cachedStrokeList = AppHelper.deepCopy(strokeList)
        cachedStrokeList.addAll(PenCacheManager.getManager().getCurrentPages())
        val strokes = AppHelper.deepCopy(cachedStrokeList)

        val left = oo.startX
        val top = oo.startY
        val right = oo.endX
        val bottom = oo.endY

        // A stroke with more than two dots keeps only the dots inside the cell, edges included. If
        // more than two remain, they are retyped down, move…, up and the stroke takes the cell's
        // bounds. Example: 10 dots with 4 inside become down, move, move, up; with 2 inside the
        // stroke is emptied.
        for (stroke in strokes) {
            val dots = stroke.list
            val rectDots = ArrayList<PenDot>()
            if (dots.size > 2) {
                for (dot in dots) {
                    val x = dot.x
                    if (x >= left && x <= right) {
                        val y = dot.y
                        if (y >= top && y <= bottom) {
                            rectDots.add(dot)
                        }
                    }
                }
                if (rectDots.size > 2) {
                    for (index in 0 until rectDots.size) {
                        if (index == 0) {
                            rectDots[index].type = Dot.ActionType.PEN_DOWN
                        } else if (index == rectDots.size - 1) {
                            rectDots[index].type = Dot.ActionType.PEN_UP
                        } else {
                            rectDots[index].type = Dot.ActionType.PEN_MOVE
                        }
                    }
                } else {
                    rectDots.clear()
                }
                stroke.list = rectDots
                stroke.startX = left
                stroke.startY = top
                stroke.endX = right
                stroke.endY = bottom
            } else {
                rectDots.clear()
                stroke.list = rectDots
            }
        }

        // If nothing falls inside the cell, no file is written and scoring is skipped. Emptied
        // strokes stay in the list and are still written by saveStrokeFile.
        if (strokes.all { it.list.size == 0 }) {
            onNext()
        } else {
            // Only the dialog path takes this cell as the current one. The other paths manage
            // currentRectId themselves.
            if (isStandard) {
                currentRectId = oo.rectId
            }
            saveStrokeFile(strokeId, _currentCharId, strokes, onNext)
        }
    }

    /**
     * 存储拥有的笔画文件至本地
     */
    fun saveStrokeFile(
        strokeId: String,
        _currentCharId: Int,
        strokes: MutableList<StrokeData>,
        onNext: () -> Unit
    ) {
        val filesDir = this.getExternalFilesDir(null)!!
        val cacheFileDir = File(
            filesDir.absolutePath,
            AppSession.joinWithDash(mUserId, textKey)
        )
        if (cacheFileDir.exists().not()) {
            cacheFileDir.mkdirs()
        }

        // An explicit id wins over currentRectId. DotUnitListener passes the old cell's number
        // because it replaces currentRectId right after this call. With id "c1" and cell 3 the
        // file is "c1-3.txt".
        val currentSavedId = if (_currentCharId == -1) currentRectId else _currentCharId
        val strokeFile = File(cacheFileDir, "$strokeId-$currentSavedId.txt")

        // Any earlier file for the cell is replaced, and each stroke is written as one line of its
        // text form.
        if (strokeFile.exists()) {
            strokeFile.delete()
        }
        strokeFile.createNewFile()
        val stringBuilder = StringBuilder()
        val iterator = strokes.iterator()
        while (iterator.hasNext()) {
            stringBuilder.append("${iterator.next()}\n")
        }
        strokeFile.appendText(stringBuilder.toString())
        strokes.clear()

        // onNext runs on a later main-loop turn, after this call and its caller have returned.
        GlobalScope.launch(Dispatchers.Main) {
            onNext()
        }
    }

    /**
     * 分析结果
     *
     */
    fun showScoreResultDialog(
        file: File,
        userFile: File,
        entity: CopyBookEntity
    ) {
        // The dialog gets 96 for one-character pages and 84 otherwise, plus the reference file and
        // the user's stroke file for the drawing comparison.
        val dialog = ScoreResultDialog(
            getCharNameOrId(entity.rectId, 1),
            entity,
            file,
            userFile,
            if (charCountType == 1) 96 else 84
        ) { }
        scoreResultDialog = dialog
        dialog.showDialog(supportFragmentManager)
    }

    /**
     * Handles each drained or live dot. A null dot ends calibration. Dots outside cells (rectId 0)
     * go straight to the segment cache and the view. Dots in a cell that already has a saved row
     * are dropped and the pen queue is cleared.
     */
    private inner class DotUnitListener : (DotUnit?) -> Unit {
        override fun invoke(dotUnit: DotUnit?) {
            if (dotUnit == null) {
                isCalibrating = false
                return
            }
            scrollToStroke(dotUnit.x, dotUnit.y)
            if(dotUnit.rectId == 0){
                DotCacheHelper.handleDot(dotUnit)
                findViewById<StrokeView>(R.id.stroke_view).enqueueDot(dotUnit)
            } else {
                if(ValreToDatabase.getInstance(this@CopyBookYoungCohesionActivity).copyBookDao()
                        .getDataByRectId(mUserId, charKey, dotUnit.rectId).isEmpty()) {
                    // Cell 31 never becomes the current cell. Example: writing in cell 3, then a
                    // pen-down in cell 4, saves and scores cell 3 with no dialog, and cell 4
                    // becomes current.
                    if (dotUnit.type == Dot.ActionType.PEN_DOWN && dotUnit.rectId != 31) {
                        // The cell left behind is saved and scored before the new one is taken;
                        // a page with no characters keeps its strokes only in the page cache.
                        if (charCountType != 0 && currentRectId != 0 && currentRectId != dotUnit.rectId) {
                            saveAndShowStroke(WordCoordinateManager.getInstance().cellByNumber(currentRectId, 2, pageId), false, currentRectId)
                        }
                        currentRectId = dotUnit.rectId
                    }
                    pendingDotUnit = dotUnit
                    DotCacheHelper.handleDot(dotUnit)
                    findViewById<StrokeView>(R.id.stroke_view).enqueueDot(dotUnit)
                } else {
                    PenManager.getInstance().clearDotQueue()
                }
            }
        }
    }

    /**
     * Wraps a function value and forwards invoke to it unchanged.
     */
    private class CompleteCallbackWrapper(private val completeCallback: () -> Unit) :
        () -> Unit {
        override fun invoke() {
            completeCallback.invoke()
        }
    }

    /**
     * Scores one saved cell. The user's file must exist and be non-empty, and the reference file
     * plus the three model files must exist in "standard". Any missing file shows a toast, saves
     * no row and still calls completeCallback, so the waiting caller continues.
     */
    private inner class ScoreAndSaveTask(
        private val saveStrokeCoordinate: CoordinateBean,
        private val completeCallback: (() -> Unit)?,
        private val showScoreDialog: Boolean
    ) : () -> Unit {
        override fun invoke() {
            val absolutePath = getExternalFilesDir(null)!!.absolutePath
            val wordsDir = File(
                absolutePath,
                AppSession.joinWithDash(mUserId, textKey)
            )
            val compareFile = File(
                wordsDir,
                "${getCharNameOrId(saveStrokeCoordinate.rectId)}-${saveStrokeCoordinate.rectId}.txt"
            )
            if (compareFile.exists() && compareFile.length() != 0L) {
                // The standard word is the character's name (getCharNameOrId type 1), while the
                // compare file is named by its id.
                val currentStandardWord = getCharNameOrId(saveStrokeCoordinate.rectId, 1)
                val standardFile =
                    File(File(absolutePath, "standard"), "$currentStandardWord.txt")
                if(!standardFile.exists()) {
                    ToastHelper.showResource(R.string.copy_book_can_not_score)
                    completeCallback?.invoke()
                    return
                }
                val strokesFile = File(File(absolutePath, "standard"), "strokes.txt")
                if(!strokesFile.exists()) {
                    ToastHelper.showResource(R.string.copy_book_lack_score_files)
                    completeCallback?.invoke()
                    return
                }
                val wordsFile = File(File(absolutePath, "standard"), "words.txt")
                if(!wordsFile.exists()) {
                    ToastHelper.showResource(R.string.copy_book_lack_score_files)
                    completeCallback?.invoke()
                    return
                }
                val modelFile = File(File(absolutePath, "standard"), "model.pt")
                if(!modelFile.exists()) {
                    ToastHelper.showResource(R.string.copy_book_lack_score_files)
                    completeCallback?.invoke()
                    return
                }
                // Level 3 for one-character pages, 1 otherwise, matching the commit bean.
                val level = if (charCountType == 1) 3 else 1
                WordScore().run(
                    standardFile.absolutePath,
                    compareFile.absolutePath,
                    wordsFile.absolutePath,
                    strokesFile.absolutePath,
                    modelFile.absolutePath,
                    level,
                    ScoreResultCallback(currentStandardWord, standardFile, compareFile)
                )
            } else {
                Logger.logError("Rowan", "compare file is non-compliant")
                completeCallback?.invoke()
            }
        }

        /**
         * Receives the recognition result and hands it to runOnUiThread, because the database
         * write and view refresh below run there.
         */
        private inner class ScoreResultCallback(
            private val currentStandardWord: String,
            private val standardFile: File,
            private val compareFile: File
        ) : (RecognitionResultBean) -> Unit {

            /**
             * Keeps the last result handed to this callback.
             */
            var recognitionResultBean: RecognitionResultBean? = null

            override fun invoke(resultBean: RecognitionResultBean) {
               runOnUiThread(RecognitionResultRunnable(resultBean))
            }

            private inner class RecognitionResultRunnable(private val bean: RecognitionResultBean) : Runnable {
                override fun run() {
                    // The entity stores the cell's bounds and all sub-scores. Its red-flower flag
                    // is 1 when the score is at least 85, which updateRedFlowerCount and
                    // buildCommitBean count. The flag after it is 1 when the coordinate manager
                    // rejects the cell number.
                    recognitionResultBean = bean
                    val score = bean.score
                    val spacingStructure = bean.spacingStructure ?: ""
                    val spacingStructureScore = bean.spacingStructureScore
                    val strokeCount = bean.strokeCount ?: ""
                    val strokeCountDiff = bean.strokeCountDiff
                    val strokeCountScore = bean.strokeCountScore
                    val strokeLength = bean.strokeLength ?: ""
                    val strokeLengthScore = bean.strokeLengthScore
                    val strokeOrder = bean.strokeOrder ?: ""
                    val strokeOrderScore = bean.strokeOrderScore
                    AppHelper.passThrough(strokeCount)
                    AppHelper.passThrough(strokeOrder)
                    AppHelper.passThrough(spacingStructure)
                    AppHelper.passThrough(strokeLength)
                    val saveCopyBookEntity = CopyBookEntity(
                        mUserId,
                        charKey,
                        saveStrokeCoordinate.rectId,
                        saveStrokeCoordinate.startX,
                        saveStrokeCoordinate.startY,
                        saveStrokeCoordinate.endX,
                        saveStrokeCoordinate.endY,
                        score,
                        strokeCount,
                        strokeCountDiff,
                        strokeOrder,
                        spacingStructure,
                        strokeLength,
                        strokeCountScore,
                        strokeOrderScore,
                        spacingStructureScore,
                        strokeLengthScore,
                        if (score >= 85) 1 else 0,
                        if (!WordCoordinateManager.getInstance().isValidIndex(saveStrokeCoordinate.rectId)) 1 else 0,
                        bean.centerOfGravityScore,
                        bean.centerOfGravityType,
                        bean.fountScore,
                        bean.fountType,
                        bean.fontSize,
                        0,
                        1,
                        currentStandardWord,
                        1,
                        getCharNameOrId(saveStrokeCoordinate.rectId)
                    )
                    // The row is saved before the marks are refreshed, so the refresh already
                    // shows the new score.
                    saveCopyBookEntity(saveCopyBookEntity)

                    val resultMessage = StringBuilder().apply {
                        append("score:").append(bean.score).append('\n')
                        append("status:").append(bean.status).append('\n')
                        append("spacingStructure:")
                        AppHelper.passThrough(spacingStructure)
                        append(spacingStructure).append('\n')
                        append("strokeCount:")
                        AppHelper.passThrough(strokeCount)
                        append(strokeCount).append('\n')
                        append("strokeLength:")
                        AppHelper.passThrough(strokeLength)
                        append(strokeLength).append('\n')
                        append("strokeOrder:")
                        AppHelper.passThrough(strokeOrder)
                        append(strokeOrder).append('\n')
                    }.toString()
                    Logger.logError("Rowan", resultMessage)

                    // Clearing calibration here lets dots be drawn even if handleSourceStatus has
                    // not run yet. completeCallback runs before the optional dialog opens.
                    isCalibrating = false
                    refreshScoreData(false)
                    completeCallback?.invoke()
                    if (showScoreDialog) {
                        showScoreResultDialog(standardFile, compareFile, saveCopyBookEntity)
                    }
                }
            }
        }
    }

    private inner class DotListenerRegistrar : Runnable {
        override fun run() {
            // A new DotUnitListener receives every dot the pen had queued during calibration.
            PenManager.getInstance().drainDotQueue(DotUnitListener())
        }
    }

    /**
     * Must be called from a coroutine; it only waits 100 ms before calling back.
     */
    private suspend fun saveDoneAfterDelay(saveDoneCallback: ()->Unit) {
        // 延迟一段时间
        delay(100)
        saveDoneCallback()
    }

    suspend fun uploadPages(uploadRectId: Int, completeCallback: (Map<String, String>)->Unit) {
        // 延迟一段时间
        delay(100)
        // All three files are read from the same per-user, per-text folder that saveStrokeFile
        // writes to.
        val absolutePath = getExternalFilesDir(null)!!.absolutePath
        val pageDir = File(absolutePath, AppSession.joinWithDash(mUserId, textKey))
        var noteCacheDir = File(pageDir, "${textKey}.png")

        val uploadBean = UploadBean()
        // 整页（png）
        uploadBean.charId = "text"
        uploadBean.rectId = uploadRectId
        uploadBean.fileType = FileType.WORK_IMG_PATH
        uploadBean.userId = mUserId
        uploadBean.filePath = noteCacheDir.absolutePath
        // The time is set before the file name that embeds it. With textKey "text-42" and time T
        // the remote name is "text-42-T.png", so each upload of the page image gets a new name.
        uploadBean.time = System.currentTimeMillis()
        uploadBean.fileName =  "${textKey}-${uploadBean.time}.png"

        val uploadBean2 = UploadBean()
        // 整页（txt）
        noteCacheDir = File(pageDir, "${textKey}.txt")
        uploadBean2.charId = "text"
        uploadBean2.rectId = uploadRectId
        uploadBean2.fileType = FileType.WORK_POINTS_PATH
        uploadBean2.userId = mUserId
        uploadBean2.fileName = "${textKey}.txt"
        uploadBean2.filePath = noteCacheDir.absolutePath
        uploadBean2.time = System.currentTimeMillis()

        val uploadBean3 = UploadBean()
        // 单格（txt）
        val gridName = getCharNameOrId(uploadRectId)
        noteCacheDir = File(pageDir, "${gridName}-${uploadRectId}.txt")
        uploadBean3.charId = gridName
        uploadBean3.rectId = uploadRectId
        uploadBean3.fileType = FileType.GRID_POINTS_PATH
        uploadBean3.userId = mUserId
        uploadBean3.fileName = "${gridName}-${uploadRectId}.txt"
        uploadBean3.filePath = noteCacheDir.absolutePath
        uploadBean3.time = System.currentTimeMillis()

        val list: MutableList<UploadBean> = ArrayList()
        list.add(uploadBean)
        list.add(uploadBean2)
        list.add(uploadBean3)

        // The map records each upload's remote name under a fixed key and is handed unchanged to
        // completeCallback once all uploads finish.
        val req: MutableMap<String, String> = HashMap()
        req["wholePageImg"] = uploadBean.fileName!!
        req["wholePageDots"] = uploadBean2.fileName!!
        req["singleGridDots"] = uploadBean3.fileName!!

        val callback = UploadCallback(completeCallback, req)

        OssFileManager.instance.asyncPutFiles(list, callback)
    }

    /**
     * Holds the caller's completion and the name map. onFailed shows the message and onProgress
     * only logs. onSuccess calls back on the UI thread only when isComplete is true, so an upload
     * that never completes never calls back.
     */
    private inner class UploadCallback(
        val completeCallback: (Map<String, String>)->Unit,
        val map: Map<String, String>
    ) : OssFileManager.OnUploadCallback {

        override fun onFailed(mgs: String?) {
            Logger.logDebug("Tobias", "onFailed--mgs:$mgs")

            this@CopyBookYoungCohesionActivity.runOnUiThread(ShowMessageRunnable(mgs))
        }

        override fun onProgress(progress: Float, isComplete: Boolean) {
            Logger.logDebug("Tobias", "onProgress--$progress")
        }

        override fun onSuccess(result: String?, isComplete: Boolean) {
            Logger.logDebug("Tobias", "onSuccess--result:$result, isComplete:$isComplete")

            if (isComplete) {
                this@CopyBookYoungCohesionActivity.runOnUiThread(CompleteCallbackRunnable(this))
            }
        }
    }

    /**
     * A null message shows nothing.
     */
    private inner class ShowMessageRunnable(private val message: String?) : Runnable {
        override fun run() {
            message?.let { ToastHelper.showText(it) }
        }
    }

    /**
     * Calls the stored completion with the stored map, on the UI thread because it is posted
     * through runOnUiThread.
     */
    private inner class CompleteCallbackRunnable(private val uploadCallback: UploadCallback) : Runnable {
        override fun run() {
            uploadCallback.completeCallback(uploadCallback.map)
        }
    }

    companion object {
        /**
         * Puts every extra that initViews reads. A null detailData is stored as a null extra, and
         * then a non-zero sourceStatus makes the assertion in setupListeners throw, so callers
         * passing a non-zero status must also pass the detail.
         */
        fun openActivity(
            context: Context,
            title: String,
            charId: String,
            textId: String,
            wordType: Int = 0,
            sourceStatus: Int = 0,
            detailData: HomeworkDetailBean? = null,
            isTestPage: Boolean = false
        ) {
            val intent = Intent(context, CopyBookYoungCohesionActivity::class.java)
            intent.putExtra("titleKey", title)
            intent.putExtra("charIdKey", charId)
            intent.putExtra("textIdKey", textId)
            intent.putExtra("wordTypeKey", wordType)
            intent.putExtra("sourceStatusKey", sourceStatus)
            intent.putExtra("detailDataKey", detailData)
            intent.putExtra("isTestPage", isTestPage)
            context.startActivity(intent)
        }

        /**
         * Logs only successful download events and ignores progress.
         */
        private object DownloadSucceedLogger : (DownloadTask, Float, Boolean) -> Unit {
            override fun invoke(task: DownloadTask, progress: Float, success: Boolean) {
                if(success) {
                    Logger.logError("Rowan", "Download ai strokes file and words file succeed.")
                }
            }
        }
        /**
         * Accepts download events and does nothing with them.
         */
        private object EmptyDownloadCallback : (DownloadTask, Float, Boolean) -> Unit {
            override fun invoke(task: DownloadTask, progress: Float, success: Boolean) {
            }
        }
    }

}
