/*
 * Renders handwriting for one page: each incoming DotUnit is drawn by BrushRenderer onto an
 * offscreen stroke bitmap through strokeCanvas, using the parent StrokeWordView's paint and dot
 * transform matrix, and postInvalidate then schedules a redraw. onDraw paints a red grid
 * background scaled to the view size and copies the stroke bitmap over it, so earlier strokes stay
 * visible on every frame. The canvases need bitmaps before drawing, so drawDot calls ensureBitmaps
 * each time.
 */
package com.weldadex.lib.pen.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.view.View
import app.bluetooth.scan.AppLogger
import app.ink.model.StrokeData
import app.pen.render.BrushRenderer
import app.pen.render.PenStrokeRecorder
import com.weldadex.lib.pen.R
import com.weldadex.lib.pen.model.DotUnit

class DrawWordView(
    context: Context,
    private var viewWidth: Int,
    private var viewHeight: Int,
    private var parentView: StrokeWordView
) : View(context) {

    var pageIndex: Int = 0

    var bgBitmap: Bitmap? = null

    var bookId = 0
    var pageId = 0
    private val paint: Paint
        get() = parentView.paint
    var strokeBitmap: Bitmap? = null
    var bgWrite: Bitmap? = null
    private val drawMatrix = Matrix()

    var markBitmap: Bitmap? = null
    private val strokes: MutableList<StrokeData> = ArrayList()

    fun copyStrokeBitmap(nowBitmap: Bitmap) {
        // Copies with the source's config, falling back to ARGB_8888 when the config is null; the
        // copy is mutable so later dots can be drawn onto it.
        strokeBitmap = nowBitmap.copy(nowBitmap.config ?: Bitmap.Config.ARGB_8888, true)
    }

    private val dotRenderer = BrushRenderer()

    fun createViewBitmap(): Bitmap? {
        // Returns null while either size is still zero, for example before layout has set them.
        return if (viewWidth != 0 && viewHeight != 0) {
            Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        } else null
    }

    override fun onDraw(canvas: Canvas) {
        // draw the canvas.
        canvas.drawFilter = drawFilter
        strokeCanvas.drawFilter = drawFilter
        drawBackground(canvas)
        drawStrokes(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        AppLogger.logError("onLayout:$top,$bottom")
        // Sizes come from layout; bitmaps already created keep their earlier size.
        viewWidth = right - left
        viewHeight = bottom - top
    }


    fun drawBackground(canvas: Canvas) {
        // The grid resource is decoded, copied and rescaled on every draw call, so the background
        // always matches the current view size.
        val bgWriteOri = BitmapFactory.decodeResource(context.resources, R.drawable.red_grid_bg)
        val bgWriteTemp = bgWriteOri.copy(Bitmap.Config.ARGB_8888, true)

        bgWrite = Bitmap.createScaledBitmap(bgWriteTemp, viewWidth, viewHeight, true)

        if (bgWrite != null && !bgWrite!!.isRecycled) {
            canvas.drawBitmap(bgWrite!!, drawMatrix, null)
        }
    }

    fun drawStrokes(canvas: Canvas) {

        if (strokeBitmap != null && !strokeBitmap!!.isRecycled) {
            canvas.drawBitmap(strokeBitmap!!, drawMatrix, paint)
        }
    }

    private var strokeCanvas: Canvas = Canvas()

    private val recorder = PenStrokeRecorder(strokes)
    fun drawDot(dotUnit: DotUnit, newStroke: Boolean = false) {
        ensureBitmaps()
        dotRenderer.draw(strokeCanvas, dotUnit, paint, parentView.dotTransformMatrix, parentView, true)
        postInvalidate()
    }


    fun ensureBitmaps() {
        // create the stroke bitmap only if it doesn't exist yet
        if (strokeBitmap == null) {
            strokeBitmap = createViewBitmap()
        }
        // Rebinding on every call keeps strokeCanvas pointed at whatever strokeBitmap currently
        // holds, including a bitmap set by copyStrokeBitmap.
        strokeCanvas.setBitmap(strokeBitmap)

        //if markBitmap is null
        if (markBitmap == null) {
            markBitmap =
                Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        }
        markCanvas.setBitmap(markBitmap)
    }

    private var markCanvas: Canvas = Canvas()

    private val drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)


}
