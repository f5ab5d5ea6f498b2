/*
 * Lets the user set a new password after confirming a phone number with an SMS code. The send
 * button checks the phone and calls PermissionManager.request, and the next button checks every
 * field and passes the country code, phone and code to PermissionManager.notifyStrings. Results
 * from both come back asynchronously through smsListener, which is given to
 * PermissionManager.requestAction in onResume and to dispatchAction in onPause. A type 3 result
 * with code -1 runs doResetPassword, which calls UserViewModel.updatePassword and finishes with
 * RESULT_OK on success, while type 2 results drive the loading dialog and the send button's
 * 60-second countdown.
 */
package com.fennevex.valreto.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.permission.PermissionAction
import app.permission.PermissionManager
import app.ui.dialog.LoadingDialog
import app.util.DebouncedClickListener
import app.util.KeyboardHelper
import app.util.PhoneValidator
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import com.google.android.material.button.MaterialButton
import com.mob.MobSDK
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.viewmodels.UserViewModel
import com.fennevex.valreto.views.ClearEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SetPasswordActivity : BaseActivity(), ViewClickListener {
    /**
     * Read from the "sourceType" extra in initViews; 1 locks the phone field to the session phone,
     * and the value is also passed on to updatePassword.
     */
    private var sourceType=0

    private val userViewModel: UserViewModel by lazy {
        // ViewModelProvider calls this factory only when no UserViewModel is stored for this
        // activity yet, so the instance survives configuration changes; it is built with the
        // Application rather than the activity so it holds no activity reference.
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return UserViewModel(application) as T
            }
        }).get(UserViewModel::class.java)
    }

    private val layoutResId: Int
        get() = R.layout.activity_set_password

    companion object {
        /**
         * The extra key must match the one read in initViews; an Intent without it falls back to
         * 0, which leaves the phone field editable.
         */
        fun newIntent(context: Context, sourceType: Int): Intent {
            return Intent(context, SetPasswordActivity::class.java).apply {
                putExtra("sourceType", sourceType)
            }
        }
    }

    override fun getLayoutId(): Int = layoutResId

    override fun initViews() {
        ToolbarHelper.applyTitleOnly(this, getString(R.string.set_password))
        sourceType = intent.getIntExtra("sourceType", 0)
        // For source 1 the phone comes from UserSession and the field is disabled, so both later
        // reads of et_phone return that stored number.
        if (sourceType == 1) {
            findViewById<ClearEditText>(R.id.et_phone).setText(UserSession.phone)
            findViewById<ClearEditText>(R.id.et_phone).isFocusable = false
            findViewById<ClearEditText>(R.id.et_phone).isEnabled = false

        }
        // Reports the privacy-policy grant to MobSDK as accepted each time the views are set up.
        MobSDK.submitPolicyGrantResult(true, null)
        findViewById<ClearEditText>(R.id.et_phone).phoneInput = true

        // 点击监听 - 发送验证码
        val btnGetSmsCode = findViewById<MaterialButton>(R.id.btn_get_sms_code)
        // Both buttons route through DebouncedClickListener to this activity's onClick, which
        // dispatches on the view id.
        btnGetSmsCode.setOnClickListener(DebouncedClickListener(btnGetSmsCode, this))
        // 点击监听 - 验证
        findViewById<MaterialButton>(R.id.btn_next).apply {
            setOnClickListener(DebouncedClickListener(this, this@SetPasswordActivity))
        }
    }


    override fun onClick(v: View?) {
        // Any other id, or a null view, is ignored.
        when (v?.id) {
            R.id.btn_get_sms_code -> sendSmsCode()
            R.id.btn_next -> validateAndVerify()
        }
    }

    private var keyboardShown = false

    /**
     * 验证并执行
     */
    private fun validateAndVerify() {
        // Spaces are removed before validation, so "123 4567" is checked as "1234567"; validation
        // uses "+86" while the later call passes "86" without the plus.
        val phone = findViewById<ClearEditText>(R.id.et_phone).text.toString().replace(" ", "")
        if (!PhoneValidator.isValidPhone("+86", phone)) {
            ToastHelper.showResource(R.string.phone_error_tip)
            focusAndShowKeyboard(findViewById<ClearEditText>(R.id.et_phone))
            return
        }
        // Checks run in order and stop at the first failure, so only one toast is shown per tap;
        // only the phone failure moves focus.
        if (findViewById<ClearEditText>(R.id.et_sms_code).length() == 0) {
            ToastHelper.showResource(R.string.please_enter_verification_code)
            return
        }
        if (findViewById<ClearEditText>(R.id.et_input_password).length() == 0) {
            ToastHelper.showResource(R.string.please_input_new_password)
            return
        }
        if (findViewById<ClearEditText>(R.id.et_input_password_again).length() == 0) {
            ToastHelper.showResource(R.string.please_input_password_again)
            return
        }
        if (findViewById<ClearEditText>(R.id.et_input_password).text.toString() != findViewById<ClearEditText>(
                R.id.et_input_password_again
            ).text.toString()
        ) {
            ToastHelper.showResource(R.string.password_not_same)
            return
        }
        // Nothing is reset here; the outcome arrives in smsListener as a type 3 result.
        PermissionManager.notifyStrings(
            "86",
            phone,
            findViewById<ClearEditText>(R.id.et_sms_code).text.toString()
        )
    }

    /**
     * 发送手机验证码
     */
    private fun sendSmsCode() {
        val phone = findViewById<ClearEditText>(R.id.et_phone).text.toString().replace(" ", "")
        if (!PhoneValidator.isValidPhone("+86", phone)) {
            ToastHelper.showResource(R.string.phone_error_tip)
            focusAndShowKeyboard(findViewById<ClearEditText>(R.id.et_phone))
            return
        }
        // 显示加载框
        LoadingDialog.show(this)
        PermissionManager.request("6987276", "86", phone)
    }


    private val smsListener = object : PermissionAction() {
        // Dispatches first on code, then on type; every branch switches to the UI thread with
        // runOnUiThread because it touches views.
        override fun startWith(type: Int, code: Int, data: Any?) {
            when (code) {
                -1 -> {
                    when (type) {
                        2 -> runOnUiThread {
                            LoadingDialog.dismiss()
                            // Each call assigns a new timer to countDownTimer.
                            startCountdown()
                            focusAndShowKeyboard(findViewById<ClearEditText>(R.id.et_sms_code))
                        }

                        3 -> {
                            runOnUiThread {
                                doResetPassword()
                            }
                        }
                    }
                }

                // Re-enables the send button and restores its label so the user can retry.
                0 -> {
                    when (type) {
                        2 -> {
                            runOnUiThread {
                                LoadingDialog.dismiss()
                                findViewById<MaterialButton>(R.id.btn_get_sms_code).setText(R.string.send_verification_code)
                                findViewById<MaterialButton>(R.id.btn_get_sms_code).isEnabled = true
                                ToastHelper.showResource(R.string.verification_code_fail_send)
                            }
                        }

                        // Leaves the entered fields intact so the user can correct the code and
                        // tap next again.
                        3 -> runOnUiThread {
                            ToastHelper.showText(
                                getString(
                                    R.string.sms_code_error_tip
                                )
                            )
                        }

                    }

                }

                else -> runOnUiThread {
                    LoadingDialog.dismiss()
                }
            }
        }
    }

    private var countDownTimer: CountDownTimer? = null

    private fun startCountdown() {
        // 60 秒总时长，每秒触发一次
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // 每秒更新倒计时（剩余秒数）
                val seconds = millisUntilFinished / 1000
                findViewById<MaterialButton>(R.id.btn_get_sms_code).setText(
                    "${seconds}s"
                )
                // Kept disabled on every tick so a second request cannot start while the countdown
                // runs.
                findViewById<MaterialButton>(R.id.btn_get_sms_code).isEnabled = false
            }

            override fun onFinish() {
                // 倒计时结束
                findViewById<MaterialButton>(R.id.btn_get_sms_code).setText(R.string.send_verification_code)
                findViewById<MaterialButton>(R.id.btn_get_sms_code).isEnabled = true
            }
        }.start()
    }

    private fun doResetPassword() {
        //隐藏键盘
        if (keyboardShown) {
            // The phone is cleaned the same way as in validateAndVerify so the same number is
            // sent.
            KeyboardHelper.hideKeyboard(findViewById<ClearEditText>(R.id.et_sms_code))
        }
        val phone = findViewById<ClearEditText>(R.id.et_phone).text.toString().replace(" ", "")
        // Spaces are stripped from the password before it is sent.
        val password =
            findViewById<ClearEditText>(R.id.et_input_password).text.toString().replace(" ", "")
        // The LiveData is observed with this activity as owner, so updates stop once it is
        // destroyed; a loading state reopens the dialog that was closed earlier.
        userViewModel.updatePassword(sourceType, password, phone)
            .observe(this) { resource ->
                when {
                    resource.isLoading -> LoadingDialog.show(this)
                    resource.isSuccess -> {
                        LoadingDialog.dismiss()
                        // A caller that started this screen for a result gets RESULT_OK only on
                        // success; an error just closes the dialog and keeps the screen open.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    resource.isError -> LoadingDialog.dismiss()
                }
            }
    }

    /**
     * 获取焦点并弹出键盘
     */
    fun focusAndShowKeyboard(editText: AppCompatEditText) {
        // The int-based focusable setter exists only from API 26; older versions rely on the
        // touch-mode flag below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            editText.focusable = View.FOCUSABLE
        }
        editText.isFocusableInTouchMode = true
        editText.requestFocus()

        GlobalScope.launch(Dispatchers.Main) {
            // 延迟显示键盘
            delay(100)
            KeyboardHelper.showKeyboard(editText)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with dispatchAction in onPause, so smsListener is handed over on each resume and
        // released on each pause.
        PermissionManager.requestAction(smsListener)
    }

    override fun onPause() {
        super.onPause()
        PermissionManager.dispatchAction(smsListener)
    }

    override fun setupListeners() {

    }

    override fun onDestroy() {
        // Cancelling stops pending ticks from updating the send button after the activity is
        // destroyed.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }
}
