/*
 * Uploads local files to an OSS bucket, deletes objects and downloads them, all through one shared
 * OSSClient. The first read of instance creates the manager and starts a coroutine that fetches
 * credentials and builds the client, so ossClient is null until that coroutine finishes. Any
 * upload, delete or download made before then throws. The upload methods share the success count,
 * failure count and last error text: each public upload method resets the counts, and the SDK
 * callbacks update them from other threads, reporting progress and the final outcome to an
 * OnUploadCallback. Object keys join the configured path for the file type with userId, charId and
 * fileName.
 */
package com.fennevex.valreto.oss

import app.util.Logger
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest
import com.alibaba.sdk.android.oss.model.DeleteObjectResult
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.fennevex.valreto.ValreToApplication
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.InputStream
import java.net.URI

/**
 * OSS文件上传管理类
 */
class OssFileManager {

    /**
     * Results of the current batch so far; completion is decided by comparing their sum with the
     * batch's totalCount.
     */
    private var uploadSuccessCount = 0
    private var uploadFailedCount = 0
    /**
     * Error text of the most recent failure, sent with onFailed when a batch that had failures
     * ends on a success.
     */
    private var lastFailedInfo: String? = null

    companion object {

        /**
         * Singleton holder, created lazily by instance.
         */
        private var ossFileManager: OssFileManager? = null
        /**
         * Shared SDK client, assigned only inside the coroutine started by initOSS and null until
         * it runs.
         */
        private var ossClient: OSSClient? = null

        private fun initOSS() {
            // Launched on GlobalScope so the token fetch runs off the caller's thread and instance
            // returns at once.
            GlobalScope.launch {
                val credentialProvider = OSSAuthCredentialsProvider()
                // The storage paths come with the credentials: fetched once here, so that they are
                // set before a screen builds a URL; the SDK keeps the token for its first request.
                try {
                    credentialProvider.validFederationToken
                } catch (e: ClientException) {
                    // A failed fetch is only logged; the client is still built below.
                    Logger.logErrorWithCaller(e.toString())
                }
                val conf = ClientConfiguration()
                conf.connectionTimeout = 15000        // 连接超时，默认15秒。
                conf.socketTimeout = 15000            // Socket超时，默认15秒。
                conf.maxConcurrentRequest = 5         // 最大并发请求数，默认5个。
                conf.maxErrorRetry = 2                // 失败后最大重试次数，默认2次。
                // Sent as the Host header only when the endpoint is an IP address, as with the
                // local "valreto.endpoint" setting; the SDK sends no Host of its own then.
                conf.ipWithHeader = URI(OSSConfig.endpoint).authority
                // Assigning this field is what makes upload, delete and download usable.
                ossClient = OSSClient(ValreToApplication.instance, OSSConfig.endpoint, credentialProvider, conf)
                OSSLog.disableLog() // 设置不开启日志打印
            }
        }

        /**
         * The first read creates the manager and starts initOSS, and later reads return the same
         * object; the client may not be ready when this returns.
         */
        val instance: OssFileManager
            get() {
                if (ossFileManager == null) {
                    ossFileManager = OssFileManager()
                    initOSS()
                }
                return ossFileManager!!
            }
    }

    /**
     * Does nothing by itself; a call such as OssFileManager.instance.init() matters only because
     * it reads instance, which starts client setup.
     */
    fun init() {}

    /**
     * 异步多文件上传
     */
    fun asyncPutFiles(uploadBeans: List<UploadBean>, onUploadCallback: OnUploadCallback) {
        // Counts are reset before any request is sent, and each file passes the list size as
        // totalCount. Example: with 3 beans where 2 succeed and 1 fails, onFailed is sent once the
        // third result arrives. An empty list sends nothing and calls no callback.
        uploadSuccessCount = 0
        uploadFailedCount = 0
        for (uploadBean in uploadBeans) {
            asyncPutFile(uploadBean, uploadBeans.size, onUploadCallback)
        }
    }

