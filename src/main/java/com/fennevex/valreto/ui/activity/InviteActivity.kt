/*
 * Shows one classroom's details from a ClassroomInfo passed in the launching intent, and lets the
 * user join, edit or delete it, or copy its id or an invite link. initViews reads the extra and
 * binds the views. setupListeners then loads the classroom's authority list, which decides whether
 * the parent-invite row is shown. Each server action observes a state from ClassBeforeViewModel:
 * it shows the loading dialog while loading and dismisses it on success or error. When the edit
 * screen returns RESULT_OK, the classroom is fetched again, rebound, and its authority is
 * reloaded.
 */
package com.fennevex.valreto.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.model.ClassroomInfo
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.viewmodels.ClassBeforeViewModel
import com.fennevex.valreto.views.CommDialog
import com.fennevex.valreto.views.InputConfirmDialog
import app.ui.dialog.LoadingDialog
import app.util.DateUtils
import app.util.DebouncedClickListener
import app.util.KeyboardHelper
import app.util.ToastHelper
import app.util.ViewClickListener

class InviteActivity : BaseActivity(), ViewClickListener {

    /**
     * Set in initViews from the intent extra and replaced in refreshClassroomInfo; since it is
     * lateinit, reading it before initViews throws.
     */
    private lateinit var classroomInfo: ClassroomInfo

    /**
     * Built on the first delete tap and reused for later taps.
     */
    private var deleteDialog: CommDialog? = null

    /**
     * Holds the most recent password dialog so the input callback can dismiss it once a non-empty
     * password arrives.
     */
    private var inputDialog: InputConfirmDialog? = null

    /**
     * Created on first use and scoped to this activity, so every action here shares one view
     * model.
     */
    private val viewModel: ClassBeforeViewModel by lazy {
        ViewModelProvider(this)[ClassBeforeViewModel::class.java]
    }

