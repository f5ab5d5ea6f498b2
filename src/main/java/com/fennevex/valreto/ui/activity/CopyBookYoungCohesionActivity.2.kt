package com.fennevex.valreto.ui.activity

import app.util.Logger
import com.fennevex.valreto.base.BaseActivity
import com.fennevex.valreto.oss.FileType
import com.fennevex.valreto.oss.OssFileManager
import com.fennevex.valreto.oss.UploadBean
import app.pen.note.core.store.AppSession
import kotlinx.coroutines.delay
import java.io.File

class CopyBookYoungCohesionActivity : BaseActivity() {
    private suspend fun saveDoneAfterDelay(saveDoneCallback: ()->Unit) {
        // 延迟一段时间
        delay(100)
        saveDoneCallback()
    }

    /**
     * Uploads a whole-page PNG, a whole-page dot TXT and one grid's dot TXT, all read from the
     * same per-user, per-character cache directory.
     */
    private suspend fun uploadPages(uploadRectId: Int, completeCallback: (Map<String, String>)->Unit) {
        // 延迟一段时间
        delay(100)
        // The !! throws if external storage is unavailable.
        val absolutePath = getExternalFilesDir(null)!!.absolutePath
        val pageDir = File(absolutePath, AppSession.joinWithDash(userId, charName))
        var noteCacheDir = File(pageDir, "${charName}.png")

        val uploadBean = UploadBean()
        // 整页（png）
        uploadBean.charId = "text"
        uploadBean.rectId = uploadRectId
        uploadBean.fileType = FileType.WORK_IMG_PATH
        uploadBean.userId = userId
        uploadBean.filePath = noteCacheDir.absolutePath
        uploadBean.time = System.currentTimeMillis()
        // The time must be set first, because the PNG name embeds it. For example, page "p1" at
        // 1700000000000 gives "p1-1700000000000.png", while the TXT names carry no timestamp.
        uploadBean.fileName =  "${pageName}-${uploadBean.time}.png"

        val uploadBean2 = UploadBean()
        // 整页（txt）
        noteCacheDir = File(pageDir, "${charName}.txt")
        uploadBean2.charId = "text"
        uploadBean2.rectId = uploadRectId
        uploadBean2.fileType = FileType.WORK_POINTS_PATH
        uploadBean2.userId = userId
        uploadBean2.fileName = "${pageName}.txt"
        uploadBean2.filePath = noteCacheDir.absolutePath
        uploadBean2.time = System.currentTimeMillis()

        val uploadBean3 = UploadBean()
        // 单格（txt）
        noteCacheDir = File(pageDir, "${gridName}-${uploadRectId}.txt")
        uploadBean3.charId = gridName
        uploadBean3.rectId = uploadRectId
        uploadBean3.fileType = FileType.GRID_POINTS_PATH
        uploadBean3.userId = userId
        uploadBean3.fileName = "${gridName}-${uploadRectId}.txt"
        uploadBean3.filePath = noteCacheDir.absolutePath
        uploadBean3.time = System.currentTimeMillis()

        val list: MutableList<UploadBean> = ArrayList()
        list.add(uploadBean)
        list.add(uploadBean2)
        list.add(uploadBean3)

        // These remote file names, under fixed keys, go to completeCallback once the upload
        // finishes.
        val req: MutableMap<String, String> = HashMap()
        req["wholePageImg"] = uploadBean.fileName
        req["wholePageDots"] = uploadBean2.fileName
        req["singleGridDots"] = uploadBean3.fileName

        val callback = UploadCallback(completeCallback, req)

        OssFileManager.instance.asyncPutFiles(list, callback)
    }

    private inner class UploadCallback(
        val completeCallback: (Map<String, String>)->Unit,
        val map: Map<String, String>
    ) : OssFileManager.OnUploadCallback {

        override fun onFailed(mgs: String?) {
            Logger.logDebug("Tobias", "onFailed--mgs:$mgs")

            // The message is shown on the UI thread. completeCallback is not invoked on failure.
            this@CopyBookYoungCohesionActivity.runOnUiThread(ShowMessageRunnable(mgs))
        }

        override fun onProgress(progress: Float, isComplete: Boolean) {
            Logger.logDebug("Tobias", "onProgress--$progress")
        }

        override fun onSuccess(result: String?, isComplete: Boolean) {
            Logger.logDebug("Tobias", "onSuccess--result:$result, isComplete:$isComplete")

            // Per-file successes are only logged, and completion is dispatched once, when the
            // batch reports isComplete.
            if (isComplete) {
                this@CopyBookYoungCohesionActivity.runOnUiThread(CompleteCallbackRunnable(this))
            }
        }
    }
}
