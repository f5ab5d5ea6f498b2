/*
 * Guesses whether a buffer holds text by decoding at most 16 code points from a copy of its first
 * 64 bytes, rejecting control characters that are not whitespace.
 */
package app.charset

import okio.Buffer
import java.io.EOFException

/**
 * 检测内容是否可能是UTF-8文本：
 * 1.复制前最多64个字节；
 * 2.最多解码前16个码点：
 *   如果是控制字符且不是空白字符，返回false；
 * 3.否则返回true，字节序列被截断时返回false。
 */
fun Buffer.isProbablyUtf8(): Boolean {
    try {
        val prefix = Buffer()
        val byteCount = size.coerceAtMost(64)
        // Copying leaves the caller's buffer unread.
        this.copyTo(prefix, 0, byteCount) // 复制前最多64个字节
        for (i in 0 until 16) {
            if (prefix.exhausted()) break
            val codePoint = prefix.readUtf8CodePoint()

            // Tab and newline pass, but NUL is rejected.
            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                return false
            }
        }
        return true
    } catch (_: EOFException) {
        return false // 截断的UTF-8序列
    }
}
