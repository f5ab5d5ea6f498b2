/*
 * Keeps one note's on-disk cache in a folder named after the user and key. Pen strokes enter
 * through addStroke into a bounded queue, and each batch of 30 is drained into writeStrokes.
 * writeStrokes appends them as text lines on an IO coroutine, then calls flushPending to save the
 * first-page bitmap as the thumbnail. Page bitmaps are decoded from PNGs into pendingStrokes in
 * the background, and mp3 files are listed once and cached. Progress goes out through the state
 * LiveData, and pendingStrokes is locked on every access because the IO loader and callers share
 * it.
 */
package app.pen.note.core.store

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import app.bluetooth.scan.AppLogger
import app.cache.store.BitmapCacheModel
import app.cache.store.CacheState
import app.cache.store.PenCacheStatusModel
import app.ink.model.AudioRecord
import app.ink.model.StrokeData
import app.pen.note.core.time.BitmapFileWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.ArrayBlockingQueue

/**
 * The folder is folderPath/"uId-key", for example "u1-k9", holding "k9.txt" for strokes and
 * "k9.png" for the thumbnail.
 */
class AppSession(uId:String, key:String, folderPath:String) {
    /**
     * Holds decoded page bitmaps rather than strokes; loadThumbnails adds to it from an IO thread,
     * so every read or clear synchronizes on it.
     */
    val pendingStrokes: MutableList<BitmapCacheModel> = mutableListOf()
    val state = MutableLiveData<PenCacheStatusModel>()
    private val pageFiles = arrayListOf<AudioRecord>()

    private val noteId = FileNames.joinWithDash(uId, key)
    private val noteFolder: File = FileNames.resolveFile(folderPath, noteId)
    val strokesFile: File = File(noteFolder, "$key.txt")
    private val thumbnailFile: File = File(noteFolder, "$key.png")

    /**
     * Capacity 1000, non-fair; addStroke drains it at 30 entries.
     */
    private val strokeQueue = ArrayBlockingQueue<StrokeData>(1000, false)
    private val loadedStrokes = mutableListOf<StrokeData>()

    var changeListener: ((AppSession) -> Unit)? = null
    var saveCallback: (() -> Unit)? = null

    /**
     * mkdir creates only the last folder level, and its boolean result is just logged. The
     * thumbnail load then starts asynchronously, while the mp3 scan runs on the calling thread.
     */
    init {
        if (!noteFolder.exists()) {
            AppLogger.logError("mkdir-->${noteFolder.mkdir()}")
        }
        loadThumbnails()
        listMp3Entries()
    }

    /**
     * Orders files by the page parsed from their names; thumbnails and unparsable names count as
     * page 0, so they sort first.
     */
    private class FileNameComparator : Comparator<File> {
        override fun compare(a: File, b: File): Int {
            val p1 = parsePageNumber(a.name)
            val p2 = parsePageNumber(b.name)
            return p1.compareTo(p2)
        }
    }

