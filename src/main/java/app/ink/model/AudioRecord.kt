/*
 * Pairs the timestamp at which a recording started with its audio file, which may be null.
 */
package app.ink.model

import java.io.File

data class AudioRecord constructor(
    val startTime: Long, // 开始录制的时间戳
    val audioFile: File? // 音频文件对象
)
