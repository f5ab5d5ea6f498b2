/*
 * Covers the password reset screen, reached from the log-in screen's password mode through its
 * forgot-password link. fill sets all four fields in one call, so each attempt replaces the
 * previous one. requestCode asks the stub SMS service for a code and waits until one is issued for
 * the number. A reset counts as done when a later sign-in with the new password succeeds. A
 * rejected one shows a toast and leaves the screen open.
 */
package com.fennevex.valreto.ui.activity

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.util.UserSession
import cn.smssdk.SMSSDK
import com.fennevex.valreto.R
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.mineTab
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.testutil.toastOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PasswordTest {

    private val app = RuntimeEnvironment.getApplication()

    /** "Forgot password" on the log-in screen, in its password mode. */
    private fun openReset(): SetPasswordActivity {
        // Same path to the log-in screen as a signed-out user takes from the Mine tab.
        val (main, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.ll_user_info).performClick()
        val login = startedFrom(main, LoginActivity::class.java)
        // Switches to password mode before the forgot-password link is clicked.
        login.findViewById<View>(R.id.tv_login_type).performClick()
        login.findViewById<View>(R.id.tv_forget_password).performClick()
        return startedFrom(login, SetPasswordActivity::class.java)
    }

    private fun Activity.fill(phone: String, code: String, password: String, again: String) {
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<EditText>(R.id.et_sms_code).setText(code)
        findViewById<EditText>(R.id.et_input_password).setText(password)
        findViewById<EditText>(R.id.et_input_password_again).setText(again)
    }

    private fun Activity.requestCode(phone: String): String {
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<View>(R.id.btn_get_sms_code).performClick()
        StubServers.idleUntil("the SMS code") { SMSSDK.getIssuedCode("86", phone) != null }
        return SMSSDK.getIssuedCode("86", phone)
    }

    @Test
    fun forgottenPasswordIsResetWithTheSmsCode() {
        // Signs the number in once, then logs out, so the reset runs for a number the server
        // knows, with no session.
        signIn("13700000001", "")
        UserSession.logout()
        val reset = openReset()
        val code = reset.requestCode("13700000001")
        reset.fill("13700000001", code, "new2025", "new2025")
        reset.findViewById<View>(R.id.btn_next).performClick()
        // The screen finishes itself after a successful reset.
        StubServers.idleUntil("the reset") { reset.isFinishing }

        // Status 0 with the new password shows the server stored it.
        assertEquals(0, signIn("13700000001", "new2025").loginResultStatus)
    }

    @Test
    fun emptyFieldsUnequalPasswordsAndWrongCodeChangeNothing() {
        val reset = openReset()
        val next = reset.findViewById<View>(R.id.btn_next)
        // The empty code is rejected before any code has been requested.
        reset.fill("13800000001", "", "a1", "a1")
        assertEquals(app.getString(R.string.please_enter_verification_code), toastOf { next.performClick() })
        val code = reset.requestCode("13800000001")
        // A real code, but the two passwords differ.
        reset.fill("13800000001", code, "a1", "a2")
        assertEquals(app.getString(R.string.password_not_same), toastOf { next.performClick() })
        // Always a wrong code: 000000, or 111111 when the issued code is 000000.
        reset.fill("13800000001", if (code == "000000") "111111" else "000000", "a1", "a1")
        assertEquals(app.getString(R.string.sms_code_error_tip), toastOf { next.performClick() })
        assertFalse(reset.isFinishing)

        // After the three failed attempts, signIn with its default arguments still returns status
        // 0.
        assertEquals(0, signIn().loginResultStatus)
    }
}
