/*
 * Serializable holder for one file's data; asyncPutFile and uploadAvatar read filePath, fileType,
 * userId, charId and fileName from it to build object keys.
 */
package com.fennevex.valreto.oss

import java.io.Serializable

/**
 * OSS文件操作实体类
 */
class UploadBean : Serializable {
    var userId: String? = null
    var charId: String? = null
    var classroomId: String? = null
    var fileName: String? = null
    var filePath: String? = null //文件路径
    var fileSize: Long = 0
    var imagePosition: List<Float?>? = null
    var fileType: FileType? = null //oss路径类型
    var index: Int = 0 //上传顺序
    var rectId: Int = -1
    var bookId: Int = -1
    var whiteBoardPage: Int = 1         // 白板页码
    var coursewarePage: Int = -1        // 课件页码
    var uploadType = 0
    var time = 0L
}
