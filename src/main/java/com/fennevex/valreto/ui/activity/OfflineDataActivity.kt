/*
 * Receives offline pen dots, groups them into words, then works through the words one at a time,
 * saving each rect's strokes as text files and database rows. penListener.onDot passes dots to
 * addDotToWord, which uses normalizePenState to fix stroke boundaries. When transfer progress
 * reaches 100, words with too few dots are dropped, rects are totalled, and loadOfflineData starts
 * the first word. processOfflineWord gets or builds a HomeworkDetailBean and makes sure standard
 * files exist. startWordPractice then replays the dots into a StrokeView and walks the rects
 * through startRectPractice, filterAndSaveStrokes and advanceRectIndex. skipWord and showNextWord
 * share offlineWords, currentWordIndex and totalRectCount to choose the next word and to decide
 * when to show the sync or no-data layout.
 */
package com.fennevex.valreto.ui.activity

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import app.ui.dialog.LoadingDialog
import app.util.AppHelper
import app.util.DebouncedClickListener
import app.util.ImageLoader
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.cache.store.CacheState
import app.cache.store.DotCacheHelper
import app.cache.store.PenCacheManager
import app.pen.note.core.store.AppSession
import app.pen.callback.DotCallback
import app.ink.model.CoordinateBean
import app.ink.model.PenDot
import app.ink.model.SingleWordBean
import app.ink.model.StrokeData
import app.ink.model.WordDetailsBean
import app.pen.scanner.model.PaperSize2
import app.pen.scanner.model.PenColor
import app.pen.base.PenController
import app.pen.time.DeviceUtil
import app.pen.time.WordCoordinateManager
import com.google.android.material.button.MaterialButton
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.R
import com.fennevex.valreto.adapter.recycle.CommonAdapter
import com.fennevex.valreto.adapter.recycle.ViewHolder
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.DownloadTask
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.model.OfflineDataItemBean
import com.fennevex.valreto.model.OfflineWordBean
import com.fennevex.valreto.oss.FileDownloadHelper
import com.fennevex.valreto.oss.OSSConfig
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.views.GridDividerItemDecoration
import kotlinx.android.synthetic.main.activity_offline_data.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * The debounced sync button passes its clicks to onClick through the ViewClickListener interface.
 */
class OfflineDataActivity : BaseActivity(), ViewClickListener {

    /**
     * Index into the current word's rectIdList. startWordPractice resets it to 0 and
     * advanceRectIndex moves it forward.
     */
    private var currentRectIndex: Int = 0
    /**
     * One entry per book and page, plus pattern for most books. Words are removed while
     * processing, which shifts the indices of the words after them.
     */
    private var offlineWords: MutableList<OfflineWordBean> = mutableListOf()
    /**
     * Backing list handed to the grid adapter. loadOfflineData clears it before processing starts.
     */
    internal var offlineDataItems: MutableList<OfflineDataItemBean> = mutableListOf()
    private val courseViewModel by lazy { ViewModelProvider(this)[CourseViewModel::class.java] }
    private var strokeColor: PenColor = PenColor.COLOR_0
    private var strokeWidth: Float = 1.8f
    /**
     * Sum of rectIdList sizes over the queued words, used with completedRectCount for the progress
     * percent. For example, words with 4, 2 and 1 rects give 7, and after 3 finished rects the
     * dialog shows calcPercent(3, 7, 0).
     */
    private var totalRectCount: Int = 0
    private var completedRectCount: Int = 0
    /**
     * These four flags are set while words are processed. showUnsyncedTips reads them once
     * processing ends.
     */
    private var hasUnsetTimeWord: Boolean = false
    private var hasUnclockWord: Boolean = false
    /**
     * Lets penDownFilter show its tip only for the first pen-down.
     */
    private var showSyncTips: Boolean = true
    /**
     * Position in offlineWords of the word being processed. Only showNextWord(true) advances it.
     */
    private var currentWordIndex: Int = 0
    private var hasOutsizeWord: Boolean = false
    private var hasRecognizedWord: Boolean = false
    private var adapter: CommonAdapter<OfflineDataItemBean>? = null

    /**
     * Set as a dot filter in onResume and removed in onDestroy, and it returns false for every
     * dot. On the first PEN_DOWN it shows the sync-first tip and plays the audio prompt once.
     */
    private val penDownFilter: (DotUnit) -> Boolean = { dot ->
        if (showSyncTips && dot.type == Dot.ActionType.PEN_DOWN) {
            showSyncTips = false
            ToastHelper.showResource(R.string.offline_data_sync_first_tips)
            PlayAudioManager.getInstance().playAsset("sync_offline_data.mp3", this)
        }
        false
    }

    private var layoutResId: Int = R.layout.activity_offline_data

    override fun getLayoutId(): Int = layoutResId

