/*
 * Exercises the app's OSS storage code against the local storage server. OssFileManager uploads
 * and deletes an object, AliyunOSSDataFetcher reads it back as Glide would, and FileDownloadHelper
 * downloads a batch of files. Each test calls StubServers.start first, which waits until the app's
 * start has created the storage client these managers use.
 */
package com.fennevex.valreto.oss

import app.util.UserSession
import app.valreto.config.EndpointConfig
import com.bumptech.glide.Priority
import com.bumptech.glide.load.data.DataFetcher
import com.fennevex.valreto.model.DownloadTask
import com.fennevex.valreto.testutil.StubServers
import com.fennevex.valreto.testutil.signIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class OssFilesTest {

    private val app = RuntimeEnvironment.getApplication()

    /** What the OSS image loader hands Glide for an object key, or the failure. */
    private fun fetch(key: String): Any? {
        var result: Any? = null
        // result is read right after loadData returns, so fetch yields bytes or the exception only
        // if the fetcher calls back before returning; otherwise it returns null.
        AliyunOSSDataFetcher(key).loadData(Priority.NORMAL, object : DataFetcher.DataCallback<InputStream> {
            override fun onDataReady(data: InputStream?) { result = data!!.readBytes() }
            override fun onLoadFailed(e: Exception) { result = e }
        })
        return result
    }

    @Test
    fun anUploadedWorkImageIsStoredAndLoadsBackAsAnOssImage() {
        StubServers.start()
        signIn()
        val bytes = "written 一".toByteArray()
        val upload = UploadBean().apply {
            // The user id, char id and file type together decide the object key that the key below
            // expects, and where the bytes are read back from.
            userId = UserSession.userId; charId = "1011101"; fileName = "whole.png"; fileType = FileType.WORK_IMG_PATH
            filePath = File(app.filesDir, "whole.png").apply { writeBytes(bytes) }.path
        }
        val key = "valreto-work/img/200001/1011101/whole.png"
        var outcome: String? = null
        OssFileManager.instance.asyncPutFiles(listOf(upload), object : OssFileManager.OnUploadCallback {
            override fun onProgress(progress: Float, isComplete: Boolean) {}
            override fun onSuccess(result: String?, isComplete: Boolean) { outcome = "stored, complete=$isComplete" }
            override fun onFailed(mgs: String?) { outcome = "failed: $mgs" }
        })
        // The callbacks are awaited by pumping the main looper until outcome is set; idleUntil
        // fails after its default ten seconds.
        StubServers.idleUntil("upload") { outcome != null }
        assertEquals("stored, complete=true", outcome)
        assertArrayEquals(bytes, StubServers.storage.getObject(key))
        assertArrayEquals(bytes, fetch(key) as ByteArray)
        // A key with no stored object reaches onLoadFailed with a NullPointerException, which the
        // test pins by its class.
        assertEquals(NullPointerException::class.java, fetch("valreto-work/img/none.png")!!.javaClass)

        // Deleted by the same description, the work image is gone from the store.
        var deleted = false
        // deleteFile takes the same UploadBean, so it derives the same object key that the upload
        // used.
        OssFileManager.instance.deleteFile(upload, object : OssFileManager.OnDeleteCallback {
            override fun onSuccess() { deleted = true }
            override fun onFailed() {}
        })
        StubServers.idleUntil("delete") { deleted }
        assertNull(StubServers.storage.getObject(key))
    }

    @Test
    fun aBatchOfDownloadsCompletesAlsoWhenOneFileIsMissing() {
        StubServers.start()
        val words = File(app.filesDir, "words.txt").apply { createNewFile() }
        // The first task names a file that the storage holds. The second names a version path the
        // storage lacks and a local file that was never created, yet the batch must still report
        // done.
        val tasks = listOf(DownloadTask(EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "1.1.1/words.txt", words.path),
            DownloadTask(EndpointConfig.ALI_PREFIX + OSSConfig.aiFilesPath + "0.0.0/words.txt", File(app.filesDir, "none.txt").path))
        var complete = false
        FileDownloadHelper.init(app)
        // The callback can run once per file; complete stays true once any call reports done, so a
        // later call cannot reset it.
        FileDownloadHelper.downloadFiles(tasks) { _, _, done -> complete = complete || done }
        // FileDownloader hands its results to the main thread 10 ms apart: the clock moves on too.
        StubServers.idleUntil("downloads") { complete }
        // Only the file that exists is compared, byte for byte, with the stored object.
        assertArrayEquals(StubServers.storage.getObject("valreto-ai/strokes/1.1.1/words.txt"), words.readBytes())
    }
}
