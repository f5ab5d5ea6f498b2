package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import app.classroom.ApiRepository
import app.load.state.Resource
import com.fennevex.valreto.model.CustomServiceBean
import com.fennevex.valreto.model.GradeListBean
import com.fennevex.valreto.model.PenBindBean
import com.fennevex.valreto.model.StandardListBean
import com.fennevex.valreto.model.VersionBean
import com.fennevex.valreto.model.WeChatCodeBean

/**
 * Forwards every call to its own ApiRepository and keeps no state, so observers get whatever
 * LiveData the repository returns.
 */
class OtherViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ApiRepository()

    fun getCustomService(): LiveData<Resource<CustomServiceBean>> = repository.customService

    fun getGradeList(): LiveData<Resource<GradeListBean>> = repository.gradeList

    fun getPenBind(penMac: String): LiveData<Resource<PenBindBean>> = repository.getPenBind(penMac)

    fun getStandardList(id: String): LiveData<Resource<StandardListBean>> = repository.getStandardList(id)

    fun getVersion(id: String): LiveData<Resource<VersionBean>> = repository.getVersion(id)

    /**
     * The three fetchType methods make the same repository call and differ only in the type number
     * passed with penMac.
     */
    fun fetchTypeTwo(penMac: String): LiveData<Resource<Any>> = repository.fetchByType(penMac, 2)

    fun fetchTypeOne(penMac: String): LiveData<Resource<Any>> = repository.fetchByType(penMac, 1)

    fun fetchTypeThree(penMac: String): LiveData<Resource<Any>> = repository.fetchByType(penMac, 3)

    fun getWeChat(): LiveData<Resource<WeChatCodeBean>> = repository.weChatCode

}
