/*
 * Shows the study list for one practice course and puts it behind a per-course activation code. On
 * setup the course list is fetched, and the first course becomes current; its isPay flag decides
 * whether its character pages load or the activation dialog opens. Pull-to-refresh, picking a
 * course and a successful activation all lead to courseStudyViewModel.loadPage, whose refreshState
 * drives the swipe spinner, the loading dialog and the status view. A non-empty search starts a
 * search load and sets searching, which that observer reads to hide the course card. courseId,
 * courseUnlocked and searching are shared state written by these paths and read by the others.
 */
package com.fennevex.valreto.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.dialog.LoadingDialog
import app.util.DebouncedClickListener
import app.util.KeyboardHelper
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.ViewClickListener
import com.google.android.material.card.MaterialCardView
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.CharBean
import com.fennevex.valreto.model.CourseBean
import com.fennevex.valreto.paging.adapter.CourseStudyAdapter
import com.fennevex.valreto.ui.dialog.CourseSelectDialog
import com.fennevex.valreto.viewmodels.CourseStudyViewModel
import com.fennevex.valreto.viewmodels.CourseViewModel
import com.fennevex.valreto.views.InputConfirmDialog
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class OneWordPracticeCourseActivity : BaseActivity(), ViewClickListener {

    override fun getLayoutId(): Int = R.layout.activity_one_word_practice_course

    /**
     * Set true when the current course has a non-zero isPay or activation succeeds, and set false
     * only when an unpaid course is picked in the selection dialog. Pull-to-refresh checks it
     * before it loads anything.
     */
    private var courseUnlocked: Boolean = false
    /**
     * Id of the current course, taken from the first fetched course or from a selection even when
     * that course is unpaid, so activation is submitted for the course the user picked. Refresh
     * and activation success read it with !!.
     */
    private var courseId: String? = null
    /**
     * Must be set before each loadPage call because the refreshState observer reads it only when
     * the result arrives.
     */
    private var searching: Boolean = false

    private var courseSelectDialog: CourseSelectDialog? = null
    /**
     * Filled in place with clear and addAll, so the selection dialog, which is built once with
     * this list, sees later fetches.
     */
    private val courseList = mutableListOf<CourseBean>()

    private val courseViewModel by lazy { ViewModelProvider(this).get(CourseViewModel::class.java) }
    private val courseStudyViewModel by lazy { ViewModelProvider(this).get(CourseStudyViewModel::class.java) }

    private var activationDialog: InputConfirmDialog? = null

    /**
     * Built on first use. The first callback refreshes the view model. The second does nothing.
     * The third opens the calligraphy screen with the stroke id and the character's charId. The
     * fourth reacts to a locked character.
     */
    private val adapter by lazy {
        CourseStudyAdapter(
            true, {
                courseStudyViewModel.refresh()
            }, { charId, uc, upload, isLiked, audioUrl ->

            }, { strokeId: String, index: Int, charBean: CharBean ->
                launchCalligraphy(strokeId, charBean.charId)
            }, {
                // Plays a bundled sound and shows a toast.
                PlayAudioManager.getInstance().playAsset("word_unlocked.mp3", this)
                ToastHelper.showResource(R.string.char_not_unlocked_tip)
            }
        )
    }

    override fun initViews() {
        RxBus.get().register(this)

        ToolbarHelper.applyTitleRes(this, R.string.one_word_practice, R.color.colorPrimary)

        // The search area, the course card and the clear button all route through
        // DebouncedClickListener to onClick below.
        findViewById<FrameLayout>(R.id.layout_search).setOnClickListener(
            DebouncedClickListener(
                findViewById<FrameLayout>(
                    R.id.layout_search
                ), this
            )
        )
        findViewById<MaterialCardView>(R.id.cv_course_data).setOnClickListener(
            DebouncedClickListener(
                findViewById<MaterialCardView>(
                    R.id.cv_course_data
                ), this
            )
        )
        findViewById<AppCompatImageView>(R.id.btn_clear).setOnClickListener(
            DebouncedClickListener(
                findViewById<AppCompatImageView>(
                    R.id.btn_clear
                ), this
            )
        )
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setColorSchemeResources(R.color.colorPrimary)
        // For a pull on an unlocked course, isPenHandled = true marks the load as user-started, so
        // the refreshState observer shows the swipe spinner instead of the status view's loading
        // state. On a locked course the spinner is stopped at once and the activation dialog is
        // shown.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                if (courseUnlocked) {
                    isPenHandled = true
                    searching = false
                    courseStudyViewModel.loadPage(10, courseId!!, "")
                } else {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    showActivationDialog()
                }
            }
        findViewById<AppCompatEditText>(R.id.edt_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // The clear button shows only while there is text. Emptying the field also hides the
            // no-result layout.
            override fun afterTextChanged(p0: Editable?) {
                if (p0 == null || p0.isEmpty()) {
                    findViewById<AppCompatImageView>(R.id.btn_clear).visibility = View.GONE
                    findViewById<FrameLayout>(R.id.layout_no_search_result).visibility = View.GONE
                } else {
                    findViewById<AppCompatImageView>(R.id.btn_clear).visibility = View.VISIBLE
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun setupListeners() {
        // Each branch that starts no page load dismisses the loading dialog itself. When loadPage
        // is called, the dialog stays up until the paged list arrives or refreshState reports an
        // error. For example, a first course with isPay 0 dismisses the dialog and opens
        // activation.
        courseViewModel.fetchAllCourses().observe(this) { its ->
            when {
                its.isLoading() -> {
                    LoadingDialog.show(this)
                }
                its.isSuccess() -> {
                    // A success with a null list still needs the dialog dismissed. An empty list
                    // is handled below.
                    if (its.data?.courseList == null) {
                        LoadingDialog.dismiss()
                    }
                    its.data?.courseList?.let {
                        if (it.size > 0) {
                            courseList.clear()
                            courseList.addAll(it)
                            val course = it[0]
                            findViewById<AppCompatTextView>(R.id.tv_course_name).text =
                                course.courseName
                            courseId = course.courseId
                            if (course.isPay == 0) {
                                LoadingDialog.dismiss()
                                showActivationDialog()
                            } else {
                                courseUnlocked = true
                                searching = false
                                courseStudyViewModel.loadPage(10, courseId!!, "")
                            }
                        } else {
                            LoadingDialog.dismiss()
                        }
                    }
                }
                its.isError() -> {
                    LoadingDialog.dismiss()
                }
            }
        }

        courseStudyViewModel.pagedList.observe(this) { pl ->
            adapter.submitList(pl)
            // Hide the loading dialog shortly after the list is submitted
            GlobalScope.launch {
                delay(200)
                LoadingDialog.dismiss()
            }
        }
        // The spinner is reset on every state, so it is only visible during a loading state that
        // started from a pull.
        courseStudyViewModel.refreshState.observe(this) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
            when {
                it.isLoading() -> {
                    LoadingDialog.show(this)
                    // The flag is cleared after one use, so later loads from search, selection or
                    // activation show the status view's loading state.
                    if (isPenHandled) {
                        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                            true
                        isPenHandled = false
                    } else {
                        statusView?.showLoading()
                    }
                }
                it.isSuccess() -> {
                    if (searching) {
                        KeyboardHelper.hideKeyboard(findViewById<AppCompatEditText>(R.id.edt_search))
                        findViewById<MaterialCardView>(R.id.cv_course_data).visibility = View.GONE
                    } else {
                        findViewById<MaterialCardView>(R.id.cv_course_data).visibility = View.VISIBLE
                    }
                    // data must be non-null on success. true shows the content and false shows the
                    // empty state.
                    if (it.data!!) {
                        statusView?.showContent()
                        findViewById<FrameLayout>(R.id.layout_no_search_result).visibility =
                            if (searching) View.VISIBLE else View.GONE
                    } else {
                        statusView?.showEmpty()
                    }
                }
                it.isError() -> {
                    statusView?.showError()
                    LoadingDialog.dismiss()
                }
            }
        }
        // Passes the paging network state to the adapter for its load-state display.
        courseStudyViewModel.networkState.observe(this) {
            adapter.setLoadState(it)
        }
    }

    /**
     * Built once and reused for every course. Because setDismissOnConfirm(false) is set, a confirm
     * does not close the dialog; it closes only when activation succeeds. Input is numeric and
     * limited to 9 characters.
     */
    private fun showActivationDialog() {
        if (activationDialog == null) {
            val builder = InputConfirmDialog.Builder()
            builder.setDismissOnConfirm(false)
            builder.setTexts(
                getText(R.string.enter_activation_code),
                getText(R.string.activation_code_one_word_practice_tip),
                "",
                getText(R.string.enter_activation_code)
            )
            builder.setInputType(InputType.TYPE_CLASS_NUMBER)
            builder.setMaxLength(9)
            builder.setConfirmText(getText(R.string.activation_course))
            builder.setConfirmBackgroundTint(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorFF8615)))
            builder.setInputCallback(object : InputConfirmDialog.InputCallback {
                override fun onInput(input: String) {
                    // An empty code shows a toast and leaves the dialog open for another try.
                    if (input.isEmpty()) {
                        ToastHelper.showResource(R.string.enter_activation_code)
                        return
                    }
                    activationDialog?.hideKeyboard()
                    // The second argument is the isWordCourse value passed to submitCourseRecord.
                    activateCourse(input, 0)
                }
            }, null)
            activationDialog = builder.build()
        }
        activationDialog?.showDialog(supportFragmentManager)
    }

    private fun launchCalligraphy(strokeId: String, charId: String) {
        OneWordPracticeCalligraphyActivity.launch(this, strokeId, charId)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_clear -> {
                // Clearing the text also hides the clear button through the text watcher. The
                // course list is then reloaded without a filter when a course is set.
                findViewById<AppCompatEditText>(R.id.edt_search).setText("")
                KeyboardHelper.hideKeyboard(findViewById<AppCompatEditText>(R.id.edt_search))
                searching = false
                courseId?.let { courseStudyViewModel.loadPage(10, it, "") }
            }
            // Runs only for non-empty text. This overload takes the search text where the other
            // calls take courseId, plus a trailing true.
            R.id.layout_search, R.id.btn_search -> {
                if (findViewById<AppCompatEditText>(R.id.edt_search).text.toString().isNotEmpty()) {
                    searching = true
                    courseStudyViewModel.loadPage(
                        10,
                        findViewById<AppCompatEditText>(R.id.edt_search).text.toString(),
                        "",
                        "",
                        true
                    )
                }
            }
            // The dialog is created once around courseList. The callback sets courseId first, even
            // for an unpaid course, so a later activation targets it. The course name label
            // changes only when the picked course is paid.
            R.id.cv_course_data -> {
                if (courseSelectDialog == null) {
                    courseSelectDialog = CourseSelectDialog(courseList) { courseName, courseId, isPay ->
                        this.courseId = courseId
                        if (isPay == 0) {
                            courseUnlocked = false
                            showActivationDialog()
                        } else {
                            courseUnlocked = true
                            findViewById<AppCompatTextView>(R.id.tv_course_name).text = courseName
                            searching = false
                            courseStudyViewModel.loadPage(10, courseId, "")
                        }
                    }
                }
                courseSelectDialog?.showDialog(supportFragmentManager)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration made in initViews.
        RxBus.get().unregister(this)
    }

    /**
     * Each call observes a new LiveData from submitCourseRecord. A null courseId is sent as an
     * empty string. On success the dialogs close, the course is unlocked, a "refresh_course" event
     * is posted on RxBus, and the first page of the course loads.
     */
    private fun activateCourse(courseCode: String, isWordCourse: Int) {
        courseViewModel.submitCourseRecord(courseId ?: "", courseCode, isWordCourse).observe(this) {
            when {
                it.isLoading() -> {
                    LoadingDialog.show(this)
                }
                it.isSuccess() -> {
                    LoadingDialog.dismiss()
                    activationDialog?.dismiss()
                    courseUnlocked = true
                    RxBus.get().post("refresh_course", this)
                    courseStudyViewModel.loadPage(10, courseId!!, "")
                }
                it.isError() -> {
                    LoadingDialog.dismiss()
                }
            }
        }
    }

    companion object {
        /**
         * Starts this screen. It takes no extras because the course list is fetched on setup.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, OneWordPracticeCourseActivity::class.java))
        }
    }
}
