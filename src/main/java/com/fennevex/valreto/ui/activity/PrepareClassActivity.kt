/*
 * Shows a form that either creates a classroom or edits an existing one: a title_mode extra
 * selects create mode, and otherwise the ClassroomInfo extra supplies the values to edit.
 * initViews fills the name, time range, mode rows and switches, then routes clicks through
 * debounced listeners to onClick. The start and end rows share one time picker, and
 * isStartTimeSelected, set just before the picker is shown, decides which text view receives the
 * chosen date. The next button validates the form and sends it through
 * ClassBeforeViewModel.updateClassroom, finishing with RESULT_OK on success; when a classroom is
 * being edited, setupListeners also loads permissions that set the student-speak switch.
 */
package com.fennevex.valreto.ui.activity

import app.load.state.RequestState
import app.util.DateUtils
import app.util.DebouncedClickListener
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import app.ui.dialog.LoadingDialog
import app.picker.builder.PickerBuilder
import common.picker.widget.view.TimePickerView

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.ClassroomAuthorityInfo
import com.fennevex.valreto.model.ClassroomInfo
import com.fennevex.valreto.model.EditClassroomBean
import com.fennevex.valreto.viewmodels.ClassBeforeViewModel
import com.fennevex.valreto.views.ClearEditText

/**
 * 创建课堂页面
 */
class PrepareClassActivity : BaseActivity(), ViewClickListener {
    /**
     * Only "mode_1v1" and "mode_1vn" change the form; any other value, or null, leaves
     * teachingMode at 0.
     */
    private var mode: String? = null
    private var titleMode: String? = null
    /**
     * Sent to updateClassroom as a string; it is 0, 1 or 2, taken from the mode extra in create
     * mode or from classroomMode in edit mode.
     */
    private var teachingMode: Int = 0
    /**
     * Non-null means edit mode: createClass then sends isCreateClassroom 1 with this classroom's
     * id, and setupListeners loads its permissions.
     */
    private var classroomInfo: ClassroomInfo? = null

    /**
     * Created on first use and scoped to this activity, so both requests go through the same view
     * model.
     */
    private val viewModel: ClassBeforeViewModel by lazy {
        ViewModelProvider(this)[ClassBeforeViewModel::class.java]
    }

    override fun getLayoutId() = R.layout.activity_prepare_class

