/*
 * Turns a page value into a paged course list. Each new value in param asks the repository for a
 * fresh result, and the three public LiveData switch over to that result's streams.
 */
package com.fennevex.valreto.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.fennevex.valreto.model.CourseBean
import com.fennevex.valreto.paging.repository.AllCourseRepository

/**
 * @Description: 全部课程Model
 */
class AllCourseViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AllCourseRepository()

    private val param = MutableLiveData<Int>()
    private val repoResult = Transformations.map(param) { repository.getData(param.value!!) }
    val pagedList = Transformations.switchMap(repoResult) { it.pagedList }
    val networkState = Transformations.switchMap(repoResult) { it.networkState }
    val refreshState = Transformations.switchMap(repoResult) { it.refreshState }

    /**
     * The first call posts the value, so it lands later on the main thread and param.value stays
     * null until then. After that, calling setPage(10) twice returns true and then false, since an
     * equal value is not set again.
     */
    fun setPage(page: Int = 10): Boolean {
        param.value = if (param.value == null) {
            param.postValue(page)
            return true
        } else {
            if (param.value!! == page) {
                return false
            }
            param.value = page
            return true
        }
    }

    fun refresh() {
        // Does nothing until a first page value has produced a result.
        repoResult.value?.refresh?.invoke()
    }

    fun retry() {
        repoResult.value?.retry?.invoke()
    }
}
