/*
 * Wraps several remote requests as LiveData streams of RequestState so callers can observe
 * loading, success and error. Each public method builds a fresh MutableLiveData and sets it to
 * loading before anything else. It then hands a call from the shared ApiClient to ApiCall.enqueue
 * and returns the LiveData at once. The two callbacks later post either the response's result or
 * the error's message into it. Most requests take their credentials from UserSession at call time,
 * and nothing is cached, so calling a method twice sends two requests and yields two independent
 * streams.
 */
package app.classroom

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.http.client.ApiClient
import app.load.state.RequestState
import app.util.ApiCall
import app.util.UserSession
import com.fennevex.valreto.model.CustomServiceBean
import com.fennevex.valreto.model.GradeListBean
import com.fennevex.valreto.model.PenBindBean
import com.fennevex.valreto.model.StandardListBean
import com.fennevex.valreto.model.VersionBean
import com.fennevex.valreto.model.WeChatCodeBean

class ApiRepository {
    fun getCustomService(): LiveData<RequestState<CustomServiceBean>> {
        val liveData = MutableLiveData<RequestState<CustomServiceBean>>()
        // The loading state is set with setValue, so these methods must be called on the main
        // thread; the callbacks use postValue instead, so a response arriving on another thread is
        // delivered on the main thread.
        liveData.value = RequestState.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().requestApi
                .getCustomService(UserSession.userId, UserSession.token),
            onSuccessCallback = {
                liveData.postValue(RequestState.success(it.result))
            },
            onErrorCallback = {
                liveData.postValue(RequestState.error(it.message))
            }
        )
        // The caller gets the LiveData before the request finishes, so the first value it observes
        // is the loading state.
        return liveData
    }

    fun getGradeList(): LiveData<RequestState<GradeListBean>> {
        val liveData = MutableLiveData<RequestState<GradeListBean>>()
        liveData.value = RequestState.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().requestApi
                .getGradeList(UserSession.userId, UserSession.token),
            onSuccessCallback = {
                liveData.postValue(RequestState.success(it.result))
            },
            onErrorCallback = {
                liveData.postValue(RequestState.error(it.message))
            }
        )
        return liveData
    }

    fun getVersion(version: String?): LiveData<RequestState<VersionBean>> {
        val liveData = MutableLiveData<RequestState<VersionBean>>()
        liveData.value = RequestState.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().requestApi
                .getVersionUpdate(version ?: "", "1"),
            onSuccessCallback = {
                liveData.postValue(RequestState.success(it.result))
            },
            onErrorCallback = {
                liveData.postValue(RequestState.error(it.message))
            }
        )
        return liveData
    }

    fun getWeChatCode(): LiveData<RequestState<WeChatCodeBean>> {

        val liveData = MutableLiveData<RequestState<WeChatCodeBean>>()
        liveData.value = RequestState.loading()

        //绑定手机号为空时，取当前用户手机号的后4位
        var endPhone = UserSession.phone
        // This check runs synchronously, before any request is queued, so a failure here throws
        // out of getWeChatCode and no LiveData is returned.
        if (endPhone.isEmpty()) {
            // A missing current user, or a null phone on it, throws NullPointerException.
            val startPhone = UserSession.currentUser?.phone
                ?: throw NullPointerException()
            // Keeps the last four characters, for example "5551234" becomes "1234"; a string
            // shorter than four characters makes substring throw.
            endPhone = startPhone.substring(startPhone.length - 4)
        }

        ApiCall.enqueue(
            ApiClient.getInstance().comApi
                .getShareCode(
                    UserSession.userId,
                    UserSession.token,
                    endPhone
                ),
            onSuccessCallback = {
                liveData.postValue(RequestState.success(it.result))
            },
            onErrorCallback = {
                liveData.postValue(RequestState.error(it.message))
            }
        )
        return liveData
    }

    fun getPenBind(deviceId: String): LiveData<RequestState<PenBindBean>> {

        val liveData = MutableLiveData<RequestState<PenBindBean>>()
        liveData.value = RequestState.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().requestApi.getPenBind(
                UserSession.userId,
                UserSession.token,
                deviceId
            ),
            onSuccessCallback = {
                liveData.postValue(RequestState.success(it.result))
            },
            onErrorCallback = {
                liveData.postValue(RequestState.error(it.message))
            }
        )
        return liveData
    }

    fun getStandardList(name: String): LiveData<RequestState<StandardListBean>> {

        val liveData = MutableLiveData<RequestState<StandardListBean>>()
        liveData.value = RequestState.loading()

        // Unlike the other requests, this query map carries no userId or token.
        val map = HashMap<String, String>()
        // An empty name leaves the "name" key out entirely, so the request then carries only
        // "plat".
        if (name.isNotEmpty())
            map["name"] = name
        map["plat"] = "1"


        ApiCall.enqueue(
            ApiClient.getInstance().comApi.getStandardWords(map),
            onSuccessCallback = {
                liveData.postValue(RequestState.success(it.result))
            },
            onErrorCallback = {
                liveData.postValue(RequestState.error(it.message))
            }
        )
        return liveData
    }


    /**
     * The result is typed as Any because only success or failure matters to callers; the payload
     * is passed through without being read.
     */
    fun updatePen(penId: String, type: Int): LiveData<RequestState<Any>> {
        val liveData = MutableLiveData<RequestState<Any>>()
        liveData.value = RequestState.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().requestApi.updatePen(
                UserSession.userId,
                UserSession.token,
                penId,
                type
            ),
            onSuccessCallback = {
                liveData.postValue(RequestState.success(it.result))
            },
            onErrorCallback = {
                liveData.postValue(RequestState.error(it.message))
            }
        )
        return liveData

    }

}
