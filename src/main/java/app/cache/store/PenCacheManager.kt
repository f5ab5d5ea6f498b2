package app.cache.store

import android.content.Context
import android.content.pm.PackageManager
import app.ink.model.StrokeData
import app.pen.note.core.store.AppSession
import java.lang.ref.WeakReference

class PenCacheManager {
    var rootName: String = ""
    var cacheFolderPath: String = ""

    // All created (in-memory) caches - WeakRefs
    private val cacheRefs: MutableMap<String, WeakReference<AppSession>> = mutableMapOf()

    // Only the current cache
    var currentCache: AppSession? = null

    fun init(context: Context, rootName: String) {
        this.rootName = rootName
        // Throws if the external files directory is unavailable; getOrCreateCache needs this path
        // non-empty.
        this.cacheFolderPath = context.getExternalFilesDir(null)?.absolutePath!!
        WeakReference(context)
        getVersionCode(context)
    }

    fun openCache(key: String, listener: ((AppSession) -> Unit)?): AppSession {
        val cache = getOrCreateCache(key, listener)
        currentCache = cache
        cache.notifyCreated()
        return currentCache!!
    }

    /**
     * Throws NullPointerException unless openCache has set a current cache.
     */
    fun getCurrentPages(): List<StrokeData> {
        return currentCache?.copyNonEmptyStrokes()!!
    }

    fun recycleCurrent() {
        currentCache?.finishCache()
    }

    fun getVersionCode(context: Context): Int {
        var versionCode = 0
        try {
            // Falls back to 0 when the package lookup fails.
            versionCode = context.applicationContext
                .packageManager
                .getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }

    /**
     * Get or create a cache for the given key.
     * If it already exists (and still alive), it is returned.
     * If not, it is created and stored.
     */
    fun getOrCreateCache(key: String, listener: ((AppSession) -> Unit)?): AppSession {
        if (cacheFolderPath.isEmpty()) {
            throw RuntimeException("cacheFolderPath is empty.Call PenCacheManager.init() first!")
        }

        // Same key under a different rootName maps to a separate cache entry.
        val refKey = AppSession.joinWithDash(rootName, key)
        val ref = cacheRefs[refKey]
        var cache = ref?.get()
        // Weak references let an unused cache be collected; the next request then builds a fresh
        // one.
        if (cache == null) {
            // A new cache's listener is not invoked here; openCache triggers postCreated instead.
            cache = AppSession(rootName, key, cacheFolderPath)
            cache.changeListener = listener
            cacheRefs[refKey] = WeakReference(cache)
        } else {
            // Reusing a live instance: update the listener and notify it right away (do not post created)
            cache.changeListener = listener
            cache.changeListener?.invoke(cache)
        }
        return cache!!
    }

    /**
     * currentCache keeps pointing at the released instance afterwards.
     */
    fun closeCurrent() {
        currentCache?.release()
    }

    companion object {
        private val instance: PenCacheManager = PenCacheManager()

        fun getManager(): PenCacheManager {
            return instance
        }
    }
}
