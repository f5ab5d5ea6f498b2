package com.fennevex.valreto.oss

import OooO0o.OooO.OooO00o.OooOO0o.OooOo00
import OooO0o.OooO0oO.OooO00o.OooO00o
import OooO0o.OooO0oO.OooO00o.OooOOO0_2
import OooO0o.OooO0oO.OooO00o.OooOOO_2
import OooO0o.OooO0oO.OooO00o.OooOOoo
import OooO0o.OooO0oO.OooO00o.Oooo0oo.OooO0o_2

import android.app.Application
import android.content.Context
import android.text.Html

import com.fennevex.valreto.model.DownloadTask

/**
 * The counters live in this object and are shared by every batch; downloadFiles resets them at the
 * start.
 */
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
     * Completion is reached only when successes plus failures equal total exactly.
     */
    @Synchronized
    private fun checkIfDownloadComplete(total: Int) =
        downloadSuccessCount + downloadFailedCount == total

    fun downloadFiles(qs: List<DownloadTask>, progressCallback: (DownloadTask, Float, Boolean) -> Unit) {
        reset()

        val tasks = ArrayList<OooO00o>()

        // Tasks with an empty url are dropped, so total is tasks.size, not qs.size.
        qs.filter { it.url.isNotEmpty() }.forEach {
            val task = OooOOoo.OooO0o().OooO00o(it.url)
            // The DownloadTask is stored as the tag; the listener casts it back in completed,
            // error and progress.
            task.OooO00o(it)
            task.OooO0O0(it.targetFilePath)
            tasks.add(task)
        }
        // With nothing to download, the callback gets an empty placeholder task, fraction 1f and
        // complete = true.
        if(tasks.isEmpty()){
            progressCallback(DownloadTask("",""),1f,true)
        }

        OooOOO0_2(createListener(progressCallback, tasks.size)).apply {
            OooO00o(true)
            OooO00o(100)
            OooO00o(tasks)
            OooO00o()
        }
    }

    /**
     * A null msg is logged as the text "null".
     */
    fun log(msg: CharSequence?) {
        OooOo00.OooO0OO(FileDownloadHelper.TAG,msg.toString())
    }

    private fun createListener(
        progressCallback: (DownloadTask, Float, Boolean) -> Unit,
        total: Int
    ) = object : OooOOO_2() {
        override fun completed(task: OooO00o) {
            onDownloadSuccess(task.tag as DownloadTask, progressCallback, total)
        }

        override fun paused(task: OooO00o, soFarBytes: Int, totalBytes: Int) {
            log(String.format("[paused] tag[%s] %d/%d", task.tag, soFarBytes, totalBytes))
            log(String.format("############################## %s", task.tag))
        }

        override fun error(task: OooO00o, e: Throwable) {
            log(Html.fromHtml(String.format("[error] tag[%s] %s %s", task.tag, e, OooO0o_2.OooO00o(e.stackTrace, false))))
            log(String.format("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! %s", task.tag))

            updateStatus(task.tag, FileDownloadStatus.DOWNLOAD_ERROR)
            onDownloadFailed(task.tag as DownloadTask, progressCallback, total)
        }

        override fun connected(
            task: OooO00o?,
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

        override fun progress(task: OooO00o, soFarBytes: Int, totalBytes: Int) {
            log(String.format("[progress] tag[%s] %d/%d", task.tag, soFarBytes, totalBytes))
            // Here the value is a percentage from 0 to 100, not a 0–1 fraction. For example, 512
            // of 2048 bytes gives 25f. If totalBytes is 0, the division gives NaN or Infinity, and
            // toInt turns these into 0 or Int.MAX_VALUE.
            val percent = (soFarBytes.toFloat() / totalBytes * 100).toInt()
            progressCallback(task.tag as DownloadTask, percent.toFloat(), false)
        }

        override fun pending(task: OooO00o, soFarBytes: Int, totalBytes: Int) {
            log(String.format("[pending] tag[%s] %d/%d", task.tag, soFarBytes, totalBytes))
        }
    }

    fun init(application: Application){
        val initMaker = OooOOoo.OooO00o(application)
        val connectionConfig = OooO0o.OooO0oO.OooO00o.OooOooo.OooO0OO.OooO00o().apply {
            OooO00o(15_000)
            OooO0O0(15_000)
        }
        initMaker.OooO00o(OooO0o.OooO0oO.OooO00o.OooOooo.OooO0OO.OooO0O0(connectionConfig))
        initMaker.OooO00o()
    }

    fun init(context: Context) {
        OooOOoo.OooO00o(context)
    }
    fun unBindService() {
        if (OooOOoo.OooO0o().OooO0Oo()) {
            OooOOoo.OooO0o().OooO0o0()
        }
    }


}
