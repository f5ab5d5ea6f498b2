/*
 * Wraps the app's user-related HTTP calls as LiveData streams of RequestState: phone login,
 * third-party login, phone binding, profile, password, teacher phone and logout. Each method sets
 * the loading state synchronously with value, which LiveData only allows on the main thread. It
 * then enqueues a request through ApiCall and posts success or error from the callbacks with
 * postValue. Some methods build and return a fresh LiveData, while others write into one owned by
 * the caller. The login flows may chain a second request and copy its user info into the
 * UserEntity from the first response before posting.
 */
package app.classroom

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.http.client.ApiClient
import app.load.state.RequestState
import app.util.ApiCall
import app.util.UserSession
import com.fennevex.valreto.model.PasswordBean
import com.fennevex.valreto.model.TeacherPhoneBean
import com.fennevex.valreto.model.UserInfoBean
import com.fennevex.valreto.room.bean.UserEntity

class UserRepository {

    /**
     * Calls the gate's phone login first. Depending on its status, it either posts that entity
     * directly or asks the second API for session details keyed by the returned userId and the
     * same phone.
     */
    fun login(phone: String?, password: String?): LiveData<RequestState<UserEntity>> {
        val liveData = MutableLiveData<RequestState<UserEntity>>()
        liveData.value = RequestState.loading()
        ApiCall.enqueue(ApiClient.getInstance().requestApiGate.loginByPhone(phone, password), { loginRaw ->
            if (loginRaw.result != null) {
                // Only a status of exactly 2 skips the second request. Any other value, including
                // 0 or 1, goes on to loginUser.
                if (loginRaw.result!!.loginResultStatus == 2) {
                    liveData.postValue(RequestState.success(loginRaw.result))
                } else {
                    ApiCall.enqueue(ApiClient.getInstance().requestApi.loginUser(loginRaw.result!!.userId, phone), { loginRaw2 ->
                        val userInfoBean = loginRaw2.result
                        if (userInfoBean != null) {
                            // Mutates the first response's entity in place, so the posted object
                            // keeps the gate's fields plus token, refreshToken, gradeId, name and
                            // regId from the second call.
                            loginRaw.result!!.token = userInfoBean.token
                            loginRaw.result!!.refreshToken = userInfoBean.refreshToken
                            loginRaw.result!!.gradeId = userInfoBean.gradeId
                            loginRaw.result!!.name = userInfoBean.name
                            loginRaw.result!!.regId = userInfoBean.regId
                            liveData.postValue(RequestState.success(loginRaw.result))
                        } else {
                            // A response with no result is reported as an error with an empty
                            // message rather than through the failure callback, so observers
                            // cannot tell it apart by message.
                            liveData.postValue(RequestState.error(""))
                        }
                    }, {
                        liveData.postValue(RequestState.error(it.message))
                    })
                }
            } else {
                liveData.postValue(RequestState.error(""))
            }
        }, {
            liveData.postValue(RequestState.error(it.message))
        })
        return liveData
    }

    /**
     * The caller owns the LiveData. Each call first overwrites whatever state it held with
     * loading.
     */
    fun loadTeacherPhone(liveData: MutableLiveData<RequestState<TeacherPhoneBean>>) {
        liveData.value = RequestState.loading()
        // The request uses the userId and token stored in UserSession at the time of the call. They
        // are not read again when the callback runs.
        ApiCall.enqueue(ApiClient.getInstance().requestApi.getTeacherPhone(UserSession.userId, UserSession.token), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, {
            liveData.postValue(RequestState.error(it.message))
        })
    }

    /**
     * Posts success with response.result as given, so observers may receive a success whose data
     * is null. The login methods, by contrast, turn a missing result into an error.
     */
    fun loadUserInfo(liveData: MutableLiveData<RequestState<UserInfoBean>>) {
        liveData.value = RequestState.loading()
        ApiCall.enqueue(ApiClient.getInstance().requestApi.getUserInfo(UserSession.userId, UserSession.token), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, {
            liveData.postValue(RequestState.error(it.message))
        })
    }

