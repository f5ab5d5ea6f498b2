/*
 * Runnable singleton that dismisses the shared loading dialog when it runs.
 */
package com.fennevex.valreto.ui.activity

import app.ui.dialog.LoadingDialog

object DismissLoadingRunnable : Runnable {
    override fun run() {
        LoadingDialog.dismiss()
    }
}
