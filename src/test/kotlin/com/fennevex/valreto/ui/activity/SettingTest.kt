/*
 * Robolectric tests cover the settings screen reached from the Mine tab, for a guest and for
 * signed-in users. confirm clicks a setting, lets the looper attach the visible CommDialog and
 * presses its right button, which is the path that clear cache, logout and account deletion share.
 * The guest test also walks through the update dialog, the user agreement page and the switch to
 * Chinese. The other tests check, on the server side, the password change, logout and account
 * deletion.
 */
package com.fennevex.valreto.ui.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.util.AppHelper
import app.util.UserSession
import cn.smssdk.SMSSDK
import com.fennevex.valreto.R
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.mineTab
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.startedFrom
import com.fennevex.valreto.ui.dialog.AppUpdateDialog
import com.fennevex.valreto.views.CommDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The language test restarts the app in Chinese, so every test ends by switching the language
     * back to English.
     */
    @After
    fun english() = AppHelper.getCurrentLanguage("en")

    private fun openSetting(): SettingActivity {
        val (main, mine) = mineTab()
        mine.requireView().findViewById<View>(R.id.iv_setting).performClick()
        return startedFrom(main, SettingActivity::class.java)
    }

    private fun SettingActivity.confirm(button: Int) {
        findViewById<View>(button).performClick()
        shadowOf(mainLooper).idle()
        // single with isVisible picks the dialog just shown, even if hidden CommDialog fragments
        // remain in the manager.
        supportFragmentManager.fragments.filterIsInstance<CommDialog>().single { it.isVisible }
            .requireView().findViewById<View>(R.id.comm_dialog_right_btn).performClick()
    }

    @Test
    fun languageCacheUpdateAndAgreementsForAGuest() {
        // A 4096-byte file in the cache dir makes the cache size read 4096 / 1024 = 4.00KB;
        // clearing must delete it and show 0B.
        val cached = File(app.cacheDir, "old.bin").apply { writeBytes(ByteArray(4096)) }
        val fresh = openSetting()
        // A guest has no account section.
        assertEquals(View.GONE, fresh.findViewById<View>(R.id.layout_account).visibility)
        assertEquals("4.00KB", fresh.findViewById<TextView>(R.id.tv_cache_size).text.toString())
        fresh.confirm(R.id.ll_clear_cache)
        assertFalse(cached.exists())
        assertEquals("0B", fresh.findViewById<TextView>(R.id.tv_cache_size).text.toString())

        // The red point appears once the version check reports a newer release, and only then does
        // the update item open an AppUpdateDialog.
        StubServers.idleUntil("the version check") { fresh.findViewById<View>(R.id.red_point).visibility == View.VISIBLE }
        fresh.findViewById<View>(R.id.ll_check_update).performClick()
        shadowOf(fresh.mainLooper).idle()
        assertEquals(1, fresh.supportFragmentManager.fragments.filterIsInstance<AppUpdateDialog>().size)

        fresh.findViewById<View>(R.id.ll_user_agreement).performClick()
        assertTrue(startedFrom(fresh, WebviewActivity::class.java).intent.getStringExtra("url_key")!!.endsWith("user_agreement.html"))

        fresh.findViewById<View>(R.id.ll_language_setting).performClick()
        val language = startedFrom(fresh, LanguageSettingActivity::class.java)
        language.findViewById<View>(R.id.ll_language_chinese).performClick()
        // peek leaves the intent queued, so startedFrom can still take the restarted MainActivity
        // after its new-task and clear-task flags are checked.
        val restarted = shadowOf(language).peekNextStartedActivity()
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restarted.flags)
        val main = startedFrom(language, MainActivity::class.java)
        assertEquals("zh", main.resources.configuration.locales[0].language)
        assertEquals("我的", main.findViewById<BottomNavigationView>(R.id.navigation_bottom).menu.findItem(R.id.mine).title.toString())
    }

    @Test
    fun signedInUserSetsAPasswordAndLogsOut() {
        signIn("13700000004", "")
        val setting = openSetting()
        val state = setting.findViewById<TextView>(R.id.tv_not_set)
        StubServers.idleUntil("the password state") { state.text == app.getString(R.string.not_set) }

        setting.findViewById<View>(R.id.ll_login_password).performClick()
        val password = startedFrom(setting, SetPasswordActivity::class.java)
        assertEquals("13700000004", password.findViewById<EditText>(R.id.et_phone).text.toString().replace(" ", ""))
        password.findViewById<View>(R.id.btn_get_sms_code).performClick()
        // The code is read back from SMSSDK once it has been issued for country code 86 and the
        // signed-in number.
        StubServers.idleUntil("the SMS code") { SMSSDK.getIssuedCode("86", "13700000004") != null }
        password.findViewById<EditText>(R.id.et_sms_code).setText(SMSSDK.getIssuedCode("86", "13700000004"))
        password.findViewById<EditText>(R.id.et_input_password).setText("pw1234")
        password.findViewById<EditText>(R.id.et_input_password_again).setText("pw1234")
        password.findViewById<View>(R.id.btn_next).performClick()
        StubServers.idleUntil("the new password") { password.isFinishing }
        // The finished password screen's result is handed to the settings screen by hand, and the
        // settings screen then shows the password as set.
        shadowOf(setting).receiveResult(password.intent, shadowOf(password).resultCode, null)
        assertEquals(app.getString(R.string.password_set), state.text)

        setting.confirm(R.id.btn_logout)
        assertFalse(UserSession.isLoggedIn())
        assertTrue(setting.isFinishing)
        // After logout, signing in again with the new password must succeed with status 0.
        assertEquals(0, signIn("13700000004", "pw1234").loginResultStatus)
    }

    @Test
    fun deletingTheAccountEndsItsSessionOnTheServer() {
        signIn("13700000005", "")
        val userId = UserSession.userId
        val token = UserSession.token
        val setting = openSetting()
        setting.confirm(R.id.btn_del_account)
        StubServers.idleUntil("the account to go") { setting.isFinishing }
        assertFalse(UserSession.isLoggedIn())
        // The saved id and token are sent directly to the backend; error code 1122 shows that the
        // server no longer accepts that session.
        val answer = URL("${StubServers.backendUrl}account/user/get/?userId=$userId&token=$token").readText()
        assertTrue(answer, answer.contains("\"errorCode\":1122"))
    }
}
