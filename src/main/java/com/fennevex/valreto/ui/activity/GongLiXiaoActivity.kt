/*
 * Runs a smart-pen handwriting practice page. Live pen dots are drawn on a StrokeView, and each
 * finished stroke segment is mapped to a grid cell. A cell that already has a stored row is scored
 * in a dialog; otherwise its strokes are clipped to the cell and written to a text file. initViews
 * must run first: it reads the intent, fetches the recognition files, configures the view, loads
 * saved scores and starts the pen cache. setupListeners then applies the homework detail, which
 * sets the prefix used for the per-word standard downloads. RxBus events drive the connection and
 * battery UI, and the cache FINISHED observer decides whether the activity closes.
 */
package com.fennevex.valreto.ui.activity

import app.bluetooth.scan.PenManager
import app.pen.render.DotMatrixMapper
import app.pen.scanner.model.ConnectionState
import app.pen.scanner.model.PaperSize2
import app.pen.scanner.model.PenColor
import app.valreto.config.EndpointConfig
import app.ink.model.BatteryLevelWrapper
import app.ink.model.SingleWordBean
import app.ink.model.StrokeData
import app.ink.model.WordDetailsBean
import app.ink.model.CoordinateBean
import app.ink.model.PenDot
import app.permission.PermissionHelper
import app.ui.dialog.LoadingDialog
import app.util.AppHelper
import app.util.DebouncedClickListener
import app.util.Logger
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.util.UserSession
import app.util.ViewClickListener
import app.pen.note.core.store.AppSession
import app.cache.store.DotCacheHelper
import app.cache.store.PenCacheManager
import app.cache.store.CacheState
import app.pen.time.WordCoordinateManager
import app.ble.gatt.Dot
import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.DownloadTask
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.oss.FileDownloadHelper
import com.fennevex.valreto.oss.OSSConfig
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import com.fennevex.valreto.ui.dialog.ScoreResultDialog
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.ui.dialog.SmartPenConnectedDialog
import com.fennevex.valreto.views.CommDialog
import java.io.File
import kotlin.io.appendText
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GongLiXiaoActivity : BaseActivity(), ViewClickListener {

    /**
     * Taken from UserSession in initViews before any DAO query, cache init or file path uses it,
     * so nothing reads it uninitialised.
     */
    private lateinit var mUserId: String
    /**
     * Overwritten with a fixed id in initViews. It keys every DAO lookup, the pen cache and the
     * names of the per-cell files ("$charId-<index>.txt").
     */
    private var charId: String = ""

    /**
     * Filled by apply from the homework detail and passed into the WordDetailsBean given to the
     * StrokeView.
     */
    private var bookId: Int = 0
    private var pageId: Int = 0

    private var title: String = ""

    private var currentIndex: Int = -1
    /**
     * Base stroke list. loadCellData deep-copies it before appending the current cache pages, so
     * it is never changed there.
     */
    private var strokeList: MutableList<StrokeData> = mutableListOf()

    /**
     * Rebuilt on every loadCellData call as a copy of strokeList plus the pages held by
     * PenCacheManager.
     */
    private var tempStrokeList: MutableList<StrokeData> = mutableListOf()
    /**
     * rectId of the last cell auto-checked by loadCellData, where 0 means none yet. checkCompleted
     * uses it on back press, and writeCellFile uses it as the file index when no explicit
     * cellIndex is given.
     */
    private var checkIndex = 0
    /**
     * Set by handlePenHandled. The cache FINISHED observer reads it to choose between refreshing
     * history and finishing the activity, and resets it.
     */
    private var penHandled: Boolean = false
    /**
     * While this is null, scrollToDot scrolls for every incoming dot.
     */
    private var penDownUnit: DotUnit? = null
    /**
     * Parcelable detail from the intent. apply reads the ids, media URLs and download prefix from
     * it.
     */
    private var homeworkDetail: HomeworkDetailBean? = null
    /**
     * A value of 1 makes finishWriting return before requesting offline data.
     */
    private var sourceStatus: Int = 0

    /**
     * The four media URLs are copied in apply and handed to PlayVideoActivity by onClick. The
     * practice pair falls back to the understand pair when the practice image is empty.
     */
    private var understandImageUrl: String = ""
    private var interpretationVideoUrl: String = ""
    private var practiceImageUrl: String = ""
    private var writeDemonstrationVideoUrl: String = ""
    /**
     * Set by apply before downloadStandardPoints runs. Each standard-file URL starts with it, so
     * the download must follow the assignment.
     */
    private var ailPrefix: String = ""

    /**
     * Read from the "isTestPage" extra, which start does not add, so it is false when the activity
     * is opened that way. When true, the FINISHED branch closes without posting the history
     * refresh.
     */
    private var chapterFinished: Boolean = false
    private var penDown: Boolean = false
    /**
     * Updated by dotListener with every dot received.
     */
    private var lastDotUnit: DotUnit? = null

    /**
     * Keeps the newest pen dot, scrolls the page toward it and draws it. It always returns true to
     * PenManager, which then caches the dot for the cells to cut.
     */
    private val dotListener: (DotUnit) -> Boolean = { dotUnit ->
        lastDotUnit = dotUnit
        scrollToDot(dotUnit.x, dotUnit.y)
        findViewById<StrokeView>(R.id.stroke_view).enqueueDot(dotUnit)
        true
    }

    /**
     * Becomes true when the cache is started in setupStrokeView and false in finishWriting.
     */
    private var writing = false

    /**
     * Color and width are applied to the StrokeView once in initViews.
     */
    private var strokeColor = PenColor.COLOR_0
    private var strokeWidth = 1.8f

    /**
     * Dialog fields like these are built lazily on first use and then reused.
     */
    private var batteryLevelDialog: CommDialog? = null
    internal var smartPenConnectDialog: SmartPenConnectDialog? = null
    private var scoreResultDialog: ScoreResultDialog? = null

    companion object {
        /**
         * Packs the title, ids, source status and homework detail under the keys initViews reads
         * back.
         */
        fun start(context: Context,title: String,charId: String,courseId: String,sourceStatus: Int,homeworkDetailBean: HomeworkDetailBean?) {
            val intent = Intent(context, GongLiXiaoActivity::class.java)
            intent.putExtra("titleKey", title)
            intent.putExtra("charIdKey", charId)
            intent.putExtra("courseIdKey", courseId)
            intent.putExtra("sourceStatusKey", sourceStatus)
            intent.putExtra("detailDataKey", homeworkDetailBean)
            context.startActivity(intent)
        }
    }

    /**
     * Layout holding the toolbar, the scroll view and the stroke view.
     */
    override fun getLayoutId(): Int = R.layout.activity_small_word_fun

    /**
     * Order matters here. The toolbar icon and the downloads come first, then the view
     * configuration and sizing. Saved scores are loaded before the pen cache is started, and the
     * segment callback is registered last, after the cache exists.
     */
    override fun initViews() {
        charId = "000005"
        intent.getStringExtra("courseIdKey")!!
        title = intent.getStringExtra("titleKey")!!
        sourceStatus = intent.getIntExtra("sourceStatusKey", 0)
        homeworkDetail = intent.getParcelableExtra("detailDataKey")
        // This extra is not set by start, so the default false is used unless another caller
        // provides it.
        chapterFinished = intent.getBooleanExtra("isTestPage", false)
        mUserId = UserSession.userId

        findViewById<ImageView>(R.id.iv_toolbar_right_img).visibility = View.VISIBLE
        // Shows the state at open only. Later changes are applied by penConnectStatusChanged.
        if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED) {
            findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
                .setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
        } else {
            findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
                .setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
        }

        // Queues the three recognition files only when at least one of them is empty or absent.
        loadStandardFiles()
        // 初始化 StrokeView
        val strokeView = findViewById<StrokeView>(R.id.stroke_view)

        // The paper size selects the page layout the StrokeView renders onto the background
        // drawable set below.
        strokeView.paperSize = PaperSize2.SMALL_WORD_FUN
        strokeView.isWritingStandardWord = false
        strokeView.isOfflineView = false
        strokeView.setPenColor(strokeColor)
        strokeView.setPenWidth(strokeWidth)
        strokeView.setBackgroundResource(R.drawable.gonglixiao)



        // Sizes the view before any strokes or scores are drawn.
        setStrokeViewSize()

        setupClickListeners()

        // true sets the score lists without invalidating, because the page has not been drawn yet.
        refreshStrokes(true)

        // Enqueues a default DotUnit 100 ms later on the main thread. The Deferred is never
        // awaited, so nothing depends on its completion.
        GlobalScope.async(Dispatchers.Main) {
            delay(100)
            findViewById<StrokeView>(R.id.stroke_view).enqueueDot(DotUnit())
        }
        // Initialises PenCacheManager, starts the cache for charId and attaches the state
        // observer.
        setupStrokeView()

        // Runs at the end of each cached segment. Only the first dot locates the cell: cellAt
        // returns null when the dot lies outside every cell, and that segment is then ignored, as
        // is an empty segment. A found cell is processed with autoCheck on, which either scores
        // the cell or writes its file.
        DotCacheHelper.setSegmentEndCallback { strokeData ->
            if (strokeData.list.isNotEmpty()) {
                val bean = strokeData.list[0]
                val x = bean.x
                val y = bean.y
                val coordinateBean = WordCoordinateManager.getInstance().cellAt(x, y, 5)
                if (coordinateBean != null) {
                    processCell(coordinateBean, true)
                }
            }
        }
    }

    /**
     * Shows the loading dialog, then applies the homework detail 200 ms later on the main thread.
     * apply dismisses the dialog itself.
     */
    override fun setupListeners() {
        LoadingDialog.show(this)
        GlobalScope.launch(Dispatchers.Main) {
            delay(200)
            apply(homeworkDetail!!)
        }
    }

    /**
     * Keeps the 4960:7016 page ratio. For example, a screen width of 1600 gives w = 1200 and h =
     * 1200 × 7016 / 4960 = 1697 with integer division.
     */
    private fun setStrokeViewSize() {
        val colCount = 4960
        val rowCount = 7016
        // The page is 400 px narrower than the screen and is centred horizontally below.
        val w = AutoSizeConfig.getInstance().screenWidth - 400
        val h = (w * rowCount) / colCount
        val layoutParams = FrameLayout.LayoutParams(w, h)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        findViewById<ScrollView>(R.id.stroke_view).layoutParams = layoutParams


    }

    /**
     * Queues the standard stroke files for seven fixed word names into the "standard" folder,
     * where processCell later looks them up by wordName. The progress callback is ignored.
     */
    private fun downloadStandardPoints() {
        val downloadList: MutableList<DownloadTask> = ArrayList()
        val baseDir = getExternalFilesDir(null)!!
        val standardDir = File(baseDir.absolutePath, "standard")
        if (!standardDir.exists()) {
            standardDir.mkdirs()
        }

        addStandardDownload(downloadList, standardDir, "少")
        addStandardDownload(downloadList, standardDir, "不")
        addStandardDownload(downloadList, standardDir, "牛")
        addStandardDownload(downloadList, standardDir, "水")
        addStandardDownload(downloadList, standardDir, "果")
        addStandardDownload(downloadList, standardDir, "鸟")
        addStandardDownload(downloadList, standardDir, "小")

        // The helper is initialised with this context before each batch of downloads.
        FileDownloadHelper.init(this)
        FileDownloadHelper.downloadFiles(downloadList) { _, _, _ -> }
    }

    /**
     * Every call deletes and recreates the local file empty, so each word is always fetched again.
     * The local name "<word>.txt" must match the name processCell builds from
     * CopyBookEntity.wordName.
     */
    private fun addStandardDownload(downloadList: MutableList<DownloadTask>, standardDir: File, wordName: String) {
        val standardUrl = ailPrefix + OSSConfig.standardPointsPath + wordName + ".txt"
        val standardFile = File(standardDir, wordName + ".txt")
        if (standardFile.exists()) {
            standardFile.delete()
        }
        standardFile.createNewFile()
        downloadList.add(DownloadTask(standardUrl, standardFile.absolutePath))
    }

    /**
     * Fetches the stroke, word and model files for version path 1.1.1. These use
     * EndpointConfig.ALI_PREFIX rather than the per-homework ailPrefix, so they can be queued
     * before apply runs.
     */
    private fun loadStandardFiles() {
        val strokesUrl = EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/strokes.txt"
        val wordsUrl = EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/words.txt"
        val modelUrl = EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/model.pt"
        val downloadList: MutableList<DownloadTask> = ArrayList()
        val baseDir = getExternalFilesDir(null)!!
        val standardDir = File(baseDir.absolutePath, "standard")
        if (!standardDir.exists()) {
            standardDir.mkdirs()
        }
        val strokesFile = File(standardDir, "strokes.txt")
        val wordsFile = File(standardDir, "words.txt")
        val modelFile = File(standardDir, "model.pt")
        // If any one of the three files is missing or empty, all three are recreated and downloaded
        // again, so they always come from the same fetch.
        if (strokesFile.length() == 0L || wordsFile.length() == 0L || modelFile.length() == 0L) {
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

            downloadList.add(DownloadTask(strokesUrl, strokesFile.absolutePath))
            downloadList.add(DownloadTask(wordsUrl, wordsFile.absolutePath))
            downloadList.add(DownloadTask(modelUrl, modelFile.absolutePath))

            FileDownloadHelper.init(this)
            FileDownloadHelper.downloadFiles(downloadList) { _, _, _ -> }
        } else {
            // All three files already have content, so nothing is downloaded.
            Logger.logError("Robin", "strokesFile and wordsFile isExists")
        }
    }

    /**
     * The cache observer is bound to this activity's lifecycle. If PenCacheManager has no current
     * cache at this point, no observer is attached and FINISHED is never handled here.
     */
    private fun setupStrokeView() {
        writing = true
        val pcm = PenCacheManager.getManager()
        // init has to run before currentCache is read below, otherwise the observer may have
        // nothing to attach to.
        pcm.init(this, mUserId)

        val strokeView = findViewById<StrokeView>(R.id.stroke_view)
        strokeView.startCache(charId)

        strokeView.cacheResultCallBack = {
        }

        // 监听缓存状态
        PenCacheManager.getManager().currentCache?.let { model ->
            model.state.observe(this@GongLiXiaoActivity) { cacheState ->
                if (cacheState != null) {
                    // Only FINISHED is acted on; every other status is ignored.
                    when (cacheState.status) {
                        CacheState.FINISHED -> {
                            // This branch is reached after handlePenHandled. The page stays open
                            // and only the history screen is told to refresh.
                            if (penHandled) {
                                penHandled = false
                                RxBus.get().post("refresh_ui_of_history_homework", this@GongLiXiaoActivity)
                            } else {
                                // When penHandled is false, the cache is finished and the activity
                                // closes. The refresh is skipped for a test page.
                                PenCacheManager.getManager().currentCache?.finishCache()
                                finish()
                                if (!chapterFinished) {
                                    RxBus.get().post("refresh_ui_of_history_homework", this@GongLiXiaoActivity)
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the ids and media URLs, sets ailPrefix before queuing the per-word downloads, closes
     * the loading dialog and hands the pen style details to the StrokeView.
     */
    private fun apply(homeworkDetailBean: HomeworkDetailBean) {
        bookId = homeworkDetailBean.bookId
        pageId = homeworkDetailBean.pageId
        val patternId = homeworkDetailBean.patternId

        val understandImage = homeworkDetailBean.understandImageUrl
        val understandVideo = homeworkDetailBean.interpretationVideoUrl
        val practiceImage = homeworkDetailBean.practiceImageUrl
        val practiceVideo = homeworkDetailBean.writeDemonstrationVideoUrl

        understandImageUrl = understandImage
        interpretationVideoUrl = understandVideo
        practiceImageUrl = practiceImage
        writeDemonstrationVideoUrl = practiceVideo

        // With no practice image, both practice buttons play the understand media instead.
        if (practiceImageUrl.isEmpty()) {
            practiceImageUrl = understandImage
            writeDemonstrationVideoUrl = understandVideo
        }

        // The downloadStandardPoints call two lines below reads this field, so the assignment must
        // come first.
        val ailPrefix = homeworkDetailBean.ailPrefix
        this.ailPrefix = ailPrefix

        downloadStandardPoints()
        LoadingDialog.dismiss()
        val isLastWord = homeworkDetailBean.isTheLastWord

        // The 5 here is the same value passed to every WordCoordinateManager cell lookup in this
        // class.
        val wordDetails = WordDetailsBean(
            "GongLiXiao",
            0,
            null,
            null,
            null,
            homeworkDetailBean.pinyinStr,
            homeworkDetailBean.radicalStr,
            homeworkDetailBean.strokesStr,
            homeworkDetailBean.structureStr,
            homeworkDetailBean.isTheLastWord,
            5,
            bookId,
            pageId
        )

        val strokeView = findViewById<StrokeView>(R.id.stroke_view)
        strokeView.applyPenStyle(wordDetails)
    }

    /**
     * Turns the stored rows for this user and charId into score markers. The marker type is chosen
     * by the first rule that matches: singleWordType 2 gives 3, score -100 gives 2, a non-zero
     * strokeCountDiff gives 0, strokeOrderScore 0 gives 1, and anything else gives -1. For
     * example, a row with singleWordType 2 and score -100 gets 3, while a row scoring 80 with
     * strokeCountDiff 1 gets 0.
     */
    private fun refreshStrokes(refreshAll: Boolean) {
        val copyBookDao = ValreToDatabase.getInstance(this).copyBookDao()
        val dataByCharId = copyBookDao.getDataByCharId(mUserId, charId)
        val scoreDataList = mutableListOf<SingleWordBean>()

        for (bean in dataByCharId) {
            var showCorrectType: Int
            if (bean.singleWordType == 2) {
                showCorrectType = 3
            } else if (bean.score == -100) {
                showCorrectType = 2
            } else {
                if (bean.strokeCountDiff != 0) {
                    showCorrectType = 0
                } else if (bean.strokeOrderScore == 0) {
                    showCorrectType = 1
                } else {
                    showCorrectType = -1
                }
            }

            val singleWordBean = SingleWordBean(
                bean.startX,
                bean.startY,
                bean.endX,
                bean.endY,
                bean.score,
                showCorrectType
            )
            scoreDataList.add(singleWordBean)
        }

        // 设置分数数据
        val strokeView = findViewById<StrokeView>(R.id.stroke_view)
        // The list is set on the view and on its current page view, so both draw the same markers.
        strokeView.mScoreDataList = scoreDataList


        // 刷新当前页面视图
        val currentPageView = strokeView.currentPageView
        currentPageView?.mScoreDataList = scoreDataList

        // 非初始化时重绘当前页面
        if (!refreshAll) {
            currentPageView?.invalidate()
        }
    }

    /**
     * cellIndex -1 uses the given bean; any other value looks the cell up by number. With stored
     * rows, autoCheck on and canRecognize 1, the user file and standard file are scored in a
     * dialog. With rows present, onDone runs at once. Without rows, the strokes are clipped and
     * written first, and onDone runs afterwards. autoCheck is on for segment ends and off for
     * checkCompleted.
     */
    private fun processCell(cellBean: CoordinateBean, autoCheck: Boolean, cellIndex: Int = -1, autoClear: Boolean = true, onDone: (() -> Unit)? = null) {
        val finalCellBean = if (cellIndex != -1) {
            WordCoordinateManager.getInstance().cellByNumber(cellIndex, 5)
        } else {
            cellBean
        }

        val dao = ValreToDatabase.getInstance(this).copyBookDao()
        val dataList = dao.getDataByRectId(mUserId, charId, finalCellBean.rectId)

        if (dataList.isNotEmpty()) {
            if (autoCheck && dataList[0].canRecognize == 1) {
                // 评分
                val baseDir = getExternalFilesDir(null)!!
                val fileName = AppSession.joinWithDash(mUserId, charId)
                // This path matches the file writeCellFile produced when the cell was
                // auto-checked, because checkIndex then equals rectId.
                val userWriteFile = File(baseDir.absolutePath, fileName).let {
                    File(it, "$charId-${finalCellBean.rectId}.txt")
                }
                val standardFile = File(baseDir.absolutePath, "standard").let {
                    File(it, "${dataList[0].wordName}.txt")
                }
                showScoreDialog(standardFile, userWriteFile, dataList[0])
            }
            onDone?.invoke()
        } else {
            loadCellData(cellIndex, finalCellBean, autoCheck) {
                onDone?.invoke()
            }
        }
    }

    /**
     * Deep-copies the strokes twice so clipping never changes strokeList or tempStrokeList.
     * Strokes that end up empty stay in the list. When every stroke is empty, no file is written
     * and onDone is called directly.
     */
    private fun loadCellData(cellIndex: Int, cellBean: CoordinateBean, autoCheck: Boolean, onDone: () -> Unit) {
        tempStrokeList.clear()
        tempStrokeList = AppHelper.deepCopy(strokeList)
        tempStrokeList.addAll(PenCacheManager.getManager().getCurrentPages())

        val list = AppHelper.deepCopy(tempStrokeList)
        val startX = cellBean.startX
        val startY = cellBean.startY
        val endX = cellBean.endX
        val endY = cellBean.endY

        for (item in list) {
            val dotList = item.list
            val mutableList = mutableListOf<PenDot>()

            // Strokes of two dots or fewer are emptied without being clipped.
            if (dotList.size > 2) {
                for (dot in dotList) {
                    // Bounds are inclusive. For a cell spanning x 100–200, a dot at x = 200 is
                    // kept and one at x = 200.1 is dropped.
                    if (dot.x >= startX && dot.x <= endX && dot.y >= startY && dot.y <= endY) {
                        mutableList.add(dot)
                    }
                }

                // The kept dots are re-typed as one complete stroke. For example, 3 inside dots
                // become DOWN, MOVE, UP, while 2 inside dots are discarded.
                if (mutableList.size > 2) {
                    for (index in mutableList.indices) {
                        when (index) {
                            0 -> mutableList[index].type = Dot.ActionType.PEN_DOWN
                            mutableList.size - 1 -> mutableList[index].type = Dot.ActionType.PEN_UP
                            else -> mutableList[index].type = Dot.ActionType.PEN_MOVE
                        }
                    }
                } else {
                    mutableList.clear()
                }

                // Each stroke's bounds are replaced by the cell rectangle, even when it ends up
                // empty.
                item.list = mutableList
                item.startX = startX
                item.startY = startY
                item.endX = endX
                item.endY = endY
            } else {
                mutableList.clear()
                item.list = mutableList
            }
        }

        if (list.all { it.list.isEmpty() }) {
            onDone()
        } else {
            // Only auto-checked cells are recorded, so checkCompleted revisits just the last of
            // them.
            if (autoCheck) {
                checkIndex = cellBean.rectId
            }

            writeCellFile(cellIndex, list, onDone)
        }
    }

    /**
     * cellIndex -1 falls back to checkIndex. For example, with checkIndex 7 and charId "000005",
     * the file is "000005-7.txt" in the user/char folder. Any existing file is replaced, and each
     * stroke's toString is written on its own line.
     */
    private fun writeCellFile(cellIndex: Int, list: MutableList<StrokeData>, onDone: () -> Unit) {
        val baseDir = getExternalFilesDir(null)!!
        val folderName = AppSession.joinWithDash(mUserId, charId)

        val dir = File(baseDir.absolutePath, folderName)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val resolvedCellIndex = if (cellIndex == -1) checkIndex else cellIndex
        val fileName = "$charId-$resolvedCellIndex.txt"
        val targetFile = File(dir, fileName)

        if (targetFile.exists()) {
            targetFile.delete()
        }

        targetFile.createNewFile()

        val builder = StringBuilder()
        for (item in list) {
            builder.append("$item\n")
        }

        targetFile.appendText(builder.toString())
        // Clears the caller's copy after writing. onDone is launched on the main dispatcher, so it
        // runs after the current main-thread work finishes.
        list.clear()

        GlobalScope.launch(Dispatchers.Main) {
            onDone()
        }
    }

    /**
     * Builds a new dialog on each call, with an empty result callback, and shows it.
     */
    private fun showScoreDialog(standardFile: File, userWriteFile: File, copyBookEntity: CopyBookEntity) {
        scoreResultDialog = ScoreResultDialog(
            title,
            copyBookEntity,
            standardFile,
            userWriteFile,
            84
        ) { }
        scoreResultDialog?.showDialog(supportFragmentManager)
    }

    /**
     * If no cell was auto-checked, this returns at once. Otherwise, when the last checked cell
     * still has no stored row, its strokes are clipped and written with autoCheck off before
     * onDone runs.
     */
    private fun checkCompleted(onDone: () -> Unit) {
        if (checkIndex == 0) {
            onDone()
            return
        }

        val dao = ValreToDatabase.getInstance(this).copyBookDao()
        val dataList = dao.getDataByRectId(mUserId, charId, checkIndex)

        if (dataList.isEmpty()) {
            val cellBean = WordCoordinateManager.getInstance().cellByNumber(checkIndex, 5)
            processCell(cellBean, false, autoClear = false) {
                onDone()
            }
        } else {
            onDone()
        }
    }

    /**
     * Updates the row for the entity's rectId if one exists for this user and charId, and inserts
     * it otherwise.
     */
    private fun saveCopyBook(copyBookEntity: CopyBookEntity) {
        val db = ValreToDatabase.getInstance(this)
        val dao = db.copyBookDao()

        val existingData = dao.getDataByRectId(mUserId, charId, copyBookEntity.rectId)

        if (existingData.isNotEmpty()) {
            db.copyBookDao().update(copyBookEntity)
        } else {
            db.copyBookDao().insert(copyBookEntity)
        }
    }

    private var boundDialog: CommDialog? = null

    /**
     * The prompt sound plays on every call, even when the dialog was already built.
     */
    internal fun showConnectFailBound() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_bind.mp3", this)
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

    private var locationDialog: CommDialog? = null

    private fun showLocationCloseDialog() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_location.mp3", this)
        if (locationDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_location_close_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_location)
            builder.setRightButton(getString(R.string.confirm)) { _, _ -> }
            locationDialog = builder.build()
        }
        locationDialog?.showDialog(supportFragmentManager)
    }

    private var operateDialog: CommDialog? = null

    internal fun showConnectFailOperate() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_operate.mp3", this)
        if (operateDialog == null) {
            // Fixed dp size and margins for the image shown in the failure dialog.
            val width = AutoSizeUtils.dp2px(this, 164f)
            val height = AutoSizeUtils.dp2px(this, 57f)
            val layoutParams = LinearLayout.LayoutParams(width, height)
            layoutParams.setMargins(0, AutoSizeUtils.dp2px(this, 12f), 0, AutoSizeUtils.dp2px(this, 16f))

            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_connect_fail_title))
            builder.setMessage(getString(R.string.smart_pen_connect_fail_tip))
            builder.setCloseButtonVisible(true)
            builder.setUseImageLoader(true)
            builder.setTipImageParams(layoutParams)
            builder.setTipImageRes(R.mipmap.gif_smart_pen_connect_fail)
            builder.setRightButton(getString(R.string.confirm)) { _, _ -> }
            operateDialog = builder.build()
        }
        operateDialog?.showDialog(supportFragmentManager)
    }

    private var bluetoothCloseDialog: CommDialog? = null

    private fun showBluetoothCloseDialog() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_bluetooth.mp3", this)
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

    /**
     * Checks run in order and stop at the first failure: no adapter, Bluetooth off, GPS off. Only
     * when all three pass are the location permissions requested, with the result handled by
     * PermissionResultCallback.
     */
    private fun connectPen() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null) {
            ToastHelper.showText(getString(R.string.not_support_bluetooth))
            return
        }

        if (!adapter.isEnabled) {
            showBluetoothCloseDialog()
            return
        }

        if (!isGpsEnabled()) {
            showLocationCloseDialog()
            return
        }

        val permissionRequest = PermissionHelper.with(this)
        permissionRequest.permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        permissionRequest.request(PermissionResultCallback(this))
    }

    /**
     * Only the GPS provider counts, so network-only location reports false.
     */
    private fun isGpsEnabled(): Boolean {
        val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.get().register(this)
    }

    /**
     * The dot filter set in each onResume is removed only here.
     */
    override fun onDestroy() {
        super.onDestroy()
        PenManager.getInstance().removeDotFilter(dotListener)
        RxBus.get().unregister(this)
        PlayAudioManager.getInstance().release()
    }

    override fun onResume() {
        super.onResume()
        // Registers dotListener each time the activity resumes.
        PenManager.getInstance().setDotFilter(dotListener)
    }

    private var smartPenConnectedDialog: SmartPenConnectedDialog? = null

    private fun showConnectedDialog() {
        if (smartPenConnectedDialog == null) {
            smartPenConnectedDialog = SmartPenConnectedDialog()
        }
        smartPenConnectedDialog?.showDialog(supportFragmentManager)
    }

    /**
     * On CONNECTED, a battery level of 0 triggers a status poll, and the toast is left to
     * onBatteryAchieved through batteryCheckPending. 32767 shows the charging toast. Any other
     * level is shown times ten, so 7 becomes "70%". On DISCONNECTED, a disabled adapter opens the
     * Bluetooth dialog, and every other case plays the disconnect sound with a toast.
     */
    @Subscribe(tags = [Tag("connect_state")], thread = EventThread.MAIN_THREAD)
    fun penConnectStatusChanged(connectionState: ConnectionState) {
        when (connectionState) {
            ConnectionState.CONNECTED -> {
                batteryCheckPending = true
                findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
                    .setImageResource(R.drawable.ic_smart_pen_toolbar_connected)

                val peninfo = PenManager.getInstance().connectedPen
                if (peninfo != null) {
                    val batteryLevel = peninfo.batteryLevel
                    if (batteryLevel == 0) {
                        PenManager.getInstance().pollPenStatus()
                    } else if (batteryLevel == 32767) {
                        ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                    } else {
                        ToastHelper.showText(String.format(
                            getString(R.string.smart_pen_connect_ok_batter_left),
                            (batteryLevel * 10).toString() + "%"))
                    }
                }
            }

            ConnectionState.DISCONNECTED -> {
                findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
                    .setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)

                AppHelper.dismissFragment(smartPenConnectedDialog)
                val defaultAdapter = BluetoothAdapter.getDefaultAdapter()

                if (defaultAdapter == null) {
                    PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3", this)
                    ToastHelper.showResource(R.string.smart_pen_disconnect)
                } else if (!defaultAdapter.isEnabled) {
                    showBluetoothCloseDialog()
                } else {
                    PlayAudioManager.getInstance().playAsset("pen_disconnect.mp3", this)
                    ToastHelper.showResource(R.string.smart_pen_disconnect)
                }
            }

            else -> {
                findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
                    .setImageResource(R.drawable.ic_smart_pen_toolbar_not_connected)
            }
        }
    }

    /**
     * Set on each CONNECTED event so the next battery event shows the level toast once.
     */
    private var batteryCheckPending = false

    /**
     * The toast uses the connected pen's stored level, while the low-battery check uses the
     * event's level. For example, an event level of 2 opens the dialog whether or not a toast was
     * pending.
     */
    @Subscribe(tags = [Tag("battery_achieved")], thread = EventThread.MAIN_THREAD)
    fun onBatteryAchieved(appSession: BatteryLevelWrapper) {
        if (batteryCheckPending) {
            batteryCheckPending = false
            val peninfo = PenManager.getInstance().connectedPen
            if (peninfo != null) {
                val batteryLevel = peninfo.batteryLevel
                // 0x7FFF equals the 32767 treated as charging in penConnectStatusChanged.
                if (batteryLevel == 0x7FFF) {
                    ToastHelper.showResource(R.string.smart_pen_connect_ok_batter_left_charging)
                } else {
                    ToastHelper.showText(String.format(
                        getString(R.string.smart_pen_connect_ok_batter_left),
                        (batteryLevel * 10).toString() + "%"
                    ))
                }
            }
        }

        if (appSession.batteryLevel < 3) {
            showBatteryLevelDialog()
        }
    }

    /**
     * The sound plays on every call, but the dialog is shown only when it is not already added. A
     * null isAdded is treated as added.
     */
    internal fun showBatteryLevelDialog() {
        PlayAudioManager.getInstance().playAsset("pen_batter_level.mp3", this)
        if (batteryLevelDialog == null) {
            val builder = CommDialog.Builder()
            builder.setTitle(getString(R.string.smart_pen_batter_level_title))
            builder.setMessage(getString(R.string.smart_pen_batter_level_tip))
            builder.setCloseButtonVisible(true)
            builder.setTipImageRes(R.drawable.ic_smart_connect_bound)
            builder.setRightButton(getString(R.string.confirm)) { _, _ -> }
            batteryLevelDialog = builder.build()
        }
        if (batteryLevelDialog != null && !(batteryLevelDialog?.isAdded?:true)){
            batteryLevelDialog?.showDialog(supportFragmentManager)
        }
    }

    private var notExistDialog: CommDialog? = null

    internal fun showNotExistDialog() {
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
     * Clicks arrive through DebouncedClickListener. The toolbar pen icon shows the connected
     * dialog or starts the connect checks, depending on the current state.
     */
    override fun onClick(view: View?) {
        val viewId = view?.getId()
        if (viewId != null) {
            when (viewId) {
                R.id.iv_toolbar_back -> {
                    onBackPressed()
                }
                R.id.iv_toolbar_right_img -> {
                    if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED) {
                        showConnectedDialog()
                    } else {
                        connectPen()
                    }
                }
                R.id.ll_play_how_write -> {
                    PlayVideoActivity.start2(this, practiceImageUrl, writeDemonstrationVideoUrl)
                }
                R.id.ll_operate_video -> {
                    PlayVideoActivity.start2(this, understandImageUrl, interpretationVideoUrl)
                }
            }
        }
    }

    /**
     * Each view is wrapped so rapid repeat taps are debounced before reaching onClick.
     */
    private fun setupClickListeners() {
        findViewById<View>(R.id.iv_toolbar_back).setOnClickListener(
            DebouncedClickListener(findViewById(R.id.iv_toolbar_back), this))
        findViewById<View>(R.id.iv_toolbar_right_img).setOnClickListener(
            DebouncedClickListener(findViewById(R.id.iv_toolbar_right_img), this))
        findViewById<View>(R.id.layout_quick_punch).setOnClickListener(
            DebouncedClickListener(findViewById(R.id.layout_quick_punch), this))
        findViewById<View>(R.id.ll_play_how_write).setOnClickListener(
            DebouncedClickListener(findViewById(R.id.ll_play_how_write), this))
        findViewById<View>(R.id.ll_operate_video).setOnClickListener(
            DebouncedClickListener(findViewById(R.id.ll_operate_video), this))
    }

    /**
     * Scrolling is skipped when penDownUnit is set and the dot is within 100 units vertically of
     * it. For example, with penDownUnit.y = 50, y = 120 does not scroll but y = 200 does. The dot
     * is mapped through the view's transform and placed 200 px below the top of the scroll view.
     */
    private fun scrollToDot(x: Float, y: Float) {
        if (!(penDownUnit == null || Math.abs(penDownUnit!!.y - y) > 100)) {
            return
        }

        val tmp = DotUnit().apply {
            this.x = x
            this.y = y
        }
        val pos = DotMatrixMapper.INSTANCE.mapUnit(tmp, findViewById<StrokeView>(R.id.stroke_view).dotTransformMatrix)

        findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(pos.x.toInt(), pos.y.toInt() - 200)
    }

    /**
     * With sourceStatus 1, this only posts an empty runnable and leaves writing unchanged.
     */
    private fun finishWriting() {
        if (sourceStatus == 1) {
            findViewById<StrokeView>(R.id.stroke_view).post(Runnable {})
            return
        }
        writing = false
        PenManager.getInstance().requestOfflineData()
    }

    /**
     * penHandled must be set before finishCache so the FINISHED observer takes the refresh branch
     * instead of closing the page.
     */
    private fun handlePenHandled() {
        penHandled = true
        findViewById<StrokeView>(R.id.stroke_view).finishCache()
    }

    /**
     * Back does not call super. It first completes the last checked cell, then ends the cache; the
     * only finish() in this class is in the FINISHED observer.
     */
    override fun onBackPressed() {
        checkCompleted {
            findViewById<StrokeView>(R.id.stroke_view).endCache()
        }
    }
}
