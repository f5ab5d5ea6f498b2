/*
 * Gives screens one-call server requests by passing each call straight to a single ApiRepository
 * and returning the LiveData of RequestState that the repository gives back. The view model keeps
 * no state of its own beyond that repository. A screen observes the returned LiveData to follow
 * the request's progress and result.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.classroom.ApiRepository
import app.load.state.RequestState
import com.fennevex.valreto.model.CustomServiceBean
import com.fennevex.valreto.model.GradeListBean
import com.fennevex.valreto.model.PenBindBean
import com.fennevex.valreto.model.StandardListBean
import com.fennevex.valreto.model.VersionBean
import com.fennevex.valreto.model.WeChatCodeBean

class OtherViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Created together with the view model and shared by every request method below, so it lives
     * exactly as long as the view model does.
     */
    private val repository = ApiRepository()

    fun getCustomService(): LiveData<RequestState<CustomServiceBean>> = repository.getCustomService()

    fun getGradeList(): LiveData<RequestState<GradeListBean>> = repository.getGradeList()

    fun getPenBind(penMac: String): LiveData<RequestState<PenBindBean>> = repository.getPenBind(penMac)

    fun getStandardList(id: String): LiveData<RequestState<StandardListBean>> = repository.getStandardList(id)

    fun getVersion(id: String): LiveData<RequestState<VersionBean>> = repository.getVersion(id)

    /**
     * The three pen methods make the same repository call and differ only in the type number
     * passed with penId.
     */
    fun deletePen(penId: String): LiveData<RequestState<Any>> = repository.updatePen(penId, 2)

    /**
     * Binding uses type number 1, between deletePen's 2 and unbindPen's 3.
     */
    fun bindPen(penId: String): LiveData<RequestState<Any>> = repository.updatePen(penId, 1)

    fun unbindPen(penId: String): LiveData<RequestState<Any>> = repository.updatePen(penId, 3)

    fun getWeChatCode(): LiveData<RequestState<WeChatCodeBean>> = repository.getWeChatCode()

}
