/*
 * A callback taking a success flag and a recognized word; it posts a ScoringRunnable, carrying
 * this poster's action and file locations, onto the activity's UI thread.
 */
package com.fennevex.valreto.ui.activity

import java.io.File

internal class ScoreResultPoster(val action: ScoreAndSaveAction, val filesPath: String, val compareFile: File) :
    Function2<Boolean, String, Unit> {

    override fun invoke(success: Boolean, word: String) {
        val action = this.action
        action.activity.runOnUiThread(ScoringRunnable(this, success, word))
    }

}
