/*
 * Shows a version update prompt built from a VersionBean. The version label and update notes go
 * into the text views, and the confirm button opens version.url in WebviewActivity. An update
 * value of 1 marks a forced update: it blocks the back button, hides the cancel button and
 * recolours the confirm button. Any other value lets the user dismiss the prompt.
 */
package com.fennevex.valreto.ui.dialog

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.util.DebouncedClickListener
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.RyBaseDialogFragment
import com.fennevex.valreto.model.VersionBean
import com.fennevex.valreto.ui.activity.WebviewActivity

/**
 * 版本升级弹出框
 * @see R.layout.dialog_app_update
 */
class AppUpdateDialog(private val version: VersionBean = VersionBean(0, 0, "", "", "")) : RyBaseDialogFragment(),
    ViewClickListener {

    companion object {
        val tag: String = AppUpdateDialog::class.java.simpleName
    }

    override fun getLayoutId(): Int = R.layout.dialog_app_update

    fun showIn(manager: FragmentManager) {
        show(manager, AppUpdateDialog.tag)
    }

    override fun centerWindow() {
        super.centerWindow()
        // Back cancels the dialog only when update is not 1, and touches outside never cancel it,
        // so a forced prompt cannot be closed either way.
        dialog?.setCancelable(version.update != 1)
        dialog?.setCanceledOnTouchOutside(false)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Both buttons are wrapped in DebouncedClickListener, so their taps reach onClick through
        // that wrapper.
        requireView().findViewById<MaterialButton>(R.id.app_update_cancel_btn).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        requireView().findViewById<MaterialButton>(R.id.app_update_confirm_btn).let { it.setOnClickListener(DebouncedClickListener(it, this)) }
        requireView().findViewById<TextView>(R.id.tv_version).text = getString(R.string.new_version_update) + "V${version.newVersionCode}"
        requireView().findViewById<TextView>(R.id.tv_update_content).text = version.updateContent

        if (version.update == 1) {
            requireView().findViewById<MaterialButton>(R.id.app_update_cancel_btn).visibility = View.GONE
            requireView().findViewById<MaterialButton>(R.id.app_update_confirm_btn).backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.White))
        }
    }

    override fun loadData() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.app_update_cancel_btn -> {
                dismiss()
            }

            R.id.app_update_confirm_btn -> {
                // This branch opens the page but does not dismiss the dialog.
                WebviewActivity.WebviewLauncher.start(requireContext(),version.url,getString(R.string.new_version_update))
            }
        }
    }
}
