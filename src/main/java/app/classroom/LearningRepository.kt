/*
 * Wraps the session-authenticated learning endpoints of requestApi and exposes each request as
 * LiveData of RequestState. Each public method follows one path: it sets loading synchronously,
 * then passes the request from ApiClient's requestApi to ApiCall.execute with a success callback
 * and a failure callback. The success callback posts the response's result wrapped as success; the
 * failure callback posts an error built from the exception message. UserSession.userId and token
 * are read when each method runs, so every request carries the session that is current at that
 * moment. Loading is written with setValue, so these methods must be called on the main thread;
 * the outcomes use postValue, which may be called from any thread.
 */
package app.classroom

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.http.client.ApiClient
import app.load.state.RequestState
import app.util.ApiCall
import app.util.UserSession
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
 * Holds no state of its own. Each call builds a fresh request, and every method except
 * loadLearningCourse also builds a fresh LiveData, so separate calls don't share a result stream.
 */
class LearningRepository {

    /**
     * grade is forwarded unchanged as the last argument, and nothing here checks its range.
     */
    fun loadUnderstand(grade: Int): LiveData<RequestState<UnderstandBean>> {
        val liveData = MutableLiveData<RequestState<UnderstandBean>>()
        // Loading is set before the request is handed off, so an observer that attaches after this
        // returns sees loading before the posted outcome.
        liveData.value = RequestState.ApiResultFactory.loading()
        // The success callback keeps only response.result and drops any other field of the
        // response, while the failure callback keeps only the exception's message; every method
        // below repeats this pair.
        ApiCall.execute(ApiClient.getInstance().requestApi.getUnderstand(UserSession.userId, UserSession.token, grade), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        // Returned as LiveData rather than MutableLiveData, so callers can observe the state but
        // can't write to it.
        return liveData
    }

    fun loadCoursePage(): LiveData<RequestState<CourseBeanList>> {
        val liveData = MutableLiveData<RequestState<CourseBeanList>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // The literals 1 and 10 are fixed after the session values, so callers can't vary them;
        // loadCourseList reads a different endpoint into the same CourseBeanList type.
        ApiCall.execute(ApiClient.getInstance().requestApi.getMyCourses(UserSession.userId, UserSession.token, 1, 10), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadTimetable(): LiveData<RequestState<CourseFrequencyBean>> {
        val liveData = MutableLiveData<RequestState<CourseFrequencyBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // Takes only the session values; loadCourseFrequency fills the same CourseFrequencyBean
        // type but scopes the request by a courseId.
        ApiCall.execute(ApiClient.getInstance().requestApi.getTimetable(UserSession.userId, UserSession.token), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadUnitList(courseId: String): LiveData<RequestState<UnitListBean>> {
        val liveData = MutableLiveData<RequestState<UnitListBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // courseId is forwarded as given, and an empty string is sent as it is.
        ApiCall.execute(ApiClient.getInstance().requestApi.getUnitList(UserSession.userId, UserSession.token, courseId), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    /**
     * Writes into the caller's LiveData instead of returning a new one, so observers stay attached
     * across repeated loads. Each call resets it to loading. If two calls overlap, whichever
     * callback posts last decides the final state.
     */
    fun loadLearningCourse(liveData: MutableLiveData<RequestState<LearningCourseBean>>) {
        liveData.value = RequestState.ApiResultFactory.loading()
        ApiCall.execute(ApiClient.getInstance().requestApi.getCurrentLearning(UserSession.userId, UserSession.token), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
    }

    fun loadCourseFrequency(courseId: String): LiveData<RequestState<CourseFrequencyBean>> {
        val liveData = MutableLiveData<RequestState<CourseFrequencyBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // Same shape as loadTimetable, with courseId added as the third argument.
        ApiCall.execute(ApiClient.getInstance().requestApi.getCourseFrequency(UserSession.userId, UserSession.token, courseId), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadStudyReport(startTime: String?, endTime: String?): LiveData<RequestState<StudyReportBean>> {
        val liveData = MutableLiveData<RequestState<StudyReportBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // startTime and endTime may be null and are forwarded without checks; how a null is sent
        // is decided by requestApi, not here.
        ApiCall.execute(ApiClient.getInstance().requestApi.getStudyReport(UserSession.userId, UserSession.token, startTime, endTime), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadHomeWorkList(scheduleId: String, hwType: String): LiveData<RequestState<HomeWorkListBean>> {
        val liveData = MutableLiveData<RequestState<HomeWorkListBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // Query map for the request. For example, an empty scheduleId gives {type=2}, while "s9"
        // gives {type=2, scheduleId=s9}.
        val params = HashMap<String, String>()
        // The literal "2" is sent on every call and does not depend on hwType, which travels as
        // its own argument.
        params["type"] = "2"
        if (scheduleId.isNotEmpty()) {
            params["scheduleId"] = scheduleId
        }
        // The fixed 1 and 5 sit between hwType and the map, so callers can't change them.
        ApiCall.execute(ApiClient.getInstance().requestApi.getHomeworkList(UserSession.userId, UserSession.token, hwType, 1, 5, params), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    /**
     * isAdd is passed through unchecked. The success payload is typed Any, so callers get whatever
     * result the response holds.
     */
    fun praiseHomework(homeworkId: String, isAdd: Int): LiveData<RequestState<Any>> {
        val liveData = MutableLiveData<RequestState<Any>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // homeworkId is forwarded as given, and the result is posted unchanged into the Any
        // payload.
        ApiCall.execute(ApiClient.getInstance().requestApi.praiseHomework(UserSession.userId, UserSession.token, homeworkId, isAdd), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadCharList(courseId: String, textId: String): LiveData<RequestState<CharListBean>> {
        val liveData = MutableLiveData<RequestState<CharListBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // The fixed literals 1 and 999 follow textId, so every call sends the same two values
        // whatever the course or text.
        ApiCall.execute(ApiClient.getInstance().requestApi.getCharList(UserSession.userId, UserSession.token, courseId, textId, 1, 999), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadHomeworkDetail(charId: String): LiveData<RequestState<HomeworkDetailBean>> {
        val liveData = MutableLiveData<RequestState<HomeworkDetailBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // The single id argument is forwarded to getHomeworkDetail; loadHomeworkDetailByIds fills
        // the same HomeworkDetailBean type from three numeric ids instead.
        ApiCall.execute(ApiClient.getInstance().requestApi.getHomeworkDetail(UserSession.userId, UserSession.token, charId), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadCharDetail(courseId: String, charId: String): LiveData<RequestState<CharDetailBean>> {
        val liveData = MutableLiveData<RequestState<CharDetailBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // The literal "2" is always passed last, after courseId and charId.
        ApiCall.execute(ApiClient.getInstance().requestApi.getCharDetail(UserSession.userId, UserSession.token, courseId, charId, "2"), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadTextList(courseId: String, unitId: String, type: Int): LiveData<RequestState<TextListBean>> {
        val liveData = MutableLiveData<RequestState<TextListBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // type stays an Int here, unlike page in loadLearnWords, which is converted to a string.
        ApiCall.execute(ApiClient.getInstance().requestApi.getTextList(UserSession.userId, UserSession.token, courseId, unitId, type), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadCourseDetail(courseId: String): LiveData<RequestState<CourseDetailBean>> {
        val liveData = MutableLiveData<RequestState<CourseDetailBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // Fills a CourseDetailBean from the getCourseIntro endpoint, keyed only by courseId.
        ApiCall.execute(ApiClient.getInstance().requestApi.getCourseIntro(UserSession.userId, UserSession.token, courseId), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadLearnWords(page: Int): LiveData<RequestState<LearnWordsBean>> {
        val liveData = MutableLiveData<RequestState<LearnWordsBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // The Int page is sent as its decimal string; for example, 42 is sent as "42".
        ApiCall.execute(ApiClient.getInstance().requestApi.getLearnPage(UserSession.userId, UserSession.token, page.toString()), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun submitTryCode(courseId: String, code: String, isTry: Int): LiveData<RequestState<Any>> {
        val liveData = MutableLiveData<RequestState<Any>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // The map allows null values, but only non-null strings are put in it. isTry is sent in
        // decimal, so 1 is sent as "1". code is left out when it is empty.
        val param = HashMap<String, String?>()
        param["isTry"] = isTry.toString()
        if (code.isNotEmpty()) {
            param["code"] = code
        }
        // courseId travels as its own argument beside the map, so it is sent even when code is
        // left out.
        ApiCall.execute(ApiClient.getInstance().requestApi.submitCourseCode(UserSession.userId, UserSession.token, courseId, param), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun commitAssess(name: String, phone: String, picUrl: String): LiveData<RequestState<Any>> {
        val liveData = MutableLiveData<RequestState<Any>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // name, phone and picUrl are forwarded unchanged; no format or emptiness check happens
        // here.
        ApiCall.execute(ApiClient.getInstance().requestApi.commitAssess(UserSession.userId, UserSession.token, name, phone, picUrl), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun setSchedule(courseId: String, weeks: String, startTime: String, endTime: String): LiveData<RequestState<Any>> {
        val liveData = MutableLiveData<RequestState<Any>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // weeks, startTime and endTime are opaque strings passed straight through; updateTimetable
        // sends the same three without a courseId.
        ApiCall.execute(ApiClient.getInstance().requestApi.setSchedule(UserSession.userId, UserSession.token, courseId, weeks, startTime, endTime), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadCourseList(): LiveData<RequestState<CourseBeanList>> {
        val liveData = MutableLiveData<RequestState<CourseBeanList>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // The literals 2, 1 and 20 are fixed, so the list can't be paged or filtered from here.
        ApiCall.execute(ApiClient.getInstance().requestApi.getCourseList(UserSession.userId, UserSession.token, 2, 1, 20), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun loadHomeworkDetailByIds(bookId: Int, pageId: Int, patternId: Int): LiveData<RequestState<HomeworkDetailBean>> {
        val liveData = MutableLiveData<RequestState<HomeworkDetailBean>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // Each id is sent as its decimal string; for example, bookId 12, pageId 3 and patternId -1
        // become "12", "3" and "-1".
        ApiCall.execute(ApiClient.getInstance().requestApi.getBookHomeworkDetail(UserSession.userId, UserSession.token, bookId.toString(), pageId.toString(), patternId.toString()), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    /**
     * Flattens the bean into one string map before any LiveData exists. If reading the bean
     * throws, the exception reaches the caller and nothing is returned.
     */
    fun commitHomework(bean: HomeworkCommitBean): LiveData<RequestState<Any>> {
        val params = HashMap<String, String>()
        // ids containing "000003" are sent as "0"
        params["charId"] = if (bean.charId.contains("000003")) "0" else bean.charId
        // The key is rectId while the value comes from lowestScoreRectId, so renaming either side
        // changes what the server receives.
        params["rectId"] = bean.lowestScoreRectId.toString()
        // The score and count fields are sent as their toString forms, with no rounding or range
        // check.
        params["lowestScore"] = bean.lowestScore.toString()
        params["averageScore"] = bean.averageScore.toString()
        params["strokeCountScore"] = bean.strokeCountScore.toString()
        params["strokeOrderScore"] = bean.strokeOrderScore.toString()
        params["spacingStructureScore"] = bean.spacingStructureScore.toString()
        params["strokeLengthScore"] = bean.strokeLengthScore.toString()
        params["starNum"] = bean.starNum.toString()
        params["trophyNum"] = bean.trophyNum.toString()
        // These paths, comment, textId and unitId are put in even when empty, unlike uglyCharName
        // and courseId further down.
        params["wholeWordImgPath"] = bean.wholeWordImgPath
        params["wholeWordDotFilePath"] = bean.wholeWordDotFilePath
        params["singleWordImgPath"] = bean.singleWordImgPath
        params["singleWordDotFilePath"] = bean.singleWordDotFilePath
        params["comment"] = bean.comment
        params["bookId"] = bean.bookId.toString()
        params["textId"] = bean.textId
        params["unitId"] = bean.unitId
        // Same rule as charId. For example, "X000003" is sent as "0", while "" does not contain
        // the pattern and is sent as "".
        params["uglyCharId"] = if (bean.uglyCharId.contains("000003")) "0" else bean.uglyCharId
        params["uglyCharType"] = bean.uglyCharType.toString()
        // uglyCharName and courseId are left out of the map entirely when empty, so the server
        // gets no key for them instead of an empty value.
        if (bean.uglyCharName.isNotEmpty()) {
            params["uglyCharName"] = bean.uglyCharName
        }
        if (bean.courseId.isNotEmpty()) {
            params["courseId"] = bean.courseId
        }
        params["showOnWall"] = bean.showOnWall.toString()
        val liveData = MutableLiveData<RequestState<Any>>()
        // Loading is set only after the map is complete, unlike the other methods, which set it
        // first.
        liveData.value = RequestState.ApiResultFactory.loading()
        // userId and token go as separate arguments and are not in params, so no bean field can
        // override them.
        ApiCall.execute(ApiClient.getInstance().requestApi.commitHomework(UserSession.userId, UserSession.token, params), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }

    fun updateTimetable(weeks: String, startTime: String, endTime: String): LiveData<RequestState<Any>> {
        val liveData = MutableLiveData<RequestState<Any>>()
        liveData.value = RequestState.ApiResultFactory.loading()
        // There is no courseId here, unlike setSchedule; the three strings are forwarded
        // unchanged.
        ApiCall.execute(ApiClient.getInstance().requestApi.updateTimetable(UserSession.userId, UserSession.token, weeks, startTime, endTime), { response ->
            liveData.postValue(RequestState.success(response.result))
        }, { e ->
            liveData.postValue(RequestState.ApiResultFactory.error(e.message))
        })
        return liveData
    }
}
