/*
 * Binds a phone number to an account signed in through a third-party login, after checking the
 * number with an SMS code. Button clicks reach onClick, which either asks SMSSDK to send a code or
 * submits the typed code. The SDK's answers come back to keyboardListener, which is registered
 * only between onResume and onPause and moves all UI work onto the main thread. A confirmed code
 * leads to bindPhone, which calls UserViewModel, stores the returned user in UserSession and
 * finishes with RESULT_OK. Start it with newIntent, since initViews requires all four extras.
 */
package com.fennevex.valreto.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ui.dialog.LoadingDialog
import app.util.DebouncedClickListener
import app.util.KeyboardHelper
import app.util.Logger
import app.util.PhoneValidator
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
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

class BindPhoneActivity : BaseActivity(), ViewClickListener {

    /**
     * Built lazily through a custom factory because UserViewModel needs the Application passed to
     * its constructor.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return UserViewModel(application) as T
                }
            }
        ).get(UserViewModel::class.java)
    }


    /**
     * Filled from the intent in initViews and copied onto the returned user once binding succeeds.
     */
    private lateinit var mNickName: String
    private lateinit var mHeadImg: String

    /**
     * bindPhone calls the server only when both of these are non-empty.
     */
    private lateinit var mThirdKey: String
    private lateinit var mThirdType: String
    private var shouldHideKeyboard = false
    /**
     * Holds the running countdown so onDestroy can cancel it. Each new countdown replaces the
     * reference.
     */
    private var activeTimer: CountDownTimer? = null

    /**
     * Each branch wraps its UI work in runOnUiThread, so views are touched on the main thread
     * whichever thread the SDK calls back on.
     */
    private val keyboardListener = object : EventHandler() {
        override fun afterEvent(
            type: Int,
            result: Int,
            extra: Any?,
        ) {
            // Result -1 is treated as success and 0 as failure. Any other result only closes the
            // loading dialog.
            when (result) {
                -1 -> {
                    when (type) {
                        // Type 2 answers requestSmsCode: it closes the dialog opened there, starts
                        // the 60-second resend lock and moves focus to the code field.
                        2 -> {
                            runOnUiThread {
                                LoadingDialog.dismiss()
                                startCountdown() // 开始倒计时
                                focusAndShowKeyboard(findViewById(R.id.et_sms_code)) // 聚焦到输入框并显示键盘
                            }
                        }

                        // Type 3 answers submitVerification. Binding starts only after the SDK
                        // accepts the code.
                        3 -> {
                            runOnUiThread {
                                bindPhone()
                            }
                        }
                    }
                }

                0 -> {
                    when (type) {
                        2 -> {
                            runOnUiThread {
                                LoadingDialog.dismiss()
                                // Puts back the original label and enables the button so the user
                                // can ask for a new code.
                                findViewById<MaterialButton>(R.id.btn_get_sms_code)
                                    .setText(R.string.send_verification_code)
                                findViewById<MaterialButton>(R.id.btn_get_sms_code).isEnabled =
                                    true
                                ToastHelper.showResource(R.string.verification_code_fail_send)
                            }
                        }

                        // A rejected code only shows a toast. submitVerification opens no dialog,
                        // so there is nothing to close.
                        3 -> {
                            runOnUiThread {
                                ToastHelper
                                    .showText(getString(R.string.sms_code_error_tip))
                            }
                        }
                    }
                }

                else -> {
                    runOnUiThread(DismissProgressRunnable)
                }
            }
        }
    }

    /**
     * Holds no state, so this single instance is reused for every unhandled result.
     */
    private object DismissProgressRunnable : Runnable {
        override fun run() {
            LoadingDialog.dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun initViews() {
        ToolbarHelper
            .applyTitleOnly(this, getString(R.string.bind_phone_title))
        // The !! throws if an extra is missing. newIntent always puts all four.
        mThirdKey = intent.getStringExtra("thirdKey")!!
        mThirdType = intent.getStringExtra("thirdType")!!
        mNickName = intent.getStringExtra("nameKey")!!
        mHeadImg = intent.getStringExtra("headImgKey")!!
        // Reports the privacy-policy grant to MobSDK before any SMSSDK call is made.
        MobSDK.submitPolicyGrantResult(true, null)
        findViewById<ClearEditText>(R.id.et_phone).phoneInput = true
        // The activity is passed as the ViewClickListener, so clicks on either button end up in
        // onClick below.
        findViewById<MaterialButton>(R.id.btn_get_sms_code).setOnClickListener(
            DebouncedClickListener(
                findViewById<MaterialButton>(R.id.btn_get_sms_code),
                this
            )
        )
        findViewById<MaterialButton>(R.id.btn_next).setOnClickListener(
            DebouncedClickListener(
                findViewById<MaterialButton>(R.id.btn_next),
                this
            )
        )
    }

    override fun setupListeners() {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_get_sms_code -> {
                requestSmsCode()
            }

            R.id.btn_next -> {
                submitVerification()
            }
        }
    }

    private fun requestSmsCode() {
        // Spaces are removed before validation, so "138 0013 8000" is checked as "13800138000".
        val inputPhone =
            findViewById<ClearEditText>(R.id.et_phone).text.toString().replace(" ", "")

        // 提前校验，避免无效请求
        if (!PhoneValidator.isValidPhone("+86", inputPhone)) {
            ToastHelper.showResource(R.string.phone_error_tip)
            focusAndShowKeyboard(findViewById(R.id.et_phone)) // 聚焦到输入框并显示键盘
            return
        }
        // The SMS callback closes this dialog, whether the request succeeds or fails.
        LoadingDialog.show(this)
        // The area code is passed without the plus sign, while the validator above is given "+86".
        SMSSDK.getVerificationCode("6987276", "86", inputPhone)
    }

