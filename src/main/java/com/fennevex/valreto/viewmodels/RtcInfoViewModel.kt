/*
 * Requests the RTC info for a single id once, at construction; the repository and id must be
 * supplied by a factory.
 */
package com.fennevex.valreto.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.classroom.RtcInfoRepository
import app.load.state.RequestState
import com.fennevex.valreto.model.RtcInfoBean

class RtcInfoViewModel(repository: RtcInfoRepository, id: String) : ViewModel() {

    val rtcInfo: LiveData<RequestState<RtcInfoBean>> = repository.fetchRtcInfo(id)

}
