/*
 * Shows a learner's study report for a time window kept as Unix seconds in startTime and endTime.
 * The window drives both a one-shot summary request and a paged list query. setupListeners starts
 * both for the current week, and the date picker and the retry button run them again for a new
 * window. The summary fills the counters, up to three character rows and a four-value radar chart.
 * Tapping a character row downloads a reference point file and the learner's dot file, then runs
 * WordScore on them and shows the result in a ScoreResultDialog. The activity registers with RxBus
 * in initViews and unregisters in onDestroy, and a network-status event shows the no-network
 * layout.
 */
package com.fennevex.valreto.ui.activity

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.data.RadarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.google.android.material.button.MaterialButton
import com.google.android.material.datepicker.MaterialDatePicker
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.DownloadTask
import com.fennevex.valreto.oss.FileDownloadHelper
import com.fennevex.valreto.oss.OSSConfig
import com.fennevex.valreto.paging.adapter.StudyReportAdapter
import com.fennevex.valreto.room.bean.CopyBookEntity
import com.fennevex.valreto.ui.dialog.ScoreResultDialog
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.viewmodels.StudyReportViewModel
import com.fennevex.valreto.views.RyRecyclerView
import com.fennevex.valreto.views.StandardTextView
import app.valreto.config.EndpointConfig
import app.ui.dialog.LoadingDialog
import app.util.DateUtils
import app.util.DebouncedClickListener
import app.util.FileUtils
import app.util.Logger
import app.util.NetworkHelper
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import app.pen.time.WordCoordinateManager
import ry.write.score.WordScore
import java.io.File
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Implements ViewClickListener so that the toolbar calendar icon and the retry button both route
 * through onClick via DebouncedClickListener.
 */
class StudyReportActivity : BaseActivity(), ViewClickListener {

    /**
     * Both values are in seconds, not milliseconds, and are sent to the ViewModels as decimal
     * strings; every conversion to a date or picker value multiplies by 1000 first.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0

    /**
     * Lazily obtained from ViewModelProvider(this), so every access during this activity's
     * lifetime returns the same instance.
     */
    private val courseViewModel: CourseViewModel by lazy {
        ViewModelProvider(this)[CourseViewModel::class.java]
    }

    // 按需初始化ViewModel
    private val studyReportViewModel by lazy {
        ViewModelProvider(this)[StudyReportViewModel::class.java]
    }
    // 按需初始化Adapter
    private val adapter by lazy {
        // The lambda handed to the adapter calls refresh on the report ViewModel, so the adapter
        // can ask for the paged data to be reloaded without holding the ViewModel itself.
        StudyReportAdapter { studyReportViewModel.refresh() }
    }

    override fun getLayoutId() = R.layout.activity_study_report

    /**
     * Computes the current-week window, then starts the summary request and the paged query for
     * it; onClick calls this again on retry, which resets any range picked earlier back to the
     * current week.
     */
    override fun setupListeners() {
        // Integer division drops the milliseconds, so endTime is the current whole second;
        // getWeekRange takes milliseconds, hence the multiply and divide around it.
        endTime = System.currentTimeMillis() / 1000
        startTime = DateUtils.getWeekRange(endTime * 1000)[0] / 1000
        loadCourseStats()
        // Both observers are bound to this activity's lifecycle, so list pages and load states
        // reach the adapter only while the activity is started.
        studyReportViewModel.pagedList.observe(this) { adapter.submitList(it) }
        studyReportViewModel.networkState.observe(this) { adapter.setLoadState(it) }
        // The first argument 10 is the same type value the date picker passes by name when it
        // re-queries.
        studyReportViewModel.query(10, startTime.toString(), endTime.toString())
    }

