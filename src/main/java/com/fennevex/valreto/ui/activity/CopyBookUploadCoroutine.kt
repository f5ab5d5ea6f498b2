/*
 * Collects three files for the current user and word from a per-user, per-word folder in external
 * storage and sends them to OssFileManager in one batch after a 100 ms delay. The three are the
 * whole-page image, the whole-page dot file and the dot file for the grid cell uploadRectId. A map
 * from fixed keys to their remote file names goes to CopyBookUploadCallback, together with this
 * object.
 */
package com.fennevex.valreto.ui.activity

import app.pen.note.core.store.AppSession
import com.fennevex.valreto.oss.FileType
import com.fennevex.valreto.oss.OssFileManager
import com.fennevex.valreto.oss.UploadBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import java.io.File

class CopyBookUploadCoroutine(val activity: CopyBookActivity, val uploadRectId: Int, val completeCallback: (Any?) -> Unit) {

    suspend fun CoroutineScope.run() {
        delay(100L)

        // The !! throws if external storage is unavailable, because getExternalFilesDir can return
        // null.
        val dir = activity.getExternalFilesDir(null)!!.absolutePath
        val parent = File(dir, AppSession.joinWithDash(activity.userId, activity.wordId))

        val uploadBeans = ArrayList<UploadBean>()
        val fileNames = HashMap<String, String?>()

        val imgFile = File(parent, "${activity.wordId}.png")
        val wholePageImgItem = UploadBean().apply {
            charId = activity.wordId
            rectId = uploadRectId
            fileType = FileType.WORK_IMG_PATH
            userId = activity.userId
            filePath = imgFile.absolutePath
            time = System.currentTimeMillis()
            // Only the image gets a timestamped remote name: word 12 at time 5000 is uploaded as
            // "12-5000.png", while the local file stays "12.png".
            fileName = "${activity.wordId}-${time}.png"
        }
        uploadBeans.add(wholePageImgItem)
        fileNames["wholePageImg"] = wholePageImgItem.fileName


        val pointsFile = File(parent, "${activity.wordId}.txt")
        val wholePageDotsItem = UploadBean().apply {
            charId = activity.wordId
            rectId = uploadRectId
            fileType = FileType.WORK_POINTS_PATH
            userId = activity.userId
            fileName = "${activity.wordId}.txt"
            filePath = pointsFile.absolutePath
            time = System.currentTimeMillis()
        }
        uploadBeans.add(wholePageDotsItem)
        fileNames["wholePageDots"] = wholePageDotsItem.fileName


        // The rect id appears in both the local and remote names: word 12 with rect 3 gives
        // "12-3.txt".
        val singleGridDotsFile = File(parent, "${activity.wordId}-$uploadRectId.txt")
        val singleGridDotsItem = UploadBean().apply {
            charId = activity.wordId
            rectId = uploadRectId
            fileType = FileType.GRID_POINTS_PATH
            userId = activity.userId
            fileName = "${activity.wordId}-$uploadRectId.txt"
            filePath = singleGridDotsFile.absolutePath
            time = System.currentTimeMillis()
        }
        uploadBeans.add(singleGridDotsItem)
        fileNames["singleGridDots"] = singleGridDotsItem.fileName


        //上传所有元素
        OssFileManager.instance.asyncPutFiles(uploadBeans, CopyBookUploadCallback(this@CopyBookUploadCoroutine, fileNames))

    }

}
