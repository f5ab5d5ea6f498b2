package app.classroom

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.http.client.ApiClient
import app.load.state.Resource
import app.util.ApiCall
import app.util.AppConfig
import com.fennevex.valreto.model.CharDetailBean
import com.fennevex.valreto.model.CharListBean
import com.fennevex.valreto.model.CourseBeanList
import com.fennevex.valreto.model.CourseDetailBean
import com.fennevex.valreto.model.CourseFrequencyBean
import com.fennevex.valreto.model.HomeWorkListBean
import com.fennevex.valreto.model.HomeworkCommitBean
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.model.LearnWordsBean
import com.fennevex.valreto.model.LearningCourseBean
import com.fennevex.valreto.model.StudyReportBean
import com.fennevex.valreto.model.TextListBean
import com.fennevex.valreto.model.UnderstandBean
import com.fennevex.valreto.model.UnitListBean

/**
 * Each method sends exactly one request. Except for loadLearningCourse, each returns a new
 * LiveData, so nothing is cached or shared. Calling a method twice sends two requests and gives
 * two separate streams.
 */
class LearningRepository {

    fun loadUnderstand(unitId: Int): LiveData<Resource<UnderstandBean>> {
        val liveData = MutableLiveData<Resource<UnderstandBean>>()
        // Loading is set with value rather than postValue, so observers see it before this method
        // returns. LiveData only allows setValue on the main thread, so every method here must be
        // called from it. The result is posted instead, which works from whatever thread ApiCall
        // runs the callbacks on.
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.understand(AppConfig.userId, AppConfig.token, unitId), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadCoursePage(): LiveData<Resource<CourseBeanList?>> {
        val liveData = MutableLiveData<Resource<CourseBeanList?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.coursePage(AppConfig.userId, AppConfig.token, 1, 10), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadCourseFrequencies(): LiveData<Resource<CourseFrequencyBean?>> {
        val liveData = MutableLiveData<Resource<CourseFrequencyBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.courseFrequencies(AppConfig.userId, AppConfig.token), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadUnitList(courseId: String): LiveData<Resource<UnitListBean?>> {
        val liveData = MutableLiveData<Resource<UnitListBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.unitList(AppConfig.userId, AppConfig.token, courseId), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    /**
     * This writes into the caller's LiveData instead of returning a new one. Repeated calls reuse
     * the same observers, which see loading again and then the newer result.
     */
    fun loadLearningCourse(liveData: MutableLiveData<Resource<LearningCourseBean?>>) {
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.learningCourse(AppConfig.userId, AppConfig.token), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
    }

    fun loadCourseFrequency(courseId: String): LiveData<Resource<CourseFrequencyBean?>> {
        val liveData = MutableLiveData<Resource<CourseFrequencyBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.courseFrequency(AppConfig.userId, AppConfig.token, courseId), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadStudyReport(courseId: String, scheduleId: String): LiveData<Resource<StudyReportBean?>> {
        val liveData = MutableLiveData<Resource<StudyReportBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.studyReport(AppConfig.userId, AppConfig.token, courseId, scheduleId), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadHomeWorkList(scheduleId: String, productNum: String): LiveData<Resource<HomeWorkListBean?>> {
        val liveData = MutableLiveData<Resource<HomeWorkListBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        // "type" is always "2". scheduleId is added only when it is non-empty, so an empty id
        // removes the key from the request rather than sending it blank.
        val params = HashMap<String, String>()
        params["type"] = "2"
        if (scheduleId.isNotEmpty()) {
            params["scheduleId"] = scheduleId
        }
        // The numeric arguments are fixed here and callers cannot change them. The same holds for
        // the constants in coursePage, charList and courseList.
        ApiCall.execute(ApiClient.instance.requestApi.homeWorkList(AppConfig.userId, AppConfig.token, productNum, 1, 5, params), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    /**
     * state is passed through unchecked. The success payload is typed Any, so callers get whatever
     * result the response holds.
     */
    fun setCourseState(courseId: String, state: Int): LiveData<Resource<Any>> {
        val liveData = MutableLiveData<Resource<Any>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.courseState(AppConfig.userId, AppConfig.token, courseId, state), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadCharList(productNum: String, unitId: String): LiveData<Resource<CharListBean?>> {
        val liveData = MutableLiveData<Resource<CharListBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.charList(AppConfig.userId, AppConfig.token, productNum, unitId, 1, 999), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadHomeworkDetail(recordId: String): LiveData<Resource<HomeworkDetailBean?>> {
        val liveData = MutableLiveData<Resource<HomeworkDetailBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.homeworkDetail(AppConfig.userId, AppConfig.token, recordId), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadCharDetail(productNum: String, unitId: String): LiveData<Resource<CharDetailBean?>> {
        val liveData = MutableLiveData<Resource<CharDetailBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        // The trailing "2" is fixed, like "type" in loadHomeWorkList. Callers cannot choose it.
        ApiCall.execute(ApiClient.instance.requestApi.charDetail(AppConfig.userId, AppConfig.token, productNum, unitId, "2"), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadTextList(productNum: String, unitId: String, type: Int): LiveData<Resource<TextListBean?>> {
        val liveData = MutableLiveData<Resource<TextListBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.textList(AppConfig.userId, AppConfig.token, productNum, unitId, type), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadCourseDetail(courseId: String): LiveData<Resource<CourseDetailBean?>> {
        val liveData = MutableLiveData<Resource<CourseDetailBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.courseDetail(AppConfig.userId, AppConfig.token, courseId), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadLearnWords(id: Int): LiveData<Resource<LearnWordsBean?>> {
        val liveData = MutableLiveData<Resource<LearnWordsBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        // The Int id is sent as its decimal string; for example, 42 is sent as "42".
        ApiCall.execute(ApiClient.instance.requestApi.learnWords(AppConfig.userId, AppConfig.token, id.toString()), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun submitTryCode(id: String, code: String, type: Int): LiveData<Resource<Any>> {
        val liveData = MutableLiveData<Resource<Any>>()
        liveData.value = Resource.ApiResultFactory.loading()
        // The map allows null values, but only non-null strings are put in it. isTry is type in
        // decimal, so 1 is sent as "1". code is left out when it is empty.
        val param = HashMap<String, String?>()
        param["isTry"] = type.toString()
        if (code.isNotEmpty()) {
            param["code"] = code
        }
        ApiCall.execute(ApiClient.instance.requestApi.tryCode(AppConfig.userId, AppConfig.token, id, param), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun submitRecord(first: String, second: String, third: String): LiveData<Resource<Any>> {
        val liveData = MutableLiveData<Resource<Any>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.submitRecord(AppConfig.userId, AppConfig.token, first, second, third), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun updateRecord(first: String, second: String, third: String, fourth: String): LiveData<Resource<Any>> {
        val liveData = MutableLiveData<Resource<Any>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.updateRecord(AppConfig.userId, AppConfig.token, first, second, third, fourth), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadCourseList(): LiveData<Resource<CourseBeanList?>> {
        val liveData = MutableLiveData<Resource<CourseBeanList?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.courseList(AppConfig.userId, AppConfig.token, 2, 1, 20), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadHomeworkDetailByIds(first: Int, second: Int, third: Int): LiveData<Resource<HomeworkDetailBean?>> {
        val liveData = MutableLiveData<Resource<HomeworkDetailBean?>>()
        liveData.value = Resource.ApiResultFactory.loading()
        // All three ids are sent as decimal strings in the order they are given.
        ApiCall.execute(ApiClient.instance.requestApi.homeworkDetailByIds(AppConfig.userId, AppConfig.token, first.toString(), second.toString(), third.toString()), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun commitHomework(bean: HomeworkCommitBean): LiveData<Resource<Any>> {
        val params = HashMap<String, String>()
        // ids containing "000003" are sent as "0"
        params["charId"] = if (bean.charId.contains("000003")) "0" else bean.charId
        // The value sent as rectId comes from lowestScoreRectId. There is no field called rectId
        // on the bean.
        params["rectId"] = bean.lowestScoreRectId.toString()
        params["lowestScore"] = bean.lowestScore.toString()
        params["averageScore"] = bean.averageScore.toString()
        params["strokeCountScore"] = bean.strokeCountScore.toString()
        params["strokeOrderScore"] = bean.strokeOrderScore.toString()
        params["spacingStructureScore"] = bean.spacingStructureScore.toString()
        params["strokeLengthScore"] = bean.strokeLengthScore.toString()
        params["starNum"] = bean.starNum.toString()
        params["trophyNum"] = bean.trophyNum.toString()
        params["wholeWordImgPath"] = bean.wholeWordImgPath
        params["wholeWordDotFilePath"] = bean.wholeWordDotFilePath
        params["singleWordImgPath"] = bean.singleWordImgPath
        params["singleWordDotFilePath"] = bean.singleWordDotFilePath
        params["comment"] = bean.comment
        // Numeric fields from the bean are sent in their toString form. The string fields around
        // them are always sent, even when empty.
        params["bookId"] = bean.bookId.toString()
        params["textId"] = bean.textId
        params["unitId"] = bean.unitId
        // This follows the same rule as charId: an id that merely contains "000003" is replaced,
        // not only one equal to it. For example, "A000003B" is also sent as "0".
        params["uglyCharId"] = if (bean.uglyCharId.contains("000003")) "0" else bean.uglyCharId
        params["uglyCharType"] = bean.uglyCharType.toString()
        // uglyCharName and courseId are optional. Each key is left out of the map entirely when
        // its value is empty, unlike the path and text fields above.
        if (bean.uglyCharName.isNotEmpty()) {
            params["uglyCharName"] = bean.uglyCharName
        }
        if (bean.courseId.isNotEmpty()) {
            params["courseId"] = bean.courseId
        }
        params["showOnWall"] = bean.showOnWall.toString()
        // Here the LiveData is created only after the map is complete. Loading is therefore set
        // just before the request starts, and the result is still posted through the same success
        // and error pattern as the other methods.
        val liveData = MutableLiveData<Resource<Any>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.commitHomework(AppConfig.userId, AppConfig.token, params), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun saveRecord(first: String, second: String, third: String): LiveData<Resource<Any>> {
        val liveData = MutableLiveData<Resource<Any>>()
        liveData.value = Resource.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.instance.requestApi.saveRecord(AppConfig.userId, AppConfig.token, first, second, third), { response ->
            liveData.postValue(Resource.success(response.result))
        }, { e ->
            liveData.postValue(Resource.ApiResultFactory.error(e.message))
        })
        return liveData
    }
}
