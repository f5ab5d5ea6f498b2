package com.fennevex.valreto.ui.activity

import android.content.DialogInterface
import androidx.appcompat.widget.AppCompatImageView
import com.fennevex.valreto.R
import com.fennevex.valreto.oss.FileType
import com.fennevex.valreto.oss.OssFileManager
import com.fennevex.valreto.oss.UploadBean
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.views.CommDialog
import app.util.Logger
import app.util.PlayAudioManager
import app.util.ToastHelper
import app.ui.dialog.LoadingDialog
import com.hjq.permissions.OnPermissionCallback
import app.permission.PermissionHelper
import app.pen.note.core.store.AppSession
import kotlinx.coroutines.delay
import java.io.File

class OneWordPracticeActivity {
    
    private suspend fun uploadPenFiles(uploadRectId: Int, completeCallback: (Map<String, String>) -> Unit) {
        delay(100)
        // Throws if external storage is unavailable, before any upload is queued.
        val filesDir = getExternalFilesDir(null)!!
        val targetFileDir = File(filesDir.absolutePath, AppSession.joinWithDash(userId, charId))
        val uploadInfos = ArrayList<UploadBean>()
        val fileInfo = HashMap<String, String>()

        var imgFile = File(targetFileDir, "$charId.png")
        // Drop a trailing "+" from the character id for the upload names
        val char = if (charId.endsWith("+")) charId.substring(0 until charId.length - 1) else charId
        val exampleUploadData = UploadBean().apply {
            this.charId = char
            this.rectId = uploadRectId
            this.fileType = FileType.WORK_IMG_PATH
            this.userId = this@OneWordPracticeActivity.userId
            this.filePath = imgFile.absolutePath
            this.time = System.currentTimeMillis()
            // time is assigned on the line above, so the upload name carries this bean's own
            // timestamp, e.g. "ab-1700000000000.png". Swapping the two lines would read time
            // before it is set.
            this.fileName = "$char-$time.png"
        }
        uploadInfos.add(exampleUploadData)
        // The keys wholePageImg, wholePageDots and singleGridDots are what completeCallback
        // receives, each mapped to an upload name rather than a local path.
        fileInfo["wholePageImg"] = exampleUploadData.fileName

        var exampleFile = File(targetFileDir, "$charId.txt")
        val wholePageDotsUploadData = UploadBean().apply {
            this.charId = char
            this.rectId = uploadRectId
            this.fileType = FileType.WORK_POINTS_PATH
            this.userId = this@OneWordPracticeActivity.userId
            this.fileName = "$char.txt"
            this.filePath = exampleFile.absolutePath
            this.time = System.currentTimeMillis()
        }
        uploadInfos.add(wholePageDotsUploadData)
        fileInfo["wholePageDots"] = wholePageDotsUploadData.fileName

        exampleFile = File(targetFileDir, "$charId-$uploadRectId.txt")
        val gridDotUploadData = UploadBean().apply {
            this.charId = char
            this.rectId = uploadRectId
            this.fileType = FileType.GRID_POINTS_PATH
            this.userId = this@OneWordPracticeActivity.userId
            this.fileName = "$char-$uploadRectId.txt"
            this.filePath = exampleFile.absolutePath
            this.time = System.currentTimeMillis()
        }
        uploadInfos.add(gridDotUploadData)
        fileInfo["singleGridDots"] = gridDotUploadData.fileName

        // All three files go in one batch. completeCallback fires at most once, and only after the
        // manager reports the batch complete.
        OssFileManager.instance.asyncPutFiles(uploadInfos, UploadFilesCallback(this, fileInfo, completeCallback))
    }

    private suspend fun delayedCallback(saveDoneCallback: () -> Unit) {
        delay(100)
        saveDoneCallback()
    }
    
