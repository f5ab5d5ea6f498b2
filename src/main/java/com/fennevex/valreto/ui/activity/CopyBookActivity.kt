/*
 * Runs one copybook practice page for a single character. It loads the homework detail, shows the
 * smart-pen writing page and turns pen strokes into per-cell scores kept in the Room copyBook
 * table. Pen dots arrive through a dot filter handed to PenUnitHandler. When a stroke ends, the
 * cell under its first dot is committed: the strokes inside that cell are cropped, written to a
 * text file and passed to ScoreCopyBookTask. Pen connection and battery events arrive over RxBus,
 * and Bluetooth, GPS and permission checks run before a connection is attempted. Fields such as
 * currentRectId, commitBean and detailData are read by the helper classes that get this activity
 * as a constructor argument, and the quick punch path needs commitBean built before the result
 * dialog reads it.
 */
package com.fennevex.valreto.ui.activity

import app.valreto.config.EndpointConfig
import app.util.PlayAudioManager
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.Logger
import app.util.ViewClickListener
import app.util.ToastHelper
import app.util.UserSession
import app.util.AppHelper
import app.ui.dialog.LoadingDialog
import app.ble.gatt.Dot
import app.permission.PermissionHelper
import app.bluetooth.scan.PenManager
import app.pen.scanner.model.PenColor
import app.pen.scanner.model.ConnectionState
import app.pen.time.WordCoordinateManager
import app.pen.time.DeviceUtil
import app.ink.model.BatteryLevelWrapper
import app.ink.model.PenDot
import app.ink.model.StrokeData
import app.ink.model.SingleWordBean
import app.ink.model.WordDetailsBean
import app.ink.model.CoordinateBean
import app.cache.store.DotCacheHelper
import app.pen.note.core.store.AppSession
import app.cache.store.PenCacheManager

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

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.weldadex.lib.pen.model.DotUnit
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

import java.io.File

import kotlinx.android.synthetic.main.activity_copy_book.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Implements ViewClickListener so the DebouncedClickListener wrappers set in bindOnClick send
 * every toolbar and function-button click to onClick.
 */
class CopyBookActivity : BaseActivity(), ViewClickListener {
    internal var smartPenConnectDialog: SmartPenConnectDialog? = null
    private var smartPenConnectedDialog: SmartPenConnectedDialog? = null
    private var boundDialog: CommDialog? = null
    private var bluetoothCloseDialog: CommDialog? = null
    private var operateFailDialog: CommDialog? = null
    private var locationCloseDialog: CommDialog? = null
    private var batteryLevelDialog: CommDialog? = null
    private var notExistDialog: CommDialog? = null
    private var quickPunchDialog: QuickPunchResultDialog? = null
    internal var scoreDialog: ScoreResultDialog? = null
    /**
     * Number of the last cell whose strokes were saved with updateCurrentRect true; 0 means no
     * cell yet, which commitOrExit treats as nothing to commit.
     */
    internal var currentRectId: Int = 0
    /**
     * Set to true when the cache starts in initStrokeRecorder and to false when stopWriting asks
     * the pen for its offline data.
     */
    internal var isWriting: Boolean = false
    internal var pageId: Int = 0
    internal var bookId: Int = 0
    internal var patternId: Int = 0
    private var sourceStatus: Int = 0
    private var wordType: Int = 0
    /**
     * Comes from the intent extra or from the fetched homework detail; buildCommitBean unwraps it
     * with !!, so it must be set before a commit bean is built.
     */
    internal var detailData: HomeworkDetailBean? = null
    private var isLastWord: Boolean = false
    /**
     * Set to true just before stroke_view.endCache() on both quick punch paths.
     */
    internal var isStrokeWrote: Boolean = false
    internal var currentUnit: DotUnit? = null
    internal var isScoreReady: Boolean = false
    internal var isConnectPending: Boolean = false
    private var inputCommitDialog: InputConfirmDialog? = null
    /**
     * Built by buildCommitBean on the quick punch paths; showQuickPunchResultDialog reads it, and
     * reading it before assignment throws.
     */
    internal lateinit var commitBean: HomeworkCommitBean
    private var inputQuickPunchDialog: InputConfirmDialog? = null
    private var isBatterySet: Boolean = false
    private var isOffline: Boolean = false
    /**
     * From the isTestPage extra; true prefixes wordId and hides the function bar and page index.
     */
    internal var isDemonstration: Boolean = false
    internal var strokeMode: Int = 0
    /**
     * Read from UserSession in initViews; every DAO query and the per-user stroke folder name use
     * it.
     */
    internal lateinit var userId: String

    //画笔颜色
    private var strokeColor: PenColor = PenColor.COLOR_0
    //笔迹宽度
    private var strokeWidth: Float = 1.8f

    internal var wordTitle: String = ""
    internal var wordId: String = ""
    /**
     * saveRectStrokes deep-copies these strokes together with the cache manager's current pages
     * before cropping them to a cell.
     */
    internal val penStrokes: MutableList<StrokeData> = ArrayList()
    /**
     * Replaced on each saveRectStrokes call with the uncropped copy of all strokes; cropping works
     * on a second copy, so this list keeps every dot.
     */
    private var rectStrokes: MutableList<StrokeData> = ArrayList()
    /**
     * Starts at -1, the same no-cell value that commitStroke uses for its rectId parameter.
     */
    internal var pendingRectId: Int = -1
    private var understandImageUrl: String = ""
    private var interpretationVideoUrl: String = ""
    internal var practiceImageUrl: String = ""
    internal var writeDemonstrationVideoUrl: String = ""
    private var ailPrefix: String = ""

    /**
     * Created on first use in setupListeners and scoped to this activity through
     * ViewModelProvider.
     */
    internal val courseViewModel by lazy { ViewModelProvider(this).get(CourseViewModel::class.java) }

    override fun getLayoutId(): Int = R.layout.activity_copy_book

    /**
     * Hands each pen dot to PenUnitHandler, which draws it and switches the rect. It is added in
     * onResume and removed in onDestroy.
     */
    private val dotListener: (DotUnit) -> Boolean = PenUnitHandler(this)

    // Set before the cache is finished after a rect commit, so its FINISHED only refreshes the
    // history.
    internal var isPreviewing: Boolean = false

