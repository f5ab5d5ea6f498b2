/*
 * Requests RTC info for a channel and reports progress as LiveData: loading first, then success
 * with the response result or error with the failure message.
 */
package app.classroom

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.http.client.ApiClient
import app.load.state.RequestState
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
    fun fetchRtcInfo(channelId: String): LiveData<RequestState<RtcInfoBean>> {
        val live: MutableLiveData<RequestState<RtcInfoBean>> = MutableLiveData()
        // Setting value needs the main thread, so call fetchRtcInfo there; the callbacks use
        // postValue instead.
        live.value = RequestState.ApiResultFactory.loading() // loading

        // Session user ID and token accompany the channel ID.
        val map = HashMap<String, String>()
        map["userId"] = UserSession.userId
        map["token"] = UserSession.token
        map["channelId"] = channelId

        ApiCall.request(
            ApiClient.getInstance().requestApi.getRtcToken(map),
            { response ->
                live.postValue(RequestState.success(response.result))
            },
            { t ->
                live.postValue(RequestState.ApiResultFactory.error(t.message))
            }
        )

        // Returned still loading; the callbacks update it later.
        return live
    }
}
