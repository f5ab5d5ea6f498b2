package com.fennevex.valreto.ui.activity

import android.content.DialogInterface
import androidx.appcompat.app.AppCompatActivity
import app.pen.note.core.store.AppSession
import app.ui.dialog.LoadingDialog
import app.util.Logger
import app.util.PlayAudioManager
import app.util.ToastHelper
import com.fennevex.valreto.R
import com.fennevex.valreto.oss.FileType
import com.fennevex.valreto.oss.OssFileManager
import com.fennevex.valreto.oss.UploadBean
import com.fennevex.valreto.ui.dialog.SmartPenConnectDialog
import com.fennevex.valreto.views.CommDialog
import kotlinx.coroutines.delay
import com.hjq.permissions.OnPermissionCallback
import app.permission.PermissionHelper
import java.io.File

/**
 * charId and userId start empty and are never set in this class. uploadPage uses both for the note
 * folder, the file name and the upload record.
 */
class SmallWordFunActivity : AppCompatActivity() {

    private var charId: String = ""
    private var userId: String = ""

    /** 智能笔弹窗 */
    private var penDialog: SmartPenConnectDialog? = null

    companion object {
        private const val DELAYED_CALLBACK_DELAY_MS = 100L
    }

    /** 延迟 100ms 后执行保存完成回调 */
    private suspend fun delayedCallback(saveDoneCallback: () -> Unit) {
        delay(DELAYED_CALLBACK_DELAY_MS)
        saveDoneCallback()
    }

    object DismissClickListener2: DialogInterface.OnClickListener    {
        override fun onClick(di: DialogInterface, which: Int) {
            di.dismiss()
        }
    }

    class PermissionResultListener(val activity: SmallWordFunActivity) :
        OnPermissionCallback {
        override fun onDenied(list: List<String?>, z: Boolean) {
            // The dialog appears when hasPermissions returns true for the list. Otherwise only a
            // toast appears.
            if (PermissionHelper.hasPermissions(activity, list)) {
// 1.弹窗提示授权定位信息。
                val builder = CommDialog.Builder().apply {
                    setMessage(activity.getString(R.string.need_position_authority_real))
                    setLeftButton(
                        text = activity.getString(R.string.cancel),
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                    setRightButton(
                        text = activity.getString(R.string.confirm)
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
                builder.build().showDialog(activity.supportFragmentManager)
            } else {

// 2. Toast提示缺少完成的权限
                ToastHelper.showResource(R.string.need_position_authority_real)
            }
        }

        /**
         * Nothing happens unless every requested permission is granted. A partial grant shows no
         * dialog and no message.
         */
        override fun onGranted(list: List<String?>, isAllGranted: Boolean) {
            if (isAllGranted) {
                PlayAudioManager.getInstance().playAsset("pen_select.mp3", activity)
                activity.penDialog = SmartPenConnectDialog(
                    connectionStateHandler = ConnectionStateHandler(this)
                )
                activity.penDialog?.showDialog(activity.supportFragmentManager)
            }
        }

        class ConnectionStateHandler(
            private val listener: PermissionResultListener
        ) : SmartPenConnectDialog.ConnectionStateListener {

            override fun onConnected(rectId: Int) {
                // Connection callbacks are posted to the UI thread before touching the dialog. The
                // null-safe call skips the update if no dialog was created.
                listener.activity.runOnUiThread {
                    listener.activity.penDialog?.setConnectionState(true, rectId)
                }
            }

            override fun onDisconnected(rectId: Int) {
                listener.activity.runOnUiThread {
                    listener.activity.penDialog?.setConnectionState(false, rectId)
                }
            }
        }
    }

    /** 上传当前字的整页作业图片，全部上传完成后回调 map */
    private suspend fun uploadPage(uploadRectId: Int, completeCallback: (Map<String, String?>) -> Unit) {
        delay(100)
        // The `!!` throws if external storage is unavailable, before any upload starts.
        val imgPath = File(getExternalFilesDir(null)!!.absolutePath, AppSession.joinWithDash(userId, charId))

        val list: MutableList<UploadBean> = ArrayList()
        val map = HashMap<String, String?>()
        val path = File(imgPath, "$charId.png")
        val bean = UploadBean().apply {
            this.charId = this@SmallWordFunActivity.charId
            this.rectId = uploadRectId
            this.fileType = FileType.WORK_IMG_PATH
            this.userId = this@SmallWordFunActivity.userId
            this.filePath = path.absolutePath
            this.time = System.currentTimeMillis()
            this.fileName = "${this@SmallWordFunActivity.charId}-${this.time}.png"
        }
        list.add(bean)
        map["wholePageImg"] = bean.fileName
        OssFileManager.instance.asyncPutFiles(list, object :
            OssFileManager.OnUploadCallback {
            override fun onFailed(mgs: String?) {
                Logger.logDebug("Milo", "onFailed--mgs:$mgs")
                runOnUiThread {
                    if (mgs != null) {
                        ToastHelper.showText(mgs)
                    }
                    LoadingDialog.dismiss()
                }
            }

            override fun onProgress(progress: Float, isComplete: Boolean) {
                Logger.logDebug("Milo", "onProgress--$progress")
            }

            override fun onSuccess(result: String?, isComplete: Boolean) {
                Logger.logDebug("Milo", "onSuccess--result:$result, isComplete:$isComplete")
                // completeCallback runs once, on the first success reported as complete. Partial
                // successes only log.
                if (isComplete) {
                    runOnUiThread {
                        LoadingDialog.dismiss()
                        completeCallback(map)
                    }
                }
            }
        })
    }
}
