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
     * Creating passes 0 for the two leading arguments and empty strings for classroom id,
     * authority and only-homework. updateClassroom is the call that sends those fields.
     */
    fun saveClassroom(cGrade: Int, cSemester: Int,
                      cName: String, cIntroduce: String, cCover: String):
            MutableLiveData<RequestState<EditClassroomBean>> =
        repository.editClassroom(0, 0, cGrade, cSemester,
            "", cName, cIntroduce, "", "", cCover)

    fun getClassAuthority(classId: String?): MutableLiveData<RequestState<ClassroomAuthorityInfo>> =
        repository.getClassroomAuthority(classId)

    fun getClassroomInfo(classCode: String): MutableLiveData<RequestState<ClassroomInfo>> =
        repository.getClassroomInfo(classCode)

    fun updateClassroom(classId: Int, classGrade: Int, classSemester: Int,
                        classroomId: String, className: String, classIntroduce: String,
                        classAuthority: String, classOnlyHomework: String, classCover: String):
            MutableLiveData<RequestState<EditClassroomBean>> =
        repository.editClassroom(classId, 1, classGrade, classSemester,
            classroomId, className, classIntroduce, classAuthority, classOnlyHomework, classCover)

    /**
     * Only the classroom id carries data. The leading 2 and 1 are fixed, and every other field is
     * zero or empty.
     */
    fun deleteClassroom(classroomId: String): MutableLiveData<RequestState<EditClassroomBean>> =
        repository.editClassroom(2, 1, 0, 0, classroomId, "", "", "", "", "")

    fun joinClass(classId: String, viaCode: String): MutableLiveData<RequestState<ClassJoinBean>> {
        return repository.joinClass(classId, viaCode)
    }
}