    override fun initViews() {
        findViewById<ClearEditText>(R.id.et_class_name).phoneInput = false
        mode = intent.getStringExtra("mode")
        titleMode = intent.getStringExtra("title_mode")
        classroomInfo = intent.getSerializableExtra("classroomInfo") as ClassroomInfo?

        if (null != titleMode) {
            // The not-null check just above makes the !! here hold, and the title is shown as
            // plain text, not as a string resource.
            ToolbarHelper.applyTitleOnly(this, titleMode!!)
            if (null != mode) {
                when (mode) {
                    "mode_1v1" -> {
                        // One-to-one sessions start with the student-speak switch off.
                        teachingMode = 0
                        val switchCompat = findViewById<SwitchMaterial>(R.id.switch_enableStudentSpeak)
                        switchCompat.isChecked = false
                    }
                    "mode_1vn" -> {
                        // One-to-many sessions also reveal the student-number row.
                        teachingMode = 1
                        val llStudentNumber = findViewById<LinearLayout>(R.id.ll_student_number)
                        llStudentNumber.visibility = View.VISIBLE
                        val tvStudentNum = findViewById<AppCompatTextView>(R.id.tv_student_num)
                        tvStudentNum.setText(R.string.teaching_mode_1vN)
                        val switchCompat = findViewById<SwitchMaterial>(R.id.switch_enableStudentSpeak)
                        switchCompat.isChecked = false
                    }
                }
            }
            val etClassName = findViewById<ClearEditText>(R.id.et_class_name)
            // The default name is the format string filled with the signed-in user's phone.
            etClassName.setText(String.format(getString(R.string.classroom_name_default), UserSession.phone))
            // The start defaults to five minutes ahead and the end to 30 minutes after that, so a
            // form opened at 10:00 shows 10:05 to 10:35. The lead lets the start pass
            // createClass's not-in-the-past check unless the form stays open that long.
            val bTimeMS = System.currentTimeMillis() + 5 * 60 * 1000
            val eTimeMS = bTimeMS + 30 * 60 * 1000
            val tvStartTime = findViewById<AppCompatTextView>(R.id.tv_start_time)
            tvStartTime.text = DateUtils.formatDate(bTimeMS, "yyyy-MM-dd HH:mm")
            val tvEndTime = findViewById<AppCompatTextView>(R.id.tv_end_time)
            tvEndTime.text = DateUtils.formatDate(eTimeMS, "yyyy-MM-dd HH:mm")
        } else {
            // In edit mode the title comes from classroomMode; any value other than 0, 1 or 2
            // leaves the toolbar title unset. This branch needs classroomInfo to be present.
            when (classroomInfo!!.classroomMode) {
                0 -> ToolbarHelper.applyTitleRes(this, R.string.teaching_mode_1v1)
                1 -> ToolbarHelper.applyTitleRes(this, R.string.teaching_mode_title_1vN)
                2 -> ToolbarHelper.applyTitleRes(this, R.string.teaching_mode_title_1vM)
            }


            // Modes 0, 1 and 2 set teachingMode, and any other mode keeps the default 0. Mode 1
            // also shows the student-number row.
            when (classroomInfo!!.classroomMode) {
                0 -> teachingMode = 0
                2 -> teachingMode = 2
                1 -> {
                    teachingMode = 1
                    val llStudentNumber = findViewById<LinearLayout>(R.id.ll_student_number)
                    llStudentNumber.visibility = View.VISIBLE
                    val tvStudentNum = findViewById<AppCompatTextView>(R.id.tv_student_num)
                    tvStudentNum.setText(R.string.teaching_mode_1vN)
                }
            }


            val etClassName = findViewById<ClearEditText>(R.id.et_class_name)
            etClassName.setText(classroomInfo!!.classroomName)
            val tvClassId = findViewById<AppCompatTextView>(R.id.tv_classroom_id)
            tvClassId.text = classroomInfo!!.classroomId
            // Stored times are seconds and are multiplied into milliseconds for formatting, so
            // "120" becomes 120000.
            val bTimeMS = classroomInfo!!.startTime.toLong() * 1000
            val eTimeMS = classroomInfo!!.endTime.toLong() * 1000
            val tvStartTime = findViewById<AppCompatTextView>(R.id.tv_start_time)
            tvStartTime.text = DateUtils.formatDate(bTimeMS, "yyyy-MM-dd HH:mm")
            val tvEndTime = findViewById<AppCompatTextView>(R.id.tv_end_time)
            tvEndTime.text = DateUtils.formatDate(eTimeMS, "yyyy-MM-dd HH:mm")
            val switchSP = findViewById<SwitchMaterial>(R.id.switch_pwd)
            // This is set before the password listener is attached below, so the listener does not
            // run here, and only the switch reflects the existing password; the password field
            // stays empty.
            switchSP.isChecked = 1 == classroomInfo!!.isPasswordExist

        }

        val llStartTime = findViewById<LinearLayout>(R.id.ll_start_time)
        // Each debounced wrapper forwards to onClick on this activity.
        llStartTime.setOnClickListener(DebouncedClickListener(llStartTime, this))
        val llEndTime = findViewById<LinearLayout>(R.id.ll_end_time)
        llEndTime.setOnClickListener(DebouncedClickListener(llEndTime, this))
        val btnNext = findViewById<MaterialButton>(R.id.btn_next)
        btnNext.setOnClickListener(DebouncedClickListener(btnNext, this))
        //课堂密码开关
        val pwdSwitch = findViewById<SwitchMaterial>(R.id.switch_pwd)
        // Clearing the text on uncheck matters because createClass always sends the password
        // field's text, whatever the switch shows.
        pwdSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            if (!isChecked) {
                val etClassPwd = findViewById<AppCompatEditText>(R.id.et_class_pwd)
                etClassPwd.text?.clear()
                etClassPwd.visibility = View.GONE
            } else {
                val etClassPwd = findViewById<AppCompatEditText>(R.id.et_class_pwd)
                etClassPwd.visibility = View.VISIBLE
            }
        }

    }

    override fun setupListeners() {
        // Permissions are loaded only when an existing classroom is edited.
        if (classroomInfo != null) {
            loadAuthority(classroomInfo!!.classroomId)
        }
    }


    /**
     * Validates the form, stopping with a toast at the first failed check, then creates or updates
     * the classroom.
     */
    private fun createClass() {
        val etClassName = findViewById<ClearEditText>(R.id.et_class_name)
        val className = etClassName.text.toString()
        // A blank or whitespace-only name is rejected, and the trimmed name is what gets sent.
        if (className.trim().isEmpty()) {
            ToastHelper.showResource(R.string.enter_class_topic)
            return
        }

        val tvStartTime = findViewById<AppCompatTextView>(R.id.tv_start_time)
        // The shown text has minute precision; it is parsed to milliseconds and divided down to
        // seconds, the unit the request uses.
        var startTimeMS =
            DateUtils.parseDate(tvStartTime.text.toString(), "yyyy-MM-dd HH:mm") / 1000
        val tvEndTime = findViewById<AppCompatTextView>(R.id.tv_end_time)
        val endTimeMS = DateUtils.parseDate(tvEndTime.text.toString(), "yyyy-MM-dd HH:mm") / 1000
        // Checks run in order: start not before now, start not after end, span at most 86400
        // seconds. Equal start and end pass, while 10:00 to 10:01 the next day is 86460 seconds
        // and is rejected.
        if (startTimeMS < System.currentTimeMillis() / 1000) {
            ToastHelper.showResource(R.string.starttime_currenttime_error)
            return
        } else if (startTimeMS > endTimeMS) {
            ToastHelper.showResource(R.string.endtime_starttime_error)
            return
        } else if (endTimeMS - startTimeMS > 24 * 60 *60) {
            ToastHelper.showResource(R.string.endtime_starttime_error1)
            return
        }
        val switchCompat = findViewById<SwitchMaterial>(R.id.switch_pwd)
        if (switchCompat.isChecked) {
            val etClassPwd = findViewById<AppCompatEditText>(R.id.et_class_pwd)
            // With the password switch on, the password must have at least four characters.
            if (etClassPwd.text.toString().length < 4) {
                ToastHelper.showResource(R.string.enter_room_password)
                return
            }
        }
        val switch = findViewById<SwitchMaterial>(R.id.switch_enableStudentSpeak)
        // A checked student-speak switch is sent as isDisableCamera 1, unchecked as 0.
        val isDisableCamera = if (switch.isChecked) 1 else 0
        val switch2 = findViewById<SwitchMaterial>(R.id.switch_enableParentMonitor)
        val isParentMonitor = if (switch2.isChecked) 1 else 0
        val isCreateClassroom: Int
        var classroomId = ""

        // Edit sends 1 with the existing id; create sends 0 with an empty id.
        if (null != classroomInfo) {
            isCreateClassroom = 1
            classroomId = classroomInfo!!.classroomId
        } else {
            isCreateClassroom = 0
        }

        // Each tap observes a new request. Loading shows the dialog, success closes the activity
        // with RESULT_OK, and an error only dismisses the dialog so the form can be submitted
        // again.
        viewModel.updateClassroom(
            isCreateClassroom,
            isDisableCamera,
            isParentMonitor,
            classroomId,
            className.trim(),
            teachingMode.toString(),
            startTimeMS.toString(),
            endTimeMS.toString(),
            findViewById<AppCompatEditText>(R.id.et_class_pwd).text.toString()
        ).observe(
            this
        ) { resource: RequestState<EditClassroomBean> ->
            when {
                resource.isLoading() -> LoadingDialog.show(this)
                resource.isSuccess() -> {
                    LoadingDialog.dismiss()
                    setResult(RESULT_OK)
                    finish()
                }
                resource.isError() -> {
                    LoadingDialog.dismiss()
                }
            }
        }
    }

    /**
     * Built on first use and reused for both the start and end rows.
     */
    private var timePicker: TimePickerView? = null
    fun showTimePicker() {
        if (null == timePicker) {
            // The callback reads isStartTimeSelected when a date is picked, not when the picker is
            // built, so the one picker serves both rows.
            var picker: PickerBuilder = PickerBuilder(
                this
            ) { date, _ ->
                if (isStartTimeSelected) {
                    val etStartTime = findViewById<AppCompatTextView>(R.id.tv_start_time)
                    etStartTime.text =
                        DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                } else {
                    val etEndTime = findViewById<AppCompatTextView>(R.id.tv_end_time)
                    etEndTime.text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm")
                }
            }
            picker.setCyclic(false)
            // The sixth picker column is hidden; the other five are shown.
            picker.setItemsVisible(booleanArrayOf(true, true, true, true, true, false))
            timePicker = picker.build()
        }
        timePicker?.show()
    }

    /**
     * Written by onClick just before showTimePicker, so it tells the picker callback which time
     * row was tapped.
     */
    private var isStartTimeSelected: Boolean = true

    /**
     * Routes the debounced clicks; any other view id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_start_time -> {
                isStartTimeSelected = true
                showTimePicker()
            }
            R.id.ll_end_time -> {
                isStartTimeSelected = false
                showTimePicker()
            }
            R.id.btn_next -> {
                createClass()
            }
            else -> {
            }
        }
    }

    /**
     * Only a successful result is handled. Entries of authorityType 1 set the student-speak
     * switch, checked when authorityValue is 1, and other types are skipped. When several type-1
     * entries come back, the last one wins.
     */
    private fun loadAuthority(classroomId: String?) {
        viewModel.getClassAuthority(classroomId).observe(
            this
        ) { resource: RequestState<ClassroomAuthorityInfo> ->
            when {
                resource.isSuccess() -> {
                    val authority = resource.data!!.authority
                    for (authorityInfo in authority) {
                        when (authorityInfo.authorityType) {
                            1 -> {
                                val switchCompat =
                                    findViewById<SwitchMaterial>(R.id.switch_enableStudentSpeak)
                                switchCompat.isChecked = 1 == authorityInfo.authorityValue
                            }
                            else -> {
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Create mode passes mode and title_mode; edit mode passes only classroomInfo. Extras left
         * at null are read back as null in initViews.
         */
        fun createIntent(
            context: Context?,
            mode: String? = null,
            title_mode: String? = null,
            classroomInfo: ClassroomInfo? = null
        ): Intent {
            return Intent(context, PrepareClassActivity::class.java).apply {
                putExtra("title_mode", title_mode)
                putExtra("mode", mode)
                putExtra("classroomInfo", classroomInfo)
            }
        }
    }
}