    @SuppressLint("SetTextI18n")
    private fun loadCourseStats() {
        // Each call starts a new request and observes the LiveData it returns; the loading state
        // shows the dialog, and both success and error dismiss it.
        courseViewModel.fetchStudyReport(startTime.toString(), endTime.toString())
            .observe(this) { response ->
                when {
                    response.isLoading -> {
                        LoadingDialog.show(this)
                    }
                    response.isSuccess -> {
                        LoadingDialog.dismiss()
                        // When the successful response has no data, the dialog is still dismissed
                        // and all views keep their previous content.
                        response.data()?.let { result ->
                            val accentColor = ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorFF8516))
                            // The same color and 20dp size span objects are attached to both
                            // highlighted texts below; dp2px converts the size to pixels for the
                            // current screen.
                            val largeSize = AbsoluteSizeSpan(AutoSizeUtils.dp2px(this, 20f))

                            val template0 = getString(R.string.report_calligraphy_num)
                            val text0 = String.format(template0, result.practiceNum)
                            val html0 = SpannableStringBuilder(text0).apply {
                                // Highlights the first occurrence of the number inside the
                                // formatted text; for example "Practiced 12 times" gives keyword
                                // "12" at index 10, so both spans cover 10 to 12.
                                val keyword = result.practiceNum.toString()
                                val start = text0.indexOf(keyword)
                                val end = start + keyword.length
                                setSpan(largeSize, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                setSpan(accentColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            findViewById<AppCompatTextView>(R.id.tvPracticeNum).text = html0

                            val template1 = getString(R.string.report_average_score)
                            val text1 = String.format(template1, result.avgScore)
                            val html1 = SpannableStringBuilder(text1).apply {
                                // Uses the same approach as the practice count, matching the
                                // toString form of avgScore against the text built by
                                // String.format.
                                val keyword = result.avgScore.toString()
                                val start = text1.indexOf(keyword)
                                val end = start + keyword.length
                                setSpan(largeSize, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                setSpan(accentColor, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }
                            findViewById<AppCompatTextView>(R.id.tvAvgScore).text = html1

                            findViewById<TextView>(R.id.tvHomeworkNum).text = result.homeworkNum.toString()
                            findViewById<TextView>(R.id.tvAbsentNum).text = result.absentNum.toString()
                            findViewById<TextView>(R.id.tvStarNum).text = result.starNum.toString()
                            findViewById<TextView>(R.id.tvTrophyNum).text = result.trophyNum.toString()

                            // All three rows are hidden first, so a newer result with fewer
                            // characters does not leave rows from an earlier window visible.
                            findViewById<LinearLayout>(R.id.ll_char_1).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_char_2).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_char_3).visibility = View.GONE

                            // Only the first three entries of charList are shown, one per fixed
                            // row; entries beyond index 2 are ignored.
                            if (result.charList.size > 0) {
                                val charInfo = result.charList[0]
                                findViewById<LinearLayout>(R.id.ll_char_1).visibility = View.VISIBLE
                                // createTime holds seconds as a string; it is converted to a Long
                                // and multiplied by 1000 to give DateUtils milliseconds.
                                findViewById<TextView>(R.id.tv_time_1).text = "[" + charInfo.charName + "] " + getString(R.string.calligraphy) + "\n" + DateUtils.formatDate(
                                    charInfo.createTime.toLong()
                                        .times(1000), "yyyy-MM-dd")
                                findViewById<StandardTextView>(R.id.tv_char_name_1).text = charInfo.charName
                                // A score of exactly "-100" is shown as 0; any other value is
                                // passed through to the fraction format unchanged.
                                findViewById<AppCompatTextView>(R.id.tv_score_1).text =
                                    String.format(
                                        getString(R.string.score_result_score_fraction),
                                        if (charInfo.score == "-100") 0 else charInfo.score
                                    )

                                // 点击查看评分
                                findViewById<LinearLayout>(R.id.ll_char_1).setOnClickListener {
                                    // Hands the entry's charDot value to prepareCompareFiles as
                                    // the URL of the learner's dot file.
                                    prepareCompareFiles(charInfo.charName, charInfo.uglyCharType, charInfo.charId, charInfo.rectId, charInfo.charDot)
                                }

                                // 点击巩固练习
                                findViewById<MaterialButton>(R.id.btnConsolidationExercises1).setOnClickListener {
                                    CopyBookActivity.start(this, charInfo.charName, charInfo.charId)
                                }
                            }
                            if (result.charList.size > 1) {
                                val charInfo = result.charList[1]
                                findViewById<LinearLayout>(R.id.ll_char_2).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_time_2).text = "[" + charInfo.charName + "] " + getString(R.string.calligraphy) + "\n" + DateUtils.formatDate(
                                    charInfo.createTime.toLong()
                                        .times(1000), "yyyy-MM-dd")
                                findViewById<StandardTextView>(R.id.tv_char_name_2).text = charInfo.charName
                                findViewById<AppCompatTextView>(R.id.tv_score_2).text =
                                    String.format(
                                        getString(R.string.score_result_score_fraction),
                                        if (charInfo.score == "-100") 0 else charInfo.score
                                    )

                                // 点击查看评分
                                findViewById<LinearLayout>(R.id.ll_char_2).setOnClickListener {
                                    prepareCompareFiles(charInfo.charName, charInfo.uglyCharType, charInfo.charId, charInfo.rectId, charInfo.charDot)
                                }

                                // 点击巩固练习
                                findViewById<MaterialButton>(R.id.btnConsolidationExercises2).setOnClickListener {
                                    CopyBookActivity.start(this, charInfo.charName, charInfo.charId)
                                }
                            }
                            if (result.charList.size > 2) {
                                val charInfo = result.charList[2]
                                findViewById<LinearLayout>(R.id.ll_char_3).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_time_3).text = "[" + charInfo.charName + "] " + getString(R.string.calligraphy) + "\n" + DateUtils.formatDate(
                                    charInfo.createTime.toLong()
                                        .times(1000), "yyyy-MM-dd")
                                findViewById<StandardTextView>(R.id.tv_char_name_3).text = charInfo.charName
                                findViewById<AppCompatTextView>(R.id.tv_score_3).text =
                                    String.format(
                                        getString(R.string.score_result_score_fraction),
                                        if (charInfo.score == "-100") 0 else charInfo.score
                                    )

                                // 点击查看评分
                                findViewById<LinearLayout>(R.id.ll_char_3).setOnClickListener {
                                    prepareCompareFiles(charInfo.charName, charInfo.uglyCharType, charInfo.charId, charInfo.rectId, charInfo.charDot)
                                }

                                // 点击巩固练习
                                findViewById<MaterialButton>(R.id.btnConsolidationExercises3).setOnClickListener {
                                    CopyBookActivity.start(this, charInfo.charName, charInfo.charId)
                                }
                            }
                            // The four averages are passed in the order the radar entries are
                            // added, which matches the x-axis formatter's indices 0 to 3.
                            drawRadarChart(result.avgBihuaNum, result.avgOrder, result.avgJiegou, result.avgLen)
                        }
                    }
                    response.isError -> {
                        LoadingDialog.dismiss()
                    }
                }
            }
    }

    /**
     * Called once from initViews, before any data arrives, so drawRadarChart only has to supply
     * the data and redraw.
     */
    private fun initRadarChart() {
        findViewById<RadarChart>(R.id.radarChat).apply {
            this.isRotationEnabled = false
            this.webColorInner = ContextCompat.getColor(this@StudyReportActivity, R.color.color4D3D2E)
            this.webColor = ContextCompat.getColor(this@StudyReportActivity, R.color.color4D3D2E)
            this.webAlpha = 50
            this.setDrawWeb(true)

            this.xAxis.apply {
                // The formatter maps indices 0 to 3 to the four report labels and falls back to
                // the first label for any other value, but labels are switched off on the next
                // lines, so it has no visible effect unless they are turned back on.
                this.setLabelCount(4, true)
                this.granularity = 3f
                this.axisMinimum = 0f
                this.axisMaximum = 30f
                this.setDrawLabels(false) // Hide dimension labels
                this.textSize = 16f
                this.textColor = ContextCompat.getColor(this@StudyReportActivity, R.color.colorOnPrimary)
                this.valueFormatter = object : ValueFormatter() {
                    override fun getFormattedValue(value: Float): String = when (value) {
                        0f -> this@StudyReportActivity.getString(R.string.report_chart_1)
                        1f -> this@StudyReportActivity.getString(R.string.report_chart_2)
                        2f -> this@StudyReportActivity.getString(R.string.report_chart_3)
                        3f -> this@StudyReportActivity.getString(R.string.report_chart_4)
                        else -> this@StudyReportActivity.getString(R.string.report_chart_1)
                    }
                }
            }

            // Fixes the radial axis at 0 to 100 with five evenly forced labels, so the chart keeps
            // its scale from one report to the next.
            this.yAxis.apply {
                setLabelCount(5, true)
                this.axisMaximum = 100f
                this.axisMinimum = 0f
            }

            description.isEnabled = false // Hide description label
            legend.isEnabled = false // Hide legend
        }
    }

    /**
     * Opens a range picker preselected with the current window, converting the stored seconds to
     * milliseconds before normalizing them.
     */
    private fun showDatePicker() {
        val datePicker = MaterialDatePicker.Builder.dateRangePicker()
            .setTheme(R.style.DatePickerRangeStyle)
            .setSelection(Pair(
                DateUtils.normalizeToMinute(startTime * 1000),
                DateUtils.normalizeToMinute(endTime * 1000)))
            .build().apply {
                addOnPositiveButtonClickListener { selection ->
                    if (selection.second - selection.first < 30 * 24 * 60 * 60 * 1000L) { // 2592000000, 30天
                        startTime = DateUtils.toUtcTimestamp(selection.first) / 1000
                        // The picker's end value is the start of the chosen day, so adding 86399
                        // seconds moves endTime to the last second of that day and includes the
                        // day's records.
                        endTime = DateUtils.toUtcTimestamp(selection.second) / 1000 + 24 * 60 * 60  - 1
                        loadCourseStats()
                        // Re-runs both the summary request and the paged query with the new
                        // window, the same pair that setupListeners starts.
                        studyReportViewModel.query(type = 10, startTime = startTime.toString(), endTime = endTime.toString())
                    } else {
                        ToastHelper.showResource(R.string.mtrl_picker_tip)
                    }
                }
            }
        // The picker's own toString is used as the fragment tag.
        datePicker.show(supportFragmentManager, datePicker.toString())
    }

    override fun initViews() {
        // Registering here pairs with the unregister call in onDestroy; without it,
        // updateNetworkStatus would not receive events.
        RxBus.get().register(this)
        ToolbarHelper.applyTitleRes(this, R.string.study_report)

        // 选择日期范围
        findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img).apply {
            visibility = View.VISIBLE
            setImageResource(R.drawable.ic_calendar)
            // DebouncedClickListener takes the view and this activity, and delivers taps to
            // onClick.
            setOnClickListener(DebouncedClickListener(this, this@StudyReportActivity))
        }

        // 网络异常，重新连接
        findViewById<MaterialButton>(R.id.btn_retry).apply {
            setOnClickListener(DebouncedClickListener(this, this@StudyReportActivity))
        }

        // Loads the font from assets once and applies the same Typeface to all seven numeric
        // views.
        val typeface = Typeface.createFromAsset(assets, "fonts/FunCuteJelly.ttf")
        findViewById<AppCompatTextView>(R.id.tvHomeworkNum).typeface = typeface
        findViewById<AppCompatTextView>(R.id.tvAbsentNum).typeface = typeface
        findViewById<AppCompatTextView>(R.id.tvStarNum).typeface = typeface
        findViewById<AppCompatTextView>(R.id.tvTrophyNum).typeface = typeface
        findViewById<AppCompatTextView>(R.id.tv_score_1).typeface = typeface
        findViewById<AppCompatTextView>(R.id.tv_score_2).typeface = typeface
        findViewById<AppCompatTextView>(R.id.tv_score_3).typeface = typeface

        initRadarChart()

        findViewById<RyRecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@StudyReportActivity)
            // The qualified reference is needed because inside apply a bare adapter would name the
            // RecyclerView's own property.
            adapter = this@StudyReportActivity.adapter
        }
    }

    // 按钮点击事件
    override fun onClick(view: View?) {
        // The calendar icon shows a network-error toast when offline. The retry button returns
        // silently when offline; otherwise it hides the no-network layout and restarts loading
        // through setupListeners.
        when (view?.id) {
            R.id.iv_toolbar_right_img -> {
                if (!NetworkHelper.isNetworkAvailable(this)) {
                    ToastHelper.showText(getString(R.string.network_error))
                    return
                }
                showDatePicker()
            }
            R.id.btn_retry -> {
                if (!NetworkHelper.isNetworkAvailable(this)) {
                    return
                }
                findViewById<ConstraintLayout>(R.id.layout_no_network).visibility =
                    View.GONE

                setupListeners()
            }
        }
    }

    // 销毁页面
    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        // Removes only the per-report comparison files; the standard directory, with its model and
        // dictionary files, stays on disk for later use.
        val compareDir = File(getExternalFilesDir(null)!!.absolutePath, "studyReportCompare")
        FileUtils.deleteRecursively(compareDir)
    }

    // 监听网络状态变化，显示无网络布局
    @Subscribe(tags = [Tag("update_network_status")], thread = EventThread.MAIN_THREAD)
    fun updateNetworkStatus(status: Any?) {
        findViewById<ConstraintLayout>(R.id.layout_no_network).visibility =
            View.VISIBLE
    }

    /**
     * Builds a single filled data set with one entry per argument, in argument order, and then
     * invalidates the chart so it redraws with the new data.
     */
    private fun drawRadarChart(s: Int, h: Int, j: Int, c: Int) {
        val entries = ArrayList<RadarEntry>()
        entries.add(RadarEntry(s.toFloat()))
        entries.add(RadarEntry(h.toFloat()))
        entries.add(RadarEntry(j.toFloat()))
        entries.add(RadarEntry(c.toFloat()))
        val dataSet: RadarDataSet = RadarDataSet(entries, getString(R.string.report_radar_2))
        dataSet.apply {
            lineWidth = 2f
            color =
                ContextCompat.getColor(this@StudyReportActivity, R.color.color66A1FF)
            fillColor =
                ContextCompat.getColor(this@StudyReportActivity, R.color.color66A1FF)
            fillAlpha = 40
            setDrawFilled(true)
            setDrawHighlightCircleEnabled(false)
        }
        val radarData: RadarData = RadarData(dataSet)
        findViewById<RadarChart>(R.id.radarChat).data = (radarData)
        findViewById<RadarChart>(R.id.radarChat).invalidate() // Refresh chart
    }

    /**
     * Prepares a fresh, empty reference file and comparison file, then downloads into them and
     * scores. Scoring runs only when strokes.txt, words.txt and model.pt already exist in the
     * standard directory; otherwise the two empty files are created and nothing more happens.
     */
    private fun prepareCompareFiles(charName: String, charType: Int, charId: String, rectId: Int, dotFileUrl: String) {
        val baseDir = File(getExternalFilesDir(null)!!.absolutePath, "standard")
        val compareDir = File(getExternalFilesDir(null)!!.absolutePath, "studyReportCompare")

        if (!baseDir.exists()) {
            baseDir.mkdirs()
        }
        if (!compareDir.exists()) {
            compareDir.mkdirs()
        }
        val standardFile = File(baseDir, "$charName.txt")
        // Named from the character id and rect id, for example id "abc" and rect 3 give
        // "abc-3.txt", so the same character in different boxes gets different files.
        val compareFile = File(compareDir, "$charId-$rectId.txt")

        val strokesFile = File(baseDir, "strokes.txt")
        val wordsFile = File(baseDir, "words.txt")
        val modelFile = File(baseDir, "model.pt")

        // Builds the reference URL by joining the endpoint prefix, the configured OSS path and the
        // character name with the .txt suffix.
        val standardUrl = EndpointConfig.ALI_PREFIX + OSSConfig.standardPointsPath + "$charName.txt"

        // Deleting and recreating both files means a download always writes into an empty file,
        // rather than one left from an earlier tap.
        if (standardFile.exists()) {
            standardFile.delete()
        }
        standardFile.createNewFile()

        if (compareFile.exists()) {
            compareFile.delete()
        }
        compareFile.createNewFile()

        if (strokesFile.exists() && wordsFile.exists() && modelFile.exists()) {
            // 先下载标准字点数据，再下载书写点数据，然后评分
            downloadFile(
                standardUrl,
                standardFile.absolutePath
            ) {
                downloadFile(
                    dotFileUrl,
                    compareFile.absolutePath
                ) {
                    scoreCharacter(standardFile, compareFile, charId,
                        rectId, charName, charType,
                        standardFile.absolutePath,
                        compareFile.absolutePath,
                        strokesFile.absolutePath, wordsFile.absolutePath,
                        modelFile.absolutePath
                    )
                }
            }
        }
    }

    /**
     * Holds the most recent dialog; each scoring run replaces it with a new instance.
     */
    private var scoreResultDialog: ScoreResultDialog? = null

    private fun scoreCharacter(
        standardFile: File,
        compareFile: File,
        charId: String,
        rectId: Int,
        charName: String,
        charType: Int,
        realTxtPath: String,
        srcTxtPath: String,
        strokeDatPath: String,
        wordsPath: String,
        modelPath: String
    ) {
        // The reference file path goes in as realTxtPath and the learner's file as srcTxtPath, and
        // the words and strokes paths are passed in the reverse of this method's parameter order;
        // the entity and dialog are built inside the result callback.
        WordScore().run(realTxtPath, srcTxtPath, wordsPath, strokeDatPath, modelPath, charType) { score ->
            val userId = UserSession.currentUser!!.userId
            // Each nullable text field of the score is replaced by an empty string before it is
            // logged and stored in the entity.
            val strokeCount = score.strokeCount ?: ""
            Logger.logErrorWithCaller(strokeCount)
            val strokeOrder = score.strokeOrder ?: ""
            Logger.logErrorWithCaller(strokeOrder)
            val spacingStructure = score.spacingStructure ?: ""
            Logger.logErrorWithCaller(spacingStructure)
            val strokeLength = score.strokeLength ?: ""
            Logger.logErrorWithCaller(strokeLength)

            // The four 0.0f values and the final 0 are fixed literals. One flag is 1 when the
            // score is 85 or higher, and another is 1 when WordCoordinateManager rejects rectId as
            // an index.
            val copyBookEntity = CopyBookEntity(
                userId,
                charId,
                rectId,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                score.score,
                strokeCount,
                score.strokeCountDiff,
                strokeOrder,
                spacingStructure,
                strokeLength,
                score.strokeCountScore,
                score.strokeOrderScore,
                score.spacingStructureScore,
                score.strokeLengthScore,
                if (score.score >= 85) 1 else 0,
                if (!WordCoordinateManager.getInstance().isValidIndex(rectId)) 1 else 0,
                score.centerOfGravityScore,
                score.centerOfGravityType,
                score.fountScore,
                score.fountType,
                score.fontSize,
                0
            )

            // The last argument is 84 when charType is 1 and 96 otherwise; the callback ignores
            // the Int it receives.
            scoreResultDialog = ScoreResultDialog(
                charName,
                copyBookEntity,
                standardFile,
                compareFile,
                if (charType == 1) 84 else 96
            ) { _: Int -> }

            scoreResultDialog?.showDialog(supportFragmentManager)
        }
    }

    /**
     * Wraps a single URL and path pair as a one-item task list and calls FileDownloadHelper.init
     * before every download.
     */
    private fun downloadFile(url: String, path: String, downSucceedCallback: () -> Unit) {
        val list = ArrayList<DownloadTask>().apply {
            add(DownloadTask(url, path))
        }
        FileDownloadHelper.init(this)
        // Only the success flag is read; on failure the callback is never called, so the caller's
        // next step simply does not run.
        FileDownloadHelper.downloadFiles(list) { _, _, succeeded ->
            if (succeeded) {
                downSucceedCallback()
            }
        }
    }

}
