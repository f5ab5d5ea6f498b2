/*
 * A scrolling view that draws pen dots onto page views stacked in a vertical LinearLayout and
 * keeps them in a cache session so they can be replayed later. Dots enter through enqueueDot and
 * wait in a bounded queue until the view has a size. Each dot is then mapped through
 * dotTransformMatrix, which onLayout builds from the board and paper sizes, and drawDot draws it.
 * startCache opens the session and hooks the stroke-end callback, and loadCache replays stored
 * strokes through the same queue. saveCacheBitmaps copies each page's bitmap into the session's
 * pendingStrokes list by child index; endCache and finishCache do this once more before closing or
 * recycling the session.
 */
package com.weldadex.lib.pen.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.util.AttributeSet
import android.util.SparseArray
import android.widget.LinearLayout
import android.widget.ScrollView
import app.ble.gatt.Dot
import app.bluetooth.scan.AppLogger
import app.cache.store.BitmapCacheModel
import app.cache.store.DotCacheHelper
import app.pen.note.core.store.AppSession
import app.cache.store.PenCacheManager
import app.ink.model.PenDot
import app.ink.model.SingleWordBean
import app.ink.model.StrokeData
import app.ink.model.WordDetailsBean
import app.pen.scanner.model.PaperSize2
import app.pen.scanner.model.PenColor
import app.pen.render.DotMatrixMapper
import com.weldadex.lib.pen.model.DotUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue

/**
 * The LinearLayout is the only direct child. Page views are only ever appended to it, and each
 * one's pageIndex is set to the child count at creation.
 */
class StrokeView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {
    enum class EditMode {
        STROKE, ERASER, MARK
    }

    private var hdr: Boolean = false
    /**
     * In HDR mode the board is a fixed 1440 pixels tall instead of the view height. Page height,
     * the y scale and scroll offsets all use this value.
     */
    private val boardHeight: Int
        get() = if (hdr) HDR_BOARD_HEIGHT else height
    private val boardWidth: Int
        get() = width

    val dotTransformMatrix: Matrix = Matrix()
    private val pageContainer: LinearLayout = LinearLayout(context)
    var pageMap = SparseArray<DrawWordPageView>()
    var currentPageView: DrawWordPageView? = null
    var mCheckMarkIndexList: List<Int>? = null
    var mScoreDataList: List<SingleWordBean>? = null
    var mChildPageBgBitmap: Bitmap? = null

    private var mEditMode = EditMode.STROKE
    /**
     * The setter redraws marks on the current page, then feeds a bare PEN_UP dot into both
     * DotCacheHelper handlers, so the helper sees a pen-up where the mode changes.
     */
    var editMode: EditMode
        get() = mEditMode
        set(value) {
            mEditMode = value
            currentPageView?.redrawMarks()
            DotCacheHelper.handleDot(DotUnit().also { it.type = Dot.ActionType.PEN_UP })
            DotCacheHelper.handleSegmentDot(DotUnit().also { it.type = Dot.ActionType.PEN_UP }, false)
        }
    var eraserRadius = 24f
    /**
     * This is the screen density, so at density 2 the mark paint below is 16 pixels wide.
     */
    internal val baseWidthForMarkAndEraser = resources.displayMetrics.density
    internal val baseStrokeWidth = 1f
    private var penColor = PenColor.COLOR_0

    internal val paint = Paint().apply {
        isAntiAlias = true
        strokeWidth = baseStrokeWidth
        color = penColor.toColor()
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        strokeMiter = 0.3f

        isDither = true
        isFilterBitmap = true
    }

    /**
     * Its alpha is reapplied in setMarkColor, because setting a Paint colour also replaces its
     * alpha.
     */
    internal val paintMark = Paint().apply {
        isAntiAlias = true
        strokeWidth = baseWidthForMarkAndEraser * 8
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
        color = penColor.toColor()
        strokeMiter = 3f
        alpha = 0x3f
    }

    var paperSize = PaperSize2.A5
    var canDirectDrawWithMark = false
    var pageAddCallBack: ((DrawWordPageView) -> Unit)? = null
    var cacheResultCallBack: (() -> Unit)? = null
    var mSideSlipCallBack: ((Int) -> Unit)? = null
    var isOfflineView = false
    var isWritingStandardWord = false
    private var fromVideoClass = true
    private var cacheSession: AppSession? = null
    /**
     * Holds at most 10,000 dots; offer is refused once it is full.
     */
    private var dotQueue: BlockingQueue<DotUnit> = ArrayBlockingQueue(10_000)

