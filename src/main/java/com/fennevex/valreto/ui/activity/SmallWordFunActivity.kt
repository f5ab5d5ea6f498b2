/*
 * Runs the pen-written assessment sheet: live pen dots go through dotFilter into the PenManager
 * queue and are drawn by DotPollRunnable, and the StrokeView and PenCacheManager keep the strokes
 * of the page. Each pen-down reports its cell through loadRectData, which scores the cell written
 * before via scoreRect and ScoreCompareAction, and the results are stored as CopyBookEntity rows
 * and drawn as marks by refreshView. The helper classes reach the private flags and steps only
 * through the companion's accessors, so those flags are state shared with them. Leaving with a
 * name and phone scores the last cell and ends the cache; uploadPage then sends the page image and
 * showWholePageImage commits it and closes the screen.
 */
package com.fennevex.valreto.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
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
import app.util.UserSession
import com.fennevex.valreto.model.DownloadTask
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.oss.FileDownloadHelper
import com.fennevex.valreto.oss.OSSConfig
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.CopyBookEntity
import com.fennevex.valreto.ui.dialog.ScoreResultDialog
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.views.InputConfirmDialog
import com.weldadex.lib.pen.model.DotUnit
import com.weldadex.lib.pen.ui.view.StrokeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import me.jessyan.autosize.AutoSizeConfig
import app.pen.note.core.store.AppSession
import app.ui.dialog.LoadingDialog
import app.util.Logger
import app.util.PlayAudioManager
import app.util.ToastHelper
import com.fennevex.valreto.R
import com.fennevex.valreto.oss.FileType
import com.fennevex.valreto.oss.OssFileManager
import com.fennevex.valreto.oss.UploadBean
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.views.CommDialog
import kotlinx.coroutines.delay
import com.hjq.permissions.OnPermissionCallback
import app.permission.PermissionHelper
import java.io.File

/**
 * Pre-school assessment sheet (book 1012): the child writes the sixteen character cells with the
 * pen, each cell is scored when the pen moves on to another, and leaving with a name and phone
 * uploads the whole page and commits it as an assessment. charId (book and page) and userId key
 * the records, the note folder, the file names and the upload record.
 */
class SmallWordFunActivity : AppCompatActivity() {

    /**
     * Built in onCreate by joining the detail's bookId and pageId with no separator, so bookId
     * "1012" and pageId "3" give "10123"; it keys the database rows, the note folder and the file
     * names.
     */
    private var charId: String = ""
    private var userId: String = ""
    private lateinit var homeworkDetail: HomeworkDetailBean
    private var sourceStatus: Int = 0

    /** Set while DotPollRunnable draws the queued dots; new dots then only join the queue */
    private var dotPolling: Boolean = false
    /**
     * strokeStarted, strokeState, cacheStarted, taskRunning, scoring and currentRectId are read
     * and written by the helpers through the companion accessors; inside this class only
     * saveStroke, scoreRect and clearPenState change them.
     */
    private var strokeStarted: Boolean = false
    private var strokeState: Int = 0
    private var cacheStarted: Boolean = false
    private var taskRunning: Boolean = false
    private var scoring: Boolean = false
    private var currentRectId: Int = 0
    /** The cell being written; it is scored when the pen goes down in another cell */
    private var writingRectId: Int = 0
    /** The child's name and phone, asked for when leaving; they go with the page to the assessment */
    private var homeworkId: String = ""
    private var classId: String = ""
    /**
     * Strokes handed over by the helpers through getStrokeList; scoreRect adds them to the pages
     * PenCacheManager still holds before it cuts out a cell.
     */
    private val strokeList: MutableList<StrokeData> = mutableListOf()
    private var scoreResultDialog: ScoreResultDialog? = null
    /**
     * Created on first use, which happens only when showWholePageImage commits the assessment.
     */
    private val courseViewModel by lazy { ViewModelProvider(this)[CourseViewModel::class.java] }

    /** Every live dot joins the pen queue, which DotPollRunnable draws unless it is already running */
    private val dotFilter: (DotUnit) -> Boolean = { dot ->
        PenManager.getInstance().enqueueDot(dot)
        if (!dotPolling) {
            dotPolling = true
            runOnUiThread(DotPollRunnable(this))
        }
        false
    }

