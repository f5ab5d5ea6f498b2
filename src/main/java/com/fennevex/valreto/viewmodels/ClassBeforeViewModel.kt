/*
 * Thin layer over ClassroomRepository for classroom setup. Creating, updating and deleting all go
 * through editClassroom with different fixed numbers, while authority, info and joining use their
 * own repository calls. Each call returns the repository's LiveData of RequestState for the caller
 * to observe.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.classroom.ClassroomRepository
import app.load.state.RequestState
import com.fennevex.valreto.model.ClassJoinBean
import com.fennevex.valreto.model.ClassroomAuthorityInfo
import com.fennevex.valreto.model.ClassroomInfo
import com.fennevex.valreto.model.EditClassroomBean

class ClassBeforeViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = ClassroomRepository()

    /**
     * Creating passes 0 for classroomOperate and type and empty strings for classroom id,
     * start time and end time. updateClassroom is the call that sends those fields.
     */
    fun saveClassroom(enableStudentSpeak: Int, enableParentMonitor: Int,
                      name: String, mode: String, password: String):
            MutableLiveData<RequestState<EditClassroomBean>> =
        repository.editClassroom(0, 0, enableStudentSpeak, enableParentMonitor,
            "", name, mode, "", "", password)

    /**
     * The id is nullable here and passed on as it is.
     */
    fun getClassAuthority(classId: String?): MutableLiveData<RequestState<ClassroomAuthorityInfo>> =
        repository.getClassroomAuthority(classId)

    fun getClassroomInfo(classCode: String): MutableLiveData<RequestState<ClassroomInfo>> =
        repository.getClassroomInfo(classCode)

    /**
     * Fixes the second argument to 1, unlike saveClassroom, which passes 0; the caller chooses
     * classroomOperate.
     */
    fun updateClassroom(classroomOperate: Int, enableStudentSpeak: Int, enableParentMonitor: Int,
                        classroomId: String, name: String, mode: String,
                        startTime: String, endTime: String, password: String):
            MutableLiveData<RequestState<EditClassroomBean>> =
        repository.editClassroom(classroomOperate, 1, enableStudentSpeak, enableParentMonitor,
            classroomId, name, mode, startTime, endTime, password)

    /**
     * Sends classroomOperate 2 with type 1. Only the classroom id is given; the flags are 0 and
     * every text field is empty.
     */
    fun deleteClassroom(classroomId: String): MutableLiveData<RequestState<EditClassroomBean>> =
        repository.editClassroom(2, 1, 0, 0, classroomId, "", "", "", "", "")

    /**
     * Returns the repository's join result unchanged.
     */
    fun joinClass(classId: String, viaCode: String): MutableLiveData<RequestState<ClassJoinBean>> {
        return repository.joinClass(classId, viaCode)
    }
}
