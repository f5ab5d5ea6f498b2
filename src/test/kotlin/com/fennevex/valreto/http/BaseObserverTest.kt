/*
 * Checks how BaseObserver reacts to backend error codes by running repository calls against the
 * stub servers and reading the toast each call shows through toastOf. One test covers an unknown
 * session token, which must log out and restart MainActivity. The other covers classroom join
 * errors, which show a message but keep the user signed in.
 */
package com.fennevex.valreto.http

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import app.classroom.ClassroomRepository
import app.classroom.UserRepository
import app.load.state.RequestState
import app.util.UserSession
import com.fennevex.valreto.R
import com.fennevex.valreto.model.UserInfoBean
import com.fennevex.valreto.room.bean.UserEntity
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.signIn
import com.fennevex.valreto.testutil.toastOf
import com.fennevex.valreto.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** BaseObserver's answers to the backend's error codes, as the user meets them. */
@RunWith(RobolectricTestRunner::class)
class BaseObserverTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun aSessionTheServerDoesNotKnowLogsOutAndReopensMain() {
        // Logging out first stops a session from an earlier test carrying over; the token set next
        // was never issued by the stub server.
        UserSession.logout()
        UserSession.currentUser = UserEntity("200001").apply { token = "never-issued" }
        val toast = toastOf { UserRepository().loadUserInfo(MutableLiveData<RequestState<UserInfoBean>>()) }
        assertEquals(app.getString(R.string.network_error_1122), toast)
        assertFalse(UserSession.isLoggedIn())
        // The main looper is advanced by 300 ms before the started activity is read, so the
        // restart does not have to happen within the request itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        // The mask checks only the CLEAR_TASK bit; other intent flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun otherCodesShowTheirOwnMessageOrTheBusinessError() {
        signIn("13900000002", "")
        val missing = ClassroomRepository()
        assertEquals(app.getString(R.string.network_error_1303), toastOf { missing.joinClass("999", "") })
        // 1305 (wrong classroom password) has no message of its own.
        assertEquals(app.getString(R.string.business_error), toastOf { missing.joinClass("880000001", "1357") })
        // Neither join error logs the user out, unlike the unknown-session case.
        assertTrue(UserSession.isLoggedIn())
    }
}
