/*
 * Follows the homework commit request through its states. While the request is loading, a
 * committing dialog is shown. On success, the copy book is cleared, the dialog is hidden, the
 * punch result is completed with true, the course refresh is broadcast and the activity finishes.
 */
package com.fennevex.valreto.ui.activity

import androidx.lifecycle.Observer
import app.load.state.RequestState
import app.ui.dialog.LoadingDialog
import com.hwangjr.rxbus.RxBus
import com.fennevex.valreto.R
import com.fennevex.valreto.ui.dialog.QuickPunchResultDialog

internal class QuickPunchResultObserver<T>(private val handler: QuickPunchResultHandler, private val result: QuickPunchResultDialog.PunchResult) : Observer<RequestState<out T?>> {
    override fun onChanged(t: RequestState<out T?>) {
        if (t.isLoading()) {
            LoadingDialog.show(handler.activity, R.string.copy_book_committing)
        } else if (t.isSuccess()) {
            OneWordPracticeActivity.clearCopyBook(handler.activity)
            LoadingDialog.dismiss()
            result.complete(true)
            // The "refresh_course" tag carries the handler itself as its payload.
            RxBus.get().post("refresh_course", handler)
            handler.activity.finish()
        } else if (t.isError()) {
            // An error only hides the loading dialog. complete is not called and the activity
            // stays open.
            LoadingDialog.dismiss()
        }
    }
}
