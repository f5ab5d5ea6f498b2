/*
 * Records touch-drawn strokes and shows a live preview while they are drawn. handleEvent turns
 * each MotionEvent into a DotUnit, maps it back through the drawable and view matrices, and passes
 * it to DotCacheHelper. drawUnit receives dots, grows a smoothed Path and redraws it on a cleared
 * paint canvas. On PEN_UP it copies the bitmap onto the target canvas and appends the finished
 * StrokeData to strokes. lastX, lastY and currentStroke carry a stroke across calls, so dots must
 * come in down, move, up order.
 */
package app.pen.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent

import app.ble.gatt.Dot.ActionType
import app.cache.store.DotCacheHelper
import app.ink.model.PenDot
import app.ink.model.StrokeData
import app.pen.time.TimeSource

import com.weldadex.lib.pen.model.DotUnit

class PenStrokeRecorder(val strokes: MutableList<StrokeData>) {

    var lastX: Float = 0f
    var lastY: Float = 0f

    var bookId: Int = 0
    var pageId: Int = 0

    var currentStroke: StrokeData? = null

    val strokePath = Path()
    /**
     * In CLEAR mode, drawPaint wipes every pixel it covers, so this paint empties the whole paint
     * canvas.
     */
    val eraserPaint: Paint = Paint().apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    fun reset() {
        lastX = 0f
        lastY = 0f
    }

    /**
     * Copies the bitmap onto canvasBitmap at the origin, empties the paint canvas, and forgets the
     * last dot so the next dot opens a new stroke.
     */
    fun restoreBitmap(canvasBitmap: Canvas, bitmap: Bitmap, paintCanvas: Canvas) {
        reset()
        canvasBitmap.drawBitmap(bitmap, 0f, 0f, null)
        paintCanvas.drawPaint(eraserPaint)
    }

    fun drawUnit(
        canvasBitmap: Canvas,
        last: DotUnit,
        paint: Paint?,
        bitmap: Bitmap,
        paintCanvas: Canvas,
    ) {
        val x0 = last.x
        val y0 = last.y

        // PEN_DOWN, or lastX at 0, opens a new StrokeData stamped with the time, page, book,
        // action and the paint's color and width; a null paint throws here.
        if (last.type == ActionType.PEN_DOWN || lastX == 0f) {
            currentStroke = StrokeData()
            currentStroke?.run {
                time = TimeSource.INSTANCE.currentTime()
                page = last.pageId
                this.bookId = last.bookId
                action = last.actionType
                color = paint!!.color
                lineWidth = paint.strokeWidth
            }
            strokePath.reset()
            strokePath.moveTo(x0, y0)
        } else {
            // For example, last (0,0) and new (8,4) add a curve bent at (0,0) that ends at (4,2).
            strokePath.quadTo(
                lastX,
                lastY,
                (lastX + x0) / 2f,
                (lastY + y0) / 2f
            )
        }

        currentStroke?.addDot(
            PenDot(
                last.x,
                last.y,
                last.force,
                last.type
            )
        )

        lastX = x0
        lastY = y0

        // The paint canvas is cleared before the whole path is drawn, so it shows only the current
        // stroke.
        paintCanvas.drawPaint(eraserPaint)
        paintCanvas.drawPath(strokePath, paint!!)

        // The stroke keeps its own copy of the path, because strokePath is reset when the next
        // stroke starts.
        if (last.type == ActionType.PEN_UP) {
            canvasBitmap.drawBitmap(bitmap, 0f, 0f, null)
            paintCanvas.drawPaint(eraserPaint)
            reset()
            currentStroke?.path = Path(strokePath)
            // Strokes with one dot or none are dropped.
            if (currentStroke != null && currentStroke!!.list.size > 1) {
                strokes.add(currentStroke!!)
            }
            currentStroke = null
        }
    }

    fun handleEvent(
        canvas: Canvas,
        paint: Paint,
        drawable2ImgMatrix: Matrix,
        viewScaleMatrix: Matrix,
        e: MotionEvent,
        bitmap: Bitmap,
        paintCanvas: Canvas,
    ): Boolean {
        val unit = DotUnit()
        unit.timestamp = TimeSource.INSTANCE.currentTime()
        unit.x = e.x
        unit.y = e.y
        unit.bookId = bookId
        unit.pageId = pageId
        // Every touch dot is tagged actionType 3 and uses the paint's stroke width as its force.
        unit.actionType = 3
        unit.force = paint.strokeWidth
        // Masking with 0xff drops the pointer index bits. Actions other than down, move and up
        // pass nothing on, but true is still returned.
        when (e.action and 0xff) {
            MotionEvent.ACTION_DOWN -> {
                unit.type = ActionType.PEN_DOWN
                val bookData = unit.toBookDot(viewScaleMatrix, drawable2ImgMatrix)
                DotCacheHelper.handleDot(bookData)
                DotCacheHelper.handleSegmentDot(unit.toBookDot(viewScaleMatrix, drawable2ImgMatrix), true)
            }

            MotionEvent.ACTION_MOVE -> {
                unit.type = ActionType.PEN_MOVE
                val bookData = unit.toBookDot(viewScaleMatrix, drawable2ImgMatrix)
                DotCacheHelper.handleDot(bookData)
                DotCacheHelper.handleSegmentDot(unit.toBookDot(viewScaleMatrix, drawable2ImgMatrix), true)
            }

            MotionEvent.ACTION_UP -> {
                unit.type = ActionType.PEN_UP
                val bookData = unit.toBookDot(viewScaleMatrix, drawable2ImgMatrix)
                DotCacheHelper.handleDot(bookData)
                DotCacheHelper.handleSegmentDot(unit.toBookDot(viewScaleMatrix, drawable2ImgMatrix), true)
            }
        }
        return true
    }

    /**
     * The two inverse mappings do not in general commute, so swapping the matrices gives a
     * different point.
     */
    fun DotUnit.toBookDot(
        viewScaleMatrix: Matrix,
        drawable2ImgMatrix: Matrix,
    ): DotUnit {
        // The touch is taken back through the drawable's matrix first, then through the view scale.
        return DotMatrixMapper.INSTANCE.inverseMapUnit(DotMatrixMapper.INSTANCE.inverseMapUnit(this, drawable2ImgMatrix), viewScaleMatrix)
    }

}
