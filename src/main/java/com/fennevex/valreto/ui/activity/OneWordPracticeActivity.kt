/*
 * Runs a smart-pen practice sheet. The activity reads the sheet and its homework from the intent,
 * draws the cached strokes in a StrokeView sized to the paper, and keeps one database record per
 * scored cell, keyed by userId, charId and rectId. The pen and cache helpers reach its private
 * fields and steps through the companion's internal accessors. Scoring cuts a cell's dots out of
 * the stroke lists, writes them to a per-cell text file and hands off to ScoreAndSaveAction. The
 * score marks and the red-flower count are then rebuilt from the records, and a confirmed quick
 * punch turns all records into one HomeworkCommitBean.
 */
package com.fennevex.valreto.ui.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import app.ble.gatt.Dot
import app.bluetooth.scan.PenManager
import app.cache.store.PenCacheManager
import app.ink.model.CoordinateBean
import app.ink.model.PenDot
import app.ink.model.SingleWordBean
import app.ink.model.StrokeData
import app.pen.render.DotMatrixMapper
import app.pen.scanner.model.ConnectionState
import app.pen.scanner.model.PaperSize2
import app.pen.scanner.model.PenColor
import app.pen.time.WordCoordinateManager
import app.util.AppHelper
import app.util.DebouncedClickListener
import app.valreto.config.EndpointConfig
import app.util.UserSession
import app.util.ViewClickListener
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.DownloadTask
import com.fennevex.valreto.model.HomeworkCommitBean
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.oss.FileDownloadHelper
import com.fennevex.valreto.oss.FileType
import com.fennevex.valreto.oss.OSSConfig
import com.fennevex.valreto.oss.OssFileManager
import com.fennevex.valreto.oss.UploadBean
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import com.fennevex.valreto.ui.dialog.QuickPunchResultDialog
import com.fennevex.valreto.ui.dialog.ScoreResultDialog
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.ui.dialog.SmartPenConnectedDialog
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.views.CommDialog
import com.fennevex.valreto.views.InputConfirmDialog
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import app.util.Logger
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.ui.dialog.LoadingDialog
import com.hjq.permissions.OnPermissionCallback
import app.permission.PermissionHelper
import app.pen.note.core.store.AppSession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeConfig
import java.io.File

/**
 * "One word a day" practice sheet (book 1011): the pen writes into the cells of one page (or of one
 * course character), each finished cell is scored, and leaving with a full sheet commits it as
 * homework. PenDotHandler takes the live dots, StrokeDotStarter the dots queued before the sheet
 * was ready, StatusObserver the end of the stroke cache.
 */
class OneWordPracticeActivity : BaseActivity(), ViewClickListener {

    /** "OneWordPractice" for a sheet opened by its page, else the course character's name */
    private var wordTitle: String = ""
    /** Database and stroke-cache key: "000003" + page id, or the course character id + "+" */
    private var charId: String = ""
    /**
     * Comes from UserSession in initViews and is part of every database query and of the per-user
     * folder the stroke files go to.
     */
    private var userId: String = ""
    /**
     * Empty when the intent has none; it goes into the commit and into the intent of a sheet
     * opened for another page.
     */
    private var courseId: String = ""
    /**
     * A value of 1 makes startStrokeInput keep the dots queued before the sheet was ready;
     * launchPracticeForChar always passes 1.
     */
    private var sourceStatus: Int = 0
    /**
     * Read with a default of false, and reached here only through the isTestPage accessor.
     */
    private var testPage: Boolean = false
    /**
     * Set in initViews from a required extra; bookId, pageId, the standard-file prefix, textId and
     * unitId all come from it.
     */
    private lateinit var homeworkDetail: HomeworkDetailBean
    /**
     * Start as the homework's book and page; the helpers can overwrite both through the setters,
     * but charId keeps the pageId read at start.
     */
    private var bookId: Int = 0
    private var pageId: Int = 0

    /** Set while the dots queued before the sheet was ready are drawn, so new dots queue behind them */
    private var strokeViewReady: Boolean = true
    /**
     * Set and read only by the helpers through the companion accessors.
     */
    private var penReady: Boolean = false
    /**
     * Starts at -1 and is changed only through setSelectedRectId.
     */
    private var selectedRectId: Int = -1
    /**
     * A value of 0 means no cell is being written, so ensureStrokeSaved has nothing to score.
     */
    private var currentRectId: Int = 0
    private var strokeDataLoaded: Boolean = false
    private var viewRestored: Boolean = false
    /**
     * Null until a helper stores the first dot through setCurrentPenDot.
     */
    private var currentPenDot: DotUnit? = null
    private var pendingDot: DotUnit? = null
    private var lastPenDot: DotUnit? = null
    private var completed: Boolean = false
    /**
     * Set to true once the quick punch is confirmed, just after homeworkCommit is built.
     */
    private var dataDirty: Boolean = false
    /**
     * Assigned only in the quick punch confirm callback, so showQuickPunchResult and
     * getHomeworkCommit must not run before it, or the lateinit access throws.
     */
    private lateinit var homeworkCommit: HomeworkCommitBean
    /** Strokes loaded from the cache file; the cells are cut from these plus the pending ones */
    private val rawStrokes: MutableList<StrokeData> = mutableListOf()

    /**
     * Created on first use and scoped to this activity by ViewModelProvider.
     */
    private val courseViewModel by lazy { ViewModelProvider(this)[CourseViewModel::class.java] }
    /**
     * One instance, so the same object that onResume registers is the one onDestroy removes.
     */
    private val dotHandler = PenDotHandler(this)