    fun loadThumbnails(options: BitmapFactory.Options? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            var maxPage = 0
            val files = (noteFolder.listFiles() ?: emptyArray()).filter { it.name.endsWith("png") }.sortedWith(FileNameComparator())
            for (file in files) {
                // For "u-k-3-0-17.png" the prefix is "u-k-3-", matching every file of page 3.
                val prefix = file.name.prefixOfParts(3) + "-"
                maxPage = noteFolder.listFiles().filter { it.name.startsWith(prefix) }.size
                // several pngs share this page prefix: drop every copy that is not a thumbnail
                if (maxPage > 1 && !file.name.contains("thumbnail")) {
                    file.delete()
                    continue
                }
                // Thumbnail names survive the delete step above, but they parse to an empty array
                // and are skipped here.
                val parsed = FileNames.parseNumbers(file.name)
                if (parsed.isEmpty()) continue
                val page = parsed[0]
                val pageIndex = parsed[1]
                val stamp = parsed[2]
                // A caller-supplied Options object is modified in place; inMutable makes
                // decodeFile return a Bitmap that can be drawn on.
                val opts = (options ?: BitmapFactory.Options()).apply {
                    inMutable = true
                }
                val bitmap = BitmapFactory.decodeFile(file.absolutePath, opts)
                if (bitmap != null) {
                    synchronized(pendingStrokes) { pendingStrokes.add(BitmapCacheModel(page, pageIndex, bitmap, stamp, file)) }
                }
                AppLogger.logError("curThread -> ${Thread.currentThread().toString()}")
                // One LOADED state is posted per parsed file, even when decoding returned null.
                state.postValue(PenCacheStatusModel(CacheState.LOADED, this@AppSession))
            }
            // Runs once, after every file has been processed.
            launch(Dispatchers.Main) {
                changeListener?.invoke(this@AppSession)
            }
        }
    }

    fun addStroke(stroke: StrokeData) {
        strokeQueue.add(stroke)
        // With drains at 30, the 1000 capacity is not reached by this path. The batch is written
        // as a non-final flush, so FINISHED is not posted.
        if (strokeQueue.size >= 30) {
            saveCallback?.invoke()
            writeStrokes(takePendingStrokes(), false)
        }
        // contains uses equality and scans the whole list, so repeated strokes are stored once.
        if (!loadedStrokes.contains(stroke)) loadedStrokes.add(stroke)
    }

    /**
     * With deleteAll false, files on disk are kept and only the in-memory queue, stroke list and
     * bitmaps are reset.
     */
    fun clearCache(deleteAll: Boolean = true) {
        if (deleteAll) {
            strokesFile.delete()
            thumbnailFile.delete()
        }
        strokeQueue.clear()
        loadedStrokes.clear()
        synchronized(pendingStrokes) { pendingStrokes.clear() }
        // Removes every .txt in the folder, not just this key's strokes file.
        if (deleteAll) {
            (noteFolder.listFiles() ?: emptyArray()).filterNotNull().forEach { file ->
                val name = file.absolutePath
                if (name.endsWith("txt")) file.delete()
            }
        }
        // Leaves an empty strokes file so later appends and reads find it.
        ensureStrokesFile()
    }

    private fun ensureStrokesFile() {
        if (!strokesFile.exists()) {
            AppLogger.logInfo("new file ->${strokesFile.toString()}")
            val created = strokesFile.createNewFile()
            if (!created) {
                AppLogger.logError("create new file failed.${strokesFile.toString()}")
            }
        }
    }

    fun writeThumbnailFile(bitmap: Bitmap, endCache: Boolean, isLast:Boolean, completeCallback: (() -> Unit)?) {
        BitmapFileWriter.save(bitmap, thumbnailFile)
        notifySaved(endCache, isLast, completeCallback)
    }

    /**
     * The caller's list is cleared after writing, and completeCallback runs on the main thread
     * once the append and flushPending finish.
     */
    fun writeStrokes(strokes: MutableList<StrokeData>, isEndCache: Boolean, isLast:Boolean = false, completeCallback: (() -> Unit)? = null) {
        // An empty batch writes nothing; only a final flush still reports through flushPending,
        // with directSave false so CACHE_SAVED is skipped.
        if (strokes.isEmpty()) {
            if (isEndCache) {
                flushPending(isEndCache, false, isLast, completeCallback)
            }
            return
        }
        AppLogger.logError("writeStrokeToFile ->${strokesFile.toString()}")
        GlobalScope.launch(Dispatchers.IO) {
            ensureStrokesFile()
            val buffer = StringBuilder()
            strokes.forEach { buffer.append("$it\n") }
            strokesFile.appendText(buffer.toString())
            strokes.clear()
            // isLast becomes the force flag, and no callback is passed because completeCallback is
            // invoked below.
            flushPending(isEndCache, true, isLast)

            GlobalScope.launch(Dispatchers.Main) {
                completeCallback?.invoke()
            }
        }
    }

    /**
     * Runs on the caller's thread. A snapshot is taken under the lock so thumbnail writing does
     * not hold pendingStrokes.
     */
    fun flushPending(isEndCache: Boolean, directSave: Boolean, isForce: Boolean = false, cb: (() -> Unit)? = null) {
        val snapshot = ArrayList<BitmapCacheModel>()
        var hasFirstPage = false
        synchronized(pendingStrokes) { snapshot.addAll(pendingStrokes) }
        if (snapshot.size > 0) {
            for (model in snapshot) {
                // Each model with pageIndex 0 overwrites the same thumbnail file and triggers its
                // own notifySaved, so cb can run more than once.
                if (model.pageIndex == 0) {
                    hasFirstPage = true
                    saveThumbnail(model.bitmap!!, isEndCache, isForce, cb)
                }
            }
        }
        // Without a first-page bitmap, directSave decides whether CACHE_SAVED is posted before the
        // force and end states.
        if (!hasFirstPage) {
            if (!directSave) {
                if (isForce) {
                    state.postValue(PenCacheStatusModel(CacheState.REMOVE_LAST, this))
                }
                if (isEndCache) {
                    state.postValue(PenCacheStatusModel(CacheState.FINISHED, this))
                }
                cb?.invoke()
            } else {
                notifySaved(isEndCache, isForce, cb)
            }
        }
    }

    fun saveThumbnail(bitmap: Bitmap, endCache: Boolean, isLast:Boolean,  completeCallback: (() -> Unit)?) {
        writeThumbnailFile(bitmap, endCache, isLast, completeCallback)
    }

    /**
     * postValue from background threads can coalesce, so observers may see only the last of
     * several quickly posted states.
     */
    private fun notifySaved(isEndCache: Boolean, isForce: Boolean, cb: (() -> Unit)?) {
        state.postValue(PenCacheStatusModel(CacheState.CACHE_SAVED, this))
        if (isForce) {
            state.postValue(PenCacheStatusModel(CacheState.REMOVE_LAST, this))
        }
        if (isEndCache) {
            state.postValue(PenCacheStatusModel(CacheState.FINISHED, this))
        }
        cb?.invoke()
    }

    fun readStrokes(completeCallback: ((ArrayList<StrokeData>) -> Unit)?) {
        readStrokes(false, completeCallback)
    }

    /**
     * forceRefresh does not affect the result. A missing file makes the callback run at once on
     * the caller's thread with an empty list.
     */
    fun readStrokes(forceRefresh: Boolean, completeCallback: ((ArrayList<StrokeData>) -> Unit)?) {
        val data = arrayListOf<StrokeData>()
        val file = strokesFile
        if (!file.exists()) {
            completeCallback?.invoke(data)
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            // Lines that parseJson cannot turn into a stroke are skipped.
            FileInputStream(file).bufferedReader().readLines().forEach { line ->
                StrokeData.parseJson(line)?.let { data.add(it)}
            }

            launch(Dispatchers.Main) {
                completeCallback?.invoke(data)
            }
        }
    }

    fun copyNonEmptyStrokes(): List<StrokeData> {
        val result = arrayListOf<StrokeData>()

        // Strokes with no points are left out of the copy.
        val nonEmpty = loadedStrokes.filter { it.list.isNotEmpty() }
        nonEmpty.forEach { stroke ->
            result.add(StrokeData().apply {
                id             = stroke.id
                action         = stroke.action
                color          = stroke.color
                time           = stroke.time
                page           = stroke.page
                bookId         = stroke.bookId
                lineWidth      = stroke.lineWidth
                list           = stroke.list
                path = stroke.path
                startX = stroke.startX
                startY = stroke.startY
                endX = stroke.endX
                endY = stroke.endY
            })
        }
        return result
    }

    fun clearLoadedData() {
        synchronized(pendingStrokes) { pendingStrokes.clear() }
        loadedStrokes.clear()
    }

    fun notifyCreated() {
        // setValue, unlike postValue, must be called on the main thread.
        state.value = PenCacheStatusModel(CacheState.CREATED, this)
    }

    fun finishCache() {
        // Passes isEndCache true, so FINISHED is posted even when the queue is empty.
        writeStrokes(takePendingStrokes(), true)
    }

    // drops both callbacks, then writes out whatever is still queued
    fun release() {
        changeListener = null
        saveCallback = null
        writeStrokes(takePendingStrokes(), true)
    }

    /**
     * Copies the queue in FIFO order and then empties it.
     */
    private fun takePendingStrokes(): ArrayList<StrokeData> {
        val list = arrayListOf<StrokeData>()
        strokeQueue.forEach { list.add(it) }
        strokeQueue.clear()
        return list
    }

    fun listMp3Entries(): ArrayList<AudioRecord> {
        // Once any entries are found, the same internal list is returned without rescanning, so
        // files added later are not listed.
        if (pageFiles.size > 0) return pageFiles
        (noteFolder.listFiles() ?: emptyArray())
            .filter { it.name.endsWith("mp3") }
            .sorted()
            .forEach { file ->
                var ts = 0L
                val parts = file.name.split("-")
                if (parts.size >= 3) {
                    try {
                        // "u-k-1700.mp3" yields 1700; names with fewer than three parts or a
                        // non-numeric field keep 0.
                        ts = parts[2].split(".")[0].toLong()
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                }
                pageFiles.add(AudioRecord(ts, file))
            }
        return pageFiles
    }

    companion object FileNames {
        fun joinWithDash(a: String, b: String): String = "$a-$b"

        fun resolveFile(base: String, name: String): File = File(base, name)

        /**
         * Returns the text before the count-th dash, or the whole string if there are fewer
         * dashes. The search starts at index 1, so a leading dash is not counted.
         */
        private fun String.prefixOfParts(count: Int): String {
            var pos = 0
            repeat(count) {
                pos = indexOf("-", startIndex = pos + 1)
                if (pos == -1) return this
            }
            return substring(0, pos)
        }

        /**
         * "u-k-3-0-17.png" gives [3, 0, 17]; with four parts the third value defaults to 6.
         * Thumbnail names and names with fewer than four parts give an empty array, while a
         * non-numeric field gives [0, 0, 0].
         */
        fun parseNumbers(file: String): Array<Int> {
            if (file.contains("thumbnail")) return arrayOf()
            val out = arrayOf(0, 0, 0)
            val parts = file.split(".")[0].split("-")
            if (parts.size < 4) return arrayOf()
            var page = 0
            var pageIndex = 0
            var stamp = 0
            try {
                page = Integer.parseInt(parts[2])
                pageIndex = Integer.parseInt(parts[3])
                stamp = if (parts.size == 5) Integer.parseInt(parts[4]) else 6
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                return out
            }
            out[0] = page
            out[1] = pageIndex
            out[2] = stamp
            return out
        }

        /**
         * Returns the page field, or 0 when parseNumbers gives an empty array or [0, 0, 0].
         */
        fun parsePageNumber(file: String): Int {
            val parsed = parseNumbers(file)
            return if (parsed.size >= 2) parsed[0] else 0
        }
    }
}
