/*
 * Wraps classroom requests to a remote API and a local Room member cache. Each network call goes
 * through ApiCall.execute with the session token, and most also send the session user id. Results
 * are reported as RequestState values in LiveData: loading is set at once, then success or error
 * is posted from the callbacks. cacheMembers fills the member table, and the paged query methods
 * read it back, so their lists show only what has been cached. Some methods return their LiveData,
 * while loadClassroomInfo and closeClassroom fill one the caller passes in.
 */
package app.classroom

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData
import app.http.client.ApiClient
import app.load.state.RequestState
import app.util.ApiCall
import app.util.UserSession
import com.fennevex.valreto.model.ClassroomAuthorityInfo
import com.fennevex.valreto.room.ValreToDatabase
import com.fennevex.valreto.room.bean.MemberInfoEntity

class MemberRepository(application: Application) {
    /**
     * The Room database is looked up once per repository from the application, and the member
     * methods share it.
     */
    private val database = ValreToDatabase.getInstance(application)

    fun fetchClassroomAuthority(classroomId: String): MutableLiveData<RequestState<ClassroomAuthorityInfo>> {
        val result = MutableLiveData<RequestState<ClassroomAuthorityInfo>>()
        // LiveData.setValue must run on the main thread, so this method must be called there, and
        // observers see loading before any result.
        result.value = RequestState.loading()
        // The callbacks use postValue, which can be called from any thread, so they work whichever
        // thread ApiCall runs them on.
        ApiCall.execute(
            ApiClient.getInstance().requestApi.getClassroomAuthority(UserSession.userId, UserSession.token, classroomId),
            success = { result.postValue(RequestState.success(it.result)) },
            fail = { result.postValue(RequestState.error(it.message)) })
        return result
    }

    /**
     * Nothing is returned or reported: a failure is dropped, and a null result or null membersInfo
     * skips the insert.
     */
    fun cacheMembers(classroomId: String) {
        ApiCall.execute(
            ApiClient.getInstance().requestApi.getMembers(UserSession.userId, UserSession.token, classroomId),
            success = {
                it.result?.membersInfo?.let {memberInfoList ->
                    database.memberInfoDao().insert(memberInfoList)
                }
            },
            fail = {}
        )
    }

    fun searchMembers(keyword: String): LiveData<PagedList<MemberInfoEntity>> {
        // Config(30) sets a page size of 30 items, so the PagedList loads rows from the DAO query
        // thirty at a time.
        return database.memberInfoDao().search(keyword).toLiveData(Config(30))
    }

    fun getMembersWithoutUid(uid: String): LiveData<PagedList<MemberInfoEntity>> {
        // Uses the same paging setup as searchMembers, applied to the getAllWithoutUid query.
        return database.memberInfoDao().getAllWithoutUid(uid).toLiveData(Config(30))
    }

    fun getAllMembers(): LiveData<PagedList<MemberInfoEntity>> {
        return database.memberInfoDao().getAll().toLiveData(Config(30))
    }

    fun searchMembersWithoutUid(keyword: String, uid: String): LiveData<PagedList<MemberInfoEntity>> {
        return database.memberInfoDao().searchWithoutUid(keyword, uid).toLiveData(Config(30))
    }

    fun setMemberAuthority(sponsorId: String, classroomId: String, memberId: String, authorityType: Int, authorityValue: Int) {
        val resource: MutableLiveData<RequestState<Any>> = MutableLiveData()
        resource.value = RequestState.loading()
        // sponsorId is sent in the user-id position where the other calls send UserSession.userId,
        // while the token still comes from the session.
        ApiCall.execute(
            ApiClient.getInstance().requestApi.setMemberAuthority(sponsorId, UserSession.token, classroomId, memberId, authorityType, authorityValue),
            success = {
                resource.postValue(RequestState.success(it.result))
            },
            fail = { resource.postValue(RequestState.error(it.message)) }
        )
    }



    fun loadClassroomInfo(data: MutableLiveData<RequestState<Any>>, classroomId: String) {
        // The caller owns data and may reuse it across calls, and this line requires the main
        // thread.
        data.value = RequestState.loading()
        ApiCall.execute(
            ApiClient.getInstance().requestApi.getClassroomInfo(UserSession.userId, UserSession.token, classroomId),
            success = {
                data.postValue(RequestState.success(it.result))
            },
            fail = { data.postValue(RequestState.error(it.message)) }
        )
    }


    fun saveClassroomState(classroomId: String, whiteBoardPage: Int, coursewarePage: Int, coursewareId: String): LiveData<RequestState<Any>> {
        val resource: MutableLiveData<RequestState<Any>> = MutableLiveData()
        resource.value = RequestState.loading()
        // For example, whiteBoardPage 3 with coursewarePage -1 sends only userId, token,
        // classroomId and whiteBoardPage "3", and coursewareId is ignored.
        val params = HashMap<String, String>()
        params["userId"] = UserSession.userId
        params["token"] = UserSession.token
        params["classroomId"] = classroomId
        params["whiteBoardPage"] = whiteBoardPage.toString()
        // Courseware fields are only sent when a courseware page is given (-1 means none)
        if (coursewarePage != -1) {
            params["coursewarePage"] = coursewarePage.toString()
            params["coursewareId"] = coursewareId
        }
        ApiCall.execute(
            ApiClient.getInstance().requestApi.saveClassroomState(params),
            success = {
                resource.postValue(RequestState.success(it.result))
            },
            fail = { resource.postValue(RequestState.error(it.message)) }
        )
        // The LiveData is returned while still loading, and the callbacks update it later.
        return resource
    }

    fun setClassroomAuthority(classroomId: String, authorityType: Int, authorityValue: Int) {
        val resource: MutableLiveData<RequestState<Any>> = MutableLiveData()
        resource.value = RequestState.loading()
        // The session user id and token authenticate this request, unlike setMemberAuthority,
        // which sends sponsorId.
        ApiCall.execute(
            ApiClient.getInstance().requestApi.setClassroomAuthority(UserSession.userId, UserSession.token, classroomId, authorityType, authorityValue),
            success = {
                resource.postValue(RequestState.success(it.result))
            },
            fail = {
                resource.postValue(RequestState.error(it.message))
            }
        )
    }

    /**
     * Closes the classroom whose id is passed as classroomId. The session user's own id and token
     * authenticate the request.
     */
    fun closeClassroom(data: MutableLiveData<RequestState<Any>>, classroomId: String) {
        // As in loadClassroomInfo, the caller supplies the LiveData, and this method must be
        // called on the main thread.
        data.value = RequestState.loading()
        ApiCall.execute(
            ApiClient.getInstance().requestApi.closeClassroom(UserSession.userId, UserSession.token, classroomId),
            success = {
                data.postValue(RequestState.success(it.result))
            },
            fail = { data.postValue(RequestState.error(it.message)) }
        )
    }
}