    /**
     * Each dialog is built on its first use and kept for reuse.
     */
    private var penConnectDialog: SmartPenConnectDialog? = null
    private var smartPenConnectedDialog: SmartPenConnectedDialog? = null
    private var scoreResultDialog: ScoreResultDialog? = null
    private var quickPunchDialog: QuickPunchResultDialog? = null
    private var quickPunchConfirmDialog: InputConfirmDialog? = null
    private var backConfirmDialog: InputConfirmDialog? = null
    private var batteryLevelDialog: CommDialog? = null
    private var operateFailDialog: CommDialog? = null
    private var notExistDialog: CommDialog? = null
    private var boundFailDialog: CommDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_one_word_practice

    override fun initViews() {
        // titleKey and detailDataKey are required: starting without them throws at these "!!".
        wordTitle = intent.getStringExtra("titleKey")!!
        courseId = intent.getStringExtra("courseIdKey") ?: ""
        sourceStatus = intent.getIntExtra("sourceStatusKey", 0)
        testPage = intent.getBooleanExtra("isTestPage", false)
        homeworkDetail = intent.getParcelableExtra("detailDataKey")!!
        bookId = homeworkDetail.bookId
        pageId = homeworkDetail.pageId
        val id = intent.getStringExtra("charIdKey") ?: ""
        // With no char id the key is built from the page, so page 12 gives "00000312"; a course
        // character id "abc" gives "abc+".
        charId = if (id.isEmpty()) "000003$pageId" else "$id+"
        userId = UserSession.userId

        findViewById<AppCompatTextView>(R.id.tv_toolbar_title).text =
            if (wordTitle == "OneWordPractice") getString(R.string.one_word_practice) else wordTitle
        // This shows the connection state at the time the sheet opens; later changes arrive
        // through penConnectStatusChanged.
        findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(
            if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED) R.drawable.ic_smart_pen_toolbar_connected
            else R.drawable.ic_smart_pen_toolbar_not_connected
        )
        // Both toolbar buttons pass their clicks through DebouncedClickListener back to onClick.
        findViewById<View>(R.id.iv_toolbar_back).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<View>(R.id.iv_toolbar_right_img).let { it.setOnClickListener(DebouncedClickListener(it, this)) }

