/*
 * Shows the current classroom's name, id, teacher name and invite links, all read from
 * CourseState.instance when the view is set up, and lets the user copy them to the clipboard.
 * initView fills the text views, points the three copy icons at this fragment's onClick and
 * fetches the ClipboardManager. onClick routes by view id to one copy method, which sets a
 * plain-text primary clip and shows a toast. The two link copy methods read back their TextView's
 * text, so they copy what initView wrote there.
 */
package com.fennevex.valreto.ui.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import app.util.CourseState
import app.util.ToastHelper
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment

/**
 * 班级邀请dialog
 */
class ClassInviteDialog : RyBaseDialogFragment(), View.OnClickListener {

    /**
     * TAG is the simple class name, used as the fragment tag by showDialog.
     */
    companion object {
        @JvmField
        val TAG: String = ClassInviteDialog::class.java.simpleName
    }

    override fun getLayoutId(): Int = R.layout.dialog_class_invite

    /**
     * Assigned at the end of initView; the copy methods run only from icon clicks wired in that
     * same method, so it is set before any of them use it.
     */
    private lateinit var clipboardManager: ClipboardManager

    override fun initView() {
        val tvClassName = requireView().findViewById<AppCompatTextView>(R.id.tv_classroom_name)
        tvClassName.text = CourseState.instance.classroomName

        val tvClassId = requireView().findViewById<AppCompatTextView>(R.id.tv_classroom_id)
        tvClassId.text = CourseState.instance.classroomId

        val tvTeacherName = requireView().findViewById<AppCompatTextView>(R.id.tv_teacher_name)
        tvTeacherName.text = CourseState.instance.teacherName

        val tvInviteStudent = requireView().findViewById<AppCompatTextView>(R.id.tv_invite_student)
        // The student link is the classroomId formatted into a fixed link template;
        // copyStudentInviteLink copies this text back out of the view.
        tvInviteStudent.text = String.format("https://class-invite.example/classroom/%s", CourseState.instance.classroomId)

        // The parent row and its link are filled in only when parentMonitorAuthority is 1 and the
        // current user check passes. Otherwise the row keeps whatever visibility and text the
        // layout gives it.
        if (1 == CourseState.instance.parentMonitorAuthority) {
            //显示家长链接
            if (CourseState.instance.isCurrentUser()) {
                val llParent = requireView().findViewById<LinearLayout>(R.id.ll_parent)
                llParent.visibility = View.VISIBLE
                val tvParent = requireView().findViewById<AppCompatTextView>(R.id.tv_invite_parent)
                tvParent.text =
                    String.format("https://class-invite.example/parent-entrance?c=%s", CourseState.instance.classroomId)
            }
        }
        // All three icons share this fragment as listener, and onClick tells them apart by view
        // id.
        requireView().findViewById<AppCompatImageView>(R.id.iv_copy_classroom_id).apply{setOnClickListener(this@ClassInviteDialog)}
        requireView().findViewById<AppCompatImageView>(R.id.iv_copy_link).apply{setOnClickListener(this@ClassInviteDialog)}
        requireView().findViewById<AppCompatImageView>(R.id.iv_copy_parent_link).apply{setOnClickListener(this@ClassInviteDialog)}
        clipboardManager =
            context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /**
     * Copies classroomId, the same value shown in tv_classroom_id.
     */
    private fun copyClassroomId(){
        val currentClipData =
            ClipData.newPlainText("Label", CourseState.instance.classroomId)
        clipboardManager.setPrimaryClip(currentClipData)
        ToastHelper.showResource(R.string.copy_classroom_id_tip)
    }
    /**
     * Copies the student link from tv_invite_student, not from CourseState.instance, so it matches
     * what the dialog displays.
     */
    private fun copyStudentInviteLink(){
        val tvInviteStudent = requireView().findViewById<AppCompatTextView>(R.id.tv_invite_student)
        val currentClipData =
            ClipData.newPlainText("Label", tvInviteStudent.text.toString())
        clipboardManager.setPrimaryClip(currentClipData)
        ToastHelper.showResource(R.string.copy_classroom_url_tip)
    }
    /**
     * Copies whatever tv_invite_parent holds: the formatted parent link when initView filled the
     * parent row, otherwise the text the layout gives it.
     */
    private fun copyParentLink(){
        val tvInviteStudent = requireView().findViewById<AppCompatTextView>(R.id.tv_invite_parent)
        val currentClipData =
            ClipData.newPlainText("Label", tvInviteStudent.text.toString())
        clipboardManager.setPrimaryClip(currentClipData)
        ToastHelper.showResource(R.string.copy_classroom_url_tip)
    }

    override fun loadData() {
    }

    fun showDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, TAG)
    }
    /**
     * A null view or any id other than the three copy icons falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_copy_classroom_id ->{
                copyClassroomId()
            }
            R.id.iv_copy_link ->{
                copyStudentInviteLink()
            }
            R.id.iv_copy_parent_link ->{
                copyParentLink()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
