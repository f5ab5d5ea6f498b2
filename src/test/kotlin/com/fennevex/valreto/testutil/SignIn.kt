package com.fennevex.valreto.testutil

import app.classroom.UserRepository
import app.util.UserSession
import com.fennevex.valreto.room.bean.UserEntity

/**
 * Logs in on the backend stand-in through the app's own UserRepository and keeps the user the way
 * LoginActivity does. The seeded teacher by default; an empty password logs in by SMS code, which
 * signs up an unknown number.
 */
fun signIn(phone: String = "13800000001", password: String = "teach2024"): UserEntity {
    UserSession.logout()
    val state = UserRepository().login(phone, password)
    StubServers.idleUntil("log-in") { state.value?.isLoading() == false }
    return state.value!!.data!!.also {
        it.phone = phone
        UserSession.currentUser = it
    }
}
