/*
 * Mutable record tying a page index, page number and book id to an optional bitmap and file.
 */
package app.cache.store

import android.graphics.Bitmap
import java.io.File

data class BitmapCacheModel(
    var pageIndex: Int,
    var realPageNumber:Int,
    var bitmap:Bitmap?,
    var bookId: Int,
    var bitmapFile: File? = null
)