    override fun initViews() {
        ToolbarHelper.applyTitleRes(this, R.string.offline_practice)
        // The list is a two-column grid. The two dp values below are converted to pixels for the
        // divider decoration.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        val l = AutoSizeUtils.dp2px(this, 19f)
        val r = AutoSizeUtils.dp2px(this, 20f)
        recyclerView.addItemDecoration(
            GridDividerItemDecoration(l, r, Color.WHITE)
        )
        // The listener is registered here, before setupStrokeViews calls requestOfflineData, so it
        // is in place for the first dot.
        PenManager.instance.offlineDataListener = penListener
        PenCacheManager.getManager().init(this, UserSession.userId)
        setupStrokeViews()
        val syncButton = findViewById<MaterialButton>(R.id.btn_offline_sync)
        syncButton.setOnClickListener(DebouncedClickListener(syncButton, this))
        initAdapter()
    }

    override fun setupListeners() {}

    private val penListener = object : DotCallback {
        override fun onDot(dot: DotUnit) {
            // Dots from books 1012 and 1013 are dropped with no flag set.
            if (dot.bookId == 1012 || dot.bookId == 1013) return
            // Book 1010 dots are grouped by book and page only, except on pages 9 and 21.
            if (dot.bookId == 1010) {
                if (dot.pageId != 9 && dot.pageId != 21) {
                    addDotToWord(dot, true)
                } else {
                    // Writing outside the practice area is only flagged
                    hasOutsizeWord = true
                }
                return
            }
            // Book 1011 dots are also grouped by book and page only.
            if (dot.bookId == 1011) {
                addDotToWord(dot, false)
                return
            }
            // For all other books, rects 22 and 23 only raise the outside flag. Other dots are
            // grouped by book, page and pattern.
            if (dot.rectId != 22 && dot.rectId != 23) {
                addDotToWord(dot, false)
            } else {
                hasOutsizeWord = true
            }
        }

        // Below 100 the loading dialog is shown again on each update. At 100, words with at most
        // two dots are removed, for example a word holding 2 dots. The remaining rects are then
        // counted and processing starts.
        override fun onOfflineProgress(progress: Int) {
            if (progress < 100) {
                LoadingDialog.show(this@OfflineDataActivity, getString(R.string.label_offline_data_load_progress))
            }
            if (progress != 100) return
            // Walking backwards lets removeAt run without skipping the element that shifts into
            // the freed slot.
            for (i in offlineWords.size - 1 downTo 0) {
                if (offlineWords[i].dotList.size <= 2) {
                    offlineWords.removeAt(i)
                }
            }
            for (item in offlineWords) {
                totalRectCount += item.rectIdList.size
            }
            loadOfflineData()
        }

        override fun onOfflineTransferring(progress: Int) {}

        override fun onOfflineCount(count: Int) {}
    }

    private fun loadOfflineData() {
        // Once all of it has arrived, the offline data stored in the pen is deleted (the pen stays
        // connected) before the words are processed.
        PenManager.instance.clearOfflineData()
        offlineDataItems.clear()
        // Only the first word is started here. Each later word is reached through the callbacks
        // that end in showNextWord.
        if (offlineWords.size > 0) {
            processOfflineWord(offlineWords[0])
            return
        }
        LoadingDialog.dismiss()
        val noDataLayout = findViewById<LinearLayout>(R.id.layout_no_data)
        noDataLayout.visibility = View.VISIBLE
        showUnsyncedTips()
    }

    /**
     * Each cell shows the course name and page. The image comes from a PNG named after charId,
     * inside a per-user directory built with AppSession.joinWithDash, the same helper
     * writeStrokesToFile uses. Item clicks do nothing.
     */
    private fun initAdapter() {
        adapter = object : CommonAdapter<OfflineDataItemBean>(
            this, R.layout.item_offline_data, offlineDataItems
        ) {
            override fun convert(holder: ViewHolder, item: OfflineDataItemBean, position: Int) {
                holder.setText(R.id.tv_course_name, item.courseName)
                holder.setText(R.id.tv_page, String.format(getString(R.string.offline_item_page), item.pageId))
                val baseDir = getExternalFilesDir(null)!!.absolutePath
                val dir = File(baseDir, AppSession.joinWithDash(UserSession.userId, item.charId))
                // When the directory or the PNG is missing, no image is loaded for that cell.
                if (!dir.exists()) return
                val imageFile = File(dir, item.charId + ".png")
                if (imageFile.exists()) {
                    ImageLoader.loadImage(this@OfflineDataActivity, imageFile, holder.getView(R.id.iv_image) as ImageView)
                }
            }
        }
        adapter!!.setOnItemClickListener { _, _, _ -> }
        recyclerView.adapter = adapter
    }

