/*
 * Mutable record pairing an optional cache state and AppSession with an optional bitmap, end and
 * last flags, and a completion callback.
 */
package app.cache.store

import android.graphics.Bitmap
import app.pen.note.core.store.AppSession

data class PenCacheStatusModel(
    var status: CacheState?,
    var cacheData: AppSession?,
    var originalBitmap: Bitmap? = null,
    var isEndCache: Boolean,
    var isLast: Boolean,
    var completeCallback: (() -> Unit)? = null

) {
    /**
     * This two-argument form leaves the bitmap and callback null and sets both flags to false.
     */
    constructor(status: CacheState?, cacheData: AppSession?) : this(status, cacheData, null, false, false)
}
