package app.classroom

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.http.client.ApiClient
import app.load.state.Resource
import app.util.ApiCall
import app.util.AppConfig
import com.fennevex.valreto.model.CustomServiceBean
import com.fennevex.valreto.model.GradeListBean
import com.fennevex.valreto.model.PenBindBean
import com.fennevex.valreto.model.StandardListBean
import com.fennevex.valreto.model.VersionBean
import com.fennevex.valreto.model.WeChatCodeBean

/**
 * Each call returns a fresh LiveData that starts as loading and then receives one success or
 * error. The callbacks use postValue, so they can run on any thread.
 */
class ApiRepository {
    fun getCustomService(): LiveData<Resource<CustomServiceBean>> {
        val liveData = MutableLiveData<Resource<CustomServiceBean>>()
        // setValue runs synchronously and must be called on the main thread. Observers see loading
        // before the request result is posted.
        liveData.value = Resource.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().getRequestApi()
                .customService(AppConfig.getToken(), AppConfig.getUserId()),
            onSuccessWithNull = {
                liveData.postValue(Resource.success(it.result))
            },
            onError = {
                liveData.postValue(Resource.error(it.message))
            }
        )
        return liveData
    }

    fun getGradeList(): LiveData<Resource<GradeListBean>> {
        val liveData = MutableLiveData<Resource<GradeListBean>>()
        liveData.value = Resource.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().getRequestApi()
                .gradeList(AppConfig.getToken(), AppConfig.getUserId()),
            onSuccessWithNull = {
                liveData.postValue(Resource.success(it.result))
            },
            onError = {
                liveData.postValue(Resource.error(it.message))
            }
        )
        return liveData
    }

    fun getVersion(version: String?): LiveData<Resource<VersionBean>> {
        val liveData = MutableLiveData<Resource<VersionBean>>()
        liveData.value = Resource.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().getRequestApi()
                .version(version ?: "", "1"),
            onSuccessWithNull = {
                liveData.postValue(Resource.success(it.result))
            },
            onError = {
                liveData.postValue(Resource.error(it.message))
            }
        )
        return liveData
    }

    fun getWeChatCode(): LiveData<Resource<WeChatCodeBean>> {

        val liveData = MutableLiveData<Resource<WeChatCodeBean>>()
        liveData.value = Resource.loading()

        //绑定手机号为空时，取当前用户手机号的后4位
        var endPhone = AppConfig.getBindPhone()
        // Takes the last 4 characters of the user's phone, e.g. "13800001234" gives "1234". Throws
        // NullPointerException when there is no current user or phone. The phone must have at
        // least 4 characters, or substring throws.
        if (endPhone.isEmpty()) {
            val startPhone = AppConfig.getCurrentUser()?.phone
                ?: throw NullPointerException()
            endPhone = startPhone.substring(startPhone.length - 4)
        }

        ApiCall.enqueue(
            ApiClient.getInstance().getComApi()
                .weChatCode(
                    token = AppConfig.getToken(),
                    userId = AppConfig.getUserId(),
                    phone = endPhone
                ),
            onSuccessWithNull = {
                liveData.postValue(Resource.success(it.result))
            },
            onError = {
                liveData.postValue(Resource.error(it.message))
            }
        )
        return liveData
    }

    fun getPenBind(deviceId: String): LiveData<Resource<PenBindBean>> {

        val liveData = MutableLiveData<Resource<PenBindBean>>()
        liveData.value = Resource.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().getRequestApi().penBind(
                AppConfig.getToken(),
                AppConfig.getUserId(),
                deviceId
            ),
            onSuccessWithNull = {
                liveData.postValue(Resource.success(it.result))
            },
            onError = {
                liveData.postValue(Resource.error(it.message))
            }
        )
        return liveData
    }

    fun getStandardList(name: String): LiveData<Resource<StandardListBean>> {

        val liveData = MutableLiveData<Resource<StandardListBean>>()
        liveData.value = Resource.loading()

        val map = HashMap<String, String>()
        // An empty name is left out of the query rather than sent as an empty value.
        if (name.isNotEmpty())
            map["name"] = name
        // plat is always sent, with or without a name.
        map["plat"] = "1"


        ApiCall.enqueue(
            ApiClient.getInstance().getComApi().standardList(map),
            onSuccessWithNull = {
                liveData.postValue(Resource.success(it.result))
            },
            onError = {
                liveData.postValue(Resource.error(it.message))
            }
        )
        return liveData
    }


    /**
     * The result type is Any, so callers must cast the response themselves.
     */
    fun requestWithType(requestType: String, hasMail: Int): LiveData<Resource<Any>> {
        val liveData = MutableLiveData<Resource<Any>>()
        liveData.value = Resource.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().getRequestApi().requestWithType(
                AppConfig.getToken(),
                AppConfig.getUserId(),
                requestType,
                hasMail
            ),
            onSuccessWithNull = {
                liveData.postValue(Resource.success(it.result))
            },
            onError = {
                liveData.postValue(Resource.error(it.message))
            }
        )
        return liveData

    }

}
