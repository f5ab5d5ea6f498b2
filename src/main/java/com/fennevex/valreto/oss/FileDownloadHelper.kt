/*
 * Downloads a batch of DownloadTask files together with the FileDownloader library and reports
 * them through one progress callback. downloadFiles resets the counters held in this object and
 * queues one library task per non-empty URL. The listener then sends completion and error events
 * to onDownloadSuccess and onDownloadFailed, which report the fraction of successes and whether
 * every queued task has finished. Because the counters are shared, a new downloadFiles call resets
 * any batch still running.
 */
package com.fennevex.valreto.oss

import app.util.Logger
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadQueueSet
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.liulishuo.filedownloader.util.FileDownloadUtils

import android.app.Application
import android.content.Context
import android.text.Html

import com.fennevex.valreto.model.DownloadTask

object FileDownloadHelper {
    private var downloadSuccessCount = 0
    private var downloadFailedCount = 0

    const val TAG = "FileDownloadHelper"
    @Synchronized
    fun onDownloadFailed(
        task: DownloadTask,
        progressCallback: (DownloadTask, Float, Boolean) -> Unit,
        total: Int
    ) {
        // A failure counts toward completion but not toward the reported fraction. With a total of
        // 4, one success and one failure report 0.25 and false, and the fourth finished task
        // reports true.
        synchronized(downloadFailedCount) {
            downloadFailedCount++
            progressCallback(
                task,
                downloadSuccessCount.toFloat() / total,
                checkIfDownloadComplete(total)
            )
        }
    }

    @Synchronized
    fun onDownloadSuccess(
        task: DownloadTask,
        progressCallback: (DownloadTask, Float, Boolean) -> Unit,
        total: Int
    ) {
        synchronized(downloadSuccessCount) {
            // The counter is incremented before dividing, so the first of 4 successes reports 0.25
            // and the last reports 1.0.
            progressCallback(
                task,
                (++downloadSuccessCount).toFloat() / total,
                checkIfDownloadComplete(total)
            )
        }
    }

    private fun reset() {
        downloadSuccessCount = 0
        downloadFailedCount = 0
    }

    private fun updateStatus(tag: Any, status: FileDownloadStatus, progress: Int = 0) {
    }

    /**
     * Failures are counted too, so a batch with errors still ends with true once every queued task
     * has reported.
     */
    @Synchronized
    private fun checkIfDownloadComplete(total: Int) =
        downloadSuccessCount + downloadFailedCount == total

    fun downloadFiles(qs: List<DownloadTask>, progressCallback: (DownloadTask, Float, Boolean) -> Unit) {
        reset()

        val tasks = ArrayList<BaseDownloadTask>()

        // Tasks with an empty URL are dropped and left out of the total, so progress is measured
        // only against the tasks actually queued.
        qs.filter { it.url.isNotEmpty() }.forEach {
            val task = FileDownloader.getImpl().create(it.url)
            // The DownloadTask becomes the library task's tag, and every listener callback casts
            // it back.
            task.setTag(it)
            task.setPath(it.targetFilePath)
            tasks.add(task)
        }
        // With nothing to queue, the callback gets a blank DownloadTask with progress 1 and done
        // set to true, and the empty queue is still started afterwards.
        if(tasks.isEmpty()){
            progressCallback(DownloadTask("",""),1f,true)
        }

        // The callers create each target file empty before queueing it. Without a forced
        // download the library would take that existing file as already downloaded.
        FileDownloadQueueSet(createListener(progressCallback, tasks.size)).apply {
            setForceReDownload(true)
            // Asks the library for up to 100 progress callbacks per task.
            setCallbackProgressTimes(100)
            downloadTogether(tasks)
            start()
        }
    }

    fun log(msg: CharSequence?) {
        Logger.logDebug(FileDownloadHelper.TAG,msg.toString())
    }

    private fun createListener(
        progressCallback: (DownloadTask, Float, Boolean) -> Unit,
        total: Int
    ) = object : FileDownloadSampleListener() {
        override fun completed(task: BaseDownloadTask) {
            onDownloadSuccess(task.tag as DownloadTask, progressCallback, total)
        }

        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            log(String.format("[paused] tag[%s] %d/%d", task.tag, soFarBytes, totalBytes))
            log(String.format("############################## %s", task.tag))
        }

        override fun error(task: BaseDownloadTask, e: Throwable) {
            log(Html.fromHtml(String.format("[error] tag[%s] %s %s", task.tag, e, FileDownloadUtils.getStack(e.stackTrace, false))))
            log(String.format("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! %s", task.tag))

            updateStatus(task.tag, FileDownloadStatus.DOWNLOAD_ERROR)
            onDownloadFailed(task.tag as DownloadTask, progressCallback, total)
        }

        override fun connected(
            task: BaseDownloadTask?,
            etag: String?,
            isContinue: Boolean,
            soFarBytes: Int,
            totalBytes: Int
        ) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes)

            log(
                String.format(
                    "[connected] tag[%s] %s %B %d/%d",
                    task!!.tag,
                    etag,
                    isContinue,
                    soFarBytes,
                    totalBytes
                )
            )
        }

        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            log(String.format("[progress] tag[%s] %d/%d", task.tag, soFarBytes, totalBytes))
            // Per-file progress is sent as a 0–100 percentage, unlike the 0–1 batch fraction from
            // completed and error; for example, 512 of 2048 bytes gives 25.
            val percent = (soFarBytes.toFloat() / totalBytes * 100).toInt()
            progressCallback(task.tag as DownloadTask, percent.toFloat(), false)
        }

        override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
            log(String.format("[pending] tag[%s] %d/%d", task.tag, soFarBytes, totalBytes))
        }
    }

    /**
     * Sets FileDownloader up at application start with 15-second connect and read timeouts on its
     * URL connections, and commit applies these settings.
     */
    fun init(application: Application){
        val initMaker = FileDownloader.setupOnApplicationOnCreate(application)
        val connectionConfig = FileDownloadUrlConnection.Configuration().apply {
            connectTimeout(15_000)
            readTimeout(15_000)
        }
        initMaker.connectionCreator(FileDownloadUrlConnection.Creator(connectionConfig))
        initMaker.commit()
    }

    fun init(context: Context) {
        FileDownloader.setup(context)
    }
    /**
     * Unbinds only while the download service is connected.
     */
    fun unBindService() {
        if (FileDownloader.getImpl().isServiceConnected) {
            FileDownloader.getImpl().unBindService()
        }
    }


}
