package app.pen.note.core.time

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

/**
 * Writes a page bitmap to a PNG file, replacing any earlier file.
 */
object BitmapFileWriter {

    fun save(bitmap: Bitmap, file: File) {
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
        }
    }
}
