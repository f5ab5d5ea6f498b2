/*
 * Exposes user account operations to the UI by handing each one to UserRepository. Login, password
 * loading, third-party login and binding, and password updates return the repository's LiveData
 * directly. User info, teacher phone, profile updates and logout instead write into four
 * MutableLiveData fields this view model owns. Callers get those fields through the get...State
 * methods and must observe them to see results. Every single-field profile change goes through
 * updateUser.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.classroom.UserRepository
import app.load.state.RequestState
import com.fennevex.valreto.model.PasswordBean
import com.fennevex.valreto.model.TeacherPhoneBean
import com.fennevex.valreto.model.UserInfoBean
import com.fennevex.valreto.room.bean.UserEntity

class UserViewModel(application: Application) : AndroidViewModel(application) {
    private val userRepository = UserRepository()

    /**
     * One instance per view model, so repeated fetches report into the same LiveData and observers
     * keep seeing the latest state.
     */
    private val userInfoState = MutableLiveData<RequestState<UserInfoBean>>()
    private val teacherPhoneState = MutableLiveData<RequestState<TeacherPhoneBean>>()
    /**
     * Shared by every profile update, so a grade change and a name change report through this one
     * state and an observer cannot tell them apart.
     */
    private val updateState = MutableLiveData<RequestState<Any>>()
    private val logoutState = MutableLiveData<RequestState<Any>>()

    /**
     * Returns the LiveData the repository gives for this call; nothing about the login is kept in
     * the view model.
     */
    fun login(phone: String, password: String): LiveData<RequestState<UserEntity>> {
        return userRepository.login(phone, password)
    }

    /**
     * Hands out the mutable object itself, not a read-only LiveData, so callers are also able to
     * set values into it.
     */
    fun getLogoutState(): MutableLiveData<RequestState<Any>> {
        return logoutState
    }

    fun getUpdateState(): MutableLiveData<RequestState<Any>> {
        return updateState
    }

    fun getPassword(): LiveData<RequestState<PasswordBean>> {
        return userRepository.loadPassword()
    }

    fun getUserInfoState(): MutableLiveData<RequestState<UserInfoBean>> {
        return userInfoState
    }

    fun getTeacherPhoneState(): MutableLiveData<RequestState<TeacherPhoneBean>> {
        return teacherPhoneState
    }

    fun bindThirdPhone(thirdKey: String, thirdType: String, phone: String): LiveData<RequestState<UserEntity>> {
        return userRepository.bindThirdPhone(thirdKey, thirdType, phone)
    }

    fun loginThird(thirdKey: String, thirdType: String, name: String, headUrl: String): LiveData<RequestState<UserEntity>> {
        return userRepository.loginThird(thirdKey, thirdType, name, headUrl)
    }

    /**
     * Each single-field update passes empty strings for the other five fields; the argument order
     * is grade, head, name, birthday, gender, regId.
     */
    fun updateGender(gender: String) {
        updateUser("", "", "", "", gender, "")
    }

    /**
     * Grade is the first of the six positions, so only that argument is filled.
     */
    fun updateGrade(grade: String) {
        updateUser(grade, "", "", "", "", "")
    }

    fun updateHead(head: String) {
        updateUser("", head, "", "", "", "")
    }

    fun fetchUserInfo() {
        userRepository.loadUserInfo(userInfoState)
    }

    fun fetchTeacherPhone() {
        userRepository.loadTeacherPhone(teacherPhoneState)
    }

    /**
     * regId takes the sixth and last position.
     */
    fun updateRegId(regId: String) {
        updateUser("", "", "", "", "", regId)
    }

    fun updateName(name: String) {
        updateUser("", "", name, "", "", "")
    }

    fun updatePassword(type: Int, password: String, phone: String): LiveData<RequestState<Any>> {
        return userRepository.updatePassword(type, password, phone)
    }

    /**
     * The result arrives in logoutState, observed through getLogoutState().
     */
    fun logout() {
        userRepository.logout(logoutState)
    }

    /**
     * Passes all six fields together with updateState to the repository in one call; the
     * single-field helpers fill just one position each.
     */
    fun updateUser(grade: String, head: String, name: String, birthday: String, gender: String, regId: String) {
        userRepository.updateProfile(updateState, grade, head, name, birthday, gender, regId)
    }

    /**
     * Birthday is the fourth argument in the order given above updateGender.
     */
    fun updateBirthday(birthday: String) {
        updateUser("", "", "", birthday, "", "")
    }
}