    init {
        pageContainer.orientation = LinearLayout.VERTICAL
        addView(pageContainer)
    }

    fun setHDR(hdr: Boolean) {
        this.hdr = hdr
    }

    fun setFromVideoClass(fromVideoClass: Boolean) {
        this.fromVideoClass = fromVideoClass
    }

    /**
     * Clears all pages and pending bitmaps, then invokes the callback with null if there is no
     * session, no strokes file or no strokes. Otherwise every stored stroke becomes DotUnits: the
     * first dot is PEN_DOWN, the last is PEN_UP and the rest are PEN_MOVE. A one-dot stroke gets
     * only PEN_DOWN, since the when branches are checked in order. Colour and width are applied
     * per dot with updateCache false, so replay leaves DotCacheHelper's settings alone.
     */
    fun loadCache(finishedCallback: ((ArrayList<StrokeData>?) -> Unit)?) {
        clearAllPages()
        cacheSession?.pendingStrokes?.clear()
        if (cacheSession?.strokesFile?.exists() != true) {
            finishedCallback?.invoke(null)
            return
        }

        cacheSession?.readStrokes { strokeList ->
            if (strokeList.size == 0) {
                finishedCallback?.invoke(null)
                return@readStrokes
            }
            for (stroke in strokeList) {
                for (index in 0 until stroke.list.size) {
                    val dot = stroke.list[index] as PenDot
                    val unit = DotUnit().apply {
                        pageId = stroke.page
                        bookId = stroke.bookId
                        actionType = stroke.action
                        timestamp = stroke.time
                        x = dot.x
                        y = dot.y
                        force = dot.f
                        type = when (index) {
                            0 -> Dot.ActionType.PEN_DOWN
                            stroke.list.size - 1 -> Dot.ActionType.PEN_UP
                            else -> Dot.ActionType.PEN_MOVE
                        }
                    }
                    setPenColor(PenColor.fromId(stroke.color), false)
                    setPenWidth(stroke.lineWidth, false)
                    enqueueDot(unit)
                }
            }
            saveCacheBitmaps(false)
            cacheSession?.flushPending(false, false)
            finishedCallback?.invoke(strokeList)
        }
    }

