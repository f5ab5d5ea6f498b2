/*
 * Each method returns a LiveData at once, already set to loading, and fills it in later when the
 * enqueued API call finishes. Every request carries the userId and token from UserSession plus the
 * method's own arguments. On success the LiveData gets a success state holding resp.result. On
 * failure it gets an error state holding the error message. Callers observe the returned object
 * and never receive the result as a return value.
 */
package app.classroom

import androidx.lifecycle.MutableLiveData
import app.http.client.ApiClient
import app.load.state.RequestState
import app.util.ApiCall
import app.util.UserSession
import com.fennevex.valreto.model.ClassJoinBean
import com.fennevex.valreto.model.ClassroomAuthorityInfo
import com.fennevex.valreto.model.ClassroomInfo
import com.fennevex.valreto.model.EditClassroomBean
import java.util.HashMap

class ClassroomRepository {

    /**
     * 班级权限信息
     */
    fun getClassroomAuthority(classId: String?): MutableLiveData<RequestState<ClassroomAuthorityInfo>> {
        val page = MutableLiveData<RequestState<ClassroomAuthorityInfo>>()
        // Assigning value directly means an observer attached right after the call sees loading
        // first. LiveData's setValue must run on the main thread, so these methods must be called
        // from it. The callbacks use postValue, which can be called from any thread.
        page.value = RequestState.ApiResultFactory.loading()
        // classId is nullable and is handed to the API unchecked, so a null id still produces a
        // request.
        ApiCall.enqueue(
            ApiClient.getInstance().requestApi.getClassroomAuthority(
                UserSession.userId, UserSession.token, classId
            ),
            onSuccessCallback = { resp ->
                page.postValue(RequestState.success(resp.result))
            },
            onErrorCallback = { error ->
                page.postValue(RequestState.ApiResultFactory.error(error.message))
            }
        )
        // This returns while the request is still pending. The loading state stays until one of
        // the callbacks posts.
        return page
    }

    /**
     * 班级信息
     */
    fun getClassroomInfo(classId: String): MutableLiveData<RequestState<ClassroomInfo>> {
        val page = MutableLiveData<RequestState<ClassroomInfo>>()
        page.value = RequestState.ApiResultFactory.loading()
        ApiCall.enqueue(
            ApiClient.getInstance().requestApi.getClassroomInfo(
                UserSession.userId, UserSession.token, classId
            ),
            onSuccessCallback = { resp ->
                page.postValue(RequestState.success(resp.result))
            },
            onErrorCallback = { error ->
                page.postValue(RequestState.ApiResultFactory.error(error.message))
            }
        )
        return page
    }

    /**
     * 编辑班级
     */
    fun editClassroom(
        classroomOperate: Int,
        type: Int,
        enableStudentSpeak: Int,
        enableParentMonitor: Int,
        classroomId: String,
        name: String,
        mode: String,
        startTime: String,
        endTime: String,
        password: String,
    ): MutableLiveData<RequestState<EditClassroomBean>> {
        // Empty strings are left out of params rather than sent empty, while classroomOperate,
        // type, enableStudentSpeak and enableParentMonitor are always sent.
        val params: MutableMap<String, String> = HashMap()
        // The map keys are not the parameter names: name goes out as classroomName and password as
        // classroomPassword. For example, classroomId "7", name "Math" and every other string
        // empty give params {classroomId=7, classroomName=Math}.
        if (classroomId.isNotEmpty()) params["classroomId"] = classroomId
        if (name.isNotEmpty()) params["classroomName"] = name
        if (mode.isNotEmpty()) params["mode"] = mode
        if (startTime.isNotEmpty()) params["startTime"] = startTime
        if (endTime.isNotEmpty()) params["endTime"] = endTime
        if (password.isNotEmpty()) params["classroomPassword"] = password
        val page = MutableLiveData<RequestState<EditClassroomBean>>()
        page.value = RequestState.ApiResultFactory.loading()
        // The four Int flags go to editClassroom as separate arguments beside the params map, so
        // they are never dropped the way empty strings are.
        ApiCall.enqueue(
            ApiClient.getInstance().requestApi.editClassroom(
                UserSession.userId, UserSession.token, classroomOperate, type, enableStudentSpeak, enableParentMonitor, params
            ),
            onSuccessCallback = { resp ->
                page.postValue(RequestState.success(resp.result))
            },
            onErrorCallback = { error ->
                page.postValue(RequestState.ApiResultFactory.error(error.message))
            }
        )
        return page
    }

    /**
     * 加入班级
     */
    fun joinClass(classNo: String?, classPsw: String?): MutableLiveData<RequestState<ClassJoinBean>> {
        val page = MutableLiveData<RequestState<ClassJoinBean>>()
        page.value = RequestState.ApiResultFactory.loading()
        // Neither classNo nor classPsw is checked for null or empty before the request is sent.
        ApiCall.enqueue(
            ApiClient.getInstance().requestApi.joinClassroom(
                UserSession.userId, UserSession.token, classNo, classPsw
            ),
            onSuccessCallback = { resp ->
                page.postValue(RequestState.success(resp.result))
            },
            onErrorCallback = { error ->
                page.postValue(RequestState.ApiResultFactory.error(error.message))
            }
        )
        return page
    }

}
