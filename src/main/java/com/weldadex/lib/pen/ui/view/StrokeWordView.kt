/*
 * Renders pen dots into a vertical stack of page views inside a scroll view. Dots arrive through
 * enqueueDot and wait in a bounded queue. They are then scaled by dotTransformMatrix, which
 * onLayout sets from the paper size, and drawn on the page chosen in drawDot. After each dot the
 * view scrolls so that dot stays visible. Pages are built by addPage on the main thread, and
 * getOrAddPage blocks other threads until that finishes. loadStrokes reads stroke lines from a
 * file on the IO dispatcher and returns the list on the main thread.
 */
package com.weldadex.lib.pen.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.os.Looper
import android.util.AttributeSet
import android.util.SparseArray
import android.widget.LinearLayout
import android.widget.ScrollView
import app.bluetooth.scan.AppLogger
import app.cache.store.DotCacheHelper
import app.pen.note.core.store.AppSession
import app.ink.model.StrokeData
import app.pen.scanner.model.PaperSize2
import app.pen.scanner.model.PenColor
import app.pen.render.DotMatrixMapper
import com.weldadex.lib.pen.model.DotUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue

/** Vertically scrolling container of [DrawWordView] pages that renders incoming pen dots. */
class StrokeWordView(context: Context, attrs: AttributeSet) : ScrollView(context, attrs) {
    private var penColor: PenColor = PenColor.COLOR_0

    internal val paint = Paint()
    /**
     * Base width that setPenWidth multiplies, so a factor of 2 gives a stroke width of 6.
     */
    private val strokeWidth = 3F
    private val pageContainer = LinearLayout(context)

    // Scales dot coordinates from paper size to view pixels; updated in onLayout.
    val dotTransformMatrix = Matrix()
    init {
        paint.isAntiAlias = true;
        paint.strokeWidth = strokeWidth
        paint.color = penColor.toColor()
        paint.style = Paint.Style.STROKE;
        paint.strokeJoin = Paint.Join.ROUND;
        paint.strokeCap = Paint.Cap.ROUND;
        paint.strokeMiter = 0.3f;
        paint.isDither = true;
        paint.isFilterBitmap = true;
        pageContainer.orientation = LinearLayout.VERTICAL
        addView(pageContainer)
    }

    var paperSize = PaperSize2.A5;
    var pageAddCallBack: ((DrawWordView) -> Unit)? = null
    var book: AppSession? = null;

    /** Page that incoming dots are drawn on. */
    var currentPageView: DrawWordView? = null

    private fun addPage(pageId: Int, bookId: Int, bitmapAsBackground: Boolean): DrawWordView? {
        // Pages are keyed by book and page id.
        val pageKey = bookId * 10000 + pageId
        // A key that is already registered yields null, not the existing view; for example book 3
        // page 12 uses key 30012.
        if (pageMap.indexOfKey(pageKey) >= 0) return null

        val curThread = Thread.currentThread()
        val isMainThread = curThread == Looper.getMainLooper().thread
        val pageView = DrawWordView(context, width, height, this)
        // pageIndex is the child count at insertion time, so only the first page gets index 0 and
        // triggers pageAddCallBack.
        pageView.pageIndex = pageContainer.childCount
        pageView.pageId = pageId
        pageView.bookId = bookId
        pageMap.append(pageKey, pageView)
        if (pageView.pageIndex == 0) {
            pageContainer.addView(pageView, width, height)
            pageAddCallBack?.invoke(pageView)
        } else {
            pageContainer.addView(pageView, LinearLayout.LayoutParams(width, height))
        }

        this@StrokeWordView.setBackgroundColor(Color.parseColor("#FFFFFF"))
        book?.let { book ->
            val pages = book.pendingStrokes;
            // Pending strokes are matched to the page by index, not by id; an index past the end
            // of the list leaves the page without a bitmap.
            if (!pages.isNullOrEmpty() && pages.size > pageView.pageIndex) {
                val page = pages[pageView.pageIndex]
                // bitmapAsBackground chooses between setting the bitmap as the page background and
                // copying it into the page's stroke bitmap; in the copy branch a null bitmap
                // throws through the !! operator.
                if (bitmapAsBackground) {
                    pageView.bgBitmap = page.bitmap
                } else pageView.copyStrokeBitmap(page.bitmap!!);
            }
        }
        return pageView
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Example: a view 1000 pixels wide on a paper width of 500 gives sx = 2, so a dot at x 100
        // lands at 200; the scale pivots on the origin, so nothing is translated.
        val sx = width.toFloat() / paperSize.width
        val sy = height.toFloat() / paperSize.height
        dotTransformMatrix.setScale(sx, sy, 0f, 0f)
    }