    /** 智能笔弹窗 */
    private var penDialog: SmartPenConnectDialog? = null

    /**
     * start puts five extras, but onCreate reads only the source status and the detail, and the
     * detail must not be null or onCreate fails at its non-null assertion.
     */
    companion object {
        private const val DELAYED_CALLBACK_DELAY_MS = 100L

        fun start(context: Context, title: String, charId: String, courseId: String, sourceStatus: Int, homeworkDetailBean: HomeworkDetailBean?) {
            val intent = Intent(context, SmallWordFunActivity::class.java)
            intent.putExtra("titleKey", title)
            intent.putExtra("charIdKey", charId)
            intent.putExtra("courseIdKey", courseId)
            intent.putExtra("sourceStatusKey", sourceStatus)
            intent.putExtra("detailDataKey", homeworkDetailBean)
            context.startActivity(intent)
        }

        // State and steps the pen and scoring helpers of this screen reach.
        fun getUserId(a: SmallWordFunActivity) = a.userId
        fun getBookId(a: SmallWordFunActivity) = a.charId
        /**
         * Always 0 for this screen.
         */
        fun getTaskType(a: SmallWordFunActivity) = 0
        fun getHomeworkId(a: SmallWordFunActivity) = a.homeworkId
        fun getClassId(a: SmallWordFunActivity) = a.classId
        fun getStrokeList(a: SmallWordFunActivity) = a.strokeList
        fun setDotPolling(a: SmallWordFunActivity, polling: Boolean) { a.dotPolling = polling }
        fun isStrokeStarted(a: SmallWordFunActivity) = a.strokeStarted
        fun setStrokeStarted(a: SmallWordFunActivity, started: Boolean) { a.strokeStarted = started }
        fun setStrokeState(a: SmallWordFunActivity, state: Int) { a.strokeState = state }
        fun isCacheStarted(a: SmallWordFunActivity) = a.cacheStarted
        fun setCacheStarted(a: SmallWordFunActivity, started: Boolean) { a.cacheStarted = started }
        fun isTaskRunning(a: SmallWordFunActivity) = a.taskRunning
        fun setTaskRunning(a: SmallWordFunActivity, running: Boolean) { a.taskRunning = running }
        fun setScoring(a: SmallWordFunActivity, scoring: Boolean) { a.scoring = scoring }
        fun setCurrentRectId(a: SmallWordFunActivity, rectId: Int) { a.currentRectId = rectId }
        fun updatePenPosition(a: SmallWordFunActivity, x: Float, y: Float) = a.updatePenPosition(x, y)
        fun loadRectData(a: SmallWordFunActivity, rectId: Int) = a.loadRectData(rectId)
        fun saveStroke(a: SmallWordFunActivity, dot: DotUnit) = a.saveStroke(dot)
        fun startCache(a: SmallWordFunActivity) = a.startCache()
        fun refreshView(a: SmallWordFunActivity) = a.refreshView()
        fun saveCopyBook(a: SmallWordFunActivity, entity: CopyBookEntity) = a.saveCopyBook(entity)
        fun showScoreDialog(a: SmallWordFunActivity, standardFile: File, compareFile: File, entity: CopyBookEntity) =
            a.showScoreDialog(standardFile, compareFile, entity)
        /**
         * Runs the upload on the main dispatcher in GlobalScope, so it is not cancelled when the
         * activity finishes.
         */
        fun loadWholePage(a: SmallWordFunActivity, uploadRectId: Int, completeCallback: (Map<String, String?>) -> Unit) {
            GlobalScope.launch(Dispatchers.Main) { a.uploadPage(uploadRectId, completeCallback) }
        }
        fun showWholePageImage(a: SmallWordFunActivity, name: String, phone: String, picUrl: String) =
            a.showWholePageImage(name, phone, picUrl)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_small_word_fun)
        sourceStatus = intent.getIntExtra("sourceStatusKey", 0)
        // A missing detail extra throws here, because charId and the standard-file prefix both
        // come from it.
        homeworkDetail = intent.getParcelableExtra("detailDataKey")!!
        charId = "${homeworkDetail.bookId}${homeworkDetail.pageId}"
        userId = UserSession.userId

