/*
 * Checks the app's repositories against the local backend whose address StubServers sets. Each
 * test first logs in with signIn, so UserSession holds a user and token. A repository call returns
 * LiveData, which the test pumps through StubServers.idleUntil until it stops loading, then reads
 * the result or the session.
 */
package com.fennevex.valreto.http

import androidx.lifecycle.MutableLiveData
import app.classroom.ApiRepository
import app.classroom.UserRepository
import app.load.state.RequestState
import app.util.UserSession
import com.fennevex.valreto.model.UserInfoBean
import com.fennevex.valreto.paging.repository.PenListRepository
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.backend.BackendServer

/** The repositories through the app's own ApiClient, on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    @Test
    fun logInKeepsTheUserThatUserSessionReadsBack() {
        // signIn stores the returned user as UserSession's current user, so these asserts check
        // that each getter reads that same user back, token included.
        val user = signIn()
        assertTrue(UserSession.isLoggedIn())
        assertEquals("200001", UserSession.userId)
        assertEquals("Teacher Lin", UserSession.name)
        assertEquals(user.token, UserSession.token)
        assertEquals("13800000001", UserSession.phone)
    }

    @Test
    fun aPenQueriedOnTheServerFillsThePagedPenList() {
        signIn()
        // Only the end of loading is awaited here. The effect of the pen query is checked in the
        // pen table that the paged list reads, not in its own result.
        val bind = ApiRepository().getPenBind("C0:FF:EE:00:00:01")
        StubServers.idleUntil("pen query") { bind.value?.isLoading() == false }
        val listing = PenListRepository(ValreToDatabase.getInstance(RuntimeEnvironment.getApplication()).penDao()).getData(10)
        // An empty observer makes the LiveData active; without one the paged list does not load
        // and its value stays null.
        listing.pagedList.observeForever { }
        StubServers.idleUntil("pen list") { listing.pagedList.value?.isNotEmpty() == true }
        assertTrue(listing.pagedList.value!!.any { it.penMac == "C0:FF:EE:00:00:01" })
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallRepeated() {
        // A lifetime of -1 makes the token returned at log-in already expired. The finally
        // restores a two-hour lifetime even if signIn throws, because BackendServer is shared by
        // every later test.
        BackendServer.tokenLifetimeMillis = -1
        val user = try { signIn() } finally { BackendServer.tokenLifetimeMillis = 2 * 60 * 60 * 1000L }
        val info = MutableLiveData<RequestState<UserInfoBean>>()
        UserRepository().loadUserInfo(info)
        StubServers.idleUntil("user info") { info.value?.isLoading() == false }
        // The call succeeds although the stored token had expired, and the session token changes:
        // the refreshed token was kept in UserSession before the call was repeated.
        assertEquals("Teacher Lin", info.value!!.data!!.name)
        assertNotEquals(user.token, UserSession.token)
    }
}