    /**
     * Only one message is shown, picked in this order: unclocked, unset time, outside area,
     * already recognized. For example, if hasOutsizeWord and hasRecognizedWord are both true, only
     * the outside message appears. If no flag is set, no toast is shown.
     */
    private fun showUnsyncedTips() {
        if (!hasUnclockWord && !hasUnsetTimeWord && !hasOutsizeWord && !hasRecognizedWord) return
        val message = when {
            hasUnclockWord -> getString(R.string.offline_data_un_clock_word_tips)
            hasUnsetTimeWord -> getString(R.string.offline_data_un_set_time_word_tips)
            hasOutsizeWord -> getString(R.string.offline_data_filter_outsize_tips)
            hasRecognizedWord -> getString(R.string.offline_data_filter_recognized_tips)
            else -> ""
        }
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Both views get the same colour and width, and the young-cohesion view also gets its paper
     * size. Data is requested only after both views are sized.
     */
    private fun setupStrokeViews() {
        stroke_view.isWritingStandardWord = false
        stroke_view.isOfflineView = true
        stroke_view.setPenColor(strokeColor)
        stroke_view.setPenWidth(strokeWidth)
        stroke_view_youngcohesion.isWritingStandardWord = false
        stroke_view_youngcohesion.isOfflineView = true
        stroke_view_youngcohesion.setPenColor(strokeColor)
        stroke_view_youngcohesion.setPenWidth(strokeWidth)
        stroke_view_youngcohesion.paperSize = PaperSize2.YOUNG_COHESION
        resizeYoungCohesionView()
        resizeStrokeView()
        PenManager.instance.requestOfflineData()
    }

    /**
     * The size follows the screen height. With a navigation bar and a screenHeight of 1200:
     * (1200-150)*517.2/359.4 ≈ 1511 for the width, and 1511*5646/4016 ≈ 2124 for the height. These
     * values go into LayoutParams, which takes pixels.
     */
    private fun resizeYoungCohesionView() {
        val navHeight = if (DeviceUtil.hasNavigationBar(this)) 150 else 0
        val screenHeight = AutoSizeConfig.getInstance().screenHeight
        val widthMm = (screenHeight - navHeight) * 517.2 / 359.4
        val heightMm = widthMm * 5646 / 4016
        val params = FrameLayout.LayoutParams(widthMm.toInt(), heightMm.toInt())
        params.gravity = Gravity.CENTER_HORIZONTAL
        stroke_view_youngcohesion.layoutParams = params
    }

    /**
     * The size follows the screen width, using the inverse aspect ratio. With a screenWidth of
     * 1920 and no bar: 1920*517.2/359.4 ≈ 2763 for the width, and 2763*4016/5646 ≈ 1965 for the
     * height.
     */
    private fun resizeStrokeView() {
        val navHeight = if (DeviceUtil.hasNavigationBar(this)) 150 else 0
        val screenWidth = AutoSizeConfig.getInstance().screenWidth
        val widthMm = (screenWidth - navHeight) * 517.2 / 359.4
        val heightMm = widthMm * 4016 / 5646
        val params = FrameLayout.LayoutParams(widthMm.toInt(), heightMm.toInt())
        params.gravity = Gravity.CENTER_HORIZONTAL
        stroke_view.layoutParams = params
    }

    /**
     * A dot joins the first word that matches it, or else starts a new word. normalizePenState
     * runs on every dot, including ones that end up dropped, so its previous-dot tracking sees the
     * whole stream. A dot that still has rectId 0 after normalizing is not stored, so no word is
     * ever created from such dots alone.
     */
    private fun addDotToWord(dot: DotUnit, isCourseBook: Boolean) {
        val words = offlineWords.filter {
            if (isCourseBook) {
                (it.bookId == dot.bookId && it.pageId == dot.pageId)
            } else {
                if (dot.bookId == 1011) {
                    (it.bookId == dot.bookId && it.pageId == dot.pageId)
                } else {
                    (it.bookId == dot.bookId && it.pageId == dot.pageId && it.patterId == dot.patternId)
                }
            }
        }
        if (words.isNotEmpty()) {
            normalizePenState(dot)
            if (dot.rectId != 0) {
                words[0].addDot(dot)
                // rectIdList keeps rects in first-seen order without duplicates. That order is the
                // order in which rects are later processed.
                if (!words[0].rectIdList.contains(dot.rectId)) {
                    words[0].addRectId(dot.rectId)
                }
            }
        } else {
            val wordBean = OfflineWordBean(dot.bookId, dot.pageId, dot.patternId)
            normalizePenState(dot)
            if (dot.rectId != 0) {
                wordBean.addDot(dot)
                wordBean.addRectId(dot.rectId)
                offlineWords.add(wordBean)
            }
        }
    }

    /**
     * The previous dot across all words, not per word, so a dot on a new page compares against the
     * last dot of another page.
     */
    private var lastPenUnit: DotUnit? = null

    // Closes a stroke that leaves its rect and starts a new one when entering another rect
    private fun normalizePenState(unit: DotUnit) {
        if (lastPenUnit != null) {
            if (unit.rectId == 0) {
                if (lastPenUnit!!.rectId != 0) {
                    unit.rectId = lastPenUnit!!.rectId
                    unit.type = Dot.ActionType.PEN_UP
                    unit.force = 0f
                }
            } else {
                if (lastPenUnit!!.rectId == 0 || lastPenUnit!!.rectId != unit.rectId) {
                    if (unit.type == Dot.ActionType.PEN_MOVE) {
                        unit.type = Dot.ActionType.PEN_DOWN
                    }
                }
            }
        }
        lastPenUnit = unit
    }

    /**
     * Book 1010 pages below 9 are skipped. Book 1011 builds its detail locally. Other books fetch
     * the detail through CourseViewModel, and book 1010 then downloads its standards. Loading
     * updates are ignored, and an error skips the word.
     */
    private fun processOfflineWord(word: OfflineWordBean) {
        if (word.bookId == 1010 && word.pageId < 9) {
            skipWord(word)
            return
        }
        if (word.bookId == 1011) {
            startOneWordPractice(word)
            return
        }
        courseViewModel.fetchHomeworkDetailByIds(word.bookId, word.pageId, word.patterId).observe(this, Observer { resource ->
            if (resource.isLoading) return@Observer
            if (resource.isSuccess) {
                val detail = resource.data ?: return@Observer
                if (word.bookId == 1010) {
                    downloadWordStandards(word, detail)
                } else {
                    prepareWordForPractice(word, detail)
                }
            } else if (resource.isError) {
                skipWord(word)
            }
        })
    }

    /**
     * The detail is built from the page id alone, with no fetch.
     */
    private fun startOneWordPractice(word: OfflineWordBean) {
        val detail = AppHelper.createHomeworkDetail(word.pageId, "", "", "OneWordPractice")
        startWordPractice(detail, word) { showNextWord(it) }
    }

    /**
     * The view type codes 2, 3 and 0 passed to WordDetailsBean match the codes startRectPractice
     * passes to cellByNumber. In young-cohesion mode the style is applied only after the
     * background bitmap has loaded.
     */
    private fun showHomeworkStroke(isOneWord: Boolean, isYoungCohesion: Boolean, detail: HomeworkDetailBean) {
        if (isYoungCohesion) {
            loadYoungCohesionBackground(detail.ailPrefix, detail.pageId) {
                val strokeData = WordDetailsBean("", 0, null, null, null, detail.pinyinStr, detail.radicalStr,
                    detail.strokesStr, detail.structureStr, detail.isTheLastWord, 2, detail.bookId, detail.pageId)
                stroke_view_youngcohesion.applyPenStyle(strokeData)
            }
        } else if (isOneWord) {
            val strokeDataOne = WordDetailsBean("OneWordPractice", 0, null, null, null, detail.pinyinStr,
                detail.radicalStr, detail.strokesStr, detail.structureStr, detail.isTheLastWord, 3, detail.bookId, detail.pageId)
            stroke_view_youngcohesion.applyPenStyle(strokeDataOne)
        } else {
            ImageLoader.loadBitmap(this, detail.strokeOrderImgUrl) { bitmap ->
                val strokeData = WordDetailsBean(detail.charName, 0, null, null, bitmap, detail.pinyinStr,
                    detail.radicalStr, detail.strokesStr, detail.structureStr, detail.isTheLastWord, 0, detail.bookId, detail.pageId)
                stroke_view.applyPenStyle(strokeData)
            }
        }
    }

    private fun prepareWordForPractice(word: OfflineWordBean, detail: HomeworkDetailBean) {
        // A status of 2 sets hasUnsetTimeWord and a status of 1 sets hasUnclockWord. Both flags
        // are reassigned each time, so the most recent non-zero status decides both.
        if (detail.charId.isEmpty() || detail.status != 0) {
            if (detail.status != 0) {
                hasUnsetTimeWord = detail.status == 2
                hasUnclockWord = detail.status == 1
            }
            skipWord(word)
            return
        }
        // Standard files are cached by character name under "standard". An existing file is reused
        // without downloading again.
        val standardDir = File(getExternalFilesDir(null)!!.absolutePath, "standard")
        if (!standardDir.exists()) standardDir.mkdirs()
        val txtFile = File(standardDir, detail.charName + ".txt")
        if (txtFile.exists()) {
            startWordPractice(detail, word) { showNextWord(it) }
            return
        }
        // downloadStandardCharFile deletes an empty result, so the exists check here tells whether
        // the download produced data.
        downloadStandardCharFile(detail.ailPrefix, detail.charName) {
            if (!txtFile.exists()) {
                skipWord(word)
                return@downloadStandardCharFile
            }
            startWordPractice(detail, word) { showNextWord(it) }
        }
    }

    /**
     * Used for book 1010 words. One to three standard files are downloaded fresh every time. The
     * word is practised in young-cohesion mode only if every file has content.
     */
    private fun downloadWordStandards(word: OfflineWordBean, detail: HomeworkDetailBean) {
        if (detail.charInfoList.isNullOrEmpty() || detail.status != 0) {
            if (detail.status != 0) {
                hasUnsetTimeWord = detail.status == 2
                hasUnclockWord = detail.status == 1
            }
            skipWord(word)
            return
        }
        val tasks = mutableListOf<DownloadTask>()
        var dir: File? = null
        val baseDir = getExternalFilesDir(null)!!.absolutePath
        val dirFile = File(baseDir, "standard")
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }
        dir = dirFile
        val charInfoList = detail.charInfoList!!
        // A list with more than one entry downloads standards for its first two or three characters.
        if (charInfoList.size == 1) {
            addStandardDownloadTask(detail.ailPrefix, tasks, dir!!, charInfoList[0].charName)
        } else {
            addStandardDownloadTask(detail.ailPrefix, tasks, dir!!, charInfoList[0].charName)
            addStandardDownloadTask(detail.ailPrefix, tasks, dir!!, charInfoList[1].charName)
            if (charInfoList.size > 2) addStandardDownloadTask(detail.ailPrefix, tasks, dir!!, charInfoList[2].charName)
        }
        FileDownloadHelper.init(this)
        FileDownloadHelper.downloadFiles(tasks) { _, _, complete ->
            if (!complete) return@downloadFiles
            // addStandardDownloadTask creates each file empty beforehand, so only a non-zero
            // length shows that data arrived.
            if (tasks.all { File(it.targetFilePath).length() > 0 }) {
                startWordPractice(detail, word, true) { showNextWord(it) }
            } else {
                skipWord(word)
            }
        }
    }

