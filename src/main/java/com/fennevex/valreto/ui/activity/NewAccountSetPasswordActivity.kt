/*
 * Lets a new account set its first password, or skip that step, then sends the user on to the next
 * screen. The two password fields are checked in order, and only then is the password submitted
 * through UserViewModel while a loading dialog is shown. On success, and also on skip,
 * navigateAfterLogin opens MainActivity when the session has a phone and a grade other than "0",
 * and ImproveUserInfoActivity otherwise. It then posts a "close_page" event on RxBus and finishes
 * this activity.
 */
package com.fennevex.valreto.ui.activity

import android.content.Intent
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import android.view.View
import com.google.android.material.button.MaterialButton
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.viewmodels.UserViewModel
import com.fennevex.valreto.views.ClearEditText
import app.util.DebouncedClickListener
import app.util.KeyboardHelper
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import app.ui.dialog.LoadingDialog

class NewAccountSetPasswordActivity : BaseActivity(), ViewClickListener {


    override fun getLayoutId(): Int = R.layout.activity_new_account_set_password

    /**
     * The custom factory builds UserViewModel with the application, since it takes a constructor
     * argument.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return UserViewModel(application) as T
            }
        }).get(UserViewModel::class.java)
    }

    /**
     * When true, the keyboard opened by the SMS code field is hidden before submitting.
     */
    private var smsCodeRequired = false

    private fun submitNewPassword() {
        if (smsCodeRequired) {
            val inputCode = findViewById<ClearEditText>(R.id.et_sms_code)
            KeyboardHelper.hideKeyboard(inputCode)
        }
        // Sends the trimmed new password with the session user id.
        userViewModel.updatePassword(
            1,
            findViewById<ClearEditText>(R.id.et_input_password).text.toString().trim(),
            UserSession.userId
        ).observe(this, Observer {
            // Success and error both dismiss the loading dialog, but only success navigates away;
            // on error the user stays on this screen.
            when {
                it.isLoading -> {
                    LoadingDialog.show(this@NewAccountSetPasswordActivity)
                }
                it.isSuccess -> {
                    LoadingDialog.dismiss()
                    navigateAfterLogin()
                }
                it.isError -> {
                    LoadingDialog.dismiss()
                }
            }
        })
    }

    override fun initViews() {
        ToolbarHelper
            .applyTitleOnly(this, getString(R.string.set_password))
        findViewById<MaterialButton>(R.id.btn_next).apply {
            // Both buttons go through DebouncedClickListener, which delivers taps to onClick.
            setOnClickListener(DebouncedClickListener(this, this@NewAccountSetPasswordActivity))
        }
        findViewById<AppCompatTextView>(R.id.tv_jump_over).apply {
            setOnClickListener(DebouncedClickListener(this, this@NewAccountSetPasswordActivity))
        }
    }

    override fun setupListeners() {

    }

    /**
     * Checks run in order and stop at the first failure with a toast. For example, "abc" and "abd"
     * pass both empty checks and fail the match.
     */
    private fun validatePasswords() {
        if (findViewById<ClearEditText>(R.id.et_input_password).length() == 0) {
            ToastHelper.showResource(R.string.please_input_new_password)
            return
        } else if (findViewById<ClearEditText>(R.id.et_input_password_again).length() == 0) {
            ToastHelper.showResource(R.string.please_input_password_again)
            return
        } else if (findViewById<ClearEditText>(R.id.et_input_password).text.toString() != findViewById<ClearEditText>(
                R.id.et_input_password_again
            ).text.toString()
        ) {
            ToastHelper.showResource(R.string.password_not_same)
            return
        }
        submitNewPassword()

    }

    private fun navigateAfterLogin() {
        if (UserSession.phone.isNotEmpty() &&
            UserSession.gradeId != "0"
        ) {
            startActivity(Intent(this, MainActivity::class.java))

        } else {
            startActivity(Intent(this, ImproveUserInfoActivity::class.java))
        }
        // Posts "close_page" with this activity as sender just before finishing.
        RxBus.get().post("close_page", this)
        finish()
    }

    /**
     * A null view or an unknown id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_jump_over -> {
                navigateAfterLogin()
            }
            R.id.btn_next -> {
                validatePasswords()
            }
        }
    }


}
