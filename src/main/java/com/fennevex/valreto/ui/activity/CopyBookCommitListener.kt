/*
 * Handles a punch result by committing activity.commitBean through the course view model and
 * reacting to each resource state the observed data emits.
 */
package com.fennevex.valreto.ui.activity

import app.ui.dialog.LoadingDialog
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.R
import com.fennevex.valreto.ui.dialog.QuickPunchResultDialog

internal class CopyBookCommitListener(
    private val activity: CopyBookActivity
) :
    QuickPunchResultDialog.PunchResultListener {
    override fun onResult(result: QuickPunchResultDialog.PunchResult) {
        activity.courseViewModel.commit(activity.commitBean).observe(activity) { resource ->
            if (resource.isLoading()) {
                LoadingDialog.show(activity, R.string.copy_book_committing)
            } else if (resource.isSuccess()) {
                // Success clears records, dismisses loading, completes the result with true, posts
                // the refresh_course event and finishes the activity, in that order.
                activity.clearCharRecords()
                LoadingDialog.dismiss()
                result.complete(true)
                RxBus.get().post("refresh_course", this)
                activity.finish()
            } else if (resource.isError()) {
                // On error only the loading dialog closes; the result is never completed and the
                // activity stays open.
                LoadingDialog.dismiss()
            }
        }
    }
}
