/*
 * Shows one course's study screen. It loads the course detail, pages the texts of the current unit
 * into a list, lets the user switch units and plays the teacher message video. initViews registers
 * with RxBus, reads the course id and wires the list and pull-to-refresh. setupListeners then
 * loads the detail, which picks the starting unit and starts paging. The unit list is fetched in
 * parallel for the selection dialog. A "refresh_course" bus event reloads both the detail and the
 * pages until onDestroy unregisters.
 */
package com.fennevex.valreto.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.load.state.RequestState
import app.ui.dialog.LoadingDialog
import app.util.AppHelper
import app.util.DateUtils
import app.util.DebouncedClickListener
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.ViewClickListener
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.CourseFrequencyBean
import com.fennevex.valreto.model.TextBean
import com.fennevex.valreto.model.UnitBean
import com.fennevex.valreto.model.UnitListBean
import com.fennevex.valreto.paging.adapter.CourseStudyAdapter
import com.fennevex.valreto.ui.dialog.UnitSelectDialog
import com.fennevex.valreto.viewmodels.CourseStudyViewModel
import com.fennevex.valreto.viewmodels.CourseViewModel
import kotlinx.android.synthetic.main.activity_course_study.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CourseStudyActivity : BaseActivity(), ViewClickListener {
    private var courseId: String? = null
    private var unitId: String? = null
    private var weeks: String? = null
    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * Replaced by the detail's showVideo value once loaded; until then it stays 1, so item clicks
     * take the non-2 branches.
     */
    private var learnType = 1
    private var teacherMessageVideoUrl: String? = null
    private var showVideo = true

    private val courseViewModel: CourseViewModel by lazy {
        ViewModelProvider(this).get(CourseViewModel::class.java)
    }
    private val courseStudyViewModel: CourseStudyViewModel by lazy {
        ViewModelProvider(this).get(CourseStudyViewModel::class.java)
    }

    /**
     * The four lambdas handle, in order: retry of a failed page load, a tap on a text item, a tap
     * on a character, and a tap on a character that is still locked.
     */
    private val adapter: CourseStudyAdapter by lazy {
        CourseStudyAdapter(false, {
            courseStudyViewModel.refresh()
        }, { positionId, position, textId, charListId, type ->
            if (learnType == 2) {
                openStudyPage(positionId, textId, charListId, type)
            } else {
                //列表
                WordVideoListActivity.start(this, courseId!!, unitId!!, positionId, position, showVideo)
            }
        }, { positionId, position, charBean ->
            if (learnType == 2) {
                CopyBookYoungCohesionActivity.openActivity(
                    this,
                    "YoungCohesion",
                    charBean.charId,
                    positionId,
                    0
                )
            } else {
                openCalligraphy(charBean.charId)
            }
        },{
            // Locked characters get an audio cue plus a toast instead of opening anything.
            PlayAudioManager.getInstance().playAsset("word_unlocked.mp3", this)
            ToastHelper.showResource(R.string.char_not_unlocked_tip)
        })
    }
    /**
     * Built on the first unit-button click and reused afterwards.
     */
    private var unitSelectDialog: UnitSelectDialog? = null
    /**
     * Filled by the unit-list request and passed to the unit selection dialog.
     */
    private val unitList = mutableListOf<UnitBean>()
    private val finishList = mutableListOf<String>()
    private val scheduleList = mutableListOf<String>()

    override fun getLayoutId(): Int = R.layout.activity_course_study

    override fun initViews() {
        RxBus.get().register(this)
        ToolbarHelper.applyTitleRes(this, R.string.course_study, R.color.colorPrimary)
        // Every later courseId!! assumes this extra was supplied, as start does.
        courseId = intent.getStringExtra("course_id")
        btn_select_unit.setOnClickListener(DebouncedClickListener(btn_select_unit, this))
        layout_teacher_message.setOnClickListener(DebouncedClickListener(layout_teacher_message, this))

        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Marks the coming loading state as pull-triggered, so refreshState shows the
                // swipe spinner instead of the full-screen loading view.
                isPenHandled = true
                courseStudyViewModel.retry()
            }

        })
    }

    @SuppressLint("SetTextI18n")
    override fun setupListeners() {
        //初始化加载大课信息
        loadCourseDetail(true)
        //加载Adapter
        val course = courseStudyViewModel
        course.apply {
            // Each new page list goes to the adapter. The loading dialog opened by
            // loadCourseDetail is closed 200 ms later on a background coroutine.
            pagedList.observe(this@CourseStudyActivity, Observer<PagedList<TextBean>> {
                adapter.submitList(it)
                GlobalScope.launch {
                    delay(200)
                    LoadingDialog.dismiss()
                }
            })
            refreshState.observe(this@CourseStudyActivity, Observer {
                // Cleared first so that any non-loading state stops the spinner; the loading
                // branch turns it back on only for pull-to-refresh.
                swipeRefreshLayout.isRefreshing = false
                if (it.isLoading) {
                    // The flag is consumed here, so only the first loading state after a pull uses
                    // the spinner.
                    if (isPenHandled) {
                        swipeRefreshLayout.isRefreshing = true
                        isPenHandled = false
                    } else {
                        statusView?.showLoading()
                    }
                } else if (it.isSuccess) {
                    // For this state a true payload means the page came back empty.
                    if (it.data!!) {
                        statusView?.showEmpty()
                    } else {
                        statusView?.showContent()
                    }
                } else if (it.isError) {
                    statusView?.showError()
                    LoadingDialog.dismiss()
                }
            })
            networkState.observe(this@CourseStudyActivity, Observer {
                adapter.setLoadState(it)
            })
        }

        // Success replaces unitList in place; the loading and error states are ignored.
        courseViewModel.fetchUnitList(courseId!!).observe(this, object : Observer<RequestState<UnitListBean>> {
            override fun onChanged(it: RequestState<UnitListBean>) {
                if (it.isLoading) {

                } else if (it.isSuccess) {
                    val data = it.data
                    if (data != null) {
                        unitList.clear()
                        unitList.addAll(data.unitList)
                    }
                } else if (it.isError) {

                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun loadCourseDetail(isRefresh: Boolean = false) {
        // Each call observes the result of a new fetch. Its loading state shows the blocking
        // LoadingDialog, which the page observer or the error branch later dismisses.
        courseViewModel.fetchCourseFrequencyFor(
            courseId!!
        ).observe(this, object : Observer<RequestState<CourseFrequencyBean>> {
            override fun onChanged(it: RequestState<CourseFrequencyBean>) {
                if (it.isLoading) {
                    LoadingDialog.show(this@CourseStudyActivity)
                } else if (it.isSuccess) {
                    val data = it.data
                    if (data != null) {
                        // Only the first load sets the unit and starts paging with page size 10.
                        // Later bus-triggered loads pass false, so a unit the user picked is kept.
                        if (isRefresh) {
                            unitId = data.unitId
                            courseStudyViewModel.loadPage(10, courseId!!, unitId!!)
                            btn_select_unit.text = data.unitName
                        }
                        learnType = data.showVideo
                        teacherMessageVideoUrl = data.teacherMessageVideoUrl
                        finishList.clear()
                        finishList.addAll(data.finishList)
                        scheduleList.clear()
                        scheduleList.addAll(data.scheduleList)

                        tv_course_name.text = data.courseName
                        layout_teacher_message.visibility = if (learnType == 2) View.VISIBLE else View.GONE
                        tv_num.text = getString(R.string.course_list_course_num) + data.charNum
                        // An empty schedule clears weeks and both dates to "" and shows the
                        // not-set text instead of formatting times.
                        if (data.weeks.isEmpty()) {
                            tv_week.setText(R.string.not_set)
                            weeks = ""
                            startDate = ""
                            endDate = ""
                        } else {
                            weeks = data.weeks
                            // startTime and endTime are parsed with toLong, so non-numeric values
                            // throw here.
                            startDate = DateUtils.formatDuration(data.startTime.toLong())
                            endDate = DateUtils.formatDuration(data.endTime.toLong())
                            tv_week.text = formatWeeks(data.weeks, data.startTime, data.endTime)
                        }
                        tv_learned.text = data.finishNum.toString()
                        // Counts the unlearned items as those not yet scheduled plus those in
                        // progress.
                        tv_not_learning.text = (data.notTimeNum + data.learningNum).toString()
                        // Both the adapter lock and the showVideo flag passed to the video list
                        // follow isTry == 1.
                        adapter.charLocked = data.isTry == 1
                        showVideo = data.isTry == 1
                    }
                } else if (it.isError) {
                    LoadingDialog.dismiss()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_teacher_message -> {
                // Does nothing when no URL has arrived yet or the URL is empty.
                teacherMessageVideoUrl?.let {
                    if (it.isNotEmpty()) {
                        PlayVideoActivity.start(this, "", it, false)
                    }
                }
            }
            R.id.btn_select_unit -> {
                if (unitSelectDialog == null) {
                    unitSelectDialog = UnitSelectDialog(
                        courseId!!,
                        0,
                        unitList
                    ) { id, name ->
                        if (unitId != id) {
                            unitId = id
                            courseStudyViewModel.loadPage(10, courseId!!, unitId!!)
                            btn_select_unit.text = name
                        }
                    }
                }
                unitSelectDialog?.apply {
                    this.show(supportFragmentManager)
                }
            }
            R.id.cv_class_time -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initViews, so bus events stop reaching a destroyed
        // activity.
        RxBus.get().unregister(this)
    }

    /**
     * Delivered on the main thread because the handler touches views through loadCourseDetail.
     */
    @Subscribe(tags = [(Tag("refresh_course"))], thread = EventThread.MAIN_THREAD)
    /**
     * Reloads the detail without changing the unit, then retries the paged list.
     */
    fun refreshCourse(o: Any) {
        loadCourseDetail()
        courseStudyViewModel.retry()
    }

    /**
     * Turns a "#"-separated list of day digits 1 to 7 into localized day names followed by a time
     * range. For example, "1#5" becomes "1、5", then Monday、Friday (as their string resources),
     * plus " " and the formatted start and end times joined by "-".
     */
    fun formatWeeks(weekDays: String, startTime: String, endTime: String): String {
        var tempText = weekDays.replace("#", "、")
        tempText = tempText.replace("1", getString(R.string.week_monday))
        tempText = tempText.replace("2", getString(R.string.week_tuesday))
        tempText = tempText.replace("3", getString(R.string.week_wednesday))
        tempText = tempText.replace("4", getString(R.string.week_thursday))
        tempText = tempText.replace("5", getString(R.string.week_friday))
        tempText = tempText.replace("6", getString(R.string.week_saturday))
        tempText = tempText.replace("7", getString(R.string.week_sunday))
        return tempText + " " + DateUtils.formatDuration(startTime.toLong()) + "-" + DateUtils.formatDuration(endTime.toLong())
    }

    /**
     * With no character list, type 1 opens the copybook with the text id, and any other type shows
     * an error toast. Otherwise only the first "#"-separated character id is used.
     */
    fun openStudyPage(positionId: String, textId: String, charListId: String, type: Int) {
        if (charListId.isEmpty()) {
            if (type == 1) {
                CopyBookYoungCohesionActivity.openActivity(
                    this,
                    "YoungCohesion",
                    textId,
                    positionId,
                    0
                )
            } else {
                ToastHelper.showResource(R.string.network_error_1160)
            }
        } else {
            val charIds = charListId.split("#")
            // Throws NumberFormatException if the first entry is not an integer.
            val charId = charIds[0].toInt()
            // The page id is the character id offset by 10000. For example, "25#40" yields charId
            // 25, so "10025" is passed along with the video detail built for 25.
            CopyBookYoungCohesionActivity.openActivity(
                this,
                "YoungCohesion",
                (charId + 10000).toString(),
                positionId,
                0,
                2,
                AppHelper.createVideoDetail(charId),
                false
            )
        }
    }

    fun openCalligraphy(charId: String) {
        CalligraphyActivity.start(this, courseId!!, charId)
    }

    companion object {
        /**
         * Puts course_id, which initViews reads, and learnType, which this class never reads back
         * from the intent.
         */
        fun start(context: Context, courseId: String, learnType: Int) {
            val intent = Intent(context, CourseStudyActivity::class.java)
            intent.putExtra("course_id", courseId)
            intent.putExtra("learnType", learnType)
            context.startActivity(intent)
        }
    }

}