    /**
     * Keeps a strong reference to the activity until the upload manager drops this callback.
     */
    private class UploadFilesCallback(
        val activity: OneWordPracticeActivity, 
        val map: Map<String, String>, 
        val completeCallback: (Map<String, String>) -> Unit
    ) : OssFileManager.OnUploadCallback {
        override fun onSuccess(result: String?, isComplete: Boolean) {
            Logger.logDebug("Robin", "onSuccess--result:$result, isComplete:$isComplete")
            // Per-file successes are only logged. The UI is touched only when isComplete is true.
            if (isComplete) {
                activity.runOnUiThread(RunUploadCompleteRunnable(this))
            }
        }

        override fun onProgress(progress: Float, isComplete: Boolean) {
            Logger.logDebug("Robin", "onProgress--$progress")
        }

        override fun onFailed(mgs: String?) {
            Logger.logDebug("Robin", "onFailed--mgs:$mgs")
            activity.runOnUiThread(ShowUploadErrorRunnable(mgs))
        }
    }

    /**
     * A null message skips the toast, but the loading dialog is still dismissed.
     */
    private class ShowUploadErrorRunnable(val message: String?) : Runnable {
        override fun run() {
            message?.let {
                ToastHelper.showText(it)
            }
            LoadingDialog.dismiss()
        }
    }

    private class RunUploadCompleteRunnable(val callback: UploadFilesCallback) : Runnable {
        override fun run() {
            // The loading dialog is dismissed before the caller's callback runs, so the callback
            // may open new UI.
            LoadingDialog.dismiss()
            callback.completeCallback(callback.map)
        }
    }

    private object DismissDialogListener22 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object DismissDialogListener2 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object DismissDialogListener3 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    private object DismissDialogListener4 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
    
    private class PositionPermissionCallback(val activity: OneWordPracticeActivity) : OnPermissionCallback {

        override fun onGranted(list: MutableList<String>, allGranted: Boolean) {
            // A partial grant does nothing here. The pen dialog opens only when every requested
            // permission is granted.
            if (allGranted) {
                PlayAudioManager.getInstance().playAsset("pen_select.mp3", activity)
                activity.penConnectDialog = SmartPenConnectDialog {
                    // Status strings not listed here are ignored.
                    when (it) {
                        "pen_battery_level" -> {
                            activity.showBatteryLevelDialog()
                        }

                        "connect_success" -> {
                            activity.findViewById<AppCompatImageView>(R.id.iv_toolbar_right_img)
                                .setImageResource(R.drawable.ic_smart_pen_toolbar_connected)
                        }

                        "connect_fail" -> {
                            activity.showOperateFailDialog()
                        }

                        "connect_not_exist" -> {
                            activity.showNotExistDialog()
                        }

                        "connect_bound" -> {
                            activity.showBoundFailDialog()
                        }
                    }
                }
                val spcDialog = activity.penConnectDialog
                spcDialog?.showDialog(activity.supportFragmentManager)
            }
        }

        override fun onDenied(list: MutableList<String>, b: Boolean) {
            // If a rationale can be shown, the user may re-request through the dialog. Otherwise
            // only a toast appears and no new request is made.
            if (PermissionHelper.shouldShowRationale(activity, list)) {
                val dialogBuilder = CommDialog.Builder()
                dialogBuilder.setMessage(activity.getString(R.string.need_position_authority_real))
                dialogBuilder.setLeftButton(activity.getString(R.string.cancel), CancelPermissionDialogListener)
                dialogBuilder.setRightButton(activity.getString(R.string.confirm), ConfirmPermissionDialogListener(activity, list))
                val permissionBuildDialog = dialogBuilder.build()
                permissionBuildDialog.showDialog(activity.supportFragmentManager)
            } else {
                ToastHelper.showResource(R.string.need_position_authority_real)
            }
        }

        private object CancelPermissionDialogListener : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }

        private class ConfirmPermissionDialogListener(
            private val activity: OneWordPracticeActivity, 
            private val list: MutableList<String>
        ) : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
                // Re-requests the same denied list. The result comes back through this callback
                // again.
                PermissionHelper.requestPermissions(activity, list)
            }
        }
    }
}
