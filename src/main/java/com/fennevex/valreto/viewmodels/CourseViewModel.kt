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

/**
 * Only learningCourse is held in this ViewModel, so it survives configuration changes. The other
 * methods forward to LearningRepository and return its result as is.
 */
class CourseViewModel(application: Application) : AndroidViewModel(application) {

    val repository = LearningRepository()
    private val learningCourse = MutableLiveData<RequestState<LearningCourseBean>>()

    /**
     * The result arrives through learningCourse, not as a return value. A late observer of
     * getLearningCourse() still receives the latest Resource, since LiveData replays its current
     * value.
     */
    fun loadLearningCourse() {
        repository.loadLearningCourse(learningCourse)
    }

    /**
     * Returns the MutableLiveData itself, so callers can write to it as well as observe it.
     */
    fun getLearningCourse() = learningCourse


    fun fetchCourseBeanList() = repository.loadCoursePage()

    fun fetchTimetable() = repository.loadTimetable()

    fun praiseHomework(homeworkId: String, isAdd: Int) =
        repository.praiseHomework(homeworkId, isAdd)

    fun fetchCourseFrequencyFor(frequencyName: String) = repository.loadCourseFrequency(frequencyName)

    /**
     * start and end may be null and are forwarded unchanged.
     */
    fun fetchStudyReport(start: String?, end: String?) = repository.loadStudyReport(start, end)

    fun fetchUnitList(id: String) = repository.loadUnitList(id)

    fun fetchCharDetail(classroomCode: String, chartId: String) =
        repository.loadCharDetail(classroomCode, chartId)

    fun fetchCharList(classroomCode: String, charId: String) =
        repository.loadCharList(classroomCode, charId)

    /**
     * Hands on only the outcome: the detail on success, null on error; the loading state is not
     * passed on.
     */
    fun getHomeworkDetail(homeworkId: String): LiveData<HomeworkDetailBean> {
        val detail = MediatorLiveData<HomeworkDetailBean>()
        detail.addSource(repository.loadHomeworkDetail(homeworkId)) { if (!it.isLoading) detail.value = it.data }
        return detail
    }

    fun fetchHomeworkList(classroomCode: String, chapterId: String) =
        repository.loadHomeWorkList(classroomCode, chapterId)

    fun fetchCourseDetail(classroomCode: String) = repository.loadCourseDetail(classroomCode)

    fun fetchTextList(chartId: String, courseId: String, start: Int) =
        repository.loadTextList(chartId, courseId, start)

    fun submitCourseRecord(chartId: String, courseId: String, progress: Int) =
        repository.submitTryCode(chartId, courseId, progress)

    fun fetchLearnWords(courseId: Int) = repository.loadLearnWords(courseId)

    fun setSchedule(courseId: String, weeks: String, startTime: String, endTime: String) =
        repository.setSchedule(courseId, weeks, startTime, endTime)

    fun updateTimetable(weeks: String, startTime: String, endTime: String) =
        repository.updateTimetable(weeks, startTime, endTime)

    fun fetchUnderstand(classroomId: Int) = repository.loadUnderstand(classroomId)

    fun fetchAllCourses() = repository.loadCourseList()

    fun fetchHomeworkDetailByIds(classroomId: Int, chapterId: Int, homeworkId: Int) =
        repository.loadHomeworkDetailByIds(classroomId, chapterId, homeworkId)

    fun commit(bean: HomeworkCommitBean) = repository.commitHomework(bean)

    fun commitAssess(name: String, phone: String, picUrl: String) =
        repository.commitAssess(name, phone, picUrl)

}
