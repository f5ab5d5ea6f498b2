/*
 * When the punch dialog reports a result, commits the homework and observes the request, with the
 * activity as lifecycle owner, through an observer that holds that result.
 */
package com.fennevex.valreto.ui.activity

import com.fennevex.valreto.ui.dialog.QuickPunchResultDialog

internal class QuickPunchResultHandler(val activity: OneWordPracticeActivity) : QuickPunchResultDialog.PunchResultListener {
    override fun onResult(result: QuickPunchResultDialog.PunchResult) {
        OneWordPracticeActivity.getCourseViewModel(activity).commit(OneWordPracticeActivity.getHomeworkCommit(activity)).observe(activity, QuickPunchResultObserver(this, result))
    }
}