    private fun startCountdown() {
        // Runs 60 s with 1 s ticks. The remainder is cut to whole seconds, so 45500 ms left shows
        // "45s". The button is disabled again on every tick while the countdown runs.
        val countDownTimer = object : CountDownTimer(60000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val remainingSeconds = millisUntilFinished / 1000
                findViewById<MaterialButton>(R.id.btn_get_sms_code).text = "${remainingSeconds}s"
                findViewById<MaterialButton>(R.id.btn_get_sms_code).isEnabled = false
            }

            override fun onFinish() {
                findViewById<MaterialButton>(R.id.btn_get_sms_code)
                    .setText(R.string.send_verification_code)
                findViewById<MaterialButton>(R.id.btn_get_sms_code).isEnabled = true
            }
        }
        // Keeps the timer reachable so it can be cancelled when the activity is destroyed.
        activeTimer = countDownTimer
        countDownTimer.start()
    }

    private fun submitVerification() {
        val areaCode = "86"
        val inputPhone =
            findViewById<ClearEditText>(R.id.et_phone).text.toString().replace(" ", "")

        // 提前校验手机号
        if (!PhoneValidator.isValidPhone("+86", inputPhone)) {
            ToastHelper.showResource(R.string.phone_error_tip)
            focusAndShowKeyboard(findViewById(R.id.et_phone)) // 聚焦到输入框并显示键盘
            return
        }
        // Only an empty field is rejected here. Spaces count as input, and the SDK judges whether
        // the code is correct.
        if (findViewById<ClearEditText>(R.id.et_sms_code).length() == 0) {
            // 验证码不能为空，进行处理
            ToastHelper
                .showResource(R.string.please_enter_verification_code)
            return
        }
        // No loading dialog is opened here. The answer arrives in keyboardListener as type 3.
        SMSSDK.submitVerificationCode(
            areaCode,
            inputPhone,
            findViewById<ClearEditText>(R.id.et_sms_code).text.toString()
        )
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so SMS results reach this screen only while it
        // is in the foreground.
        SMSSDK.unregisterEventHandler(keyboardListener)
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so that no later tick updates a button on a destroyed
        // activity.
        activeTimer?.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        SMSSDK.registerEventHandler(this.keyboardListener)
    }


    private fun bindPhone() {
        if (shouldHideKeyboard) {
            KeyboardHelper.hideKeyboard(findViewById(R.id.et_sms_code))
        }
        val inputPhone =
            findViewById<ClearEditText>(R.id.et_phone).text.toString().replace(" ", "")
        if (mThirdKey.isNotEmpty() && mThirdType.isNotEmpty()) {

            // Observed with the activity as lifecycle owner. Loading, success and error states
            // each arrive through this one observer.
            userViewModel.bindThirdPhone(mThirdKey, mThirdType, inputPhone)
                .observe(this) { resource ->
                    when {
                        resource.isLoading() -> {
                            // 显示加载状态
                            LoadingDialog.show(this)
                        }

                        resource.isSuccess() -> {
                            LoadingDialog.dismiss()
                            // If the success carries no data, the dialog closes but the screen
                            // stays open and the session is left unchanged.
                            resource.data?.let {
                                it.name = mNickName
                                it.head = mHeadImg
                                it.thirdKey = mThirdKey
                                it.phone = inputPhone
                                // The returned user is stored with the nickname, avatar,
                                // third-party key and phone from this screen.
                                UserSession.currentUser = it
                                // Tells the caller that binding finished before this activity
                                // closes.
                                setResult(RESULT_OK)
                                finish()
                            }

                        }

                        resource.isError() -> {
                            LoadingDialog.dismiss()
                        }
                    }
                }
        } else {
            // Only a log entry is written, and the user sees no message.
            Logger.logError("Taylor", "thirdKey or thirdType is null")
        }
    }

    /**
     * 聚焦并显示键盘
     * @param target 要聚焦的EditText控件
     */
    private fun focusAndShowKeyboard(target: AppCompatEditText) {
        // 初始化焦点属性
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The integer focusable setter exists only from API 26, so older devices rely on the
            // touch-mode flag below.
            target.focusable = View.FOCUSABLE
        }
        target.isFocusableInTouchMode = true
        // 请求焦点
        target.requestFocus()
        // Waits 100 ms on the main thread after requestFocus before asking for the soft keyboard.
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            // 使用KeyboardUtils显示键盘
            KeyboardHelper.showKeyboard(target)

        }
    }
    companion object Launcher {
        /**
         * 创建Intent
         * @param context 上下文
         * @param thirdKey 第三方登录key
         * @param thirdType 第三方登录类型
         * @return Intent
         */
        fun newIntent(context: Context, thirdKey: String, thirdType: String, nameKey: String, headImgKey: String): Intent {
            // The extra keys must match the ones read in initViews, or the !! there will throw.
            val intent = Intent(context, BindPhoneActivity::class.java)
            intent.putExtra("thirdKey", thirdKey)
            intent.putExtra("thirdType", thirdType)
            intent.putExtra("nameKey", nameKey)
            intent.putExtra("headImgKey", headImgKey)
            return intent
        }
    }

}