    /**
     * The URL is prefix + standardPointsPath + name + ".txt". The target file is recreated empty
     * before downloading, and the callback runs only once the download reports it is complete.
     */
    private fun downloadStandardCharFile(prefix: String, charName: String, callback: () -> Unit) {
        val fileUrl = prefix + OSSConfig.standardPointsPath + charName + ".txt"
        val tasks = mutableListOf<DownloadTask>()
        val baseDir = getExternalFilesDir(null)!!.absolutePath
        val dirFile = File(baseDir, "standard")
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }
        val localFile = File(dirFile, charName + ".txt")
        if (localFile.exists()) {
            localFile.delete()
        }
        localFile.createNewFile()
        tasks.add(DownloadTask(fileUrl, localFile.absolutePath))
        FileDownloadHelper.init(this)
        FileDownloadHelper.downloadFiles(tasks) { _, _, complete ->
            if (!complete) return@downloadFiles
            if (localFile.length() == 0L) localFile.delete()
            callback()
        }
    }

    /**
     * Same URL and file preparation as downloadStandardCharFile, but this only queues the task.
     */
    private fun addStandardDownloadTask(prefix: String, tasks: MutableList<DownloadTask>, dir: File, charName: String) {
        val fileUrl = prefix + OSSConfig.standardPointsPath + charName + ".txt"
        val localFile = File(dir, charName + ".txt")
        if (localFile.exists()) {
            localFile.delete()
        }
        localFile.createNewFile()
        tasks.add(DownloadTask(fileUrl, localFile.absolutePath))
    }

    /**
     * The database key is "0000"+textId for young-cohesion words, "000003"+pageId for book 1011
     * words, and the charId otherwise. For example, pageId 7 gives "0000037". Dots in rects
     * already stored under that key are discarded. If at most two dots are left, the word is
     * dropped and callback(false) runs.
     */
    private fun startWordPractice(detail: HomeworkDetailBean, word: OfflineWordBean, isYoungCohesion: Boolean = false, callback: (Boolean) -> Unit) {
        val isOneWordPractice = word.bookId == 1011
        val strokeView: StrokeView = if (!isYoungCohesion && !isOneWordPractice) {
            stroke_view
        } else {
            stroke_view_youngcohesion
        }

        val dao = ValreToDatabase.getInstance(this).copyBookDao()
        // startCache below uses "text-"+textId for young-cohesion words, which is a different key
        // from the one used for the database lookup.
        val charId = if (isYoungCohesion) "0000" + detail.textId else if (isOneWordPractice) "000003" + detail.pageId else detail.charId
        val existing = dao.getDataByCharId(UserSession.userId, charId)
        val existingRectIds = mutableListOf<Int>()
        for (entity in existing) {
            existingRectIds.add(entity.rectId)
        }
        // Rects that were already recognized are skipped
        val duplicateDots = ArrayList<DotUnit>()
        for (dot in word.dotList) {
            if (existingRectIds.contains(dot.rectId)) {
                duplicateDots.add(dot)
            }
        }
        word.dotList.removeAll(duplicateDots)
        if (duplicateDots.isNotEmpty()) {
            hasRecognizedWord = true
        }
        // After this line, rectIdList holds only rects that are not stored yet.
        word.rectIdList.removeAll(existingRectIds)

        // callback(false) leads to showNextWord(false). Because the word has just been removed,
        // the same index then points at the following word.
        if (word.dotList.size <= 2) {
            offlineWords.remove(word)
            totalRectCount -= word.rectIdList.size
            callback(false)
            return
        }

        // The cache is started before the observer attaches to currentCache and before any dots
        // are enqueued.
        strokeView.startCache(if (isYoungCohesion) "text-" + detail.textId else if (isOneWordPractice) "000003" + detail.pageId else detail.charId)
        // On FINISHED the word's cache is closed, the last grid cell is refreshed, and
        // callback(true) moves showNextWord on to the next index.
        PenCacheManager.getManager().currentCache?.state?.observe(this, Observer { status ->
            if (status == null) return@Observer
            when (status.status) {
                CacheState.FINISHED -> {
                    // finishCache below posts FINISHED again: this word's observer stops here.
                    PenCacheManager.getManager().currentCache?.state?.removeObservers(this)
                    if (isYoungCohesion) {
                        strokeView.mChildPageBgBitmap = null
                    }
                    strokeView.finishCache()
                    PenCacheManager.getManager().currentCache?.saveCallback = null
                    adapter?.notifyItemChanged(offlineDataItems.size - 1)
                    callback(true)
                }
                else -> {}
            }
        })
        for (dot in word.dotList) {
            DotCacheHelper.handleDot(dot)
            strokeView.enqueueDot(dot)
        }
        GlobalScope.launch(Dispatchers.Main) {
            showHomeworkStroke(isOneWordPractice, isYoungCohesion, detail)
        }

        // rectIdList is not empty here, because every kept dot's rect was added to it alongside
        // the dot.
        currentRectIndex = 0
        val rectId = word.rectIdList[currentRectIndex]
        startRectPractice(rectId, isYoungCohesion, isOneWordPractice, detail, callback, currentRectIndex, word, strokeView)
    }

    /**
     * The progress text is updated on the UI thread. The rect's coordinates are looked up by view
     * type and page, and its strokes are saved. Book 1011 rects are also recorded in the database
     * before moving on.
     */
    private fun startRectPractice(rectId: Int, isYoungCohesion: Boolean, isOneWordPractice: Boolean, detail: HomeworkDetailBean, callback: (Boolean) -> Unit, rectIndex: Int, word: OfflineWordBean, strokeView: StrokeView) {
        runOnUiThread {
            LoadingDialog.updateMessage(getString(R.string.label_offline_data_handle_progress, AppHelper.calcPercent(completedRectCount, totalRectCount, 0)))
        }
        val coordinate = WordCoordinateManager.getInstance().cellByNumber(rectId, when {
            isYoungCohesion -> 2
            isOneWordPractice -> 3
            else -> 0
        }, detail.pageId)
        filterAndSaveStrokes(
            isYoungCohesion,
            detail.textId,
            if (isYoungCohesion) getCharNameOrId(detail, rectId, 2) else if (isOneWordPractice) "000003" + detail.pageId else detail.charId,
            rectId,
            coordinate
        ) {
            if (isOneWordPractice) {
                saveOneWordRect(coordinate, detail.pageId)
            }
            advanceRectIndex(isOneWordPractice, rectIndex, word, isYoungCohesion, detail, strokeView, callback)
        }
    }

    /**
     * Each row gets the reason of the first test it matches: singleWordType 2 gives 3, score -100
     * gives 2, a stroke-count difference gives 0, a zero order score gives 1, and anything else
     * gives -1. For example, a row with score -100 and strokeCountDiff 1 gets 2. The list is set
     * on the view and its current page, and then the page is redrawn.
     */
    internal fun loadScoreData(isOneWordPractice: Boolean, isYoungCohesion: Boolean, charId: String, isRefresh: Boolean) {
        val dao = ValreToDatabase.getInstance(this).copyBookDao()
        val dataList = dao.getOfflineDataByCharId(UserSession.userId, charId)
        val resultList = ArrayList<SingleWordBean>()
        for (data in dataList) {
            var reason = -1
            if (data.singleWordType == 2) {
                reason = 3
            } else if (data.score == -100) {
                reason = 2
            } else if (data.strokeCountDiff != 0) {
                reason = 0
            } else if (data.strokeOrderScore == 0) {
                reason = 1
            }
            resultList.add(SingleWordBean(data.startX, data.startY, data.endX, data.endY, data.score, reason))
        }
        if (!isYoungCohesion && !isOneWordPractice) {
            stroke_view.mScoreDataList = resultList
            val page1 = stroke_view.currentPageView
            page1?.mScoreDataList = resultList
            val page2 = stroke_view.currentPageView
            page2?.invalidate()
        } else {
            stroke_view_youngcohesion.mScoreDataList = resultList
            val page1 = stroke_view_youngcohesion.currentPageView
            page1?.mScoreDataList = resultList
            val page2 = stroke_view_youngcohesion.currentPageView
            page2?.invalidate()
        }
    }

    private fun advanceRectIndex(isOneWordPractice: Boolean, rectIndex: Int, word: OfflineWordBean, isYoungCohesion: Boolean, detail: HomeworkDetailBean, strokeView: StrokeView, callback: (Boolean) -> Unit) {
        // On the last rect, work passes to LoadOfflineDataCoroutine on the main thread. Otherwise
        // both counters go up and the next rect starts. For example, a word with 3 rects adds 2 to
        // completedRectCount.
        if (currentRectIndex == word.rectIdList.size - 1) {
            GlobalScope.launch(Dispatchers.Main) {
                LoadOfflineDataCoroutine(this@OfflineDataActivity, isYoungCohesion, detail, isOneWordPractice, word, strokeView)
            }
        } else {
            currentRectIndex += 1
            completedRectCount++
            val rectId = word.rectIdList[currentRectIndex]
            startRectPractice(rectId, isYoungCohesion, isOneWordPractice, detail, callback, currentRectIndex, word, strokeView)
        }
    }

    /**
     * This stores a row keyed "000003"+pageId with the rect's bounds. On later syncs,
     * startWordPractice treats that rect as already recorded and drops its dots.
     */
    private fun saveOneWordRect(coord: CoordinateBean, pageId: Int) {
        saveCopyBookEntity(
            CopyBookEntity(UserSession.userId, "000003" + pageId, coord.rectId, coord.startX, coord.startY,
                coord.endX, coord.endY, 0, "", 0, "", "", "", 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 1, 0),
            "000003" + pageId
        )
    }

    /**
     * The background is set on the view before the callback runs, so the pen style is applied with
     * the background already in place.
     */
    private fun loadYoungCohesionBackground(prefix: String, pageId: Int, callback: () -> Unit) {
        val url = prefix + "valreto-bg/youngcohesion/" + pageId + ".jpg"
        ImageLoader.loadBitmap(this, url) { bitmap ->
            stroke_view_youngcohesion.mChildPageBgBitmap = bitmap
            callback()
        }
    }

    // Pages with three characters use rects 1-7, 8-14 and the rest for each character in turn
    private fun getCharNameOrId(detail: HomeworkDetailBean, rectId: Int, type: Int = 1): String {
        val charInfoList = detail.charInfoList!!
        return if (charInfoList.size == 1) {
            if (type == 1) charInfoList[0].charName else charInfoList[0].charId
        } else if (charInfoList.size == 3) {
            if (rectId in 1..7) {
                if (type == 1) charInfoList[0].charName else charInfoList[0].charId
            } else if (rectId in 8..14) {
                if (type == 1) charInfoList[1].charName else charInfoList[1].charId
            } else {
                if (type == 1) charInfoList[2].charName else charInfoList[2].charId
            }
        } else {
            ""
        }
    }

    /**
     * Every stored row for this character whose rect is not in rectIds has dataType reset to 0 and
     * is updated.
     */
    internal fun resetOfflineDataType(charId: String, rectIds: List<Int>) {
        val dao = ValreToDatabase.getInstance(this).copyBookDao()
        for (entity in dao.getOfflineDataByCharId(UserSession.userId, charId)) {
            if (!rectIds.contains(entity.rectId)) {
                entity.dataType = 0
                dao.update(entity)
            }
        }
    }

    /**
     * Upsert keyed by user, character and rect: an existing row is updated, otherwise the entity
     * is inserted.
     */
    private fun saveCopyBookEntity(entity: CopyBookEntity, charId: String) {
        val database = ValreToDatabase.getInstance(this)
        if (database.copyBookDao().getDataByRectId(UserSession.userId, charId, entity.rectId).isNotEmpty()) {
            database.copyBookDao().update(entity)
        } else {
            database.copyBookDao().insert(entity)
        }
    }

    /**
     * Works on a deep copy, so the cached pages stay unchanged. Bounds are inclusive. A page with
     * at most two dots, or with at most two dots inside the rect, becomes empty. For example, a
     * page with 10 dots but only 2 inside the rect is cleared.
     */
    private fun filterAndSaveStrokes(isYoungCohesion: Boolean, textId: String, charId: String, rectId: Int, coord: CoordinateBean, callback: () -> Unit) {
        val pages = PenCacheManager.getManager().getCurrentPages()
        val scoreList = AppHelper.deepCopy(pages)
        val minX = coord.startX
        val minY = coord.startY
        val maxX = coord.endX
        val maxY = coord.endY

        // Keep only the dots inside the rect and re-mark stroke start and end
        for (page in scoreList) {
            val originalList = page.list
            val filtered = ArrayList<PenDot>()
            if (originalList.size > 2) {
                for (item in originalList) {
                    if (item.x >= minX && item.x <= maxX && item.y >= minY && item.y <= maxY) {
                        filtered.add(item)
                    }
                }
                if (filtered.size > 2) {
                    for (i in filtered.indices) {
                        if (i == 0) {
                            filtered[i].type = Dot.ActionType.PEN_DOWN
                        } else if (i == filtered.size - 1) {
                            filtered[i].type = Dot.ActionType.PEN_UP
                        } else {
                            filtered[i].type = Dot.ActionType.PEN_MOVE
                        }
                    }
                } else {
                    filtered.clear()
                }
                page.list = filtered
                // Every page that is kept takes the rect's bounds as its own.
                page.startX = minX
                page.startY = minY
                page.endX = maxX
                page.endY = maxY
            } else {
                filtered.clear()
                page.list = filtered
            }
        }

        val allEmpty = scoreList.all { it.list.size == 0 }
        // When no page keeps any dots, nothing is written for this rect and processing moves on.
        if (allEmpty) {
            callback()
            return
        }

        // Walking backwards lets removeAt run without skipping the element that shifts into the
        // freed slot.
        for (i in scoreList.size - 1 downTo 0) {
            if (scoreList[i].list.isEmpty()) {
                scoreList.removeAt(i)
            }
        }

        writeStrokesToFile(isYoungCohesion, textId, charId, rectId, scoreList, callback)
    }

    /**
     * Writes to baseDir/joinWithDash(userId, key)/charId-rectId.txt, where the key is
     * "text-"+textId for young-cohesion words and charId otherwise. For example, charId "abc" and
     * rect 4 give "abc-4.txt". Each StrokeData goes on its own line, replacing any earlier file.
     */
    private fun writeStrokesToFile(isYoungCohesion: Boolean, textId: String, charId: String, rectId: Int, scoreList: MutableList<StrokeData>, callback: () -> Unit) {
        val baseDir = getExternalFilesDir(null)!!.absolutePath
        val byteDir = AppSession.joinWithDash(UserSession.userId,
            if (isYoungCohesion) "text-" + textId else charId)
        val dir = File(baseDir, byteDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val fileName = charId + "-" + rectId + ".txt"
        val file = File(dir, fileName)
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()

        val builder = StringBuilder()
        for (item in scoreList) {
            builder.append(item.toString()).append("\n")
        }
        val dataString = builder.toString()
        file.appendText(dataString)
        // This clears the copied list built in filterAndSaveStrokes, not the cached pages.
        scoreList.clear()
        GlobalScope.launch(Dispatchers.Main) {
            callback()
        }
    }

    /** Drops the word and its rects from the sync, then shows the word now at its index. */
    private fun skipWord(word: OfflineWordBean) {
        offlineWords.remove(word)
        // Keeps the progress percent based only on words still queued.
        totalRectCount -= word.rectIdList.size
        showNextWord(false)
    }

    /**
     * true means the current word finished: stop if it was the last word, otherwise advance the
     * index. false means the word was already removed, so the same index now holds the next word.
     * For example, with 3 words, skipping index 1 leaves 2 words and processes index 1 again. With
     * no words left, the no-data layout is shown.
     */
    private fun showNextWord(isCourseBook: Boolean) {
        if (isCourseBook) {
            if (currentWordIndex == offlineWords.size - 1) {
                LoadingDialog.dismiss()
                val syncLayout = findViewById<FrameLayout>(R.id.layout_offline_sync)
                syncLayout.visibility = View.VISIBLE
                showUnsyncedTips()
                return
            }
            currentWordIndex += 1
            // Guards against an index past the end when the list has shrunk.
            if (currentWordIndex < offlineWords.size) {
                processOfflineWord(offlineWords[currentWordIndex])
            }
        } else {
            if (offlineWords.size > 0) {
                if (currentWordIndex > offlineWords.size - 1) {
                    LoadingDialog.dismiss()
                    val syncLayout = findViewById<FrameLayout>(R.id.layout_offline_sync)
                    syncLayout.visibility = View.VISIBLE
                    showUnsyncedTips()
                } else {
                    processOfflineWord(offlineWords[currentWordIndex])
                }
            } else {
                LoadingDialog.dismiss()
                val noDataLayout = findViewById<LinearLayout>(R.id.layout_no_data)
                noDataLayout.visibility = View.VISIBLE
                showUnsyncedTips()
            }
        }
    }

    /**
     * The sync button only closes the activity.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_offline_sync -> {
                finish()
            }
        }
    }

    /**
     * Unregisters the dot filter and the offline listener, and clears the PenController syncing
     * flag, before the base teardown.
     */
    override fun onDestroy() {
        PenManager.instance.removeDotFilter(penDownFilter)
        PenManager.instance.offlineDataListener = null
        PenController.offlineSyncing = false
        super.onDestroy()
    }

    /**
     * The dot filter is set on every resume and removed only in onDestroy.
     */
    override fun onResume() {
        super.onResume()
        PenManager.instance.setDotFilter(penDownFilter)
    }
}
