/*
 * Pairs a source URL with a target file path.
 */
package com.fennevex.valreto.model

data class DownloadTask(val url: String, val targetFilePath: String,) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var objectKey: String = ""
}