        val strokeView = findViewById<StrokeView>(R.id.stroke_view)
        // The view shows live writing with a fixed pen colour and width over the sheet background.
        strokeView.paperSize = PaperSize2.YOUNG_COHESION
        strokeView.isWritingStandardWord = false
        strokeView.isOfflineView = false
        strokeView.setPenColor(PenColor.COLOR_0)
        strokeView.setPenWidth(1.8f)
        strokeView.setBackgroundResource(R.drawable.one_word_practice_draw_bg)
        // The sheet keeps the paper's 4016 x 5646 ratio across the screen width.
        val w = AutoSizeConfig.getInstance().screenWidth
        // Width is multiplied before the division so no precision is lost: a 1080 px screen gives
        // 1080 * 5646 / 4016 = 1518 px.
        strokeView.layoutParams = FrameLayout.LayoutParams(w, w * 5646 / 4016).apply { gravity = Gravity.CENTER_HORIZONTAL }
    }

    override fun setupListeners() {
        // The scoring files are requested before the cache starts.
        downloadScoreFiles()
        // The cache manager must be set up for this user before the view starts the cache under
        // charId, and only then does currentCache exist to be observed; with no current cache, no
        // observer is added.
        PenCacheManager.getManager().init(this, userId)
        findViewById<StrokeView>(R.id.stroke_view).startCache(charId)
        PenCacheManager.getManager().currentCache?.state?.observe(this, StatusObserver(this))
        // Passing true sets the marks without invalidating the page.
        refreshStrokeView(true)
        updateRedFlowerCount()
        StrokeViewRefresher(this).invoke()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; penConnectStatusChanged receives events only
        // between the two.
        RxBus.get().register(this)
    }

    override fun onResume() {
        super.onResume()
        // The filter is set on every resume but removed only in onDestroy, so dots keep reaching
        // dotHandler while the activity is paused.
        PenManager.getInstance().setDotFilter(dotHandler)
    }

    override fun onDestroy() {
        super.onDestroy()
        PenManager.getInstance().removeDotFilter(dotHandler)
        RxBus.get().unregister(this)
        // Frees the player used for the pen prompt sounds.
        PlayAudioManager.getInstance().release()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_toolbar_back -> onBackPressed()
            R.id.iv_toolbar_right_img -> {
                // A connected pen shows its info dialog; otherwise the connect flow starts.
                if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED) {
                    if (smartPenConnectedDialog == null) smartPenConnectedDialog = SmartPenConnectedDialog()
                    smartPenConnectedDialog?.showDialog(supportFragmentManager)
                } else {
                    connectPen()
                }
            }
        }
    }

    /**
     * The cell being written is scored first; then a finished sheet offers the quick punch and an
     * unfinished one asks before leaving.
     */
    override fun onBackPressed() {
        ensureStrokeSaved(ToggleStrokeViewAction(this))
    }

    @Subscribe(tags = [Tag("connect_state")], thread = EventThread.MAIN_THREAD)
    fun penConnectStatusChanged(connectionState: ConnectionState) {
        findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(
            if (connectionState == ConnectionState.CONNECTED) R.drawable.ic_smart_pen_toolbar_connected
            else R.drawable.ic_smart_pen_toolbar_not_connected
        )
    }

    private fun connectPen() {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // A device without Bluetooth (null adapter) and one with Bluetooth off both stop at the
        // toast, before any permission is asked.
        if (adapter == null || !adapter.isEnabled) {
            ToastHelper.showResource(R.string.smart_pen_connect_bluetooth_close_tip)
            return
        }
        // Both location permissions are requested; PositionPermissionCallback opens the pen
        // connect dialog only when all are granted.
        PermissionHelper.with(this)
            .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .request(PositionPermissionCallback(this))
    }

    /**
     * The shared scoring files, plus the standard file of a course character. A sheet opened by its
     * page learns its character from the recognizer and fetches the standard file then.
     */
    private fun downloadScoreFiles() {
        // getExternalFilesDir(null) must not be null here, or the "!!" throws.
        val standardDir = File(getExternalFilesDir(null)!!.absolutePath, "standard")
        if (!standardDir.exists()) standardDir.mkdirs()
        val tasks = mutableListOf<DownloadTask>()
        for (name in listOf("strokes.txt", "words.txt", "model.pt")) {
            val file = File(standardDir, name)
            // A length of 0 covers both a missing and an empty file, so only those are downloaded
            // again; an existing file with content is kept.
            if (file.length() == 0L) {
                file.createNewFile()
                // The remote path joins the endpoint prefix, the AI files path, a fixed folder and
                // the file name.
                tasks.add(DownloadTask(EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/" + name, file.absolutePath))
            }
        }
        FileDownloadHelper.init(this)
        // The download callback ignores its results, so a failed download is not reported here.
        if (tasks.isNotEmpty()) FileDownloadHelper.downloadFiles(tasks) { _, _, _ -> }
        // Only a course character, whose title is not the page marker, knows its character now;
        // the no-op callback means nothing waits for the file.
        if (wordTitle != "OneWordPractice") downloadStandardFile(wordTitle) {}
    }

    /** Replaces standard/<name>.txt with the one under the homework's prefix, then calls back */
    private fun downloadStandardFile(name: String, callback: () -> Unit) {
        val dir = File(getExternalFilesDir(null)!!.absolutePath, "standard")
        if (!dir.exists()) dir.mkdirs()
        val localFile = File(dir, "$name.txt")
        // The old file is removed before the download so the local copy always comes from the
        // latest download.
        if (localFile.exists()) localFile.delete()
        localFile.createNewFile()
        FileDownloadHelper.init(this)
        FileDownloadHelper.downloadFiles(
            listOf(DownloadTask(homeworkDetail.ailPrefix + OSSConfig.standardPointsPath + name + ".txt", localFile.absolutePath))
        ) { _, _, complete -> if (complete) callback() }
    }

    /** Draws the queued dots once the cached strokes are shown; only a pen-opened sheet keeps them */
    private fun startStrokeInput() {
        if (sourceStatus == 1) {
            // Posting to the view runs StrokeDotStarter after the view's pending layout and
            // drawing.
            findViewById<StrokeView>(R.id.stroke_view).post(StrokeDotStarter(this))
        } else {
            // Any other source drops the dots queued before the sheet was ready and clears
            // strokeViewReady.
            PenManager.getInstance().clearDotQueue()
            strokeViewReady = false
        }
    }

    private fun scrollToPenPoint(x: Float, y: Float) {
        // The pen coordinate goes through the view's dot transform matrix to get its place in view
        // pixels.
        val pos = DotMatrixMapper.INSTANCE.mapUnit(DotUnit().apply { this.x = x; this.y = y },
            findViewById<StrokeView>(R.id.stroke_view).dotTransformMatrix)
        // Keeps the pen 200 px below the top edge.
        findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(pos.x.toInt(), pos.y.toInt() - 200)
    }

    /**
     * Scores one cell: rectIndex other than -1 picks the numbered cell instead of [cell]. A cell
     * that already has a record is left as it is; otherwise its strokes are written to
     * "<charId>-<rectId>.txt" and scored by ScoreAndSaveAction. completeCallback runs in every case.
     */
    private fun scoreStroke(cell: CoordinateBean, showScoreDialog: Boolean, rectIndex: Int = -1, completeCallback: (() -> Unit)? = null) {
        // The cell is looked up by its number in WordCoordinateManager's grid.
        val target = if (rectIndex != -1) WordCoordinateManager.getInstance().cellByNumber(rectIndex, 3) else cell
        val dao = ValreToDatabase.getInstance(this).copyBookDao()
        // A cell that is already recorded is never scored again.
        if (dao.getDataByRectId(userId, charId, target.rectId).isNotEmpty()) {
            completeCallback?.invoke()
            return
        }
        // The cell is cut from the strokes loaded from the file together with the cache manager's
        // current pages.
        val strokes = AppHelper.deepCopy(rawStrokes + PenCacheManager.getManager().getCurrentPages())
        for (stroke in strokes) {
            // Each stroke keeps only its dots inside the cell, re-marked as one stroke.
            val inside = stroke.list.filter { it.x >= target.startX && it.x <= target.endX && it.y >= target.startY && it.y <= target.endY }
            // A stroke with only 1 or 2 dots inside the cell is emptied; with 3 or more it keeps
            // them.
            stroke.list = if (inside.size > 2) inside.toMutableList() else mutableListOf<PenDot>()
            // Re-marking lets the cut piece read as a whole stroke: 4 dots become PEN_DOWN,
            // PEN_MOVE, PEN_MOVE, PEN_UP. Since each kept list has more than 2 dots, the first and
            // last index always differ.
            stroke.list.forEachIndexed { index, dot ->
                dot.type = when (index) {
                    0 -> Dot.ActionType.PEN_DOWN
                    stroke.list.size - 1 -> Dot.ActionType.PEN_UP
                    else -> Dot.ActionType.PEN_MOVE
                }
            }
            // Every stroke gets the cell's bounds, the empty ones too, but those are dropped next.
            stroke.startX = target.startX
            stroke.startY = target.startY
            stroke.endX = target.endX
            stroke.endY = target.endY
        }
        val written = strokes.filter { it.list.isNotEmpty() }
        // With no writing inside the cell, nothing is written or scored and only the callback
        // runs.
        if (written.isEmpty()) {
            completeCallback?.invoke()
            return
        }
        // The folder is named from userId and charId joined by AppSession.joinWithDash;
        // uploadPenFiles reads from the same folder.
        val dir = File(getExternalFilesDir(null)!!.absolutePath, AppSession.joinWithDash(userId, charId))
        if (!dir.exists()) dir.mkdirs()
        // Each stroke's string form goes on its own line, and an earlier file for the cell is
        // overwritten; sheet "00000312", cell 5 gives "00000312-5.txt".
        File(dir, "$charId-${target.rectId}.txt").writeText(written.joinToString("") { "$it\n" })
        // The scoring action is given the cell, the caller's callback and whether to show the
        // score dialog.
        ScoreAndSaveAction(this, target, completeCallback, showScoreDialog).invoke()
    }

    /** Scores the cell being written when it has no record yet, then runs onDone */
    private fun ensureStrokeSaved(onDone: () -> Unit) {
        val dao = ValreToDatabase.getInstance(this).copyBookDao()
        // Either there is no cell being written or it is already recorded, so onDone runs at once.
        if (currentRectId == 0 || dao.getDataByRectId(userId, charId, currentRectId).isNotEmpty()) {
            onDone()
        } else {
            // The cell is scored without a dialog, and onDone is started 100 ms later on the main
            // thread.
            scoreStroke(WordCoordinateManager.getInstance().cellByNumber(currentRectId, 3), false) {
                GlobalScope.launch(Dispatchers.Main) { delayedCallback(onDone) }
            }
        }
    }

    private fun onPreviousRectScored() {
        // Redraws the marks right away so the cell just scored shows its result.
        refreshStrokeView(false)
    }

    /** A cell whose character could not be told apart is kept as written but not scored */
    private fun saveStrokeEntity(cell: CoordinateBean) {
        // Only the owner, sheet, cell id and bounds come from the cell; every other constructor
        // value is fixed.
        saveCopyBookEntity(CopyBookEntity(userId, charId, cell.rectId, cell.startX, cell.startY, cell.endX, cell.endY,
            0, "", 0, "", "", "", 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0))
        refreshStrokeView(false)
    }

    /** Updates the cell's record when it has one, else inserts it */
    private fun saveCopyBookEntity(entity: CopyBookEntity) {
        val dao = ValreToDatabase.getInstance(this).copyBookDao()
        // One record per user, sheet and cell: a second save for the same cell replaces the first
        // instead of adding a row.
        if (dao.getDataByRectId(userId, charId, entity.rectId).isNotEmpty()) dao.update(entity) else dao.insert(entity)
    }

    /** Rebuilds the score marks from the records; the page is redrawn unless refreshAll is set */
    private fun refreshStrokeView(refreshAll: Boolean) {
        // Each record becomes one mark over its cell bounds, carrying its score and a mark type.
        val marks = ValreToDatabase.getInstance(this).copyBookDao().getDataByCharId(userId, charId).map {
            // singleWordType 2 gives 3, score -100 gives 2, a stroke-count difference 0, a zero
            // stroke-order score 1, anything else -1.
            val type = if (it.singleWordType == 2) 3 else if (it.score == -100) 2
                else if (it.strokeCountDiff != 0) 0 else if (it.strokeOrderScore == 0) 1 else -1
            SingleWordBean(it.startX, it.startY, it.endX, it.endY, it.score, type)
        }
        val strokeView = findViewById<StrokeView>(R.id.stroke_view)
        strokeView.mScoreDataList = marks
        // The marks go both to the view and to its current page, which may be null.
        strokeView.currentPageView?.mScoreDataList = marks
        if (!refreshAll) strokeView.currentPageView?.invalidate()
    }

    private fun updateRedFlowerCount() {
        // Counts the records of this sheet whose red-flower type is 1.
        findViewById<AppCompatTextView>(R.id.tv_red_flower_count).text =
            ValreToDatabase.getInstance(this).copyBookDao().getDataByOwnLittleRedFlowerType(userId, charId, 1).size.toString()
    }

    private fun showScoreResultDialog(standardFile: File, compareFile: File, entity: CopyBookEntity) {
        // The title falls back to the sheet title when the record has no word name, and each call
        // replaces the dialog kept in scoreResultDialog.
        scoreResultDialog = ScoreResultDialog(entity.wordName ?: wordTitle, entity, standardFile, compareFile, 84) { }
        scoreResultDialog?.showDialog(supportFragmentManager)
    }

    /** A full sheet has a record in each of its 72 grid cells (WordCoordinateManager's grid) */
    private fun isCopyBookComplete(): Boolean =
        ValreToDatabase.getInstance(this).copyBookDao().getDataByCharId(userId, charId).size >= 72

    /**
     * Confirming builds the commit from the records and marks the sheet for upload; onConfirm then
     * ends the cache, whose FINISHED state uploads and shows the quick punch result.
     */
    private fun showQuickPunchConfirmDialog(onConfirm: () -> Unit) {
        if (quickPunchConfirmDialog == null) {
            // Built only on the first call, so the dialog keeps the onConfirm passed then.
            quickPunchConfirmDialog = InputConfirmDialog.Builder()
                .setDismissOnConfirm(true)
                .setInputVisible(false)
                .setTexts(getString(R.string.copy_book_quick_punch), getText(R.string.copy_book_quick_punch_confirm_content), "", "")
                .setCancelText(getText(R.string.copy_book_quick_punch_confirm_no))
                .setConfirmText(getText(R.string.copy_book_quick_punch))
                .setInputCallback(object : InputConfirmDialog.InputCallback {
                    override fun onInput(input: String) {
                        // The commit is built before onConfirm runs, so anything that reads
                        // homeworkCommit after confirming finds it set.
                        homeworkCommit = buildHomeworkCommit()
                        dataDirty = true
                        onConfirm()
                    }
                }, null)
                .build()
        }
        // isAdded stops the same dialog from being shown twice.
        if (quickPunchConfirmDialog?.isAdded == false) quickPunchConfirmDialog?.showDialog(supportFragmentManager)
    }

    /** Leaving ends the cache without a commit; keep writing only closes the dialog */
    private fun showBackConfirmDialog(onConfirmBack: () -> Unit) {
        if (backConfirmDialog == null) {
            // Built only on the first call, so the dialog keeps the onConfirmBack passed then.
            backConfirmDialog = InputConfirmDialog.Builder()
                .setDismissOnConfirm(true)
                .setInputVisible(false)
                .setTexts(getString(R.string.dialog_common_title), getText(R.string.copy_book_back_tips), "", "")
                .setCancelText(getText(R.string.copy_book_back_confirm))
                .setConfirmText(getText(R.string.copy_book_continue_write))
                .setCallbacks(null, object : InputConfirmDialog.CancelCallback {
                    override fun onCancel() {
                        onConfirmBack()
                    }
                })
                .build()
        }
        if (backConfirmDialog?.isAdded == false) backConfirmDialog?.showDialog(supportFragmentManager)
    }

    /** Averages the records; the lowest-scoring cell is the one whose grid strokes are uploaded */
    private fun buildHomeworkCommit(): HomeworkCommitBean {
        val dao = ValreToDatabase.getInstance(this).copyBookDao()
        // Needs at least one record: with none, minByOrNull gives null and the "!!" throws before
        // the division by count.
        val records = dao.getDataByCharId(userId, charId)
        // With equal lowest scores, the first such record is picked.
        val lowest = records.minByOrNull { it.score }!!
        val count = records.size
        val flowers = dao.getDataByOwnLittleRedFlowerType(userId, charId, 1).size
        // A score of -100 counts as 0 in the average.
        val average = records.sumOf { if (it.score == -100) 0 else it.score } / count
        // The "+" that marks a course character is dropped from the id sent with the commit.
        return HomeworkCommitBean(charId.removeSuffix("+"), lowest.rectId, lowest.score, average,
            records.sumOf { it.strokeCountScore } / count, records.sumOf { it.strokeOrderScore } / count,
            records.sumOf { it.spacingStructureScore } / count, records.sumOf { it.strokeLengthScore } / count,
            flowers, if (flowers.toFloat() / count > 0.8) 1 else 0, "", "", "", "", "", bookId,
            homeworkDetail.textId, homeworkDetail.unitId, lowest.currentCharId ?: "", 3, lowest.wordName ?: "", courseId, 0)
    }

    private fun showQuickPunchResult() {
        // Reads homeworkCommit, so it has to run after the quick punch confirm built it.
        quickPunchDialog = QuickPunchResultDialog(homeworkCommit.starNum, homeworkCommit.trophyNum,
            homeworkCommit.averageScore, homeworkCommit.comment, 0, QuickPunchResultHandler(this))
        quickPunchDialog?.showDialog(supportFragmentManager)
    }

    /** Uploads the sheet's image, its dots and the given cell's dots, then hands back their upload names */
    fun loadCopyBookFromServer(uploadRectId: Int, completeCallback: (Map<String, String>) -> Unit) {
        // The loading dialog stays up until the upload callback dismisses it, on success or on
        // failure.
        LoadingDialog.show(this, R.string.copy_book_committing)
        // The upload steps start on the main thread after uploadPenFiles' short delay.
        GlobalScope.launch(Dispatchers.Main) { uploadPenFiles(uploadRectId, completeCallback) }
    }

    /** After a commit the records and the stroke cache of this sheet are dropped */
    private fun clearCopyBook() {
        // Deletes every record of this sheet for the user, then empties the current stroke cache.
        ValreToDatabase.getInstance(this).copyBookDao().deleteByCharId(userId, charId)
        PenCacheManager.getManager().currentCache?.clearCache()
    }

    /** A dot on another page opens that page's sheet in place of this one */
    private fun launchPracticeForChar(pageId: Int) {
        // An empty char id makes the new sheet build its key from the page, and source 1 keeps the
        // queued dots; this sheet then closes.
        start(this, "OneWordPractice", "", courseId, 1, AppHelper.createHomeworkDetail(pageId, "", "", "OneWordPractice"))
        finish()
    }

    internal fun showBatteryLevelDialog() {
        // The prompt sound plays on each call, and isAdded keeps the dialog from being shown
        // twice.
        PlayAudioManager.getInstance().playAsset("pen_batter_level.mp3", this)
        if (batteryLevelDialog == null) {
            batteryLevelDialog = penFailDialog(R.string.smart_pen_batter_level_title, R.string.smart_pen_batter_level_tip, DismissDialogListener2)
        }
        if (batteryLevelDialog?.isAdded == false) batteryLevelDialog?.showDialog(supportFragmentManager)
    }

    internal fun showOperateFailDialog() {
        // Unlike the battery dialog, this one is shown with no isAdded check.
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_operate.mp3", this)
        if (operateFailDialog == null) {
            operateFailDialog = penFailDialog(R.string.smart_pen_connect_fail_title, R.string.smart_pen_connect_fail_tip, DismissDialogListener3)
        }
        operateFailDialog?.showDialog(supportFragmentManager)
    }

    internal fun showNotExistDialog() {
        if (notExistDialog == null) {
            notExistDialog = penFailDialog(R.string.smart_pen_connect_fail_title, R.string.smart_pen_connect_not_exist_tip, DismissDialogListener4)
        }
        notExistDialog?.showDialog(supportFragmentManager)
    }

    internal fun showBoundFailDialog() {
        PlayAudioManager.getInstance().playAsset("pen_connect_failed_bind.mp3", this)
        if (boundFailDialog == null) {
            boundFailDialog = penFailDialog(R.string.smart_pen_connect_fail_title, R.string.smart_pen_connect_bound_tip, DismissDialogListener22)
        }
        boundFailDialog?.showDialog(supportFragmentManager)
    }

    /**
     * Each pen failure dialog has the same layout; only the texts and the close listener differ.
     */
    private fun penFailDialog(title: Int, message: Int, listener: DialogInterface.OnClickListener): CommDialog =
        CommDialog.Builder()
            .setTitle(getString(title))
            .setMessage(getString(message))
            .setCloseButtonVisible(true)
            .setTipImageRes(R.drawable.ic_smart_connect_bound)
            .setRightButton(getString(R.string.confirm), listener)
            .build()

    companion object {
        // The extra keys match the ones initViews reads. "isTestPage" is not set here, so sheets
        // opened this way read false, and a title of "OneWordPractice" marks a sheet opened by its
        // page.
        fun start(context: Context, title: String, charId: String, courseId: String, sourceStatus: Int, homeworkDetailBean: HomeworkDetailBean?) {
            val intent = Intent(context, OneWordPracticeActivity::class.java)
            intent.putExtra("titleKey", title)
            intent.putExtra("charIdKey", charId)
            intent.putExtra("courseIdKey", courseId)
            intent.putExtra("sourceStatusKey", sourceStatus)
            intent.putExtra("detailDataKey", homeworkDetailBean)
            context.startActivity(intent)
        }

        // State and steps the pen and scoring helpers of this screen reach.
        internal fun getStrokeViewReady(a: OneWordPracticeActivity) = a.strokeViewReady
        internal fun setStrokeViewReady(a: OneWordPracticeActivity, ready: Boolean) { a.strokeViewReady = ready }
        internal fun getUserId(a: OneWordPracticeActivity) = a.userId
        internal fun getCharId(a: OneWordPracticeActivity) = a.charId
        // Returns the same charId as getCharId.
        internal fun getCharId3(a: OneWordPracticeActivity) = a.charId
        internal fun getWordTitle(a: OneWordPracticeActivity) = a.wordTitle
        internal fun isTestPage(a: OneWordPracticeActivity) = a.testPage
        internal fun isPenReady(a: OneWordPracticeActivity) = a.penReady
        internal fun setPenReady(a: OneWordPracticeActivity, ready: Boolean) { a.penReady = ready }
        internal fun getBookId(a: OneWordPracticeActivity) = a.bookId
        internal fun setBookId(a: OneWordPracticeActivity, id: Int) { a.bookId = id }
        internal fun getPageId(a: OneWordPracticeActivity) = a.pageId
        internal fun setPageId(a: OneWordPracticeActivity, id: Int) { a.pageId = id }
        internal fun getSelectedRectId(a: OneWordPracticeActivity) = a.selectedRectId
        internal fun setSelectedRectId(a: OneWordPracticeActivity, id: Int) { a.selectedRectId = id }
        internal fun setCurrentRectId(a: OneWordPracticeActivity, id: Int) { a.currentRectId = id }
        internal fun isStrokeDataLoaded(a: OneWordPracticeActivity) = a.strokeDataLoaded
        internal fun setStrokeDataLoaded(a: OneWordPracticeActivity, loaded: Boolean) { a.strokeDataLoaded = loaded }
        internal fun isViewRestored(a: OneWordPracticeActivity) = a.viewRestored
        internal fun setViewRestored(a: OneWordPracticeActivity, restored: Boolean) { a.viewRestored = restored }
        internal fun getCurrentPenDot(a: OneWordPracticeActivity) = a.currentPenDot
        internal fun setCurrentPenDot(a: OneWordPracticeActivity, dot: DotUnit) { a.currentPenDot = dot }
        internal fun setPendingDot(a: OneWordPracticeActivity, dot: DotUnit) { a.pendingDot = dot }
        internal fun setLastPenDot(a: OneWordPracticeActivity, dot: DotUnit) { a.lastPenDot = dot }
        internal fun isCompleted(a: OneWordPracticeActivity) = a.completed
        internal fun setCompleted(a: OneWordPracticeActivity, done: Boolean) { a.completed = done }
        internal fun isDataDirty(a: OneWordPracticeActivity) = a.dataDirty
        internal fun setDataDirty(a: OneWordPracticeActivity, dirty: Boolean) { a.dataDirty = dirty }
        internal fun getHomeworkCommit(a: OneWordPracticeActivity) = a.homeworkCommit
        internal fun getCourseViewModel(a: OneWordPracticeActivity) = a.courseViewModel
        internal fun getScoreResultDialog(a: OneWordPracticeActivity) = a.scoreResultDialog
        internal fun getRawStrokes(a: OneWordPracticeActivity) = a.rawStrokes
        internal fun startStrokeInput(a: OneWordPracticeActivity) = a.startStrokeInput()
        internal fun scrollToPenPoint(a: OneWordPracticeActivity, x: Float, y: Float) = a.scrollToPenPoint(x, y)
        internal fun scoreStroke(a: OneWordPracticeActivity, cell: CoordinateBean, showScoreDialog: Boolean, rectIndex: Int = -1, completeCallback: (() -> Unit)? = null) =
            a.scoreStroke(cell, showScoreDialog, rectIndex, completeCallback)
        internal fun ensureStrokeSaved(a: OneWordPracticeActivity, onDone: () -> Unit) = a.ensureStrokeSaved(onDone)
        internal fun onPreviousRectScored(a: OneWordPracticeActivity) = a.onPreviousRectScored()
        internal fun downloadStandardFile(a: OneWordPracticeActivity, name: String, callback: () -> Unit) = a.downloadStandardFile(name, callback)
        internal fun saveStrokeEntity(a: OneWordPracticeActivity, cell: CoordinateBean) = a.saveStrokeEntity(cell)
        internal fun saveCopyBookEntity(a: OneWordPracticeActivity, entity: CopyBookEntity) = a.saveCopyBookEntity(entity)
        internal fun refreshStrokeView(a: OneWordPracticeActivity, refreshAll: Boolean) = a.refreshStrokeView(refreshAll)
        internal fun updateRedFlowerCount(a: OneWordPracticeActivity) = a.updateRedFlowerCount()
        internal fun showScoreResultDialog(a: OneWordPracticeActivity, standardFile: File, compareFile: File, entity: CopyBookEntity) =
            a.showScoreResultDialog(standardFile, compareFile, entity)
        internal fun isCopyBookComplete(a: OneWordPracticeActivity) = a.isCopyBookComplete()
        internal fun showQuickPunchConfirmDialog(a: OneWordPracticeActivity, onConfirm: () -> Unit) = a.showQuickPunchConfirmDialog(onConfirm)
        internal fun showBackConfirmDialog(a: OneWordPracticeActivity, onConfirmBack: () -> Unit) = a.showBackConfirmDialog(onConfirmBack)
        internal fun showQuickPunchResult(a: OneWordPracticeActivity) = a.showQuickPunchResult()
        internal fun clearCopyBook(a: OneWordPracticeActivity) = a.clearCopyBook()
        internal fun launchPracticeForChar(a: OneWordPracticeActivity, pageId: Int) = a.launchPracticeForChar(pageId)
    }

    
    private suspend fun uploadPenFiles(uploadRectId: Int, completeCallback: (Map<String, String>) -> Unit) {
        // Waits 100 ms before reading the files.
        delay(100)
        val filesDir = getExternalFilesDir(null)!!
        val targetFileDir = File(filesDir.absolutePath, AppSession.joinWithDash(userId, charId))
        val uploadInfos = ArrayList<UploadBean>()
        val fileInfo = HashMap<String, String>()

        // Three uploads go out together: the whole page image, the whole page dots and the dots of
        // one cell; fileInfo maps the keys wholePageImg, wholePageDots and singleGridDots to their
        // upload names.
        var imgFile = File(targetFileDir, "$charId.png")
        // Drop a trailing "+" from the character id for the upload names
        val char = if (charId.endsWith("+")) charId.substring(0 until charId.length - 1) else charId
        val exampleUploadData = UploadBean().apply {
            this.charId = char
            this.rectId = uploadRectId
            this.fileType = FileType.WORK_IMG_PATH
            this.userId = this@OneWordPracticeActivity.userId
            this.filePath = imgFile.absolutePath
            this.time = System.currentTimeMillis()
            // time is set earlier in the same apply block, so the image name already carries that
            // timestamp.
            this.fileName = "$char-$time.png"
        }
        uploadInfos.add(exampleUploadData)
        fileInfo["wholePageImg"] = exampleUploadData.fileName!!

        var exampleFile = File(targetFileDir, "$charId.txt")
        val wholePageDotsUploadData = UploadBean().apply {
            this.charId = char
            this.rectId = uploadRectId
            this.fileType = FileType.WORK_POINTS_PATH
            this.userId = this@OneWordPracticeActivity.userId
            this.fileName = "$char.txt"
            this.filePath = exampleFile.absolutePath
            this.time = System.currentTimeMillis()
        }
        uploadInfos.add(wholePageDotsUploadData)
        fileInfo["wholePageDots"] = wholePageDotsUploadData.fileName!!

        exampleFile = File(targetFileDir, "$charId-$uploadRectId.txt")
        val gridDotUploadData = UploadBean().apply {
            this.charId = char
            this.rectId = uploadRectId
            this.fileType = FileType.GRID_POINTS_PATH
            this.userId = this@OneWordPracticeActivity.userId
            this.fileName = "$char-$uploadRectId.txt"
            this.filePath = exampleFile.absolutePath
            this.time = System.currentTimeMillis()
        }
        uploadInfos.add(gridDotUploadData)
        fileInfo["singleGridDots"] = gridDotUploadData.fileName!!

        // The callback keeps fileInfo and hands it to completeCallback once the uploads are done.
        OssFileManager.instance.asyncPutFiles(uploadInfos, UploadFilesCallback(this, fileInfo, completeCallback))
    }

    private suspend fun delayedCallback(saveDoneCallback: () -> Unit) {
        // Gives the scoring step 100 ms before onDone runs.
        delay(100)
        saveDoneCallback()
    }
    
    private class UploadFilesCallback(
        val activity: OneWordPracticeActivity, 
        val map: Map<String, String>, 
        val completeCallback: (Map<String, String>) -> Unit
    ) : OssFileManager.OnUploadCallback {
        /**
         * Only the call that reports completion acts, and it moves to the UI thread before
         * touching dialogs.
         */
        override fun onSuccess(result: String?, isComplete: Boolean) {
            Logger.logDebug("Robin", "onSuccess--result:$result, isComplete:$isComplete")
            if (isComplete) {
                activity.runOnUiThread(RunUploadCompleteRunnable(this))
            }
        }

        override fun onProgress(progress: Float, isComplete: Boolean) {
            // Progress is only logged.
            Logger.logDebug("Robin", "onProgress--$progress")
        }

        override fun onFailed(mgs: String?) {
            Logger.logDebug("Robin", "onFailed--mgs:$mgs")
            // A failure shows its message, if it has one, and closes the loading dialog;
            // completeCallback is not called.
            activity.runOnUiThread(ShowUploadErrorRunnable(mgs))
        }
    }

    private class ShowUploadErrorRunnable(val message: String?) : Runnable {
        override fun run() {
            message?.let {
                ToastHelper.showText(it)
            }
            LoadingDialog.dismiss()
        }
    }

    private class RunUploadCompleteRunnable(val callback: UploadFilesCallback) : Runnable {
        override fun run() {
            // The loading dialog closes first, then the caller gets the upload-name map.
            LoadingDialog.dismiss()
            callback.completeCallback(callback.map)
        }
    }

    /**
     * Each failure dialog has its own listener object, and every one of them just closes its
     * dialog.
     */
    private object DismissDialogListener22 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object DismissDialogListener2 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object DismissDialogListener3 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object DismissDialogListener4 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
    
    private class PositionPermissionCallback(val activity: OneWordPracticeActivity) : OnPermissionCallback {

        override fun onGranted(list: MutableList<String>, allGranted: Boolean) {
            // Only a full grant opens the connect dialog; a partial grant does nothing.
            if (allGranted) {
                PlayAudioManager.getInstance().playAsset("pen_select.mp3", activity)
                // Each grant builds a new connect dialog and maps each event string it reports to
                // a toolbar change or a failure dialog.
                activity.penConnectDialog = SmartPenConnectDialog {
                    when (it) {
                        "pen_battery_level" -> {
                            activity.showBatteryLevelDialog()
                        }

                        "connect_success" -> {
                            // A successful connection updates the icon right away rather than
                            // waiting for the RxBus event.
                            activity.findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
                                .setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
                        }

                        "connect_fail" -> {
                            activity.showOperateFailDialog()
                        }

                        "connect_not_exist" -> {
                            activity.showNotExistDialog()
                        }

                        "connect_bound" -> {
                            activity.showBoundFailDialog()
                        }
                    }
                }
                val spcDialog = activity.penConnectDialog
                spcDialog?.showDialog(activity.supportFragmentManager)
            }
        }

        override fun onDenied(list: MutableList<String>, b: Boolean) {
            // When PermissionHelper.shouldShowRationale returns true, a dialog explains the need
            // and offers to ask again; otherwise only a toast is shown.
            if (PermissionHelper.shouldShowRationale(activity, list)) {
                val dialogBuilder = CommDialog.Builder()
                dialogBuilder.setMessage(activity.getString(R.string.need_position_authority_real))
                dialogBuilder.setLeftButton(activity.getString(R.string.cancel), CancelPermissionDialogListener)
                dialogBuilder.setRightButton(activity.getString(R.string.confirm), ConfirmPermissionDialogListener(activity, list))
                val permissionBuildDialog = dialogBuilder.build()
                permissionBuildDialog.showDialog(activity.supportFragmentManager)
            } else {
                ToastHelper.showResource(R.string.need_position_authority_real)
            }
        }

        private object CancelPermissionDialogListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        private class ConfirmPermissionDialogListener(
            private val activity: OneWordPracticeActivity, 
            private val list: MutableList<String>
        ) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                // The dialog is closed before the same permissions are requested again.
                dialog.dismiss()
                PermissionHelper.requestPermissions(activity, list)
            }
        }
    }
}