    /**
     * The constant 1 is always sent as the third gate argument. name and headUrl are used only if
     * the second request runs.
     */
    fun loginThird(thirdKey: String?, thirdType: String?, name: String?, headUrl: String?): LiveData<RequestState<UserEntity>> {
        val liveData = MutableLiveData<RequestState<UserEntity>>()
        liveData.value = RequestState.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().requestApiGate.loginThird(thirdKey, thirdType, 1),
            { response ->
                if (response.result != null) {
                    // Here the check is the reverse of login's. A null status or any value other
                    // than 0 posts the gate entity as is, and only a status of exactly 0 triggers
                    // loginWithProfile.
                    if (response.result!!.status == null || response.result!!.status != 0) {
                        liveData.postValue(RequestState.success(response.result))
                    } else {

                        // The gate response's phone is asserted non-null here, so this path
                        // requires the gate to return one.
                        ApiCall.enqueue(ApiClient.getInstance().requestApi.loginWithProfile(response.result!!.userId, response.result!!.phone!!, name, headUrl),
                            {response1 ->
                                val userInfoBean = response1.result
                                if (userInfoBean != null) {
                                    response.result!!.token = userInfoBean.token
                                    response.result!!.refreshToken = userInfoBean.refreshToken
                                    response.result!!.gradeId = userInfoBean.gradeId
                                    response.result!!.name = userInfoBean.name
                                    response.result!!.regId = userInfoBean.regId
                                    liveData.postValue(RequestState.success(response.result))
                                } else {
                                    liveData.postValue(RequestState.error(""))
                                }
                            }, { liveData.postValue(RequestState.error(it.message)) })
                    }
                } else {
                    // Unlike the other login paths, a missing result passes the server's msg
                    // through as the error text.
                    liveData.postValue(RequestState.error(response.msg))
                }
            },
            {
                liveData.postValue(RequestState.error(it.message))

            }
        )
        return liveData
    }

    /**
     * Always chains loginUser once the gate returns a result, with no status check. It uses the
     * caller's phone argument rather than any phone in the response.
     */
    fun bindThirdPhone(thirdKey: String?, thirdType: String?, phone: String): LiveData<RequestState<UserEntity>> {
        val liveData = MutableLiveData<RequestState<UserEntity>>()
        liveData.value = RequestState.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().requestApiGate.bindThirdPhone(thirdKey, thirdType, 1, phone),
            { response ->
                if (response.result != null) {
                    ApiCall.enqueue(
                        ApiClient.getInstance().requestApi.loginUser(response.result!!.userId, phone),
                        { userResult ->
                            val userInfoBean = userResult.result
                            if (userInfoBean != null) {
                                response.result!!.token = userInfoBean.token
                                response.result!!.refreshToken = userInfoBean.refreshToken
                                response.result!!.gradeId = userInfoBean.gradeId
                                response.result!!.name = userInfoBean.name
                                response.result!!.regId = userInfoBean.regId
                                liveData.postValue(RequestState.success(response.result))
                            } else {
                                liveData.postValue(RequestState.error(""))
                            }
                        },
                        { liveData.postValue(RequestState.error(it.message)) })
                } else {
                    liveData.postValue(RequestState.error(""))
                }
            },
            {
                liveData.postValue(RequestState.error(it.message))
            })
        return liveData
    }

    /**
     * Sends only UserSession.userId to the gate, with no token, and posts whatever result comes
     * back as success.
     */
    fun loadPassword(): LiveData<RequestState<PasswordBean>> {
        val liveData = MutableLiveData<RequestState<PasswordBean>>()
        liveData.value = RequestState.loading()
        ApiCall.enqueue(ApiClient.getInstance().requestApiGate.getLoginPasswd(UserSession.userId),
            { response -> liveData.postValue(RequestState.success(response.result)) },
            { liveData.postValue(RequestState.error(it.message)) })
        return liveData
    }

    /**
     * type affects only which user id is sent. The password and phone are forwarded unchanged.
     */
    fun updatePassword(type: Int, password: String?, phone: String?): LiveData<RequestState<Any>> {
        val liveData = MutableLiveData<RequestState<Any>>()
        liveData.value = RequestState.loading()
        // For type 0 the string "0" is sent in place of the user id. Any other type sends
        // UserSession.userId.
        ApiCall.enqueue(ApiClient.getInstance().requestApiGate.updateLoginPasswd(if (type == 0) "0" else UserSession.userId, password, phone),
            { response -> liveData.postValue(RequestState.success(response.result)) },
            { liveData.postValue(RequestState.error(it.message))
            })
        return liveData
    }

    fun updateProfile(liveData: MutableLiveData<RequestState<Any>>, grade: String?, head: String?, name: String?, birthday: String?, gender: String?, regId: String?) {
        // Only fields with non-empty values go into the map. For example, grade "3" with all other
        // arguments "" sends just {grade=3}. Every argument is asserted non-null, so callers pass
        // "" for fields left unchanged.
        val map: MutableMap<String, String> = HashMap()
        if (grade!!.isNotEmpty()) {
            map["grade"] = grade
        }
        if (head!!.isNotEmpty()) {
            map["head"] = head
        }
        if (name!!.isNotEmpty()) {
            map["name"] = name
        }
        if (birthday!!.isNotEmpty()) {
            map["birthday"] = birthday
        }
        if (gender!!.isNotEmpty()) {
            map["gender"] = gender
        }
        if (regId!!.isNotEmpty()) {
            map["regId"] = regId
        }

        // Loading is set only after the map is built, so a null argument throws before the
        // caller's LiveData changes state.
        liveData.value = RequestState.loading()
        ApiCall.enqueue(ApiClient.getInstance().requestApi.editUserInfo(UserSession.userId, UserSession.token, map),

                { response -> liveData.postValue(RequestState.success(response.result)) },
                { liveData.postValue(RequestState.error(it.message)) })
    }

    /**
     * Sends the session's userId and token and reports the server's reply. This method itself does
     * not change UserSession.
     */
    fun logout(liveData: MutableLiveData<RequestState<Any>>) {
        liveData.value = RequestState.loading()
        ApiCall.enqueue(ApiClient.getInstance().requestApi.logout(UserSession.userId, UserSession.token),
                { response -> liveData.postValue(RequestState.success(response.result)) },
                { liveData.postValue(RequestState.error(it.message)) })
    }
}
