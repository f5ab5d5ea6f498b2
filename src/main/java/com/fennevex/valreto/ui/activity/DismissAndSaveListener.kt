package com.fennevex.valreto.ui.activity

import android.content.DialogInterface
import app.score.record.ScoreRecords

class DismissAndSaveListener(
    private val outer: PermissionResultListener,
    private val results: List<ScoreRecord>
) : DialogInterface.OnClickListener {
    /**
     * Records are saved after the dialog is dismissed, whichever button was pressed.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        ScoreRecords.saveRecords(outer.activity, results)
    }
}