        // The icon shows the connection state at creation only; later it changes only through
        // ConnectionStateHandler.
        findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).setImageResource(
            if (PenManager.getInstance().connectionState == ConnectionState.CONNECTED) R.drawable.ic_smart_pen_toolbar_connected
            else R.drawable.ic_smart_pen_toolbar_not_connected
        )
        findViewById<View>(R.id.iv_toolbar_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.iv_toolbar_right_img).setOnClickListener {
            // Location permission is asked for before the pen-connect dialog opens;
            // PermissionResultListener takes both outcomes.
            PermissionHelper.with(this)
                .permission(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(PermissionResultListener(this))
        }
        val strokeView = findViewById<StrokeView>(R.id.stroke_view)
        strokeView.paperSize = PaperSize2.SMALL_WORD_FUN
        strokeView.isWritingStandardWord = false
        strokeView.isOfflineView = false
        strokeView.setPenColor(PenColor.COLOR_0)
        strokeView.setPenWidth(1.8f)
        strokeView.setBackgroundResource(R.drawable.small_word_fun_draw_bg)
        // 4960 x 7016 is the page's aspect ratio.
        val w = AutoSizeConfig.getInstance().screenWidth - 400
        strokeView.layoutParams = FrameLayout.LayoutParams(w, w * 7016 / 4960).apply { gravity = Gravity.CENTER_HORIZONTAL }

        // The cache manager is bound to this user before startCache opens the cache for this
        // charId.
        PenCacheManager.getManager().init(this, userId)
        startCache()
        cacheStarted = true
        StrokeViewSetup(this).invoke()
        // A sheet opened by a pen touch draws the dots that opened it.
        if (sourceStatus == 1) {
            dotPolling = true
            strokeView.post(DotPollRunnable(this))
        } else {
            // Dots left from an earlier screen are dropped, so only new writing is drawn here.
            PenManager.getInstance().clearDotQueue()
        }
    }

    override fun onResume() {
        super.onResume()
        // The filter is set on every resume but removed only in onDestroy, so dots keep reaching
        // this screen while it is paused.
        PenManager.getInstance().setDotFilter(dotFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        PenManager.getInstance().removeDotFilter(dotFilter)
    }

    /**
     * Leaving asks for the child's name and phone: with them the last cell is scored and the cache
     * ends, which uploads and commits the page; without them ExitConfirmAction asks before dropping it.
     */
    override fun onBackPressed() {
        // super.onBackPressed is never called, so back alone does not close the screen; closing
        // happens through showWholePageImage or ExitConfirmAction.
        InputConfirmDialog.Builder()
            .setStudentInfo(true)
            .setDismissOnConfirm(true)
            .setTexts(getString(R.string.pre_school_assessment), getText(R.string.copy_book_back_tips), "", "")
            .setCancelText(getText(R.string.copy_book_back_confirm))
            .setConfirmText(getText(R.string.label_submit_homework))
            .setCallbacks(object : InputConfirmDialog.ConfirmCallback {
                override fun onConfirm(name: String, phoneNumber: String) {
                    homeworkId = name
                    classId = phoneNumber
                    // The cell still being written has not been scored by a later pen-down, so it
                    // is scored here, and endCache runs only after that scoring reports done.
                    scoreRect(writingRectId) { findViewById<StrokeView>(R.id.stroke_view).endCache() }
                }
            }, object : InputConfirmDialog.CancelCallback {
                override fun onCancel() {
                    ExitConfirmAction(this@SmallWordFunActivity).invoke()
                }
            })
            .build()
            .showDialog(supportFragmentManager)
    }

    /**
     * Returns userId, not a book type.
     */
    fun getBookType(): String = userId

    /**
     * Returns charId.
     */
    fun getBookName(): String = charId

    /**
     * The left button only dismisses; the right one dismisses before running onConfirm.
     */
    fun confirmExit(onConfirm: () -> Unit) {
        CommDialog.Builder()
            .setMessage(getString(R.string.copy_book_back_tips))
            .setLeftButton(getString(R.string.cancel), DismissClickListener2)
            .setRightButton(getString(R.string.copy_book_back_confirm)) { dialog, _ ->
                dialog.dismiss()
                onConfirm()
            }
            .build()
            .showDialog(supportFragmentManager)
    }

    /**
     * Empties the dot queue and resets the polling and stroke flags, so the next dot starts a new
     * poll and a new stroke.
     */
    fun clearPenState() {
        PenManager.getInstance().clearDotQueue()
        dotPolling = false
        strokeStarted = false
        strokeState = 0
    }

    private fun startCache() {
        findViewById<StrokeView>(R.id.stroke_view).startCache(charId)
        // TaskStatusObserver follows the state of the cache opened just above; with no current
        // cache nothing is observed.
        PenCacheManager.getManager().currentCache?.state?.observe(this, Observer { TaskStatusObserver(this).onChanged(it) })
    }

    private fun updatePenPosition(x: Float, y: Float) {
        // Pen coordinates are mapped through the StrokeView's dotTransformMatrix into view pixels;
        // a mapped point at y = 900 scrolls to y = 700, keeping the pen 200 px below the top edge.
        val pos = DotMatrixMapper.INSTANCE.mapUnit(DotUnit().apply { this.x = x; this.y = y },
            findViewById<StrokeView>(R.id.stroke_view).dotTransformMatrix)
        findViewById<NestedScrollView>(R.id.scroll_view).smoothScrollTo(pos.x.toInt(), pos.y.toInt() - 200)
    }

    /**
     * A pen-down in another cell scores the cell written before, and fetches the standard file of
     * the new cell's character when it is not there yet.
     */
    private fun loadRectData(rectId: Int) {
        // writingRectId 0 means no cell yet; a pen-down in the same cell scores nothing, and the
        // scoring here passes an empty onDone.
        if (writingRectId != 0 && writingRectId != rectId) scoreRect(writingRectId) {}
        writingRectId = rectId
        // writingRectId is already updated, so a cell with no word still becomes the cell written,
        // only without a standard file.
        val word = WordCoordinateManager.getInstance().cellByNumber(rectId, 4).word ?: return
        val dir = File(getExternalFilesDir(null)!!.absolutePath, "standard")
        if (!dir.exists()) dir.mkdirs()
        val file = File(dir, "$word.txt")
        // A missing file and an empty one both have length 0; the file is created empty and the
        // download fills it, so a failed download leaves it empty and the next pen-down in a cell
        // with that word tries again.
        if (file.length() == 0L) {
            file.createNewFile()
            FileDownloadHelper.init(this)
            FileDownloadHelper.downloadFiles(listOf(DownloadTask(homeworkDetail.ailPrefix + OSSConfig.standardPointsPath + word + ".txt", file.absolutePath))) { _, _, _ -> }
        }
    }

    private fun saveStroke(dot: DotUnit) {
        // Only PEN_DOWN sets strokeState; other dot types leave it as it was.
        if (dot.type == Dot.ActionType.PEN_DOWN) strokeState = 1
    }

    /**
     * Cuts the cell out of the loaded and pending strokes into "<charId>-<rectId>.txt" and scores
     * it; a cell with a record, or with nothing written, only runs onDone.
     */
    private fun scoreRect(rectId: Int, onDone: () -> Unit) {
        val dao = ValreToDatabase.getInstance(this).copyBookDao()
        // A cell that already has a record is never scored again, and rectId 0 means no cell.
        if (rectId == 0 || dao.getDataByRectId(userId, charId, rectId).isNotEmpty()) {
            onDone()
            return
        }
        val cell = WordCoordinateManager.getInstance().cellByNumber(rectId, 4)
        // The trimming below changes the copy AppHelper.deepCopy returns, not strokeList or the
        // cache pages.
        val strokes = AppHelper.deepCopy(strokeList + PenCacheManager.getManager().getCurrentPages())
        for (stroke in strokes) {
            // Bounds are inclusive, and a stroke needs more than two dots inside the cell to be
            // kept; with five dots inside, the types become DOWN, MOVE, MOVE, MOVE, UP, and with
            // two it is emptied.
            val inside = stroke.list.filter { it.x >= cell.startX && it.x <= cell.endX && it.y >= cell.startY && it.y <= cell.endY }
            stroke.list = if (inside.size > 2) inside.toMutableList() else mutableListOf<PenDot>()
            stroke.list.forEachIndexed { index, dot ->
                dot.type = when (index) {
                    0 -> Dot.ActionType.PEN_DOWN
                    stroke.list.size - 1 -> Dot.ActionType.PEN_UP
                    else -> Dot.ActionType.PEN_MOVE
                }
            }
        }
        // Strokes emptied above are dropped; when none are left the cell counts as unwritten and
        // only onDone runs.
        val written = strokes.filter { it.list.isNotEmpty() }
        if (written.isEmpty()) {
            onDone()
            return
        }
        val dir = File(getExternalFilesDir(null)!!.absolutePath, AppSession.joinWithDash(userId, charId))
        if (!dir.exists()) dir.mkdirs()
        // Each stroke's string form is written on its own line, replacing an older file for the
        // same cell.
        File(dir, "$charId-$rectId.txt").writeText(written.joinToString("") { "$it\n" })
        scoring = true
        // scoring is set before the comparison starts; ScoreCompareAction receives the cell and
        // onDone and runs from there.
        ScoreCompareAction(this, cell, onDone, true).invoke()
    }

    /** Shows the score marks of the cells that have records */
    private fun refreshView() {
        // Kinds are chosen in order: score -100 gives 2, otherwise a nonzero strokeCountDiff gives
        // 0, otherwise strokeOrderScore 0 gives 1, else -1; a row with score -100 and
        // strokeCountDiff 3 gets 2.
        val marks = ValreToDatabase.getInstance(this).copyBookDao().getDataByCharId(userId, charId).map {
            SingleWordBean(it.startX, it.startY, it.endX, it.endY, it.score,
                if (it.score == -100) 2 else if (it.strokeCountDiff != 0) 0 else if (it.strokeOrderScore == 0) 1 else -1)
        }
        val strokeView = findViewById<StrokeView>(R.id.stroke_view)
        strokeView.mScoreDataList = marks
        // The list goes both to the StrokeView and to its current page view, and only the page
        // view is redrawn.
        strokeView.currentPageView?.mScoreDataList = marks
        strokeView.currentPageView?.invalidate()
    }

    private fun saveCopyBook(entity: CopyBookEntity) {
        val dao = ValreToDatabase.getInstance(this).copyBookDao()
        // Inserts or updates by user, charId and rectId, so each cell keeps at most one row from
        // here, and the marks are redrawn after every save.
        if (dao.getDataByRectId(userId, charId, entity.rectId).isNotEmpty()) dao.update(entity) else dao.insert(entity)
        refreshView()
    }

    private fun showScoreDialog(standardFile: File, compareFile: File, entity: CopyBookEntity) {
        // The dialog is kept in scoreResultDialog; a missing word name shows as an empty title.
        scoreResultDialog = ScoreResultDialog(entity.wordName ?: "", entity, standardFile, compareFile, 82) { }
        scoreResultDialog?.showDialog(supportFragmentManager)
    }

    /** Commits the uploaded page as the child's assessment, then closes the sheet */
    private fun showWholePageImage(name: String, phone: String, picUrl: String) {
        // An error dismisses the loading dialog and leaves the sheet open for another try; only
        // success closes the screen.
        courseViewModel.commitAssess(name, phone, picUrl).observe(this, Observer {
            if (it.isLoading()) {
                LoadingDialog.show(this)
            } else if (it.isSuccess()) {
                LoadingDialog.dismiss()
                ToastHelper.showResource(R.string.upload_succeed)
                finish()
            } else if (it.isError()) {
                LoadingDialog.dismiss()
            }
        })
    }

    /** 延迟 100ms 后执行保存完成回调 */
    private suspend fun delayedCallback(saveDoneCallback: () -> Unit) {
        delay(DELAYED_CALLBACK_DELAY_MS)
        saveDoneCallback()
    }

    /**
     * Shared listener that only dismisses the dialog it is attached to.
     */
    object DismissClickListener2: DialogInterface.OnClickListener    {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    class PermissionResultListener(val activity: SmallWordFunActivity) :
        OnPermissionCallback {
        override fun onDenied(list: MutableList<String>, z: Boolean) {
            // The dialog appears when the permissions are denied for good. Otherwise only a
            // toast appears.
            if (z) {
// 1.弹窗提示授权定位信息。
                val builder = CommDialog.Builder().apply {
                    setMessage(activity.getString(R.string.need_position_authority_real))
                    setLeftButton(
                        text = activity.getString(R.string.cancel),
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                    setRightButton(
                        text = activity.getString(R.string.confirm)
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
                builder.build().showDialog(activity.supportFragmentManager)
            } else {

// 2. Toast提示缺少完成的权限
                ToastHelper.showResource(R.string.need_position_authority_real)
            }
        }

        override fun onGranted(list: MutableList<String>, isAllGranted: Boolean) {
            // A partial grant does nothing, so the pen dialog opens only when every asked
            // permission is granted.
            if (isAllGranted) {
                PlayAudioManager.getInstance().playAsset("pen_select.mp3", activity)
                activity.penDialog = SmartPenConnectDialog(ConnectionStateHandler(this))
                activity.penDialog?.showDialog(activity.supportFragmentManager)
            }
        }

        /** Swaps the toolbar pen icon once the dialog reports the pen connected */
        class ConnectionStateHandler(
            private val listener: PermissionResultListener
        ) : (String) -> Unit {

            override fun invoke(state: String) {
                // Connection callbacks are posted to the UI thread before touching the views.
                listener.activity.runOnUiThread {
                    // Only "connect_success" changes the icon; any other state leaves it as it
                    // was.
                    if (state == "connect_success") {
                        listener.activity.findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
                            .setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
                    }
                }
            }
        }
    }

    /** 上传当前字的整页作业图片，全部上传完成后回调 map */
    private suspend fun uploadPage(uploadRectId: Int, completeCallback: (Map<String, String?>) -> Unit) {
        // Waits 100 ms before building the upload, then looks for the page image "<charId>.png" in
        // the same user-and-charId folder scoreRect writes to.
        delay(100)
        val imgPath = File(getExternalFilesDir(null)!!.absolutePath, AppSession.joinWithDash(userId, charId))

        val list: MutableList<UploadBean> = ArrayList()
        val map = HashMap<String, String?>()
        val path = File(imgPath, "$charId.png")
        val bean = UploadBean().apply {
            this.charId = this@SmallWordFunActivity.charId
            this.rectId = uploadRectId
            this.fileType = FileType.WORK_IMG_PATH
            this.userId = this@SmallWordFunActivity.userId
            this.filePath = path.absolutePath
            this.time = System.currentTimeMillis()
            this.fileName = "${this@SmallWordFunActivity.charId}-${this.time}.png"
        }
        list.add(bean)
        // The map carries the upload file name "<charId>-<millis>.png" under "wholePageImg", not
        // the local path.
        map["wholePageImg"] = bean.fileName
        OssFileManager.instance.asyncPutFiles(list, object :
            OssFileManager.OnUploadCallback {
            // A failure shows the message when there is one and closes the loading dialog;
            // completeCallback is not called, so nothing is committed.
            override fun onFailed(mgs: String?) {
                Logger.logDebug("Milo", "onFailed--mgs:$mgs")
                runOnUiThread {
                    if (mgs != null) {
                        ToastHelper.showText(mgs)
                    }
                    LoadingDialog.dismiss()
                }
            }

            override fun onProgress(progress: Float, isComplete: Boolean) {
                Logger.logDebug("Milo", "onProgress--$progress")
            }

            override fun onSuccess(result: String?, isComplete: Boolean) {
                Logger.logDebug("Milo", "onSuccess--result:$result, isComplete:$isComplete")
                // Only the final success, with isComplete set, reaches completeCallback, and it
                // runs on the UI thread.
                if (isComplete) {
                    runOnUiThread {
                        LoadingDialog.dismiss()
                        completeCallback(map)
                    }
                }
            }
        })
    }
}