    companion object {
        /**
         * Packs the arguments under the extra keys that initViews reads back. Title and id must be
         * non-null there because initViews unwraps them with !!. Passing isStandardWord true opens
         * the demonstration layout, which hides the function bar and the page index.
         */
        fun start(
            context: Context,
            title: String,
            id: String,
            wordType: Int = 0,
            source: Int = 0,
            data: HomeworkDetailBean? = null,
            isStandardWord: Boolean = false
        ) {
            val intent = Intent(context, CopyBookActivity::class.java)
            intent.putExtra("titleKey", title)
            intent.putExtra("charIdKey", id)
            intent.putExtra("wordTypeKey", wordType)
            intent.putExtra("sourceStatusKey", source)
            intent.putExtra("detailDataKey", data)
            intent.putExtra("isTestPage", isStandardWord)
            context.startActivity(intent)
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.iv_toolbar_back -> {
                onBackPressed()
            }

            R.id.iv_toolbar_right_img -> { //连接蓝牙弹出弹窗
                // When the pen is already connected, only the connected dialog opens; otherwise
                // Bluetooth, GPS and the location permissions are checked in that order before
                // connecting.
                if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED){
                    showConnectedDialog()
                }else{
                    checkBluetoothAndPermission()
                }

            }

            R.id.layout_write_demonstration -> { //书写演示
                PlayVideoActivity.start(this, practiceImageUrl, writeDemonstrationVideoUrl)
            }

            R.id.layout_interpretation -> { //讲解
                PlayVideoActivity.start(this, understandImageUrl, interpretationVideoUrl)
            }

            R.id.layout_take_photo -> { //拍照
                // Only shows a wait tip; no photo is taken here.
                ToastHelper.showResource(R.string.copy_book_take_photo_wait_tips)
            }

            R.id.layout_quick_punch -> {
                // Any unscored current cell goes through commitStroke first, and the punch check
                // runs in its callback.
                commitOrExit {
                    // canCommit(true) plays the not-done audio and toast itself when it refuses.
                    if (canCommit(true)) {
                        commitBean = buildCommitBean()
                        isStrokeWrote = true
                        stroke_view.endCache()
                    }
                }

            }
        }
    }

    /**
     * Back goes through the same commit step and then the confirm dialog; the activity finishes
     * only from that dialog's cancel button.
     */
    override fun onBackPressed() {
        commitOrExit { showBackConfirm { finish() } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering lets the @Subscribe methods below receive connect_state and battery_achieved
        // events until onDestroy unregisters this activity.
        RxBus.get().register(this)
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume but removed only in onDestroy, so the filter stays installed while
        // the activity is paused.
        PenManager.getInstance().setDotFilter(dotListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        PenManager.getInstance().removeDotFilter(dotListener)
        RxBus.get().unregister(this)
        PlayAudioManager.getInstance().release()
    }

    override fun initViews() {
        // Both string extras are unwrapped with !!, so a launch without titleKey or charIdKey
        // throws here.
        wordId = intent.getStringExtra("charIdKey")!!
        wordType = intent.getIntExtra("wordTypeKey", 0)
        wordTitle = intent.getStringExtra("titleKey")!!
        sourceStatus = intent.getIntExtra("sourceStatusKey", 0)
        detailData = intent.getParcelableExtra<HomeworkDetailBean>("detailDataKey")
        isDemonstration = intent.getBooleanExtra("isTestPage", false)
        userId = UserSession.userId

        tv_toolbar_title.text = "【$wordTitle】"

        iv_toolbar_right_img.visibility = View.VISIBLE
        if (isDemonstration) {
            // The demonstration page uses the id with a 000 prefix, which changes the database key
            // and the stroke folder and file names built from wordId.
            wordId =  "000$wordId"
            layout_functions.visibility = View.GONE
            tv_page_index.visibility = View.GONE
        } else {
            layout_functions.visibility = View.VISIBLE
            tv_page_index.visibility = View.VISIBLE
        }

        val typeface = Typeface.createFromAsset(assets, "fonts/FunCuteJelly.ttf")
        tv_red_flower_count.typeface = typeface
        updateRedFlowerCount()
        // The toolbar icon matches the connection state at start; penConnectStatusChanged keeps it
        // updated afterwards.
        if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED) {
            iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
        } else {
            iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
        }

        // 下载字笔顺相关文件
        downloadStrokeFiles()
        // 设置田字格字样
        stroke_view.isWritingStandardWord = false
        // 非离线
        stroke_view.isOfflineView = false
        // 设置画笔
        stroke_view.setPenColor(strokeColor)
        // 设置笔迹
        stroke_view.setPenWidth(strokeWidth)

        // 设置田字格布局
        if (!DeviceUtil.isWideScreen(this)) {
            setupStrokeLayout()
        }

        bindOnClick()
        // Passing true fills the score overlay without invalidating the page view; later calls
        // pass false so the page redraws.
        refreshStrokeScores(true)

        // 延迟后按作业的书本和页码显示书写页
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            val unit = DotUnit()
            // When detailData is null at this point, the unit keeps whatever book and page
            // DotUnit() sets.
            if (detailData != null) {
                unit.bookId = detailData!!.bookId
                unit.pageId = detailData!!.pageId
            }
            stroke_view.enqueueDot(unit)
        }

        // Starts the pen cache for this word after the layout and click setup, and before the
        // segment callback is registered.
        initStrokeRecorder()

        // Called at the end of each pen segment. The cell is found from the stroke's first dot
        // only, so a stroke that starts in one cell commits that cell even if it crosses into
        // another. An empty stroke, or a first dot outside every cell, does nothing.
        DotCacheHelper.setSegmentEndCallback { penStroke: StrokeData ->
            Logger.logDebug("Milo", "mDownTouchListener--penStroke: $penStroke")
            if (penStroke.list.isNotEmpty()) {
                val x = penStroke.list[0].x
                val y = penStroke.list[0].y
                val rect = WordCoordinateManager.getInstance().cellAt(x, y)
                // Any cell other than 22 and 23 is committed with its score dialog shown.
                if (rect != null) {
                    // 字格22播放书写演示，字格23不处理
                    when (rect.rectId) {
                        22 -> PlayVideoActivity.start(this, practiceImageUrl, writeDemonstrationVideoUrl)
                        23 -> {
                        }
                        else -> commitStroke(rect, true)
                    }
                }
            }
        }
    }

    override fun setupListeners() {
        LoadingDialog.show(this)
        // Only sourceStatus 0 without a passed detail fetches from the server. In every other case
        // the detail from the intent, if any, is applied on the main thread, and a null detail
        // leaves the page without one.
        if (sourceStatus == 0 && detailData == null) {
            courseViewModel.getHomeworkDetail(wordId).observe(this, Observer { bean ->
                LoadingDialog.dismiss()
                // A null result only closes the loading dialog.
                if (bean != null) {
                    detailData = bean
                    applyHomeworkDetail(bean)
                }
            })
        } else {
            // async is used only to run on the main dispatcher; nothing awaits its result.
            GlobalScope.async(Dispatchers.Main) {
                LoadingDialog.dismiss()
                detailData?.let { applyHomeworkDetail(it) }
            }
        }
    }

    /**
     * 一键打卡确认
     */
    internal fun showQuickPunchConfirm(callback: () -> Unit) {
        // The dialog and both callbacks are built on the first call and reused, so later calls
        // keep the callback captured the first time.
        if (inputQuickPunchDialog == null){
            val builder = InputConfirmDialog.Builder()
            builder.setDismissOnConfirm(true)
            builder.setInputVisible(false)
            builder.setTexts(getString(R.string.copy_book_quick_punch),
                getText(R.string.copy_book_quick_punch_confirm_content), "","")
            builder.setConfirmText(getText(R.string.copy_book_quick_punch))
            builder.setCancelText(getText(R.string.copy_book_quick_punch_confirm_no))
            builder.setCancelTextColor(R.color.colorB4AFAB)
            builder.setInputCallback(object : InputConfirmDialog.InputCallback {
                override fun onInput(content: String) {
                    // Confirm runs the caller's callback.
                    callback.invoke()
                }
            }, object : InputConfirmDialog.CancelCallback {
                override fun onCancel() {
                    // Cancelling still punches: it builds the commit bean and ends the cache the
                    // same way the quick punch button does.
                    commitBean = buildCommitBean()
                    isStrokeWrote = true
                    stroke_view.endCache()
                }
            })
            inputQuickPunchDialog = builder.build()
        }
        val dialog = inputQuickPunchDialog
        if (dialog != null && !dialog.isAdded){
            dialog.showDialog(supportFragmentManager)
        }
    }

    /**
     * 退出确认
     */
    internal fun showBackConfirm(callback: () -> Unit) {
        // The audio plays on every call, even when the dialog is already showing.
        PlayAudioManager.getInstance().playAsset("commit_adhere_to_write.mp3", this)

        // Built once, so the callback captured here is the one that later calls use.
        if (inputCommitDialog == null){
            val builder = InputConfirmDialog.Builder()
            builder.setDismissOnConfirm(true)
            builder.setInputVisible(false)
            builder.setTexts(getString(R.string.dialog_common_title),
                getText(R.string.copy_book_back_tips), "","")
            builder.setConfirmText(getText(R.string.copy_book_continue_write))
            builder.setCancelText(getText(R.string.copy_book_back_confirm))
            // Only cancel has a callback, and that is the back button of this dialog; the
            // continue-writing confirm button just closes it because of setDismissOnConfirm(true).
            builder.setInputCallback(null, object : InputConfirmDialog.CancelCallback {
                override fun onCancel() {
                    callback.invoke()
                }
            })
            inputCommitDialog = builder.build()
        }
        val dialog = inputCommitDialog
        // isAdded stops a second show while the fragment is already attached.
        if (dialog != null && !dialog.isAdded){
            dialog.showDialog(supportFragmentManager)
        }
    }

    /**
     * Only the GPS provider counts, so network location alone returns false.
     */
    private fun isGPSOpen(): Boolean {
        var locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (gps) {
            return true
        }
        return false
    }

    /**
     * Copies the book, page, pattern and media URLs from the detail and starts the standard-file
     * download before the stroke-order image loads.
     */
    internal fun applyHomeworkDetail(homeworkDetailData: HomeworkDetailBean) {
        // A title from the intent wins; the detail's charName is used only when none was passed.
        if (wordTitle.isEmpty()) {
            wordTitle = homeworkDetailData.charName
            tv_toolbar_title.text = "【$wordTitle】"
        }
        bookId = homeworkDetailData.bookId
        pageId = homeworkDetailData.pageId
        patternId = homeworkDetailData.patternId
        understandImageUrl = homeworkDetailData.understandImageUrl
        interpretationVideoUrl = homeworkDetailData.interpretationVideoUrl
        practiceImageUrl = homeworkDetailData.practiceImageUrl
        writeDemonstrationVideoUrl = homeworkDetailData.writeDemonstrationVideoUrl
        // With no practice image, the demonstration and interpretation buttons both play the
        // understand image and the interpretation video.
        if (practiceImageUrl.isEmpty()) {
            practiceImageUrl = homeworkDetailData.understandImageUrl
            writeDemonstrationVideoUrl = homeworkDetailData.interpretationVideoUrl
        }
        // ailPrefix must be set before downloadStandardFile, which builds its URL from it.
        ailPrefix = homeworkDetailData.ailPrefix
        // Zero-pads to two digits: page 7 shows 07 and page 12 shows 12.
        tv_page_index.text = if (pageId < 10) "0${pageId}" else pageId.toString()
        downloadStandardFile()
        var strokeOrderBmp: Bitmap? = null
        // The loading dialog is dismissed again here, and the page style is applied only when the
        // stroke-order bitmap callback fires; a null bitmap is passed through as it is.
        ImageLoader.loadBitmap(this, homeworkDetailData.strokeOrderImgUrl) { bitmap: Bitmap? ->
            LoadingDialog.dismiss()
            strokeOrderBmp = bitmap
            // Any non-zero isTheLastWord marks the last word.
            isLastWord = homeworkDetailData.isTheLastWord != 0
            val wordInfo = WordDetailsBean(
                wordTitle,
                wordType,
                null,
                null,
                strokeOrderBmp,
                homeworkDetailData.pinyinStr,
                homeworkDetailData.radicalStr,
                homeworkDetailData.strokesStr,
                homeworkDetailData.structureStr,
                homeworkDetailData.isTheLastWord,
                0,
                bookId,
                pageId
            )
            stroke_view.applyPenStyle(wordInfo)
        }
    }

    /**
     * Fixes the page height to the screen height and derives the width from the ratio 517.2/359.4,
     * about 1.439. A 720 px screen gives (720*517.2/359.4).toInt() = 1036 px. The view is centred
     * with 8 dp margins on each side.
     */
    private fun setupStrokeLayout() {

        val screenHeight = AutoSizeConfig.getInstance().screenHeight
        val calculatedWidth = (screenHeight * 517.2 / 359.4).toInt()
        val layoutParams = FrameLayout.LayoutParams(
            calculatedWidth,
            screenHeight
        ).apply {
            leftMargin = AutoSizeUtils.dp2px(this@CopyBookActivity, 8.0f)
            rightMargin = AutoSizeUtils.dp2px(this@CopyBookActivity, 8.0f)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        stroke_view.layoutParams = layoutParams
    }

    private fun bindOnClick() {
        iv_toolbar_back.setOnClickListener(DebouncedClickListener(iv_toolbar_back, this))
        iv_toolbar_right_img.setOnClickListener(DebouncedClickListener(iv_toolbar_right_img, this))
        layout_write_demonstration.setOnClickListener(DebouncedClickListener(layout_write_demonstration, this))
        layout_interpretation.setOnClickListener(DebouncedClickListener(layout_interpretation, this))
        layout_take_photo.setOnClickListener(DebouncedClickListener(layout_take_photo, this))
        layout_quick_punch.setOnClickListener(DebouncedClickListener(layout_quick_punch, this))
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("battery_achieved")])
    fun onBatteryAchieved(battery: BatteryLevelWrapper) {
        if (isBatterySet){
            isBatterySet = false
            val penInfo = PenManager.getInstance().connectedPen
            if (penInfo != null) {
                // A level of 32767 takes the charging toast; any other level is multiplied by 10
                // for the percentage, so a level of 7 reads 70%.
                if(penInfo.batteryLevel == 32767){
                    ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                }else{
                    ToastHelper.showText(String.format(getString(R.string.smart_pen_connect_ok_batter_left), "${penInfo.batteryLevel * 10}%"))
                }
            }
        }
        // Levels 0, 1 and 2 open the low-battery dialog.
        if (battery.batteryLevel < 3){
            showBatteryLevelDialog()
        }
    }

    /**
     * Combines every stored cell record for this word into one commit: the minimum score,
     * truncated integer averages and counts of cells with each problem, plus the spoken summary
     * from buildScoreSummary. The DAO calls run on the calling thread.
     */
    private fun buildCommitBean(): HomeworkCommitBean {
        val database = ValreToDatabase.getInstance(this)
        val avgScoreAndDiff = database.copyBookDao().getDataByOwnLittleRedFlowerType(userId,wordId,1)
        val scoreList = database.copyBookDao().getDataByCharId(userId,wordId)
        val littleRedFlowerCount = avgScoreAndDiff.size
        // 核算, 一副字80%以上得了小红花才算一朵小红花~
        val littleRedFlower =
            if (littleRedFlowerCount.toFloat() / scoreList.size > 0.8) 1 else 0
        var minScore = 100
        var totalScore = 0
        var avgStrokeCountScore = 0
        var avgStrokeOrderScore = 0
        var avgSpacingStructureScore = 0
        var avgStrokeLengthScore = 0
        var strokeDiffCount = 0
        var strokeOrderDiffCount = 0
        var centerDiffCount = 0
        var fontTypeDiffCount = 0
        var sizeDiffCount = 0
        var gapDiffCount = 0
        var packDiffCount = 0
        scoreList.forEach {
            if (it.score < minScore) {
                minScore = it.score
            }
            // A -100 score adds 0 to the total but still counts in the divisor and can become
            // minScore. Scores 90, -100 and 80 give a total of 170, an average of 56 after integer
            // division and a minimum of -100.
            totalScore += if (it.score == -100) 0 else it.score
            avgStrokeCountScore += it.strokeCountScore
            avgStrokeOrderScore += it.strokeOrderScore
            avgSpacingStructureScore += it.spacingStructureScore
            avgStrokeLengthScore += it.strokeLengthScore

            if (it.strokeCountDiff != 0) {
                strokeDiffCount += 1
            }
            // An order score of exactly 0 counts as a stroke-order problem, which matches marker
            // type 1 in refreshStrokeScores.
            if (it.strokeOrderScore == 0) {
                strokeOrderDiffCount += 1
            }
            if (it.centerOfGravityType != 0) {
                centerDiffCount += 1
            }
            if (it.fountType != 0) {
                fontTypeDiffCount += 1
            }
            if (it.fontSizeType != 0) {
                sizeDiffCount += 1
            }
            if (it.spacingStructureScore < 80) {
                gapDiffCount += 1
            }
            // The Int score is compared with a double, so a length score of 93 counts as a problem
            // and 94 does not.
            if (it.strokeLengthScore < 93.5) {
                packDiffCount += 1
            }
        }
        // Integer division truncates each average; for example, 250 over 3 cells gives 83.
        totalScore /= scoreList.size
        avgStrokeCountScore /= scoreList.size
        avgStrokeOrderScore /= scoreList.size
        avgSpacingStructureScore /= scoreList.size
        avgStrokeLengthScore /= scoreList.size
        // The first record with the minimum score supplies the rectId sent with the commit.
        val lowestScoreList = database.copyBookDao().getDataByCharIdAndLowestScore(userId,wordId,minScore)
        val rectId = lowestScoreList[0].rectId
        val comment = buildScoreSummary(
            totalScore,
            strokeDiffCount,
            strokeOrderDiffCount,
            centerDiffCount,
            fontTypeDiffCount,
            gapDiffCount,
            packDiffCount,
            sizeDiffCount,
            avgStrokeCountScore,
            avgStrokeOrderScore,
            avgSpacingStructureScore,
            avgStrokeLengthScore
        )

        // detailData must be non-null here because textId and unitId are unwrapped with !!;
        // courseId falls back to an empty string.
        return HomeworkCommitBean(
            wordId,
            rectId,
            minScore,
            totalScore,
            avgStrokeCountScore,
            avgStrokeOrderScore,
            avgSpacingStructureScore,
            avgStrokeLengthScore,
            littleRedFlowerCount,
            littleRedFlower,
            "",
            "",
            "",
            "",
            comment,
            bookId,
            detailData!!.textId,
            detailData!!.unitId,
            wordId,
            1,
            wordTitle,
            detailData?.courseId ?: "",
            0
        )
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("connect_state")])
    fun penConnectStatusChanged(state: ConnectionState) {
        when (state) {
            ConnectionState.CONNECTED -> {
                // isBatterySet is raised so that the next battery_achieved event shows the battery
                // toast.
                isBatterySet = true
                iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
                val penInfo = PenManager.getInstance().connectedPen
                if (penInfo != null) {
                    // A stored level of 0 asks the pen for its status instead of showing a toast;
                    // the battery toast then comes from onBatteryAchieved.
                    if(penInfo.batteryLevel == 0){
                        PenManager.getInstance().pollPenStatus()
                    }else{
                        if(penInfo.batteryLevel == 32767){
                            ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                        }else{
                            ToastHelper.showText(String.format(getString(R.string.smart_pen_connect_ok_batter_left), "${penInfo.batteryLevel * 10}%"))
                        }
                    }

                }
            }
            ConnectionState.DISCONNECTED -> {
                iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
                // The connected dialog is closed because no pen is connected any more.
                AppHelper.dismissFragment(smartPenConnectedDialog)
                // Separates a disconnect from Bluetooth being switched off: with Bluetooth
                // disabled, the fail dialog replaces the disconnect toast and audio.
                val adapter = BluetoothAdapter.getDefaultAdapter()
                // 设备不支持蓝牙
                if (adapter == null) {
                    PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3", this)
                    ToastHelper.showResource(R.string.smart_pen_disconnect)
                    return
                }
                if (!adapter.isEnabled) {
                    showBluetoothFailDialog()
                } else {
                    PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3", this)
                    ToastHelper.showResource(R.string.smart_pen_disconnect)
                }
            }
            else -> iv_toolbar_right_img.setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
        }
    }

    /**
     * 提交字格的书写，已有得分时按需显示得分对话框
     */
    internal fun commitStroke(
        rect: CoordinateBean,
        showDialog: Boolean,
        rectId: Int = -1,
        spCommit: Boolean = true,
        callback: (() -> Unit)? = null
    ) {
        // A rectId other than -1 replaces the passed rect with the cell of that number, so callers
        // can commit a cell by its number.
        var rect = rect
        if (rectId != -1) {
            rect = WordCoordinateManager.getInstance().cellByNumber(rectId)
        }

        // An existing record means the cell was already scored, so nothing is saved or scored
        // again; only the optional dialog and the callback run.
        val scoreData = ValreToDatabase.getInstance(this).copyBookDao()
            .getDataByRectId(userId,wordId, rect.rectId)
        if (scoreData.isNotEmpty()) {
            if (showDialog) {
                val path: String = getExternalFilesDir(null)!!.absolutePath
                val userDir = File(path, AppSession.joinWithDash(userId, wordId))
                // These paths match the files written by writeStrokeFile and downloadStandardFile.
                val captureFile = File(userDir, wordId + "-" + rect.rectId + ".txt")
                val standardDir = File(path, "standard")
                //显示分数对话框
                showScoreDialog(File(standardDir, "$wordTitle.txt"), captureFile, scoreData[0])
            }
            callback?.invoke()
        } else {
            // An unscored cell goes through save, then stroke results, then ScoreCopyBookTask,
            // each step inside the previous callback. showDialog also decides whether
            // saveRectStrokes moves currentRectId to this cell.
            saveRectStrokes(rectId, rect, showDialog) {
                getZiStrokeResults(rect.rectId) {
                    ScoreCopyBookTask(this, rect, callback, spCommit, showDialog).invoke()
                }
            }
        }
    }

    private fun commitOrExit(exit: () -> Unit) { //如果当前字格还未提交，先提交再退出
        if (currentRectId == 0) {
            exit()
            return
        }
        // Only an unscored current cell is committed, without a dialog and with spCommit false;
        // exit is handed to commitStroke as its callback.
        val scoreData = ValreToDatabase.getInstance(this).copyBookDao()
            .getDataByRectId(userId,wordId, currentRectId)
        if (scoreData.isEmpty()) {
            commitStroke(WordCoordinateManager.getInstance().cellByNumber(currentRectId), false, -1, false) { exit() }
        } else {
            exit()
        }
    }

    /**
     * Removes all stored cell records of this word for the user, then clears the current cache if
     * one exists.
     */
    internal fun clearCharRecords() {
        ValreToDatabase.getInstance(this).copyBookDao().deleteByCharId(userId, wordId)
        PenCacheManager.getManager().currentCache?.clearCache(false)
    }

    private fun initStrokeRecorder() {
        // The cache manager is initialised before the cache opens. Once the cached strokes are
        // back, AttachStrokeListener stops the writing pause; a FINISHED cache goes to
        // CopyBookStatusObserver.
        isWriting = true
        PenCacheManager.getManager().init(this, userId)
        stroke_view.startCache(wordId)
        stroke_view.cacheResultCallBack = {
            refreshStrokeScores(false)
            AttachStrokeListener(this).invoke()
        }
        // Both observers attach to the same state LiveData, and this one refreshes the score
        // overlay and flower count on each change. If currentCache is null, neither observer is
        // attached.
        PenCacheManager.getManager().currentCache?.state?.observe(this, Observer {
            refreshStrokeScores(false)
            updateRedFlowerCount()
        })
        PenCacheManager.getManager().currentCache?.state?.observe(this, CopyBookStatusObserver(this))
    }

    internal fun stopWriting() {
        // sourceStatus 1 posts the offline cache load to the view's message queue; any other
        // source marks writing as stopped and asks the pen for its offline data.
        if (sourceStatus == 1) {
            stroke_view.post { loadOfflineData() }
        } else {
            isWriting = false
            PenManager.getInstance().requestOfflineData()
        }
    }

    private fun loadOfflineData() {
        isOffline = true
        stroke_view.loadCache(null)
        // The dots queued while the page opened, the touching one first, are drawn now.
        DotListenerRunnable(this).run()
    }

    /**
     * 提交字格后保存当前页，缓存完成时只刷新历史作业
     */
    internal fun startPreview() {
        isPreviewing = true
        stroke_view.finishCache()
    }

    /**
     * Counts the records returned by getDataByOwnLittleRedFlowerType with type 1, the same count
     * that buildCommitBean sends as littleRedFlowerCount.
     */
    internal fun updateRedFlowerCount() {
        val redFlowerCount = ValreToDatabase.getInstance(this).copyBookDao()
            .getDataByOwnLittleRedFlowerType(userId,wordId,1).size
        tv_red_flower_count.text = redFlowerCount.toString()
    }

    /**
     * 提交前判断是否可以提交
     */
    internal fun canCommit(isSure: Boolean, waitSave: Boolean = false): Boolean {
        // With 21 records the answer is simply isSure. With exactly 14 type-0 records, more than 5
        // rows from getDataByCharIdAndScore block the commit, and otherwise it may go ahead. Any
        // other count blocks it. Prompts play only when isSure is true and waitSave is false. For
        // example, 14 type-0 and 16 total records with 6 such rows returns false with the
        // consolidate-not-done prompt; with 14 total records it plays the go-to-consolidate
        // prompt.
        val copyBookDao = ValreToDatabase.getInstance(this).copyBookDao()
        val charRecords = copyBookDao.getDataByCharId(userId,wordId)
        val singleStrokeData = copyBookDao.getDataByCharIdAndType(userId,wordId,0)
        if (charRecords.size == 21) {
            return isSure
        }
        if (singleStrokeData.size == 14) {
            var can = false
            val dataByCharIdAndScore = copyBookDao.getDataByCharIdAndScore(userId,wordId)
            if (dataByCharIdAndScore.size > 5) {
                if (isSure && !waitSave) {
                    if (charRecords.size == 14) {
                        PlayAudioManager.getInstance().playAsset("commit_go_to_consolidate.mp3", this)
                        ToastHelper.showResource(R.string.copy_book_commit_tips_two)
                    } else {
                        PlayAudioManager.getInstance().playAsset("commit_consolidate_not_done.mp3", this)
                        ToastHelper.showResource(R.string.copy_book_commit_tips_third)
                    }
                }
            } else {
                can = true
            }
            return can
        }
        if (isSure && !waitSave) {
            PlayAudioManager.getInstance().playAsset("commit_homework_not_done.mp3", this)
            ToastHelper.showResource(R.string.copy_book_commit_tips_one)
        }
        return false
    }

    /**
     * 获取字格的笔顺得分
     */
    private fun getZiStrokeResults(rectId: Int, strokeCallback: (Map<String, String>) -> Unit) {
        // Shows the loading dialog, then in a main-thread coroutine dismisses it and calls back
        // with an empty map.
        LoadingDialog.show(this)
        GlobalScope.async(Dispatchers.Main) {
            LoadingDialog.dismiss()
            strokeCallback(HashMap())
        }
    }

    /**
     * 截取落在字格内的笔迹，整理落笔、移动、抬笔类型后写入文件
     */
    private fun saveRectStrokes(rectId: Int, rect: CoordinateBean, updateCurrentRect: Boolean, callback: () -> Unit) {
        // rectStrokes gets a fresh uncropped copy of the activity strokes plus the current cache
        // pages; cropping then runs on a second deep copy, so rectStrokes keeps every dot.
        rectStrokes.clear()
        rectStrokes = AppHelper.deepCopy(penStrokes)
        rectStrokes.addAll(PenCacheManager.getManager().getCurrentPages())
        val list = AppHelper.deepCopy(rectStrokes)
        val startX = rect.startX
        val startY = rect.startY
        val endX = rect.endX
        val endY = rect.endY
        for (stroke in list) {
            val dots = stroke.list
            val insideDots = ArrayList<PenDot>()
            // Strokes of two or fewer dots are emptied outright, and longer ones keep only the
            // dots inside the cell bounds, edges included.
            if (dots.size > 2) {
                for (dot in dots) {
                    val x = dot.x
                    if (x >= startX && x <= endX) {
                        val y = dot.y
                        if (y >= startY && y <= endY) {
                            insideDots.add(dot)
                        }
                    }
                }
                // A cropped stroke needs more than two dots. Its first dot becomes PEN_DOWN, its
                // last PEN_UP and the rest PEN_MOVE. A stroke of 6 dots with 3 inside keeps those
                // 3 as down, move, up; with 2 inside it is emptied.
                if (insideDots.size > 2) {
                    for (i in 0 until insideDots.size) {
                        if (i == 0) {
                            insideDots[i].type = Dot.ActionType.PEN_DOWN
                        } else if (i == insideDots.size - 1) {
                            insideDots[i].type = Dot.ActionType.PEN_UP
                        } else {
                            insideDots[i].type = Dot.ActionType.PEN_MOVE
                        }
                    }
                } else {
                    insideDots.clear()
                }
                stroke.list = insideDots
                // Each long stroke, kept or emptied, records the cell bounds instead of its own
                // extent.
                stroke.startX = startX
                stroke.startY = startY
                stroke.endX = endX
                stroke.endY = endY
                continue
            }
            insideDots.clear()
            stroke.list = insideDots
        }
        // If nothing falls inside the cell, no file is written and currentRectId stays as it was;
        // the callback still runs, so scoring goes ahead.
        if (list.all { it.list.size == 0 }) {
            callback()
        } else {
            // currentRectId is set before writeStrokeFile, so a rectId of -1 names the file after
            // this cell.
            if (updateCurrentRect) {
                currentRectId = rect.rectId
            }
            writeStrokeFile(rectId, list, callback)
        }
    }

    /**
     * 上传整页图片、整页笔迹和字格笔迹，完成后回调上传的文件名
     */
    internal fun uploadStrokeFiles(uploadRectId: Int, completeCallback: (Map<*, *>) -> Unit) {
        // The loading dialog is shown here; the upload work and completeCallback run through
        // CopyBookUploadCoroutine on the main dispatcher, with its result cast to Map.
        LoadingDialog.show(this)
        GlobalScope.launch(Dispatchers.Main) {
            with(CopyBookUploadCoroutine(this@CopyBookActivity, uploadRectId) { completeCallback(it as Map<*, *>) }) { run() }
        }
    }

    private fun writeStrokeFile(rectId: Int, list: MutableList<StrokeData>, callback: () -> Unit) {
        val path: String = this.getExternalFilesDir(null)!!.absolutePath
        val userDir = File(path, AppSession.joinWithDash(userId, wordId))
        if (!userDir.exists()) {
            userDir.mkdirs()
        }
        // The name is wordId-cell.txt, and -1 falls back to currentRectId; word id 123 in cell 5
        // gives 123-5.txt.
        val fileName = StringBuilder().append(wordId).append('-')
            .append(if (rectId == -1) currentRectId else rectId).append(".txt").toString()
        val strokeFile = File(userDir, fileName)
        // Any earlier file for the cell is replaced, not appended to.
        if (strokeFile.exists()) {
            strokeFile.delete()
        }
        strokeFile.createNewFile()
        val stringBuilder = StringBuilder()
        for (stroke in list) {
            // One stroke per line, in StrokeData's toString form.
            stringBuilder.append("$stroke\n")
        }
        strokeFile.appendText(stringBuilder.toString())
        // Clearing empties only the cropped copy; rectStrokes and penStrokes are separate lists.
        list.clear()
        // The callback is posted as a main-thread coroutine, so it runs after this call returns
        // and not inside it.
        GlobalScope.async(Dispatchers.Main) {
            callback()
        }
    }

    internal fun refreshStrokeScores(skipInvalidate: Boolean) {
        val scoreRects = ArrayList<SingleWordBean>()
        val charRecords = ValreToDatabase.getInstance(this).copyBookDao().getDataByCharId(userId, wordId)
        for (entity in charRecords) {
            // The order of checks decides the marker type: -100 gives 2 even when other problems
            // exist, then a stroke-count difference gives 0, then a zero order score gives 1, and
            // a cell with none of these gives -1.
            val type = if (entity.score == -100) 2
            else if (entity.strokeCountDiff != 0) 0
            else if (entity.strokeOrderScore == 0) 1
            else -1
            scoreRects.add(SingleWordBean(entity.startX, entity.startY, entity.endX, entity.endY, entity.score, type))
        }
        // The same list goes to the stroke view and to its current page view, which may be null.
        stroke_view.mScoreDataList = scoreRects
        stroke_view.currentPageView?.mScoreDataList = scoreRects
        if (!skipInvalidate) {
            stroke_view.currentPageView?.invalidate()
        }
    }

    internal fun saveEntity(entity: CopyBookEntity) {
        val database = ValreToDatabase.getInstance(this)
        val entityList = database.copyBookDao().getDataByRectId(userId,wordId,entity.rectId)
        // Updates the row for the entity's cell when the lookup finds one and inserts otherwise,
        // so repeated saves through this method do not add rows.
        if (entityList.isNotEmpty()){
            //更新
            database.copyBookDao().update(entity)
        }else{
            //插入
            database.copyBookDao().insert(entity)
        }

    }

    /**
     * 下载字笔顺相关文件
     */
    private fun downloadStrokeFiles() {
        // The three files share one fixed "1.1.1" path. They are fetched only when any of them is
        // missing or empty; in that case all three are recreated empty and downloaded again.
        val fileUrl0 = EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/strokes.txt"
        val fileUrl1 = EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/words.txt"
        val fileUrl2 = EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/model.pt"

        val downloadList = ArrayList<DownloadTask>()
        //笔顺文件保存目录
        val path: String = this.getExternalFilesDir(null)!!.absolutePath

        val standardDir = File(path, "standard")
        if (!standardDir.exists()) standardDir.mkdirs()

        val strokesFile = File(standardDir, "strokes.txt")
        val wordsFile = File(standardDir, "words.txt")
        val modelFile = File(standardDir, "model.pt")

        // File.length() is 0 for a missing file, so this single check covers both the missing and
        // the empty case.
        if (strokesFile.length() > 0 && wordsFile.length() > 0 && modelFile.length() > 0){
            Logger.logDebug("Milo","strokesFile and wordsFile isExists")
            return
        }
        if (strokesFile.exists()){
            strokesFile.delete()
        }
        strokesFile.createNewFile()
        if (wordsFile.exists()){
            wordsFile.delete()
        }
        wordsFile.createNewFile()
        if (modelFile.exists()){
            modelFile.delete()
        }
        modelFile.createNewFile()

        downloadList.add(
            DownloadTask(
                fileUrl0,
                strokesFile.absolutePath
            )
        )
        downloadList.add(
            DownloadTask(
                fileUrl1,
                wordsFile.absolutePath
            )
        )
        downloadList.add(
            DownloadTask(
                fileUrl2,
                modelFile.absolutePath
            )
        )

        // 批量下载
        FileDownloadHelper.init(this)
        // The completion callback only logs; nothing here waits for the files to arrive.
        FileDownloadHelper.downloadFiles(
            downloadList
        ) { _, _, _ ->
            Logger.logDebug("Milo","下载文件完成")
        }

    }

    /**
     * 下载标准笔顺文件
     */
    private fun downloadStandardFile() {
        // The URL and the local file name both come from wordTitle, so the title must be set
        // first, as applyHomeworkDetail does.
        val fileUrl = ailPrefix + OSSConfig.standardPointsPath + wordTitle + ".txt"
        Logger.logDebug("Milo","Download standard fileUrl:${fileUrl}")
        val downloadList = ArrayList<DownloadTask>()
        //笔顺文件保存目录
        val path: String = this.getExternalFilesDir(null)!!.absolutePath

        val standardDir = File(path, "standard")
        if (!standardDir.exists()) standardDir.mkdirs()

        val outputFile = File(standardDir, "${wordTitle}.txt")
        // The file is recreated empty on every call, so the score dialog can read an empty file
        // until the download has written it.
        if (outputFile.exists()) outputFile.delete()
        outputFile.createNewFile()

        downloadList.add(
            DownloadTask(
                fileUrl,
                outputFile.absolutePath
            )
        )
        // 批量下载
        FileDownloadHelper.init(this)
        FileDownloadHelper.downloadFiles(
            downloadList
        ) { _, _, _ ->
            Logger.logDebug("Milo","Download standard file finished:${outputFile.absolutePath}")
        }
    }

    /**
     * 显示核准结果dialog
     */
    internal fun showScoreDialog(standardFile: File, captureFile: File, entity: CopyBookEntity) {
        // A new dialog is created on each call and replaces the stored one; commitStroke passes
        // its first stored record for the cell.
        scoreDialog = ScoreResultDialog(
            wordTitle,
            entity,
            standardFile,
            captureFile,
            84
        ) { }
        scoreDialog?.showDialog(supportFragmentManager)
    }

    internal fun showQuickPunchResultDialog() {
        // commitBean must be built before this; its commit through CopyBookCommitListener finishes
        // the activity.
        quickPunchDialog = QuickPunchResultDialog(
            commitBean.starNum,
            commitBean.trophyNum,
            commitBean.averageScore,
            commitBean.comment,
            0,
            CopyBookCommitListener(this)
        )
        quickPunchDialog?.showDialog(supportFragmentManager)
    }

    private fun showBluetoothFailDialog() {
        // The prompt audio plays on each call; the dialog is built once and reused, without an
        // isAdded check.
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_bluetooth.mp3", this)
        if (bluetoothCloseDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_bluetooth_close_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            bluetoothCloseDialog = builder.build()
        }
        bluetoothCloseDialog?.showDialog(supportFragmentManager)
    }

    private fun showLocationFailDialog() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_location.mp3", this)
        if (locationCloseDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_location_close_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_location)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            locationCloseDialog = builder.build()
        }
        locationCloseDialog?.showDialog(supportFragmentManager)
    }

    internal fun showOperateFailDialog() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_operate.mp3", this)
        if (operateFailDialog == null) {
            // The tip image is 164 by 57 dp, with 12 dp above and 16 dp below, and is loaded
            // through the image loader.
            val width = AutoSizeUtils.dp2px(this, 164.0f)
            val height = AutoSizeUtils.dp2px(this, 57.0f)
            val params = LinearLayout.LayoutParams(width, height)
            params.setMargins(0, AutoSizeUtils.dp2px(this, 12.0f), 0, AutoSizeUtils.dp2px(this, 16.0f))
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_fail_tip))
            builder.setCloseButtonVisible(true)
            builder.setUseImageLoader(true)
            builder.setTipImageParams(params)
            builder.setTipImageRes(R.mipmap.gif_smart_pen_connect_fail)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            operateFailDialog = builder.build()
        }
        operateFailDialog?.showDialog(supportFragmentManager)
    }

    internal fun showBatteryLevelDialog() {
        PlayAudioManager.getInstance().playAsset("pen_batter_level.mp3", this)
        if (batteryLevelDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_batter_level_title))
            builder.setMessage(getString(R.string.smart_pen_batter_level_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            batteryLevelDialog = builder.build()
        }
        val dialog = batteryLevelDialog
        // Every low-battery event calls this, and isAdded keeps a dialog that is already showing
        // from being shown again.
        if (dialog != null && !dialog.isAdded) {
            dialog.showDialog(supportFragmentManager)
        }
    }

    internal fun showBoundFailDialog() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_bind.mp3", this)
        if (boundDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_bound_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            boundDialog = builder.build()
        }
        boundDialog?.showDialog(supportFragmentManager)
    }

    internal fun showNotExistDialog() {
        // Unlike the other failure dialogs, no audio prompt plays here.
        if (notExistDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_not_exist_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { dialog, _ -> dialog.dismiss() }
            notExistDialog = builder.build()
        }
        notExistDialog?.showDialog(supportFragmentManager)
    }

    private fun checkBluetoothAndPermission() {
        // Checks run in order and stop at the first failure: no adapter gives a toast, Bluetooth
        // off gives the Bluetooth dialog and GPS off gives the location dialog. Only then are both
        // location permissions requested, with CopyBookPermissionCallback handling the result.
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            ToastHelper.showText(getString(R.string.not_support_bluetooth))
            return
        }
        if (!adapter.isEnabled) {
            showBluetoothFailDialog()
            return
        }
        if (!isGPSOpen()) {
            showLocationFailDialog()
            return
        }
        val requester = PermissionHelper.with(this)
        requester.permission("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
        requester.request(CopyBookPermissionCallback(this))
    }

    private fun showConnectedDialog() {
        // Created on first use and reused; penConnectStatusChanged dismisses it on disconnect.
        if (smartPenConnectedDialog == null) {
            smartPenConnectedDialog = SmartPenConnectedDialog()
        }
        smartPenConnectedDialog?.showDialog(supportFragmentManager)
    }

    /**
     * 根据平均分和各项问题数生成评语并播放对应语音
     */
    private fun buildScoreSummary(
        averageScore: Int,
        strokeDiffCount: Int,
        strokeOrderDiffCount: Int,
        centerDiffCount: Int,
        fontTypeDiffCount: Int,
        gapDiffCount: Int,
        packDiffCount: Int,
        sizeDiffCount: Int,
        avgStrokeCountScore: Int,
        avgStrokeOrderScore: Int,
        avgSpacingStructureScore: Int,
        avgStrokeLengthScore: Int
    ): String {
        // Three bands. An average of 85 or more gets praise outright. From 60 to 84, the summary
        // lists problems counted in four or more cells. Below 60 it uses the sub-score averages
        // for stroke count, order, spacing and length, and the counts for size, centre and font
        // type. Each band returns text and starts audio.
        if (averageScore >= 85) {
            PlayAudioManager.getInstance().playAsset("29.mp3", this)
            return getString(R.string.copy_book_summary_nice)
        }
        if (averageScore >= 60) {
            // A middle score with every count under 4 gets the good summary; for example, average
            // 70 with all counts at 3.
            if (strokeDiffCount < 4 && strokeOrderDiffCount < 4 && centerDiffCount < 4 && fontTypeDiffCount < 4
                && gapDiffCount < 4 && packDiffCount < 4 && sizeDiffCount < 4) {
                PlayAudioManager.getInstance().playAsset("31.mp3", this)
                return getString(R.string.copy_book_summary_good)
            }
            // The queue opens with 18-1.mp3, adds one clip per listed problem in the same order as
            // the text, and closes with 34.mp3 and 28.mp3.
            val audioList = ArrayList<String>()
            audioList.add("18-1.mp3")
            val builder = StringBuilder()
            if (strokeDiffCount >= 4) {
                builder.append(getString(R.string.copy_book_summary_sub_stroke_count))
                builder.append("、")
                audioList.add("19.mp3")
            }
            if (strokeOrderDiffCount >= 4) {
                builder.append(getString(R.string.copy_book_summary_sub_stroke_order))
                builder.append("、")
                audioList.add("20.mp3")
            }
            if (sizeDiffCount >= 4) {
                builder.append(getString(R.string.copy_book_summary_sub_font_size))
                builder.append("、")
                audioList.add("41.mp3")
            }
            if (centerDiffCount >= 4) {
                builder.append(getString(R.string.copy_book_summary_sub_center_of_gravity))
                builder.append("、")
                audioList.add("23.mp3")
            }
            if (fontTypeDiffCount >= 4) {
                builder.append(getString(R.string.copy_book_summary_sub_fount))
                builder.append("、")
                audioList.add("24.mp3")
            }
            if (gapDiffCount >= 4) {
                builder.append(getString(R.string.copy_book_summary_sub_spacing_structure))
                builder.append("、")
                audioList.add("25.mp3")
            }
            if (packDiffCount >= 4) {
                builder.append(getString(R.string.copy_book_summary_sub_stroke_length))
                builder.append("、")
                audioList.add("26.mp3")
            }
            audioList.add("34.mp3")
            audioList.add("28.mp3")
            PlayAudioManager.getInstance().playQueue(audioList, this)
            // Removes the trailing 、, so A、B、 becomes A、B. This band always has at least one
            // problem here, because the all-under-4 case already returned.
            val lastIndex = builder.lastIndexOf("、")
            if (builder.length - 1 == lastIndex) {
                builder.deleteCharAt(lastIndex)
            }
            return String.format(getString(R.string.copy_book_summary_middle_low), builder.toString())
        }
        val audioList = ArrayList<String>()
        val builder = StringBuilder()
        // For example, average 50 with a stroke-count average of 55 and an order average of 70
        // lists only stroke count, since only 55 is below 60.
        if (avgStrokeCountScore < 60) {
            builder.append(getString(R.string.copy_book_summary_sub_stroke_count))
            builder.append("、")
            audioList.add("19.mp3")
        }
        if (avgStrokeOrderScore < 60) {
            builder.append(getString(R.string.copy_book_summary_sub_stroke_order))
            builder.append("、")
            audioList.add("20.mp3")
        }
        if (sizeDiffCount >= 4) {
            builder.append(getString(R.string.copy_book_summary_sub_font_size))
            builder.append("、")
            audioList.add("41.mp3")
        }
        if (centerDiffCount >= 4) {
            builder.append(getString(R.string.copy_book_summary_sub_center_of_gravity))
            builder.append("、")
            audioList.add("23.mp3")
        }
        if (fontTypeDiffCount >= 4) {
            builder.append(getString(R.string.copy_book_summary_sub_fount))
            builder.append("、")
            audioList.add("24.mp3")
        }
        if (avgSpacingStructureScore < 60) {
            builder.append(getString(R.string.copy_book_summary_sub_spacing_structure))
            builder.append("、")
            audioList.add("25.mp3")
        }
        if (avgStrokeLengthScore < 60) {
            builder.append(getString(R.string.copy_book_summary_sub_stroke_length))
            builder.append("、")
            audioList.add("26.mp3")
        }
        val summary: String
        // With problems, the queue is 16.mp3, the problem clips, then 34.mp3 and 17.mp3; with
        // none, it plays 1.mp3 then 42.mp3 and returns the plain low summary.
        if (builder.isNotEmpty()) {
            audioList.add(0, "16.mp3")
            audioList.add("34.mp3")
            audioList.add("17.mp3")
            PlayAudioManager.getInstance().playQueue(audioList, this)
            val lastIndex = builder.lastIndexOf("、")
            if (builder.length - 1 == lastIndex) {
                builder.deleteCharAt(lastIndex)
            }
            summary = String.format(getString(R.string.copy_book_summary_low), builder.toString())
        } else {
            audioList.add("1.mp3")
            audioList.add("42.mp3")
            PlayAudioManager.getInstance().playQueue(audioList, this)
            summary = getString(R.string.copy_book_summary_sub_low)
        }
        return summary
    }
}
