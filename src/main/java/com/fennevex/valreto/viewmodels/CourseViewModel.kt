/*
 * Gives screens one entry point to the learning repository. Most methods pass their arguments
 * straight to a repository call and return its result, so each call starts its own request. The
 * learning course is the exception: the repository writes into a LiveData held here, and
 * getLearningCourse hands out that same object, so observers see every reload. getHomeworkDetail
 * reduces a request state to a plain value stream.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import app.load.state.RequestState
import app.classroom.LearningRepository
import com.fennevex.valreto.model.HomeworkCommitBean
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.model.LearningCourseBean

class CourseViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Public, so callers can also reach the repository directly.
     */
    val repository = LearningRepository()
    /**
     * One stable instance serves every loadLearningCourse call; getLearningCourse returns it as
     * mutable, not as a read-only LiveData.
     */
    private val learningCourse = MutableLiveData<RequestState<LearningCourseBean>>()

    fun loadLearningCourse() {
        repository.loadLearningCourse(learningCourse)
    }

    fun getLearningCourse() = learningCourse


    /**
     * The forwarding methods below keep no cache, so calling one twice asks the repository twice.
     */
    fun fetchCourseBeanList() = repository.loadCoursePage()

    fun fetchTimetable() = repository.loadTimetable()

    fun praiseHomework(homeworkId: String, isAdd: Int) =
        repository.praiseHomework(homeworkId, isAdd)

    fun fetchCourseFrequencyFor(courseId: String) = repository.loadCourseFrequency(courseId)

    fun fetchStudyReport(start: String?, end: String?) = repository.loadStudyReport(start, end)

    fun fetchUnitList(id: String) = repository.loadUnitList(id)

    fun fetchCharDetail(courseId: String, charId: String) =
        repository.loadCharDetail(courseId, charId)

    fun fetchCharList(courseId: String, textId: String) =
        repository.loadCharList(courseId, textId)

    /**
     * Hands on only the outcome: the detail on success, null on error; the loading state is not
     * passed on.
     */
    fun getHomeworkDetail(charId: String): LiveData<HomeworkDetailBean> {
        val detail = MediatorLiveData<HomeworkDetailBean>()
        // Each call makes a new mediator and a new repository source. The source is only followed
        // while the mediator itself is observed, so an unobserved result never receives a value.
        detail.addSource(repository.loadHomeworkDetail(charId)) { if (!it.isLoading) detail.value = it.data }
        return detail
    }

    fun fetchHomeworkList(scheduleId: String, hwType: String) =
        repository.loadHomeWorkList(scheduleId, hwType)

    fun fetchCourseDetail(courseId: String) = repository.loadCourseDetail(courseId)

    fun fetchTextList(courseId: String, unitId: String, type: Int) =
        repository.loadTextList(courseId, unitId, type)

    fun submitCourseRecord(courseId: String, code: String, isTry: Int) =
        repository.submitTryCode(courseId, code, isTry)

    fun fetchLearnWords(page: Int) = repository.loadLearnWords(page)

    fun setSchedule(courseId: String, weeks: String, startTime: String, endTime: String) =
        repository.setSchedule(courseId, weeks, startTime, endTime)

    fun updateTimetable(weeks: String, startTime: String, endTime: String) =
        repository.updateTimetable(weeks, startTime, endTime)

    fun fetchUnderstand(grade: Int) = repository.loadUnderstand(grade)

    fun fetchAllCourses() = repository.loadCourseList()

    fun fetchHomeworkDetailByIds(bookId: Int, pageId: Int, patternId: Int) =
        repository.loadHomeworkDetailByIds(bookId, pageId, patternId)

    /**
     * Passes the bean on as given; nothing here checks it.
     */
    fun commit(bean: HomeworkCommitBean) = repository.commitHomework(bean)

    fun commitAssess(name: String, phone: String, picUrl: String) =
        repository.commitAssess(name, phone, picUrl)

}