    var pageMap = SparseArray<DrawWordView>();

    fun setPenColor(color: PenColor, persist: Boolean = false) {
        this.penColor = color;
        paint.color = color.toColor();
        if (persist) DotCacheHelper.setPenColor(color)
    }

    fun setPenWidth(width: Float, persist: Boolean = false) {
        paint.strokeWidth = strokeWidth * width;
        if (persist) DotCacheHelper.setLineWidth(width)
    }

    /**
     * Holds 10000 dots; offer returns false instead of blocking once the queue is full.
     */
    private val dotQueue: BlockingQueue<DotUnit> = ArrayBlockingQueue(10000)

    /**
     * Queues a dot and draws all queued dots once the view has been laid out.
     */
    fun enqueueDot(dot: DotUnit) {
        // A dot that arrives before layout stays queued, so the first call after layout draws
        // everything that has built up.
        if (!dotQueue.offer(dot)) {
            AppLogger.logError("Dot queue is full! What are you doing!")
            return
        }
        if (width == 0 || height == 0) {
            AppLogger.logError("stroke view is not layout yet.")
            return
        }
        drainDots()
    }

    private fun drainDots() {
        while (true) {
            // poll returns null once the queue is empty, which ends the loop; each dot is mapped
            // with the matrix as it is at draw time.
            val raw = dotQueue.poll() ?: break
            val dot = DotMatrixMapper.INSTANCE.mapUnit(raw, dotTransformMatrix)
            drawDot(dot)
        }
    }

    // Pages are created on the main thread; other threads block until it is done.
    fun getOrAddPage(pageId: Int, bookId: Int, bitmapAsBackground: Boolean = false): DrawWordView? {
        // Uses the same key formula as addPage, so an existing page returns null without switching
        // threads.
        if (pageMap.indexOfKey(bookId * 10000 + pageId) >= 0) return null
        val curThread = Thread.currentThread()
        return if (curThread == Looper.getMainLooper().thread) {
            addPage(pageId, bookId, bitmapAsBackground)
        } else runBlocking {
            GlobalScope.async(Dispatchers.Main) { addPage(pageId, bookId, bitmapAsBackground) }.await()
        }
    }

    private fun drawDot(dot: DotUnit) {
        val pageId = dot.pageId
        val bookId = dot.bookId
        currentPageView = null
        // Whenever a page exists, the first child is reused for every dot and relabelled with that
        // dot's ids, so only an empty container leads to a new page.
        if(pageContainer.childCount >= 1) {
            val view = pageContainer.getChildAt(0) as DrawWordView
            view.pageId = pageId
            view.bookId = bookId
            currentPageView = view
        }
        if (null == currentPageView)
            currentPageView = getOrAddPage(pageId, bookId, false)
        currentPageView?.let {
            it.drawDot(dot)
            // Page index 0 matches the reuse of the first child.
            scrollToDot(dot, 0)
        }
    }

    fun scrollToDot(dot: DotUnit, pageIndex: Int) {
        val dispRect = Rect()
        pageContainer.getLocalVisibleRect(dispRect)
        // Example: height 800, pageIndex 1 and dot.y 50 give y = 850.
        val y = (height * pageIndex + dot.y).toInt()
        // Scrolls only when y lies outside the container's visible rectangle; the scroll is posted
        // so it runs on the UI thread after the current work.
        if (y <= dispRect.top || y >= dispRect.bottom) {
            post {
                smoothScrollTo(0, y)
            }
        }
    }

    fun loadStrokes(
        file: File,
        finishedCallback: ((ArrayList<StrokeData>) -> Unit)?
    ) {
        val strokes = ArrayList<StrokeData>()
        // For a missing file the callback runs at once, on the calling thread, with an empty list.
        if(!file.exists()) {
            finishedCallback?.invoke(strokes)
            return;
        }

        GlobalScope.launch(Dispatchers.IO) {
            val fis = FileInputStream(file)
            // Each line is parsed on its own, and lines for which parseJson returns null are
            // skipped.
            fis.bufferedReader().readLines().forEach { line ->
                StrokeData.parseJson(line)?.let {
                    strokes.add(it)
                }
            }

            // The callback runs on the main thread, after the IO coroutine has filled the list.
            launch(Dispatchers.Main) {
                finishedCallback?.invoke(strokes)
            }
        }
    }
 companion object
}