    /**
     * 单个文件上传
     */
    fun asyncSingleFile(uploadBean: UploadBean, onUploadCallback: OnUploadCallback) {
        // Same flow as a batch of one, with totalCount 1.
        uploadSuccessCount = 0
        uploadFailedCount = 0
        asyncPutFile(uploadBean, 1, onUploadCallback)
    }

    /**
     * 异步单文件上传
     *
     * @param uploadBean 上传参数
     */
    private fun asyncPutFile(uploadBean: UploadBean, totalCount: Int, onUploadCallback: OnUploadCallback) {
        // A null filePath throws here. A missing or empty file counts as a failure toward
        // totalCount, and onFailed is sent once the sum reaches totalCount.
        val file = File(uploadBean.filePath!!)
        if (!file.exists() || file.length() == 0L) {
            // Takes the manager's lock, the same one the SDK callbacks take, because those may
            // already be counting other files of the batch.
            synchronized(this) {
                uploadFailedCount++
                lastFailedInfo = "FileNotExist"
                if (checkIfUploadComplete(totalCount)) {
                    onUploadCallback.onFailed("FileNotExist")
                }
            }
            return
        }
        val put = getPutObjectRequest(uploadBean)
        // The SDK runs the request on its own threads and calls back there, so this method returns
        // before the upload ends.
        ossClient!!.asyncPutObject(
            put,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {

                    // Locks the manager rather than the anonymous callback, so all callbacks of
                    // the batch share one lock; checkIfUploadComplete is @Synchronized on the same
                    // object, and re-entering that lock is allowed.
                    synchronized(this@OssFileManager) {
                        uploadSuccessCount++
                        val isUploadComplete = checkIfUploadComplete(totalCount)
                        // Passes isComplete as true only when the whole batch finished with no
                        // failures. Example: with totalCount 2, the first success sends false and
                        // the second sends true.
                        onUploadCallback.onSuccess(result.serverCallbackReturnBody, isUploadComplete && uploadFailedCount == 0)
                        // Progress counts only successes: with 4 files and 1 failure, the last
                        // report is 0.75 with isComplete true.
                        onUploadCallback.onProgress(uploadSuccessCount.toFloat() / totalCount, isUploadComplete)
                        // When the batch ends on this success but earlier files failed, the caller
                        // gets onSuccess with false and then onFailed.
                        if (isUploadComplete && uploadFailedCount > 0) {
                            onUploadCallback.onFailed(lastFailedInfo)
                        }
                    }
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // Holds the client exception text, replaced below by the service exception
                    // text when there is one; it is empty when neither exception is given.
                    var info: String = clientException?.run {
                        printStackTrace()
                        toString()
                    } ?: ""

                    if (serviceException != null) {
                        info = serviceException.toString()
                        Logger.logErrorWithCaller(serviceException.errorCode)
                    }
                    synchronized(this@OssFileManager) {
                        uploadFailedCount++
                        lastFailedInfo = info
                        // Progress after a failure repeats the success ratio, so the reported
                        // value does not rise.
                        onUploadCallback.onProgress(
                            uploadSuccessCount.toFloat() / totalCount,
                            checkIfUploadComplete(totalCount)
                        )
                        // onFailed is sent only by the callback that brings the sum to totalCount,
                        // carrying that callback's error text. If the last callback is a success,
                        // it sends onFailed with the latest failure's text.
                        if (uploadSuccessCount + uploadFailedCount == totalCount) {
                            onUploadCallback.onFailed(info)
                        }
                    }
                }
            })
    }

    /**
     * 判断上传任务是否执行完成
     *
     * @param totalCount 上传的总数
     *
     * @return 成功数与失败数之和等于总数时返回true
     */
    @Synchronized
    private fun checkIfUploadComplete(totalCount: Int): Boolean {
        // True only at the exact sum; each caller checks it right after incrementing, so the
        // result that brings the sum to totalCount is the one that sees true.
        return uploadSuccessCount + uploadFailedCount == totalCount
    }

    /**
     * 获取上传bean
     */
    private fun getPutObjectRequest(uploadBean: UploadBean): PutObjectRequest {
        // Chooses the key prefix by fileType; a null fileType or any type not listed falls through
        // to portraitImgPath.
        val oosPath: String =
            when (uploadBean.fileType) {
                FileType.WORK_IMG_PATH -> OSSConfig.workImgPath             //userId/charId/fileName
                FileType.WORK_POINTS_PATH -> OSSConfig.workPointsPath       //userId/charId/fileName
                FileType.GRID_IMG_PATH -> OSSConfig.gridImgPath             //userId/charId/fileName
                FileType.GRID_POINTS_PATH -> OSSConfig.gridPointsPath       //userId/charId/fileName
                FileType.STANDARD_POINTS_PATH -> OSSConfig.standardPointsPath   //fileName
                FileType.AI_FILES_PATH -> OSSConfig.aiFilesPath             //userId/charId/fileName
                else -> OSSConfig.portraitImgPath                           //userId/charId/fileName
            }

        // The key is prefix + fileName when the prefix equals standardPointsPath, otherwise prefix
        // + userId/charId/fileName. Example: prefix "p/", userId "u1", charId "c2" and fileName
        // "a.png" give "p/u1/c2/a.png". Null fields are joined as the text "null".
        return PutObjectRequest(
            OSSConfig.ossBucket,
            if (oosPath == OSSConfig.standardPointsPath) {
                "$oosPath" + uploadBean.fileName
            } else {
                "$oosPath" + uploadBean.userId + "/" + uploadBean.charId + "/" + uploadBean.fileName
            }, uploadBean.filePath
        ).apply {
            // Asks the SDK to verify the CRC64 of the uploaded data.
            setCRC64(OSSRequest.CRC64Config.YES)
            //回调服务器
            callbackParam = hashMapOf()
        }
    }

    /**
     * 上传头像
     */
    fun uploadAvatar(uploadBean: UploadBean, onUploadCallback: OnUploadCallback) {
        // A single upload with its own key format and no callback params; a missing or empty file
        // fails at once, before any request is sent.
        uploadSuccessCount = 0
        uploadFailedCount = 0
        val file = File(uploadBean.filePath!!)
        if (!file.exists() || file.length() == 0L) {
            onUploadCallback.onFailed("FileNotExist")
            return
        }
        val put = getPutObjectRequestAvatar(uploadBean)
        ossClient!!.asyncPutObject(
            put,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                    synchronized(uploadSuccessCount) {
                        uploadSuccessCount++
                        val isUploadComplete = checkIfUploadComplete(1)
                        // With a total of 1, isComplete is true when this is the only result
                        // counted since the reset.
                        onUploadCallback.onSuccess(result.serverCallbackReturnBody, isUploadComplete)
                        onUploadCallback.onProgress(uploadSuccessCount.toFloat() / 1, isUploadComplete)
                    }
                }

                override fun onFailure(
                    request: PutObjectRequest?,
                    clientException: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // The message is chosen as in asyncPutFile: the client exception text,
                    // replaced by the service exception text when there is one.
                    var info = ""
                    clientException?.run {
                        printStackTrace()
                        info = toString()
                    }
                    if (serviceException != null) {
                        info = serviceException.toString()
                        Logger.logErrorWithCaller(serviceException.errorCode)
                    }
                    synchronized(uploadFailedCount) {
                        uploadFailedCount++
                        onUploadCallback.onProgress(uploadSuccessCount.toFloat() / 1, checkIfUploadComplete(1))
                        if (uploadSuccessCount + uploadFailedCount == 1) {
                            onUploadCallback.onFailed(info)
                        }
                    }
                }
            })
    }

    /**
     * 获取头像上传bean
     */
    private fun getPutObjectRequestAvatar(uploadBean: UploadBean): PutObjectRequest {
        // The avatar key has no charId: it is portraitImgPath + userId/fileName, unlike the
        // portrait key built in getPutObjectRequest.
        return PutObjectRequest(
            OSSConfig.ossBucket,
            OSSConfig.portraitImgPath + uploadBean.userId + "/" + uploadBean.fileName,
            uploadBean.filePath
        ).apply {
            setCRC64(OSSRequest.CRC64Config.YES)
        }
    }

    /**
     * 删除OSS中的文件
     *
     * @param uploadBean 文件信息
     * @param onDeleteCallback 回调
     */
    fun deleteFile(uploadBean: UploadBean, onDeleteCallback: OnDeleteCallback) {
        // The delete key is built as the upload key: path + fileName for standard points, and
        // path + userId/charId/fileName for the other types.
        val oosPath: String =
            when (uploadBean.fileType) {
                FileType.WORK_IMG_PATH -> OSSConfig.workImgPath
                FileType.WORK_POINTS_PATH -> OSSConfig.workPointsPath
                FileType.GRID_IMG_PATH -> OSSConfig.gridImgPath
                FileType.GRID_POINTS_PATH -> OSSConfig.gridPointsPath
                FileType.STANDARD_POINTS_PATH -> OSSConfig.standardPointsPath
                FileType.AI_FILES_PATH -> OSSConfig.aiFilesPath
                else -> OSSConfig.portraitImgPath
            }
        //删除文件
        DeleteObjectRequest(OSSConfig.ossBucket,
            if (oosPath == OSSConfig.standardPointsPath) {
                "$oosPath" + uploadBean.fileName
            } else {
                "$oosPath" + uploadBean.userId + "/" + uploadBean.charId + "/" + uploadBean.fileName
            }
        ).apply {
            val delete = this

            // Asynchronous delete: the callbacks run on SDK threads, and the caller is told of
            // failure without any error detail.
            ossClient!!.asyncDeleteObject(delete, object : OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> {
                override fun onSuccess(request: DeleteObjectRequest?, result: DeleteObjectResult) {
                    onDeleteCallback.onSuccess()
                }

                override fun onFailure(
                    request: DeleteObjectRequest?,
                    clientException: ClientException?, serviceException: ServiceException?
                ) {
                    clientException?.printStackTrace()
                    onDeleteCallback.onFailed()
                }
            })
        }
    }

    /**
     * 文件下载
     * @param objectKey 下载oss key
     *
     */
    fun downLoad(objectKey: String): InputStream? {
        // getObject is the SDK's synchronous call, so this method blocks the calling thread until
        // the response arrives.
        val get = GetObjectRequest(OSSConfig.ossBucket, objectKey)
        get.setCRC64(OSSRequest.CRC64Config.YES)
        return try {
            // Returns the open response stream; the caller reads it and is responsible for closing
            // it.
            ossClient!!.getObject(get).objectContent
        } catch (e: ClientException) {
            e.printStackTrace()
            // Either SDK exception yields null, but only client errors are printed.
            null
        } catch (serviceException: ServiceException) {
            null
        }
    }

    /**
     * Upload listener: calls may come from SDK threads, and onFailed may come after an onSuccess
     * for the same batch.
     */
    interface OnUploadCallback {

        /**
         * @param progress   进度
         * @param isComplete 是否上传完成
         */
        fun onProgress(progress: Float, isComplete: Boolean)
        /**
         * result is the server callback body from the upload result; isComplete is true only on
         * the batch's last result and only when nothing failed.
         */
        fun onSuccess(result: String?, isComplete: Boolean)

        /**
         * @param mgs 错误信息
         */
        fun onFailed(mgs: String?)
    }

    /**
     * Delete listener; onFailed carries no error details.
     */
    interface OnDeleteCallback {

        /**
         * 删除成功
         */
        fun onSuccess()

        /**
         * 删除失败
         */
        fun onFailed()
    }
}
