/*
 * Backs a classroom screen's member and authority controls through one MemberRepository. A keyword
 * written to memberSearchKeyword drives two searches at once: all members, and members other than
 * the sponsor. Each search is mapped to a repository LiveData and flattened by switchMap. The
 * other methods send authority, state and close requests, reading the classroom or sponsor id from
 * CourseState at call time.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import app.classroom.MemberRepository
import app.load.state.RequestState
import app.util.CourseState
import com.fennevex.valreto.model.ClassroomAuthorityInfo

class ClassResourceModelView(application: Application) : AndroidViewModel(application) {

    private val repository = MemberRepository(application)

    /**
     * Public and mutable, so a direct write starts both searches the same way searchMember does.
     */
    val memberSearchKeyword = MutableLiveData<String>()
    private val memberSearchResult = Transformations.map(memberSearchKeyword) {
        repository.searchMembers(it)
    }

    val memberSearchList = Transformations.switchMap(memberSearchResult) { result -> result }
    val memberList = repository.getAllMembers()

    /**
     * Runs after repository and the fields above it are set, but before
     * memberSearchNoTeacherResult, so moving repository below this block would leave it unset
     * here.
     */
    init {
        repository.getMembersWithoutUid(CourseState.instance.sponsorId)
    }

    private val memberSearchNoTeacherResult = Transformations.map(memberSearchKeyword) {
        repository.searchMembersWithoutUid(it, CourseState.instance.sponsorId)
    }

    val memberSearchNoTeacherList = Transformations.switchMap(memberSearchNoTeacherResult) { result -> result }

    /**
     * Created here and handed to the repository by loadClassroomInfo and closeClassroom
     * respectively.
     */
    val classroomInfoState = MutableLiveData<RequestState<Any>>()
    val closeState = MutableLiveData<RequestState<Any>>()

    fun setMemberAuthority(
        sponsorId: String,
        classroomId: String,
        memberId: String,
        authorityType: Int,
        authorityValue: Int
    ) {
        repository.setMemberAuthority(
            sponsorId,
            classroomId,
            memberId,
            authorityType,
            authorityValue
        )
    }


    fun getClassroomAuthority(): MutableLiveData<RequestState<ClassroomAuthorityInfo>> =
        repository.fetchClassroomAuthority(CourseState.instance.classroomId)

    fun saveClassroomState(classroomId: String, whiteBoardPage: Int, coursewarePage: Int, coursewareId: String): LiveData<RequestState<Any>> {
        return repository.saveClassroomState(classroomId, whiteBoardPage, coursewarePage, coursewareId)
    }

    /**
     * Always uses authority type 1.
     */
    fun setAllVoiceAuthority(value: Int) {
        setClassroomAuthority(1, value)
    }

    fun setClassroomAuthority(authorityType: Int, authorityValue: Int) {
        repository.setClassroomAuthority(
            CourseState.instance.classroomId,
            authorityType,
            authorityValue
        )
    }

    /**
     * Passes closeState so its observers see the outcome.
     */
    fun closeClassroom(classroomId: String) {
        repository.closeClassroom(closeState, classroomId)
    }

    fun loadMembers(classroomId: String) {
        repository.cacheMembers(classroomId)
    }

    /**
     * postValue lets this run off the main thread; the searches start once the value is delivered.
     */
    fun searchMember(searchKey: String) {
        memberSearchKeyword.postValue(searchKey)
    }

    fun loadClassroomInfo(classroomId: String) {
        // Passes classroomInfoState so its observers see the outcome.
        repository.loadClassroomInfo(classroomInfoState, classroomId)
    }
}
