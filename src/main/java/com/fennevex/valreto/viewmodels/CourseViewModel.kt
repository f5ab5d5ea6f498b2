package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.load.state.Resource
import app.classroom.LearningRepository
import com.fennevex.valreto.model.HomeworkCommitBean
import com.fennevex.valreto.model.LearningCourseBean

/**
 * Only learningCourse is held in this ViewModel, so it survives configuration changes. The other
 * methods forward to LearningRepository and return its result as is.
 */
class CourseViewModel(application: Application) : AndroidViewModel(application) {

    val repository = LearningRepository()
    private val learningCourse = MutableLiveData<Resource<LearningCourseBean>>()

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

    fun fetchCourseFrequency() = repository.loadCourseFrequencies()

    fun fetchCourseItem(courseId: String, frequencyId: Int) =
        repository.setCourseState(courseId, frequencyId)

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

    fun fetchHomeworkDetail(homeworkId: String) = repository.loadHomeworkDetail(homeworkId)

    fun fetchHomeworkList(classroomCode: String, chapterId: String) =
        repository.loadHomeWorkList(classroomCode, chapterId)

    fun fetchCourseDetail(classroomCode: String) = repository.loadCourseDetail(classroomCode)

    fun fetchTextList(chartId: String, courseId: String, start: Int) =
        repository.loadTextList(chartId, courseId, start)

    fun submitTextProgress(chartId: String, courseId: String, progress: Int) =
        repository.submitTextProgress(chartId, courseId, progress)

    fun fetchLearnWords(courseId: Int) = repository.loadLearnWords(courseId)

    fun submitStudyRecord(classroomCode: String, chartId: String, charId: String, content: String) =
        repository.submitStudyRecord(classroomCode, chartId, charId, content)

    fun submitPracticeRecord(classroomCode: String, charId: String, content: String) =
        repository.submitPracticeRecord(classroomCode, charId, content)

    fun fetchUnderstand(classroomId: Int) = repository.loadUnderstand(classroomId)

    fun fetchAllCourses() = repository.loadCourses()

    fun fetchHomeworkDetailByIds(classroomId: Int, chapterId: Int, homeworkId: Int) =
        repository.loadHomeworkDetailByIds(classroomId, chapterId, homeworkId)

    fun commitHomework(bean: HomeworkCommitBean) = repository.commitHomework(bean)

    fun submitLearningRecord(courseId: String, chapterId: String, content: String) =
        repository.submitLearningRecord(courseId, chapterId, content)

}