    /**
     * Registered as a property, so it exists before the activity starts, which the AndroidX result
     * API requires. Only RESULT_OK triggers a refresh; any other result leaves the screen as it
     * is.
     */
    private val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            refreshClassroomInfo()
            loadClassroomAuthority(classroomInfo.classroomId)
        }
    }

    companion object {
        private val TAG = InviteActivity::class.java.simpleName

        /**
         * The extra key "classroomInfo" must match the key initViews reads back with
         * getSerializableExtra.
         */
        fun start(context: Context, info: ClassroomInfo) {
            val intent = Intent(context, InviteActivity::class.java)
            intent.putExtra("classroomInfo", info)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_invite

    override fun initViews() {
        // The cast throws if the extra is missing or has another type, so every launch must go
        // through start or pass the same key.
        classroomInfo = intent.getSerializableExtra("classroomInfo") as ClassroomInfo

        bindClassroomViews()

        // Every clickable view gets a DebouncedClickListener that targets this activity, so all
        // taps arrive in onClick.
        findViewById<View>(R.id.iv_toolbar_back).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<View>(R.id.iv_toolbar_edit).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<View>(R.id.iv_toolbar_delete).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<View>(R.id.iv_copy).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<View>(R.id.btn_join_class).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<View>(R.id.ll_invite_student).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        findViewById<View>(R.id.ll_invite_parent).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
    }

    override fun setupListeners() {
        // Relies on classroomInfo having already been set by initViews.
        loadClassroomAuthority(classroomInfo.classroomId)
    }

    private fun bindClassroomViews() {
        findViewById<AppCompatTextView>(R.id.tv_name).text = classroomInfo.classroomName
        findViewById<AppCompatTextView>(R.id.tv_classroom_id).text = classroomInfo.classroomId

        // A mode other than 0 or 1 leaves the title and mode icon as the layout defines them.
        when (classroomInfo.classroomMode) {
            0 -> {
                findViewById<AppCompatTextView>(R.id.tv_toolbar_title).setText(R.string.teaching_mode_1v1)
                findViewById<AppCompatImageView>(R.id.iv_classroom_mode).setImageResource(R.mipmap.ic_classroom_1)
            }

            1 -> {
                findViewById<AppCompatTextView>(R.id.tv_toolbar_title).setText(R.string.teaching_mode_title_1vN)
                findViewById<AppCompatImageView>(R.id.iv_classroom_mode).setImageResource(R.mipmap.ic_classroom_m)
            }
        }

        // The edit and delete icons are visible only when classroomType is 1, and hidden for every
        // other value.
        if(1 == classroomInfo.classroomType) {
            findViewById<AppCompatImageView>(R.id.iv_toolbar_edit).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_toolbar_delete).visibility = View.VISIBLE
        }else {
            findViewById<AppCompatImageView>(R.id.iv_toolbar_edit).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.iv_toolbar_delete).visibility = View.GONE
        }

        val msPerSecond = 1000L

        // startTime and endTime are in seconds. With a start of 1000 and an end of 4600, startMs
        // is 1,000,000 and endMs is 4,600,000. The join button is enabled when startMs minus now
        // is at most 1,200,000 ms: a start 30 minutes away gives 1,800,000, so the button stays
        // disabled.
        val startMs = classroomInfo.startTime.toLong() * msPerSecond
        val endMs = classroomInfo.endTime.toLong() * msPerSecond

        val fmtStartTime = DateUtils.formatDate(startMs, "HH:mm")
        val fmtEndTime = DateUtils.formatDate(endMs, "HH:mm")

        // Whole minutes, rounded down. From the numbers above, 3,600,000 / 1000 / 60 = 60.
        val classTime = (endMs - startMs) / msPerSecond / 60

        val dateStart = DateUtils.formatDate(startMs, "yyyy-MM-dd")
        val dateEnd = DateUtils.formatDate(endMs, "yyyy-MM-dd")

        // The typeface is loaded from assets again each time the views are rebound after an edit.
        val numberTypeface = Typeface.createFromAsset(assets, "fonts/DINCondensedBold.ttf")
        findViewById<AppCompatTextView>(R.id.tv_start_time).typeface = numberTypeface
        findViewById<AppCompatTextView>(R.id.tv_end_time).typeface = numberTypeface

        findViewById<AppCompatTextView>(R.id.tv_start_time).text = fmtStartTime
        findViewById<AppCompatTextView>(R.id.tv_end_time).text = fmtEndTime
        findViewById<AppCompatTextView>(R.id.tv_total_min).text =
            getString(R.string.course_time_total, classTime.toString())

        findViewById<AppCompatTextView>(R.id.tv_start_date).text = dateStart
        findViewById<AppCompatTextView>(R.id.tv_end_date).text = dateEnd

        // Only status 1 shows the processing text; 0 and every other value show the wait-start
        // text.
        findViewById<AppCompatTextView>(R.id.tv_status).text =
            if(classroomInfo.classroomStatus == 0) {
                getString(R.string.home_course_wait_start)
            }else if (classroomInfo.classroomStatus == 1) {
                getString(R.string.home_course_processing)
            }else {
                getString(R.string.home_course_wait_start)
            }

        // Joining is allowed from 20 minutes before the start time
        findViewById<MaterialButton>(R.id.btn_join_class).isEnabled =
            startMs - System.currentTimeMillis() <= 20 * 60 * 1000
    }

    private fun showDeleteDialog() {
        // Built once; later delete taps show the same dialog with the same callbacks.
        if (null == deleteDialog) {
            val builder = CommDialog.Builder()
            builder.setMessage(getString(R.string.delete_classroom_tip))
            builder.setLeftButton(getString(R.string.comm_dialog_btn_cancel)
            ) { dialog, _ ->
                dialog.dismiss()
            }
            builder.setRightButton(getString(R.string.comm_dialog_btn_ok)
            ) { dialog, _->
                dialog.dismiss()
                // Deletion starts only after the confirm dialog has been dismissed.
                observeClassroomEdit()
            }
            deleteDialog = builder.build()
        }

        deleteDialog?.showDialog(supportFragmentManager)
    }

    override fun onClick(v: View?) {
        // A null view matches no branch and is ignored.
        when(v?.id) {
            R.id.iv_toolbar_back -> {
                finish()
            }

            R.id.iv_toolbar_edit -> {
                // Launched through activityLauncher so that a successful edit refreshes this
                // screen.
                activityLauncher.launch(PrepareClassActivity.createIntent(this, null, null, classroomInfo))
            }

            R.id.iv_toolbar_delete -> {
                showDeleteDialog()
            }

            R.id.btn_join_class -> {
                // Classrooms with a password ask for it first; otherwise the join request is sent
                // with an empty password.
                if(1 == classroomInfo.isPasswordExist) {//密码加入
                    showPasswordDialog(classroomInfo.classroomId)
                }else {
                    joinClass(classroomInfo.classroomId, "")
                }
            }

            R.id.iv_copy -> {
                copyClassroomId()
            }

            R.id.ll_invite_student -> {
                // The classroomId is substituted for %s. The student and parent links differ only
                // in their path.
                copyInviteLink(String.format("https://class-invite.example/classroom/%s", classroomInfo.classroomId))
            }

            R.id.ll_invite_parent -> {
                copyInviteLink(String.format("https://class-invite.example/parent-entrance?c=%s", classroomInfo.classroomId))
            }
        }
    }

    // 将classroomId复制到剪贴板
    private fun copyClassroomId() {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The clip holds only the raw classroomId text.
        val clip = ClipData.newPlainText("Label", classroomInfo.classroomId)
        clipboard.setPrimaryClip(clip)
        ToastHelper.showResource(R.string.copy_classroom_id_tip)
    }

    // Copies an invite link, in the form that the classroom's invite dialog shows.
    private fun copyInviteLink(link: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", link))
        ToastHelper.showResource(R.string.copy_classroom_url_tip)
    }

    private fun showPasswordDialog(classroomId: String) {
        val builder = InputConfirmDialog.Builder()
        // The dialog stays open on confirm, so an empty entry only shows a toast. The callback
        // dismisses the dialog itself once the input is non-empty.
        builder.setDismissOnConfirm(false)
        // The keyboard offers digits only.
        builder.setInputType(InputType.TYPE_CLASS_NUMBER)
        builder.setTexts(
            getText(R.string.enter_class_pwd),
            "",
            "",
            getText(R.string.enter_class_pwd))
        builder.setInputCallback(object : InputConfirmDialog.InputCallback{
            override fun onInput(data: String) {
                if(data.isEmpty()) {
                    ToastHelper.showResource(R.string.enter_class_pwd)
                    return
                }

                inputDialog?.dismiss();

                joinClass(classroomId, data)
            }
        }, null)
        inputDialog = builder.build()
        inputDialog?.showDialog(supportFragmentManager)
    }

    private fun joinClass(classroomId: String, pwd: String) {
        // Each call observes a fresh result from the view model, so a second join tap starts its
        // own request and its own observer.
        viewModel.joinClass(classroomId, pwd).observe(this) { state ->
            when {
                state.isLoading() -> {
                    LoadingDialog.show(this)
                }
                state.isSuccess() -> {
                    LoadingDialog.dismiss()

                    currentFocus?.let {
                        KeyboardHelper.hideKeyboard(it)
                    }
                    // The member table is cleared before CloudClassActivity opens. A success with
                    // null data throws at the non-null assertion.
                    ValreToDatabase.getInstance(this).memberInfoDao().clearTable()
                    val classJoinBean = state.data!!
                    // The returned bean is stamped with the classroomId that was joined, whatever
                    // the response carried.
                    classJoinBean.classroomId = classroomId
                    CloudClassActivity.start(this, classJoinBean)
                }

                state.isError() -> {
                    LoadingDialog.dismiss()
                }
            }
        }
    }

    private fun loadClassroomAuthority(classroomId: String) {
        // Only entries with authorityType 4 matter: an authorityValue of 1 shows the parent-invite
        // row, and any other value hides it. If several type-4 entries exist, the last one
        // decides. If there are none, or the call fails, the row keeps its current visibility.
        viewModel.getClassAuthority(classroomId).observe(this) { state ->
            if(state.isSuccess()) {
                state.data!!.authority.forEach {
                    if (it.authorityType == 4) {
                        findViewById<LinearLayout>(R.id.ll_invite_parent)
                            .visibility =
                                if (1 == it.authorityValue) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                    }
                }
            }
        }
    }

    private fun refreshClassroomInfo() {
        // The local id and classroomId are saved before the fetch and written back onto the
        // returned object, so the refreshed info keeps both even if the response differs.
        val id = classroomInfo.id
        val classId = classroomInfo.classroomId
        viewModel.getClassroomInfo(classroomInfo.classroomId).observe(this) { state ->
            if (state.isLoading()) {
                LoadingDialog.show(this)
            } else if (state.isSuccess()) {
                LoadingDialog.dismiss()
                classroomInfo = state.data!!
                classroomInfo.id = id
                classroomInfo.classroomId = classId
                bindClassroomViews()
            } else if (state.isError()) {
                LoadingDialog.dismiss()
            }
        }
    }

    private fun observeClassroomEdit() {
        // Sends the delete request for this classroom. On success the activity finishes; on error
        // the dialog closes and the screen stays.
        viewModel.deleteClassroom(classroomInfo.classroomId).observe(this) { state ->
            when {
                state.isLoading() -> {
                    LoadingDialog.show(this)
                }

                state.isSuccess() -> {
                    LoadingDialog.dismiss()
                    finish()
                }

                state.isError() -> {
                    LoadingDialog.dismiss()
                }
            }
        }
    }
}
