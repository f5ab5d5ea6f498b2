package com.fennevex.valreto.ui.activity

/**
 * Shows the quick-punch confirm dialog when the copy book is complete, else the back confirm dialog;
 * either dialog clears the stroke view afterwards.
 */
internal class ToggleStrokeViewAction(
    val activity: OneWordPracticeActivity,
) : () -> Unit {
    override fun invoke() {
        if (OneWordPracticeActivity.isCopyBookComplete(activity)) {
            // Each dialog gets its own reset action, which is handed over here rather than run
            // directly.
            OneWordPracticeActivity.showQuickPunchConfirmDialog(activity, ResetStrokeViewFirstAction(this))
        } else {
            OneWordPracticeActivity.showBackConfirmDialog(activity, ResetStrokeViewSecondAction(this))
        }
    }
}
