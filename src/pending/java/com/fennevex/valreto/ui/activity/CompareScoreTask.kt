/*
 * Scores one offline-written character. It looks for the captured stroke file under the app's
 * external files directory, in a subfolder named from the user id and a mode-specific key, and in
 * a file named from the character and rectId. A missing or empty input ends the task early with
 * doneCallback(true). One-word practice sends the stroke file to WordScore.regonize with a
 * ResultCallback. The other modes also need the character's standard file plus strokes.txt,
 * words.txt and model.pt from the standard folder, and then call WordScore.run with a
 * CompareResultHandler.
 */
package com.fennevex.valreto.ui.activity

import app.util.Logger
import app.util.UserSession
import app.pen.note.core.store.AppSession
import app.ink.model.CoordinateBean
import com.weldadex.lib.pen.ui.view.StrokeView
import com.fennevex.valreto.model.HomeworkDetailBean
import com.fennevex.valreto.model.OfflineWordBean
import java.io.File
import kotlin.jvm.internal.Ref
import ry.write.score.WordScore

/**
 * 离线比对评分任务：构建文件路径，检查 standard 文件 / strokes.txt / words.txt / model.pt 是否存在，
 * 调用 WordScore.run / regonize；比对文件或标准文件缺失时以 doneCallback(true) 结束。
 */
internal class CompareScoreTask(
    private val activity: OfflineDataActivity,
    private val isYoungCohesion: Boolean,
    private val homeworkDetailBean: HomeworkDetailBean,
    private val isOneWordPractice: Boolean,
    private val rectId: Int,
    private val doneCallback: (Boolean) -> Unit,
    private val coordinateBean: CoordinateBean,
    private val index: Int,
    private val offlineBean: OfflineWordBean,
    private val strokeView: StrokeView
) : Function0<Unit> {
    override fun invoke() {
        // Throws if getExternalFilesDir returns null, because of the !! operator.
        val parentDir = activity.getExternalFilesDir(null)!!.absolutePath
        val userDir = parentDir
        val byteDir = File(userDir, AppSession.joinWithDash(
            UserSession.userId,
            if (isYoungCohesion) "text-" + homeworkDetailBean.textId
            else if (isOneWordPractice) "000003" + homeworkDetailBean.pageId
            else homeworkDetailBean.charId
        ))
        // For example, charId "abc" with rectId 2 gives "abc-2.txt"; young cohesion builds the
        // name with getCohesionCharName, passing 2 as the third argument.
        val byteFile = File(
            byteDir,
            (if (isYoungCohesion) activity.getCohesionCharName(homeworkDetailBean, rectId, 2)
             else if (isOneWordPractice) "000003" + homeworkDetailBean.pageId
             else homeworkDetailBean.charId) +
                    "-" + rectId + ".txt"
        )
        // A zero-length file is treated the same as a missing one.
        if (!byteFile.exists() || byteFile.length() == 0L) {
            Logger.logError("Tamsin", "compare file is non-compliant")
            doneCallback(true)
            return
        }

        if (isOneWordPractice) {
            val wordScore = WordScore()
            val absPath = byteFile.absolutePath
            wordScore.regonize(absPath, ResultCallback(this, userDir, byteFile))
            return
        }

        val uiName = if (isYoungCohesion) activity.getCohesionCharName(homeworkDetailBean, rectId)
                     else homeworkDetailBean.charName
        // The standard file is named after the character shown in the UI, followed by ".txt".
        val standardFile = File(File(userDir, "standard"), "$uiName.txt")
        if (!standardFile.exists()) {
            Logger.logError("Tamsin", "Standard file is not exists.")
            doneCallback(true)
            return
        }
        val stroksFile = File(File(userDir, "standard"), "strokes.txt")
        if (!stroksFile.exists()) { doneCallback(true); return }
        val wordsFile = File(File(userDir, "standard"), "words.txt")
        if (!wordsFile.exists()) { doneCallback(true); return }
        val modelFile = File(File(userDir, "standard"), "model.pt")
        if (!modelFile.exists()) { doneCallback(true); return }

        // orderType stays 1 unless the mode is young cohesion and charInfoList holds exactly one
        // entry, in which case it becomes 3.
        var orderType = 1
        val chars = if (isYoungCohesion) homeworkDetailBean.charInfoList else null
        if (isYoungCohesion && chars != null && chars.size == 1) orderType = 3

        val wordScore = WordScore()
        // 由识别结果回调填充
        val detailParam = Ref.ObjectRef<Any?>()
        detailParam.element = null
        val standardPath = standardFile.absolutePath
        val filePathParam = byteFile.absolutePath
        val bitWordParam = wordsFile.absolutePath
        val bitStrokParam = stroksFile.absolutePath
        val modelParam = modelFile.absolutePath
        // The result goes to CompareResultHandler, which receives this task, the detail box and
        // uiName.
        wordScore.run(standardPath, filePathParam, bitWordParam, bitStrokParam, modelParam, orderType,
            CompareResultHandler(this, detailParam, uiName))
    }
}
