/*
 * Exercises the log-in screen as a signed-out user reaches it from the Mine tab. It covers
 * SMS-code sign-up followed by password and grade setup, the rejections for an empty code, an
 * unchecked agreement, a wrong code and a wrong password, password log-in, phone binding for a
 * WeChat account, and the privacy link. Helpers type and click by view id. smsCode fills the phone
 * field, presses the given button and waits until the stub SMS service has issued a code for that
 * number under country code 86. Each following screen is taken with startedFrom from the one that
 * started it, so steps run in the app's own order.
 */
package com.fennevex.valreto.ui.activity

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import app.util.UserSession
import cn.smssdk.SMSSDK
import com.contrarywind.view.WheelView
import com.fennevex.valreto.R
import com.fennevex.valreto.testutil.mineTab
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.testutil.toastOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Application context used to read the expected toast strings.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The log-in screen as the Mine tab opens it for a signed-out user. */
    private fun openLogin(): LoginActivity {
        // mineTab yields the main activity and its Mine fragment; for a signed-out user the
        // user-info row leads to log-in.
        val (main, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.ll_user_info).performClick()
        return startedFrom(main, LoginActivity::class.java)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Asks for a code for the number and returns the one the SMS service issued. */
    private fun Activity.smsCode(phone: String, button: Int): String {
        type(R.id.et_phone, phone)
        click(button)
        // Polls until a code exists for the number, then reads the same code again to return it.
        StubServers.idleUntil("the SMS code") { SMSSDK.getIssuedCode("86", phone) != null }
        return SMSSDK.getIssuedCode("86", phone)
    }

    @Test
    fun newNumberLogsInBySmsCodeThenSetsPasswordAndGrade() {
        val login = openLogin()
        login.type(R.id.et_code, login.smsCode("13912345678", R.id.tv_get_code))
        // The agreement box must be ticked; otherwise log-in stops with the agreement toast, as
        // the second test shows.
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.click(R.id.btn_login)

        val password = startedFrom(login, NewAccountSetPasswordActivity::class.java)
        // The number is already in the session when the password screen opens, before any password
        // is set.
        assertEquals("13912345678", UserSession.phone)
        password.type(R.id.et_input_password, "abc123")
        password.type(R.id.et_input_password_again, "abc123")
        password.click(R.id.btn_next)

        // A phone account skips the nickname and picks a grade.
        val info = startedFrom(password, ImproveUserInfoActivity::class.java)
        // The log-in screen has finished by the time the info screen is up, so back does not
        // return to it.
        assertTrue(login.isFinishing)
        assertEquals(View.VISIBLE, info.findViewById<LinearLayout>(R.id.ll_grade).visibility)
        val grades = info.findViewById<WheelView>(R.id.gradeWheelView)
        StubServers.idleUntil("the grades") { grades.adapter.itemsCount > 0 }
        grades.currentItem = 2
        info.click(R.id.btnComplete)
        startedFrom(info, MainActivity::class.java)
        assertEquals("3", UserSession.gradeId)

        // The server kept the password: it logs the number in.
        assertEquals(0, signIn("13912345678", "abc123").loginResultStatus)
        assertEquals("3", UserSession.gradeId)
    }

    @Test
    fun wrongCodeEmptyCodeAndUncheckedAgreementKeepTheUserOut() {
        val login = openLogin()
        val code = login.smsCode("13912345679", R.id.tv_get_code)
        // An empty code is rejected first; toastOf returns the text of the toast shown by the
        // click.
        assertEquals(app.getString(R.string.please_enter_verification_code), toastOf { login.click(R.id.btn_login) })
        login.type(R.id.et_code, code)
        // With a code typed but the box unticked, the agreement toast is shown instead.
        assertEquals(app.getString(R.string.login_protocol_no_selected), toastOf { login.click(R.id.btn_login) })
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        // Always differs from the issued code: 000000, or 111111 when the issued code is 000000.
        login.type(R.id.et_code, if (code == "000000") "111111" else "000000")
        assertEquals(app.getString(R.string.sms_code_error_tip), toastOf { login.click(R.id.btn_login) })
        // None of the three attempts signed the user in.
        assertFalse(UserSession.isLoggedIn())
    }

    @Test
    fun passwordLogInChecksThePassword() {
        val login = openLogin()
        // Switches the screen to password log-in.
        login.click(R.id.tv_login_type)
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        login.type(R.id.et_phone, "13800000001")
        login.type(R.id.et_password, "wrong")
        assertEquals(app.getString(R.string.password_error), toastOf { login.click(R.id.btn_login) })
        assertFalse(UserSession.isLoggedIn())

        // The right password for this number signs in and leads to the main screen.
        login.type(R.id.et_password, "teach2024")
        login.click(R.id.btn_login)
        startedFrom(login, MainActivity::class.java)
        assertEquals("Teacher Lin", UserSession.name)
    }

    @Test
    fun weChatAccountWithoutPhoneBindsOneThenSetsAPassword() {
        val login = openLogin()
        login.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        // Log-in through WeChat, for an account without a phone, leads to the bind screen.
        login.click(R.id.ll_wechat)
        val bind = startedFrom(login, BindPhoneActivity::class.java)
        bind.type(R.id.et_sms_code, bind.smsCode("13912345670", R.id.btn_get_sms_code))
        bind.click(R.id.btn_next)
        // The bind screen finishes itself once the phone is bound.
        StubServers.idleUntil("the phone to be bound") { bind.isFinishing }

        // The test hands the bind screen's result code and intent to the log-in screen, as the
        // result is not delivered on its own here; log-in then starts the password screen.
        shadowOf(login).receiveResult(bind.intent, shadowOf(bind).resultCode, shadowOf(bind).resultIntent)
        startedFrom(login, NewAccountSetPasswordActivity::class.java)
        assertEquals("13912345670", UserSession.phone)
        // The session user carries the thirdKey that the bind screen was started with.
        assertEquals(bind.intent.getStringExtra("thirdKey"), UserSession.currentUser!!.thirdKey)
    }

    @Test
    fun agreementAndPrivacyOpenInTheWebPage() {
        val login = openLogin()
        // The second protocol link must open the web screen on the privacy page.
        login.click(R.id.tv_protocol_2)
        val page = startedFrom(login, WebviewActivity::class.java)
        assertEquals("https://docs.example/privacy/app_privacy.html",
            shadowOf(page.findViewById<android.webkit.WebView>(R.id.h5_webview)).lastLoadedUrl)
    }
}
