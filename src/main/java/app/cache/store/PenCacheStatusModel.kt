package app.cache.store

import android.graphics.Bitmap

data class PenCacheStatusModel(
    var status: CacheState?,
    var cacheData: NoteCache?,
    var originalBitmap: Bitmap? = null,
    var isEndCache: Boolean,
    var isLast: Boolean,
    var completeCallback: (() -> Unit)? = null

) {
    /**
     * Short form: no original bitmap or callback, both flags false.
     */
    constructor(status: CacheState?, cacheData: NoteCache?) : this(status, cacheData, null, false, false)
}
