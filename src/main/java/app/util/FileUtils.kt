/*
 * Formats byte counts for display and walks directory trees to measure or delete files. The
 * recursive methods descend through subdirectories with listFiles. getFolderSize returns 0 for a
 * null, missing or non-directory argument.
 */
package app.util

import java.io.File
import java.text.DecimalFormat

object FileUtils {


    /**
     * Uses binary units and two decimals: 1536 gives "1.50KB" and 512 gives "512.00B"; only
     * exactly 0 returns "0B".
     */
    fun formatFileSize(fileSize: Long): String {
        val df = DecimalFormat("#.00")
        if (fileSize == 0L) {
            return "0B"
        }
        var fileSizeString = ""
        when {
            fileSize < 1024 -> return df.format(fileSize.toDouble()) + "B"
            fileSize < 1048576 -> {
                fileSizeString = df.format(fileSize.toDouble() / 1024) + "KB"
            }
            fileSize < 1073741824 -> {
                fileSizeString = df.format(fileSize.toDouble() / 1048576) + "MB"
            }
            else -> {
                fileSizeString = df.format(fileSize.toDouble() / 1073741824) + "GB"
            }
        }
        return fileSizeString
    }

    /**
     * Deletes all files under the folder, keeping the folder itself and its subfolders.
     */
    fun deleteContents(folder: File) {
        if (folder.exists() && folder.isDirectory) {
            val files = folder.listFiles()
            for (file in files) {
                // Only files are deleted; recursion empties each subdirectory but leaves the
                // subdirectory itself in place.
                if (file.isFile) file.delete()
                else if (file.isDirectory) deleteContents(file)
            }
        }
    }

    fun getFolderSize(folder: File?): Long {
        var size: Long = 0
        if (folder != null && folder.exists() && folder.isDirectory) {
            val files = folder.listFiles()
            if (files != null) {
                for (file in files) {
                    if (file.isDirectory) {
                        size += getFolderSize(file)
                    } else {
                        size += file.length()
                    }
                }
            }
        }
        return size
    }

    fun getFileName(pathandname: String): String {
        // A backslash takes precedence over a slash. With neither, start is -1 and the whole
        // string is returned. For example, "a/b/c.txt" gives "c.txt".
        var start = pathandname.lastIndexOf("\\")
        if (start < 0) start = pathandname.lastIndexOf("/")
        return pathandname.subSequence(start + 1, pathandname.length).toString()
    }


    fun deleteRecursively(folder: File) {
        if (folder.exists() && folder.isDirectory) {
            val files = folder.listFiles()
            for (file in files) {
                if (file.isFile) file.delete()
                else if (file.isDirectory) deleteRecursively(file)
            }
            // The folder is deleted last, after its contents, since File.delete does not remove a
            // non-empty directory.
            folder.delete()
        }
    }
}
