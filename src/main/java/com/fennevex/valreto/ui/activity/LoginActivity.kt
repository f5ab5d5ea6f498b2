/*
 * Runs the login screen, which offers phone plus SMS code, phone plus password, or WeChat/QQ
 * authorization, and ends each path in a server login through UserViewModel. A successful login
 * stores the user in UserSession and then calls loadPenList. If pendingToken is set, loadPenList
 * first pushes the changed push registration ID; otherwise it requests the first pen-list page.
 * The refreshState observer reacts when that page request ends and picks the next screen. SMS
 * results arrive through the PermissionAction listener. Third-party authorization results arrive
 * through the PlatformActionListener callbacks, which are routed into handleMessage.
 */
package com.fennevex.valreto.ui.activity

import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.load.state.RequestState
import app.permission.PermissionAction
import app.permission.PermissionManager
import app.ui.dialog.LoadingDialog
import app.util.DebouncedClickListener
import app.util.KeyboardHelper
import app.util.Logger
import app.util.PhoneValidator
import app.util.ToastHelper
import app.util.ToolbarHelper
import app.util.UserSession
import app.util.ViewClickListener
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.utils.WechatClientNotExistException
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.mob.MobSDK
import com.mob.pushsdk.MobPush
import com.mob.pushsdk.MobPushCallback
import com.mob.tools.utils.UIHandler
import com.fennevex.valreto.R
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.room.bean.UserEntity
import com.fennevex.valreto.viewmodels.PenListViewModel
import com.fennevex.valreto.viewmodels.UserViewModel
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LoginActivity : BaseActivity(), ViewClickListener, Handler.Callback, PlatformActionListener {

    /**
     * The factory ignores modelClass and always builds UserViewModel from application, so it only
     * suits requests for UserViewModel; the unchecked cast relies on that.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return UserViewModel(application) as T
            }
        })[UserViewModel::class.java]
    }
    /**
     * Uses the default provider, so PenListViewModel is built without constructor arguments.
     */
    private val penListViewModel: PenListViewModel by lazy {
        ViewModelProvider(this)[PenListViewModel::class.java]
    }

    private val layoutId = R.layout.activity_login
    /**
     * Updated by the global layout listener set up in initViews and read by loginWithPassword to
     * decide whether to hide the keyboard first.
     */
    private var keyboardVisible = false
    /**
     * 0 means SMS-code mode and 1 means password mode; tv_login_type toggles it and btn_login
     * branches on it.
     */
    private var loginMode = 0
    private var thirdLoginType = "1" // 1-wx 2-qq
    /**
     * Key sent to the server for third-party login, set in handleMessage to the QQ user ID or the
     * WeChat openid value.
     */
    private var thirdPartyKey = ""
    /**
     * Profile built from the authorized platform; thirdPartyLogin dereferences it and its name and
     * head with !!, so handleMessage must fill it first.
     */
    private var userEntity: UserEntity? = null
    private var pendingToken = "" // 待更新的推送ID
    /**
     * Set when authorization starts, so the next onResume schedules the loading-dialog timeout
     * exactly once.
     */
    private var thirdLoginPending = false
    /**
     * Push registration ID from MobPush, compared after each login with the ID stored on the
     * server.
     */
    private var regId = ""
    private var countDownTimer: CountDownTimer? = null

    override fun getLayoutId(): Int {
        return layoutId
    }

    /**
     * Receives SMS-code results: result 0 is failure, -1 is success, and any other value only
     * closes the loading dialog. The type tells whether a code was being sent or checked. UI work
     * goes through runOnUiThread so views are touched on the main thread, whichever thread calls
     * startWith.
     */
    private val listener = object : PermissionAction() {
        override fun startWith(type: Int, result: Int, message: Any?) {
            when (result) {
                0 -> {
                    // 失败
                    when (type) {
                        // Sending failed: the button label is restored and the button re-enabled
                        // so the user can ask again.
                        TYPE_GET_VERIFICATION_CODE -> runOnUiThread {
                            LoadingDialog.dismiss()
                            tv_get_code.setText(R.string.send_verification_code)
                            tv_get_code.isEnabled = true
                            ToastHelper.showResource(R.string.verification_code_fail_send)
                        }
                        TYPE_SUBMIT_VERIFICATION_CODE -> {
                            runOnUiThread {
                                ToastHelper.showText(getString(R.string.sms_code_error_tip))
                            }
                        }
                    }
                }
                -1 -> {
                    // 成功
                    when (type) {
                        // Code sent: the 60-second lockout on the button starts and the code field
                        // takes focus.
                        TYPE_GET_VERIFICATION_CODE -> runOnUiThread {
                            LoadingDialog.dismiss()
                            startCountDown()
                            showKeyboard(et_code)
                        }
                        // A correct code continues into the same server login as password mode,
                        // which reads the phone and password fields.
                        TYPE_SUBMIT_VERIFICATION_CODE -> runOnUiThread {
                            // 手机号验证码登录
                            loginWithPassword()
                        }
                    }
                }
                else -> {
                    runOnUiThread(DismissLoadingRunnable)
                }
            }
        }
    }
    /**
     * Result of BindPhoneActivity for a new third-party account; only RESULT_OK continues, so a
     * cancelled bind leaves the user here. loadPenList then sends any pendingToken saved in
     * thirdPartyLogin.
     */
    private val bindPhoneLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            // 手机绑定成功，加载笔列表
            loadPenList()
        }
    }

    override fun initViews() {
        // Registered so closePage receives "close_page" events; it is unregistered in onDestroy.
        RxBus.get().register(this)
        ToolbarHelper.bindBackButton(this)
        // Reports privacy-policy consent to the Mob SDK before the MobPush call below.
        MobSDK.submitPolicyGrantResult(true, null)
        et_phone.phoneInput = true
        // Each clickable view is wrapped in a DebouncedClickListener that forwards to onClick.
        tv_get_code.setOnClickListener(DebouncedClickListener(tv_get_code, this))
        tv_forget_password.setOnClickListener(
            DebouncedClickListener(tv_forget_password, this))
        tv_login_type.setOnClickListener(DebouncedClickListener(tv_login_type, this))
        btn_login.setOnClickListener(DebouncedClickListener(btn_login, this))
        tv_protocol_1.setOnClickListener(DebouncedClickListener(tv_protocol_1, this))
        tv_protocol_2.setOnClickListener(DebouncedClickListener(tv_protocol_2, this))
        ll_wechat.setOnClickListener(DebouncedClickListener(ll_wechat, this))
        ll_qq.setOnClickListener(DebouncedClickListener(ll_qq, this))
        // Compares the visible frame bottom with the root view height. For example, a root of 2340
        // and a visible bottom of 1500 give 840, so keyboardVisible becomes true; a difference of
        // 0 sets it false.
        btn_login.viewTreeObserver.addOnGlobalLayoutListener {
            val rect = Rect()
            window.decorView.getWindowVisibleDisplayFrame(rect)
            val screenHeight = window.decorView.rootView.height
            val subtractLayout = screenHeight - rect.bottom
            keyboardVisible = subtractLayout != 0
        }
        // The ID arrives asynchronously; until the callback runs, regId stays empty and logins
        // skip the token update.
        MobPush.getRegistrationId(object : MobPushCallback<String> {
            override fun onCallback(token: String) {
                regId = token
            }
        })
    }

    override fun setupListeners() {
        // Both success and error of the token update clear pendingToken and call loadPenList
        // again. That second call goes straight to requestPage, so a failed update does not block
        // login.
        userViewModel.getUpdateState().observe(this) {
            when {
                it.isLoading() -> LoadingDialog.show(this)
                it.isSuccess() -> {
                    LoadingDialog.dismiss()
                    pendingToken = ""
                    // Token更新成功，加载笔列表
                    loadPenList()
                }
                it.isError() -> {
                    LoadingDialog.dismiss()
                    pendingToken = ""
                    // Token更新失败也要加载笔列表
                    loadPenList()
                }
            }
        }
        // The no-op observer only gives the paged-list LiveData an active observer; its contents
        // are not used on this screen.
        penListViewModel.pagedList.observe(this, EmptyPagedListObserver)
        // Fires when the page request from loadPenList ends. Error is treated like success, so
        // login always moves on. A user with newUser 1 goes to set a password without finishing
        // this activity. Other users go to ImproveUserInfoActivity when the phone is empty or
        // gradeId is "0", otherwise to MainActivity, and this activity finishes.
        penListViewModel.refreshState.observe(this) {
            if (it.isSuccess() || it.isError()) {
                ToastHelper.showResource(R.string.login_success)
                if (UserSession.newUser == 1) {
                    // 新用户跳设置密码界面
                    startActivity(Intent(this, NewAccountSetPasswordActivity::class.java))
                } else {
                    val intent = if (UserSession.phone.isEmpty() || UserSession.gradeId == "0") {
                        // 用户信息不完善，跳用户信息完善页面
                        Intent(this, ImproveUserInfoActivity::class.java)
                    } else {
                        Intent(this, MainActivity::class.java)
                    }
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_forget_password -> {
                // 忘记密码
                startActivity(SetPasswordActivity.newIntent(this, 0))
            }
            R.id.tv_get_code -> {
                // 获取验证码
                sendVerificationCode()
            }
            // Switching back to code mode also clears the password field.
            R.id.tv_login_type -> {
                if (loginMode == 0) {
                    // 切换为密码登录
                    loginMode = 1
                    tv_login_type.text = getString(R.string.login_account_and_verification_code)
                    layout_verification_code.visibility = View.GONE
                    et_password.visibility = View.VISIBLE
                    tv_forget_password.visibility = View.VISIBLE
                } else {
                    // 切换为验证码登录
                    loginMode = 0
                    et_password.setText("")
                    tv_login_type.text = getString(R.string.login_account_and_password)
                    et_password.visibility = View.GONE
                    layout_verification_code.visibility = View.VISIBLE
                    tv_forget_password.visibility = View.GONE
                }
            }
            R.id.btn_login -> {
                if (loginMode == 0) {
                    // 验证码登录
                    loginByCode()
                } else {
                    // 用户名、密码登录
                    validateAndLogin()
                }
            }
            // Opens the agreement page in WebviewActivity, with the curly quote marks stripped
            // from the title string.
            R.id.tv_protocol_1 -> {
                val title = getString(R.string.login_protocol_tip1)
                WebviewActivity.start(
                    this,
                    "https://docs.example/privacy/app_agreement.html", title
                        .replace("“", "")
                        .replace("”", "")
                )
            }
            R.id.tv_protocol_2 -> {
                val title = getString(R.string.login_protocol_tip2)
                WebviewActivity.start(
                    this,
                    "https://docs.example/privacy/app_privacy.html", title
                        .replace("“", "")
                        .replace("”", "")
                )
            }
            // Both third-party buttons require the agreement checkbox, then set thirdLoginType
            // before starting authorization.
            R.id.ll_wechat -> {
                if (!checkbox.isChecked) {
                    ToastHelper.showResource(R.string.login_protocol_no_selected)
                } else {
                    thirdLoginType = "1"
                    authorizeThirdParty()
                }
            }
            R.id.ll_qq -> {
                if (!checkbox.isChecked) {
                    ToastHelper.showResource(R.string.login_protocol_no_selected)
                } else {
                    thirdLoginType = "2"
                    authorizeThirdParty()
                }
            }
        }
    }

    /**
     * Checks run in order: phone format, non-empty code, agreement checkbox. Only when all pass is
     * the code submitted with country code 86. Numbers in the fixed list pass even when
     * PhoneValidator rejects them. The result returns to the listener as
     * TYPE_SUBMIT_VERIFICATION_CODE.
     */
    private fun loginByCode() {
        val phones = arrayListOf("12312341230", "12312341231", "12312341232", "12312341233", "12312341234", "01234567891")
        // Spaces are removed before any check, e.g. "123 1234 1230" becomes "12312341230".
        val phone = et_phone.text.toString().replace(" ", "")
        if (!PhoneValidator.isValidPhone("+86", phone) && !phones.contains(phone)) {
            ToastHelper.showResource(R.string.phone_error_tip)
            showKeyboard(et_phone)
        } else if (et_code.length() == 0) {
            ToastHelper.showResource(R.string.please_enter_verification_code)
        } else if (!checkbox.isChecked) {
            ToastHelper.showResource(R.string.login_protocol_no_selected)
        } else {
            PermissionManager.notifyStrings("86", phone, et_code.text.toString())
        }
    }

    /**
     * Only the phone format is checked here. The loading dialog stays open until the listener gets
     * a TYPE_GET_VERIFICATION_CODE result.
     */
    private fun sendVerificationCode() {
        val phone = et_phone.text.toString().replace(" ", "")
        if (!PhoneValidator.isValidPhone("+86", phone)) {
            ToastHelper.showResource(R.string.phone_error_tip)
            showKeyboard(et_phone)
            return
        }
        LoadingDialog.show(this)
        PermissionManager.request("6987276", "86", phone)
    }

    /**
     * Shared end point for password mode and for a correct SMS code. Each call observes a new
     * LiveData returned by userViewModel.login.
     */
    private fun loginWithPassword() {
        if (keyboardVisible) { KeyboardHelper.hideKeyboard(et_code) }
        val phone = et_phone.text.toString().replace(" ", "")
        val password = et_password.text.toString().replace(" ", "")
        userViewModel.login(phone, password)
            .observe(this, object : Observer<RequestState<UserEntity>> {
                override fun onChanged(value: RequestState<UserEntity>) {
                    when {
                        value.isLoading() -> LoadingDialog.show(this@LoginActivity)
                        value.isSuccess() -> {
                            LoadingDialog.dismiss()
                            value.data?.apply {
                                // loginResultStatus 0 means success, 1 means wrong password, and
                                // any other value means the account is missing.
                                when (loginResultStatus) {
                                    0 -> {
                                        // The entered phone is written onto the returned user
                                        // before it is stored in UserSession.
                                        this.phone = phone
                                        // 手机号登录
                                        UserSession.currentUser = this
                                        // A known local regId that differs from the server's is
                                        // kept in pendingToken so loadPenList updates it first.
                                        // For example, local "a1" and server "b2" set pendingToken
                                        // to "a1", and updateRegId runs before requestPage.
                                        if (this@LoginActivity.regId.isNotEmpty() && this@LoginActivity.regId != this.regId) {
                                            pendingToken = this@LoginActivity.regId
                                        }
                                        // 登录成功，加载笔列表
                                        loadPenList()
                                    }
                                    1 -> {
                                        // 密码错误
                                        ToastHelper.showResource(R.string.password_error)
                                    }
                                    else -> {
                                        // 用户名不存在
                                        ToastHelper.showResource(R.string.account_not_exist)
                                    }
                                }
                            }
                        }
                        // On error only the dialog closes; no message is shown.
                        value.isError() -> LoadingDialog.dismiss()
                    }
                }
            })
    }

    /**
     * Works in two passes. With pendingToken set, updateRegId runs, and its observer clears the
     * token and calls back here. The second call runs requestPage, whose outcome the refreshState
     * observer handles.
     */
    private fun loadPenList() {
        if (pendingToken.isNotEmpty()) {
            // 更新Token
            userViewModel.updateRegId(pendingToken)
        } else {
            penListViewModel.requestPage()
        }
    }

    /**
     * Precondition: userEntity and its name and head are non-null, as set by handleMessage;
     * otherwise the !! operators throw.
     */
    private fun thirdPartyLogin() {
        userViewModel.loginThird(thirdPartyKey, thirdLoginType,
            userEntity!!.name!!, userEntity!!.head!!).observe(this,
            object : Observer<RequestState<UserEntity>> {
                override fun onChanged(value: RequestState<UserEntity>) {
                    when {
                        value.isLoading() -> LoadingDialog.show(this@LoginActivity)
                        value.isSuccess() -> {
                            LoadingDialog.dismiss()
                            value.data?.apply {
                                when {
                                    // Status 1 means a new account that still needs a phone. Any
                                    // other status logs in at once, with name, head and thirdKey
                                    // overwritten from the platform profile.
                                    status != 1 -> {
                                        name = userEntity!!.name
                                        head = userEntity!!.head
                                        thirdKey = userEntity!!.thirdKey
                                        UserSession.currentUser = this
                                        if (this@LoginActivity.regId.isNotEmpty() && this@LoginActivity.regId != this.regId) {
                                            pendingToken = this@LoginActivity.regId
                                        }
                                        // 第三方登录成功，加载笔列表
                                        loadPenList()
                                    }
                                    else -> {
                                        // The token is saved before binding, so the loadPenList
                                        // call in bindPhoneLauncher sends it.
                                        if (this@LoginActivity.regId.isNotEmpty() && this@LoginActivity.regId != this.regId) {
                                            pendingToken = this@LoginActivity.regId
                                        }
                                        // 新账号，绑定手机号
                                        bindPhoneLauncher.launch(BindPhoneActivity.newIntent(this@LoginActivity,
                                            thirdPartyKey, thirdLoginType, userEntity!!.name!!, userEntity!!.head!!))
                                    }
                                }
                            }
                        }
                        value.isError() -> LoadingDialog.dismiss()
                    }
                }
            }
        )
    }

    /**
     * Maps thirdLoginType to a platform; an unknown type gives null, so the platform calls are
     * skipped while the loading dialog still appears.
     */
    private fun authorizeThirdParty() {
        val platform = when(thirdLoginType) {
            "1" -> { ShareSDK.getPlatform(Wechat.NAME) }
            "2" -> { ShareSDK.getPlatform(QQ.NAME) }
            else -> { null }
        }
        // Results come back through onComplete, onError or onCancel on this activity.
        platform?.setPlatformActionListener(this)
        // Drops any stored authorization for the platform, so each tap asks the platform again.
        platform?.removeAccount(true)
        platform?.SSOSetting(true)
        platform?.showUser(null) // 引导授权
        thirdLoginPending = true
        LoadingDialog.show(this)
    }

    @Subscribe(tags = [Tag("close_page")], thread = EventThread.MAIN_THREAD)
    fun closePage(any: Any?) {
        finish()
    }

    override fun onPause() {
        super.onPause()
        PermissionManager.dispatchAction(listener)
    }

    /**
     * Returning from the platform app after authorization lands here. The 2-second check closes
     * the dialog only if handleMessage has not yet built a userEntity with a userId.
     */
    override fun onResume() {
        super.onResume()
        PermissionManager.requestAction(listener)
        if (thirdLoginPending) {
            // 三方授权，2秒后仍然未获取到用户信息，关闭加载框
            Handler().postDelayed({
                if (userEntity == null || userEntity?.userId == null) {
                    // 未获取到用户信息
                    LoadingDialog.dismiss()
                }
            }, 2000)
            thirdLoginPending = false
        }
    }

    /**
     * Each platform callback forwards to handleMessage through UIHandler with this activity as the
     * callback; success carries the Platform in obj.
     */
    override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
        val msg = Message()
        msg.what = MSG_SHARE_CREATE
        msg.obj = platform
        UIHandler.sendMessage(msg, this)
    }

    /**
     * Only a missing WeChat client sends a message; other errors leave the dialog to the onResume
     * timeout.
     */
    override fun onError(platform: Platform?, i: Int, error: Throwable?) {
        if (error is WechatClientNotExistException) {
            UIHandler.sendEmptyMessage(MSG_WECHAT_ERROR, this)
        }
    }

    /**
     * Only action code 8 sends the cancel message.
     */
    override fun onCancel(platform: Platform?, i: Int) {
        // 获取用户信息被取消
        if (i == 8) {
            UIHandler.sendEmptyMessage(MSG_SHARE_AUTH, this)
        }
    }

    /**
     * Handles the three MSG codes and returns false in every case.
     */
    override fun handleMessage(msg: Message?): Boolean {
        when (msg?.what) {
            MSG_WECHAT_ERROR -> {
                // 未找到微信客户端
                LoadingDialog.dismiss()
                ToastHelper.showResource(R.string.WechatClientNotExistException)
            }
            MSG_SHARE_AUTH -> {
                // 取消登录
                LoadingDialog.dismiss()
            }
            // Builds userEntity from the platform's stored data. QQ uses userId as the key, while
            // WeChat reads "openid". Server login starts only when both type and key are
            // non-empty; otherwise the values are logged.
            MSG_SHARE_CREATE -> {
                // 授权成功
                val platform = msg.obj as Platform
                val db = platform.db
                userEntity = UserEntity(db.userId)
                userEntity?.name = db.userName

                if (thirdLoginType == "2") {
                    userEntity?.thirdKey = db.userId
                    thirdPartyKey = db.userId
                } else {
                    userEntity?.thirdKey = db.get("openid")
                    thirdPartyKey = db.get("openid")
                }
                userEntity?.head = db.userIcon
                userEntity?.apply {
                    if (thirdLoginType.isNotEmpty() && thirdPartyKey.isNotEmpty()) {
                        // 向后台注册并登录
                        thirdPartyLogin()
                    } else {
                        Logger.logError("Alex", "Third login loginType: " +
                                thirdLoginType + "--thirdKey: " + thirdPartyKey)
                    }
                }
            }
        }
        return false
    }

    /**
     * Password mode checks phone format, a non-empty password and the checkbox, in that order; the
     * first failing check shows its message and stops.
     */
    private fun validateAndLogin() {
        val phone = et_phone.text.toString().replace(" ", "")
        if (!PhoneValidator.isValidPhone("+86", phone)) {
            ToastHelper.showResource(R.string.phone_error_tip)
            showKeyboard(et_phone)
        } else if (et_password.length() == 0) {
            ToastHelper.showResource(R.string.please_input_password)
        } else if (!checkbox.isChecked) {
            ToastHelper.showResource(R.string.login_protocol_no_selected)
        } else {
            loginWithPassword()
        }
    }

    /**
     * Cancelling the timer stops onTick from updating views after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        RxBus.get().unregister(this)
    }

    /**
     * Any running timer is cancelled first, so only one counts down. It runs 60000 ms with 1000 ms
     * ticks and shows whole seconds left, e.g. 59999 ms gives "59s". The button stays disabled
     * until onFinish restores the label.
     */
    private fun startCountDown() {
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                tv_get_code.setText(R.string.send_verification_code)
                tv_get_code.isEnabled = true
            }

            override fun onTick(millisUntilFinished: Long) {
                tv_get_code.text = "${millisUntilFinished / 1000}s"
                tv_get_code.isEnabled = false
            }
        }.start()
    }

    /**
     * View.FOCUSABLE and the int focusable setter exist only from API 26, hence the version check.
     * The keyboard is shown 100 ms later on the main dispatcher, after the focus request.
     */
    private fun showKeyboard(editText: AppCompatEditText) {
        if (Build.VERSION.SDK_INT >= 26) {
            editText.focusable = View.FOCUSABLE
        }
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            KeyboardHelper.showKeyboard(editText)
        }
    }

    /**
     * MSG values are UIHandler message codes and TYPE values are SMS result types from the
     * listener; the two sets never meet, so the value 2 appears in both.
     */
    companion object {
        private const val MSG_SHARE_AUTH = 0
        private const val MSG_WECHAT_ERROR = 1
        private const val MSG_SHARE_CREATE = 2
        private const val TYPE_GET_VERIFICATION_CODE = 2
        private const val TYPE_SUBMIT_VERIFICATION_CODE = 3
    }
}
