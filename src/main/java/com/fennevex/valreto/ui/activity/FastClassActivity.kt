/*
 * Lets the user set up a quick classroom, save it, join it and open the live class screen.
 * createIntent supplies the mode and title extras, and initViews relies on both being present. A
 * debounced button tap reaches onClick, then submitClass, which checks the form and saves the
 * classroom through ClassBeforeViewModel. A successful save sets RESULT_OK and starts the join,
 * and JoinResultObserver opens CloudClassActivity and closes this page. LoadingDialog is shown
 * only while saving and is dismissed on success or error at either step.
 */
package com.fennevex.valreto.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.load.state.RequestState
import app.ui.dialog.LoadingDialog
import app.util.DebouncedClickListener
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.ClassJoinBean
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.viewmodels.ClassBeforeViewModel
import com.fennevex.valreto.views.ClearEditText

/**
 * 课堂信息设置. 创建教室，加入教室等
 */
class FastClassActivity : BaseActivity(), ViewClickListener, CompoundButton.OnCheckedChangeListener {
    override fun getLayoutId() = R.layout.activity_fast_class

    /**
     * 1 even 1, 1vn or so
     */
    private var mode = "mode_1v1"

    /**
     * 教学模式 0 1v1, 1 1vn
     */
    private var teachingMode = 0

    /**
     * Created on first use and scoped to this activity, so the save and join calls share one view
     * model.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(ClassBeforeViewModel::class.java)
    }

    override fun initViews() {
        // The !! throws if the extra is missing, so callers should build the intent with
        // createIntent.
        mode = intent.getStringExtra("mode")!!
        val titleMode = intent.getStringExtra("title_mode")!!
        @StringRes var titleRes: Int
        // Only "mode_1vn" picks the 1vN layout and teachingMode 1. Any other value, including
        // "mode_1v1", falls to 1v1 with teachingMode 0.
        when (mode) {
            "mode_1vn" -> {
                teachingMode = 1
                // The student number row is made visible only in 1vN mode.
                findViewById<LinearLayout>(R.id.ll_student_number).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_student_num).setText(R.string.teaching_mode_1vN_num)
                findViewById<SwitchMaterial>(R.id.switch_enableStudentSpeak).isChecked = false
                titleRes = R.string.teaching_mode_title_1vN
            }
            else -> {
                teachingMode = 0
                titleRes = R.string.teaching_mode_1v1
                findViewById<SwitchMaterial>(R.id.switch_enableStudentSpeak).isChecked = false
            }
        }
        ToolbarHelper.applyTitleRes(this, titleRes)
        findViewById<ClearEditText>(R.id.et_class_name).phoneInput = false
        // The default topic is the format string filled with the phone number from UserSession.
        findViewById<ClearEditText>(R.id.et_class_name).setText(getString(R.string.classroom_name_default_fast).format(UserSession.phone))
        // The debounced listener forwards taps to this activity's onClick, which calls
        // submitClass.
        findViewById<MaterialButton>(R.id.btn_join_class).setOnClickListener(DebouncedClickListener(findViewById<MaterialButton>(R.id.btn_join_class), this))
        // Turning the switch off clears the password as well as hiding it, so submitClass sends
        // empty text for it.
        findViewById<SwitchMaterial>(R.id.switch_pwd).setOnCheckedChangeListener { _, isChecked ->
            if (!isChecked) {
                findViewById<AppCompatEditText>(R.id.et_class_pwd).text?.clear()
                findViewById<AppCompatEditText>(R.id.et_class_pwd).visibility = View.GONE
            } else {
                findViewById<AppCompatEditText>(R.id.et_class_pwd).visibility = View.VISIBLE
            }
        }
    }

    /**
     * 提交课堂信息
     */
    fun submitClass() {
        val name = findViewById<ClearEditText>(R.id.et_class_name).text.toString()
        // A name of only spaces counts as empty and stops the submit.
        if (name.trim().isEmpty()) {
            ToastHelper.showResource(R.string.enter_class_topic)
            return
        }
        // The length rule applies only while the password switch is on. For example, "123" is
        // rejected and "1234" passes.
        if (findViewById<SwitchMaterial>(R.id.switch_pwd).isChecked && findViewById<AppCompatEditText>(R.id.et_class_pwd).text.toString().length < 4) {
            ToastHelper.showResource(R.string.enter_room_password)
            return
        }
        val enableStuSpeak = findViewById<SwitchMaterial>(R.id.switch_enableStudentSpeak).isChecked
        val enableParentMonitor = findViewById<SwitchMaterial>(R.id.switch_enableParentMonitor).isChecked
        // The switches are sent as 1 or 0, teachingMode as "0" or "1", and the name trimmed. The
        // observer follows the activity's lifecycle.
        viewModel.saveClassroom(if (enableStuSpeak) 1 else 0, if (enableParentMonitor) 1 else 0, findViewById<ClearEditText>(R.id.et_class_name).text.toString().trim(), teachingMode.toString(), findViewById<AppCompatEditText>(R.id.et_class_pwd).text.toString()).observe(this) {
            if (it.isLoading()) {
                LoadingDialog.show(this)
            } else if (it.isSuccess()) {
                LoadingDialog.dismiss()
                // RESULT_OK is set once saving succeeds, before the join finishes.
                setResult(Activity.RESULT_OK)
                // Assumes a successful save carries data with the new classroomId. The same
                // password field is reused to join.
                joinClassroom(it.data!!.classroomId, findViewById<AppCompatEditText>(R.id.et_class_pwd).text.toString())
            } else if (it.isError()) {
                LoadingDialog.dismiss()
            }
        }
    }

    /**
     * 加入课堂
     */
    fun joinClassroom(classId: String, pwd: String) {
        // The join shows no dialog of its own because the observer ignores its loading state.
        viewModel.joinClass(classId, pwd).observe(this, JoinResultObserver())
    }

    override fun setupListeners() {
    }

    /**
     * Reacts only to switch_pwd, with the same show, hide and clear rules as the listener set in
     * initViews.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.switch_pwd -> {
                if (isChecked) {
                    findViewById<AppCompatEditText>(R.id.et_class_pwd).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatEditText>(R.id.et_class_pwd).text?.clear()
                    findViewById<AppCompatEditText>(R.id.et_class_pwd).visibility = View.GONE
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_join_class -> submitClass()
        }
    }

    /**
     * Ignores loading states; on success the class opens and this page closes with the RESULT_OK
     * set after saving.
     */
    inner class JoinResultObserver : Observer<RequestState<ClassJoinBean>> {
        override fun onChanged(it: RequestState<ClassJoinBean>) {
            if (it.isSuccess()) {
                LoadingDialog.dismiss()
                // Empties the member info table before the class screen opens.
                ValreToDatabase.getInstance(this@FastClassActivity).memberInfoDao().clearTable()
                CloudClassActivity.start(this@FastClassActivity, it.data)
                finish()
            } else if (it.isError()) {
                LoadingDialog.dismiss()
            }
        }
    }

    /**
     * Puts both extras that initViews reads with !!.
     */
    companion object IntentFactory {
        fun createIntent(ctx: Context, mode: String, title: String): Intent {
            return Intent(ctx, FastClassActivity::class.java).apply {
                putExtra("title_mode", title)
                putExtra("mode", mode)
            }
        }
    }
}
