/*
 * Receives upload events from OssFileManager for a CopyBookUploadCoroutine, logging each one and
 * switching to the UI thread for dialog and toast work. Only a success flagged as the last one
 * passes params to the coroutine's completion callback.
 */
package com.fennevex.valreto.ui.activity

import app.ui.dialog.LoadingDialog
import app.util.ToastHelper
import app.util.Logger
import com.fennevex.valreto.oss.OssFileManager

internal class CopyBookUploadCallback(
    private val uploadCoroutine: CopyBookUploadCoroutine,
    private val params: Map<*, *>?
) :
    OssFileManager.OnUploadCallback {
    override fun onFailed(msg: String?) {
        Logger.logDebug("Morgan", "onFailed--mgs:$msg")
        // On failure the loading dialog is dismissed on the UI thread, and a null message skips
        // the toast.
        uploadCoroutine.activity.runOnUiThread {
            msg?.let { ToastHelper.showText(msg) }
            LoadingDialog.dismiss()
        }
    }

    override fun onProgress(progress: Float, finished: Boolean) {
        Logger.logDebug("Morgan", "onProgress--$progress")
    }

    override fun onSuccess(msg: String?, lastOne: Boolean) {
        Logger.logDebug("Morgan", "onSuccess--result:$msg, isComplete:$lastOne")
        if (lastOne) {
            uploadCoroutine.activity.runOnUiThread {
                LoadingDialog.dismiss()
                uploadCoroutine.completeCallback.invoke(params)
            }
        }
    }
}