    /**
     * Pages are keyed as bookId * 10000 + pageId, so book 3, page 12 is 30012. The function
     * returns null when the page already exists, so callers cannot use it to fetch an existing
     * page.
     */
    fun getOrCreatePage(pageId: Int, bookId: Int, bitmapAsBackground: Boolean = false): DrawWordPageView? {
        val customPageId = bookId * 10000 + pageId
        // ignore existed page
        if (pageMap.indexOfKey(customPageId) >= 0) {
            return null
        }
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            return createPage(pageId, bookId, bitmapAsBackground)
        }
        // Off the main thread: create the page on the main dispatcher and wait for it.
        return runBlocking {
            val task = GlobalScope.async(Dispatchers.Main) {
                return@async createPage(pageId, bookId, bitmapAsBackground)
            }
            task.await()
        }

    }

    /**
     * The existence check is repeated here because this runs later, on the main thread. The saved
     * bitmap is matched by pageIndex, not pageId: entry i of pendingStrokes belongs to the i-th
     * child. Only the first page triggers pageAddCallBack.
     */
    private fun createPage(pageId: Int, bookId: Int, bitmapAsBackground: Boolean): DrawWordPageView? {
        val customPageId = bookId * 10000 + pageId
        if (pageMap.indexOfKey(customPageId) >= 0) {
            return null
        }
        val pageView = DrawWordPageView(context, width, boardHeight, bookId, pageId, this)
        pageView.pageIndex = pageContainer.childCount
        pageView.pageId = pageId
        pageView.bookId = bookId
        pageMap.append(customPageId, pageView)

        if (pageView.pageIndex == 0) {
            pageContainer.addView(pageView, width, boardHeight)
            pageAddCallBack?.invoke(pageView)
        } else {
            pageContainer.addView(pageView, LinearLayout.LayoutParams(width, boardHeight))
        }

        cacheSession?.let { note ->
            val strokeList = note.pendingStrokes
            if (strokeList.isNotEmpty() && strokeList.size > pageView.pageIndex) {
                val stroke = strokeList[pageView.pageIndex]
                if (bitmapAsBackground) {
                    pageView.bgBitmap = stroke.bitmap
                } else {
                    // This branch requires the cached entry to hold a bitmap.
                    pageView.loadStrokeBitmap(stroke.bitmap!!)
                }
            }
        }

        return pageView
    }

    /**
     * Each stroke that DotCacheHelper finishes is added to the session, then passed on to the
     * caller. The session's save hook writes the page bitmaps. Anything that dereferences
     * cacheSession with !! needs this call first.
     */
    fun startCache(name: String, penStrokeCallback: ((StrokeData) -> Unit)? = null) {
        AppLogger.logError("start cache.")
        cacheSession = PenCacheManager.getManager().openCache(name, dotCallback)
        // save stroke.
        DotCacheHelper.setStrokeEndCallback { strokeData ->
            cacheSession!!.addStroke(strokeData)
            penStrokeCallback?.invoke(strokeData)
        }
        cacheSession!!.saveCallback = {
            saveCacheBitmaps(false)
        }
    }

    /**
     * Posted to the UI thread. It creates a page for each pending entry, and existing pages are
     * skipped. cacheResultCallBack runs in either branch.
     */
    private val dotCallback: (AppSession) -> Unit = {
        post {
            val strokeList = it.pendingStrokes
            if (strokeList.isEmpty()) {
                cacheResultCallBack?.invoke()
            } else {
                for (book in strokeList) {
                    getOrCreatePage(book.realPageNumber, book.bookId)
                }
                cacheResultCallBack?.invoke()
            }
        }
    }


    /**
     * Pairs child i with entry i. A null composeBitmap leaves that entry unchanged. With 2 entries
     * and 3 children, the third child's bitmap is appended as a new entry.
     */
    fun saveCacheBitmaps(callerChecks: Boolean = false) {
        val strokeList = cacheSession!!.pendingStrokes
        val childCount = pageContainer.childCount
        for (index in 0 until childCount) {
            val pageView = pageContainer.getChildAt(index) as DrawWordPageView
            pageView.composeBitmap(callerChecks)?.let {
                if (index >= strokeList.size) {
                    strokeList.add(BitmapCacheModel(pageView.pageIndex, pageView.pageId, it, pageView.bookId))
                } else {
                    strokeList[index].bitmap = it
                }
            }
        }
    }

    /**
     * The stroke-end callback is cleared even when there is no session.
     */
    fun endCache() {
        DotCacheHelper.setStrokeEndCallback(null)
        if (cacheSession == null) return
        saveCacheBitmaps(true)
        PenCacheManager.getManager().closeCurrent()
        AppLogger.logError("end cache.")
    }

    fun clearAllPages() = clearPages(removeViews = true)

    /**
     * Maps paper coordinates to board pixels. For example, a 1080-pixel-wide board over a paper
     * width of 540 gives an x scale of 2.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val scaleWidth = boardWidth.toFloat() / paperSize.width
        val scaleHeight = boardHeight.toFloat() / paperSize.height
        dotTransformMatrix.setScale(scaleWidth, scaleHeight, 0f, 0f)
    }

    /**
     * Unlike endCache, this recycles the session instead of closing it and keeps the stroke-end
     * callback. It also dereferences the session without a null check.
     */
    fun finishCache() {
        saveCacheBitmaps(true)
        PenCacheManager.getManager().recycleCurrent()
    }

    fun getWhiteBoardThumbnail(): Bitmap? {
        return currentPageView?.composeBitmap()
    }

    /**
     * Returns the current page's redo() result, or false when there is no current page.
     */
    fun hasCurrentPageContent(): Boolean {
        return currentPageView?.redo() ?: false
    }

    /**
     * Returns the current page's undo() result, or false when there is no current page.
     */
    fun isCurrentPageReady(): Boolean {
        return currentPageView?.undo() ?: false
    }

    /**
     * A dot is dropped when the queue is full. Dots queued before layout stay queued until a later
     * enqueueDot or drainDotQueue runs after the view has a size.
     */
    fun enqueueDot(dot: DotUnit) {
        if (!dotQueue.offer(dot)) {
            AppLogger.logError("Dot queue is full! What are you doing!")
            return
        }
        if (width == 0 || height == 0) {
            AppLogger.logError("stroke view is not layout yet.")
            return
        }
        drainDotQueue()
    }

    /**
     * Polls until the queue is empty. drawDot returns Unit, so the let is non-null for every dot
     * and the loop stops only when poll returns null.
     */
    fun drainDotQueue() {
        while (dotQueue.poll()?.let { dot ->
                drawDot(DotMatrixMapper.INSTANCE.mapUnit(dot, dotTransformMatrix))
            } != null) { }
    }

    /**
     * Whenever a child exists, child 0 is retargeted to the dot's page and book, so every dot is
     * drawn on that one view. A page is created only when the container is empty. Dots with
     * negative mapped coordinates update the page but are neither drawn nor scrolled to.
     */
    fun drawDot(dot: DotUnit) {
        val page = dot.pageId
        val bookId = dot.bookId
        currentPageView = null
        // The first page view is reused for every incoming dot.
        if (pageContainer.childCount >= 1) {
            currentPageView = (pageContainer.getChildAt(0) as DrawWordPageView).also {
                it.pageId = page
                it.bookId = bookId
            }
        }

        if (currentPageView == null) {
            currentPageView = getOrCreatePage(page, bookId)
        }
        currentPageView?.apply {
            setFromClass(fromVideoClass)
            this@StrokeView.mScoreDataList?.let {
                this.mScoreDataList = it
            }
            this@StrokeView.mCheckMarkIndexList?.let {
                this.mCheckMarkIndexList = it
            }
            if (dot.x >= 0 && dot.y >= 0) {
                drawUnit(dot)
                scrollToDotLine(dot, pageIndex)
            }
        }
    }

    /**
     * clearBig chooses between a full clear and a reset to the note background. pageMap is emptied
     * even when views are kept, so later pages are appended after the kept ones.
     */
    fun clearPages(removeViews: Boolean, clearBig: Boolean = true) {
        for (i in 0 until pageContainer.childCount) {
            val child = pageContainer.getChildAt(i) as DrawWordPageView
            if (clearBig) {
                child.clear()
            } else {
                child.resetToNoteBg()
            }
        }
        pageMap.clear()
        if (removeViews) {
            pageContainer.removeAllViews()
        }
    }

    /**
     * DotCacheHelper is updated only when updateCache is true, which is what loadCache avoids
     * during replay.
     */
    fun setPenColor(color: PenColor, updateCache: Boolean = false) {
        this.penColor = color
        paint.color = penColor.toColor()
        if (updateCache) {
            DotCacheHelper.setPenColor(color)
        }
    }

    fun setMarkColor(color: PenColor, updateCache: Boolean = false) {
        AppLogger.logError("setMarkColor -> ${color.name} , $updateCache")
        penColor = color
        paintMark.color = penColor.toColor()
        paintMark.alpha = 0x66
        if (updateCache) {
            DotCacheHelper.setPenColor(color)
        }
    }

    /**
     * Unlike the colour setters, this updates DotCacheHelper by default. A lineWidth of 3 gives a
     * 3-pixel stroke.
     */
    fun setPenWidth(lineWidth: Float, updateCache: Boolean = true) {
        paint.strokeWidth = baseStrokeWidth * lineWidth
        if (updateCache) {
            DotCacheHelper.setLineWidth(lineWidth)
        }
    }


    /**
     * Adds page offsets to the dot's y to get a content position: page 1 with a 1440 board and y
     * 200 gives 1640. The view scrolls only when that position is at or beyond a visible edge, and
     * the scroll is posted.
     */
    fun scrollToDotLine(dot: DotUnit, pageIndex: Int) {
        // check if is out of current view
        val scrollBounds = Rect()
        pageContainer.getLocalVisibleRect(scrollBounds)
        val dotY = (pageIndex * boardHeight + dot.y).toInt()
        if (dotY <= scrollBounds.top || dotY >= scrollBounds.bottom) {
            post {
                smoothScrollTo(0, dotY)
            }
        }
    }

    /**
     * Does nothing when there is no current page.
     */
    fun applyPenStyle(wordDetails: WordDetailsBean) {
        currentPageView?.setNoteData(wordDetails)
    }

    companion object {
        private const val HDR_BOARD_HEIGHT = 1440
    }
}
