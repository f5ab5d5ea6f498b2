/*
 * Handles a homework-detail request's states for a CopyBookActivity. On success with data, it
 * prepares the activity on the main thread, waits 100 ms, then applies the detail. On error, it
 * dismisses the loading dialog.
 */
package com.fennevex.valreto.ui.activity

import androidx.lifecycle.Observer
import app.ui.dialog.LoadingDialog
import app.load.state.RequestState
import com.fennevex.valreto.model.HomeworkDetailBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CopyBookHomeworkObserver(
    private val activity: CopyBookActivity
) :
    Observer<RequestState<HomeworkDetailBean?>> {
    override fun onChanged(resource: RequestState<HomeworkDetailBean?>) {
        // Loading is ignored; the loading dialog is dismissed here only on error.
        if (resource.isLoading()) {
            return
        }
        if (resource.isSuccess()) {
            // A success whose data is null does nothing.
            resource.data?.let { homeworkDetailBean ->
                // Prepare first, then apply the detail after a short delay
                GlobalScope.launch(Dispatchers.Main) {
                    activity.prepareHomework(homeworkDetailBean)
                    delay(100)
                    // GlobalScope is not bound to the activity's lifecycle, so the coroutine can
                    // outlive it during the delay; this check stops the detail being applied to a
                    // closing activity.
                    if (activity.isFinishing || activity.isDestroyed) return@launch
                    activity.applyHomeworkDetail(homeworkDetailBean)
                }
            }
            return
        }
        if (resource.isError()) {
            LoadingDialog.dismiss()
        }
    }
}
