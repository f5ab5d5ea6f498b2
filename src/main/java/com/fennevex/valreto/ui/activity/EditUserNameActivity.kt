/*
 * Lets the user edit their name: newIntent passes the current name as the "currentName" extra, and
 * initViews puts it in the field. Save rejects blank input and sends the trimmed text to
 * updateName. The getUpdateState observer dismisses the loading dialog and, on success, writes the
 * name into UserSession.currentUser, returns RESULT_OK and finishes. The stored name is read from
 * the field again at success time, not kept from the request.
 */
package com.fennevex.valreto.ui.activity

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.text.Spanned
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.ui.dialog.LoadingDialog
import app.util.AppHelper
import app.util.DebouncedClickListener
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.viewmodels.UserViewModel
import com.fennevex.valreto.views.ClearEditText

class EditUserNameActivity : BaseActivity(), ViewClickListener {

    private val userViewModel by lazy { ViewModelProvider(this)[UserViewModel::class.java] }

    override fun getLayoutId() = R.layout.activity_edit_user_name

    override fun initViews() {
        ToolbarHelper.applyTitleRes(this, R.string.edit_user_name)

        val btnSave = findViewById<MaterialButton>(R.id.btn_save)
        btnSave.setOnClickListener(DebouncedClickListener(btnSave, this))

        // The text is set before the filter is attached, so a prefilled name is not checked
        // against the 32-byte limit.
        findViewById<ClearEditText>(R.id.et_name).setText(intent.getStringExtra("currentName"))

        findViewById<ClearEditText>(R.id.et_name).filters = arrayOf(NameLengthFilter)
    }

    /**
     * Counts the bytes of all of dest, including any selected range being replaced, plus all of
     * source, so the start, end, dstart and dend bounds play no part.
     */
    private object NameLengthFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): String? {
            // 实时计算当前输入的总字节数
            val currentBytes = AppHelper.getByteLength(dest.toString(), true)
            val newBytes = AppHelper.getByteLength(source.toString(), true)

            // Returning "" drops the whole inserted chunk and null keeps it; with 30 bytes
            // present, a 3-byte paste gives 33 > 32 and is rejected whole rather than cut short.
            return if (currentBytes + newBytes > 32) {
                "" // 超过32字节禁止输入
            } else {
                null // 允许输入
            }
        }
    }

    override fun setupListeners() {
        userViewModel.getUpdateState().observe(this) {
            when {
                it.isLoading -> {
                    LoadingDialog.show(this)
                }

                it.isSuccess -> {
                    LoadingDialog.dismiss()
                    // If currentUser is null nothing happens here, so no result is set and the
                    // screen stays open.
                    UserSession.currentUser?.let { entity ->
                        entity.name = findViewById<ClearEditText>(R.id.et_name).text.toString().trim()
                        UserSession.currentUser = entity
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

                // An error only dismisses the dialog and leaves the edited text in place for a
                // retry.
                it.isError -> {
                    LoadingDialog.dismiss()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_save -> {
                // Whitespace-only input counts as empty, and the same trimmed string is what gets
                // sent.
                if (findViewById<ClearEditText>(R.id.et_name).text.toString().trim().isEmpty()) {
                    ToastHelper.showResource(R.string.edit_user_name_hint)
                    return
                }
                userViewModel.updateName(findViewById<ClearEditText>(R.id.et_name).text.toString().trim())
            }
        }
    }

    companion object {
        fun newIntent(activity: AppCompatActivity, name: String?): Intent {
            val intent = Intent(activity, EditUserNameActivity::class.java)
            // The key must match the one initViews reads back.
            intent.putExtra("currentName", name)
            return intent
        }
    }
}
