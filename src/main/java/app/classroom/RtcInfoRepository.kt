package app.classroom

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.http.client.ApiClient
import app.load.state.Resource
import app.util.ApiCall
import app.util.UserSession
import com.fennevex.valreto.model.RtcInfoBean
import java.util.HashMap

class RtcInfoRepository {

    /**
     * show loading
     * request api
     * response call success
     * response call err
     */
    fun fetchRtcInfo(channelId: String): LiveData<Resource<RtcInfoBean>> {
        val live: MutableLiveData<Resource<RtcInfoBean>> = MutableLiveData()
        // Setting value directly must happen on the main thread, so callers must call this from
        // it; observers see loading before the request starts.
        live.value = Resource.ApiResultFactory.loading() // loading

        val map = HashMap<String, String>()
        map["userId"] = UserSession.Instance.userId
        map["token"] = UserSession.Instance.token
        map["channelId"] = channelId

        // Callbacks use postValue, which works from any thread.
        ApiCall.request(
            ApiClient.instance.requestApi.getRtcInfo(map),
            { response ->
                live.postValue(Resource.success(response.result))
            },
            { t ->
                live.postValue(Resource.ApiResultFactory.error(t.message))
            }
        )

        return live
    }
}
