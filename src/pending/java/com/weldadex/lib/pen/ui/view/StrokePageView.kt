/*
 * Renders one notebook page as stacked layers: a writing background, an optional background
 * bitmap, an embedded picture with its selection frame, an off-screen stroke bitmap and a mark
 * bitmap. All but the background bitmap and the top frame bitmap are placed through one shared
 * Matrix, which pinch and drag gestures change within a 1x to 2x zoom, with panning clamped to the
 * view. Each touch first passes through onTouch, which stores a copy of the event and runs View's
 * base click and long-click handling. It then reaches onTouchEvent, which either feeds
 * MultiTouchGestureDetector or applies the Eraser or MarkDrawer to the page bitmaps. The parent
 * StrokeView supplies the paints, edit mode and dot transform, so parentView must be set before
 * the view draws or is touched.
 */
package com.weldadex.lib.pen.ui.view

import com.weldadex.lib.pen.LogUtils
import com.weldadex.lib.pen.bean.NoteEvent
import com.weldadex.lib.pen.bean.NoteImage
import com.weldadex.lib.pen.bean.Stroke
import com.weldadex.lib.pen.draw.gesture.MultiTouchGestureDetector
import com.weldadex.lib.pen.draw.gesture.PageGestureListener
import com.weldadex.lib.pen.draw.tool.Eraser
import com.weldadex.lib.pen.draw.tool.MarkDrawer
import com.weldadex.lib.pen.draw.tool.PenDrawer
import com.weldadex.lib.pen.state.PenState
import com.weldadex.lib.pen.util.DisplayUtils

import org.greenrobot.eventbus.EventBus

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.weldadex.lib.pen.R

import kotlin.math.sqrt

/**
 * The view registers itself as its own touch, click and long-click listener in init, and as the
 * gesture detector's listener, so all input handling for the page is in this class.
 */
class StrokePageView(context: Context) : View(context), PageGestureListener, View.OnTouchListener, View.OnLongClickListener, View.OnClickListener {

    var bookId: Int = 0//笔记本种类
    /**
     * This is read on every draw through the paint and markPaint getters and on every touch, so it
     * must be assigned before the first draw or touch, or the lateinit access throws.
     */
    lateinit var parentView: StrokeView
    var bgBitmap: Bitmap? = null
    var strokeBitmap: Bitmap? = null
    /**
     * redrawStrokes draws this at the origin beneath the replayed strokes; initBitmaps creates it
     * blank and view-sized if nothing was assigned.
     */
    var strokeFirstBitmap: Bitmap? = null
    /**
     * This is regenerated inside drawBgWrite when changBg is set or it is null, and it is rescaled
     * on every draw when fromClass is true.
     */
    var bgWrite: Bitmap? = null
    var markBitmap: Bitmap? = null
    /**
     * The picture is drawn from its srcRect into its dstRect under the page matrix, and dstRect is
     * also the hit area for the click and long-click handlers.
     */
    var noteImgBg: NoteImage? = null
    /**
     * This is drawn last with an identity matrix, so it stays fixed on screen while the page zooms
     * and pans.
     */
    var frameRectBitmap: Bitmap? = null

    /**
     * This is a copy taken in onTouch on DOWN and MOVE, and the previous copy is recycled first.
     * It stays null until the first touch, and isTouchInNoteImg dereferences it with !!.
     */
    var currentEvent: MotionEvent? = null
    private var lastTouchX: Float = 0f
    private var lastTouchY: Float = 0f
    /**
     * This is the truncated straight-line distance from the ACTION_DOWN point to the latest MOVE,
     * not a path length, and it is reset to 0 on every DOWN.
     */
    private var moveDistance: Int = 0

    private val touchSlop: Int
    private val textPaint: Paint = Paint()
    private val bgPaint: Paint = Paint()
    private val imagePaint: Paint = Paint()
    private val frameRectPaint = Paint()
    /**
     * This page transform only ever receives postScale and postTranslate, so value index 0 is the
     * zoom, and equality with a fresh Matrix means the page is neither zoomed nor panned.
     */
    private val matrix = Matrix()

    var bgId = -1
    /**
     * This is a one-shot request: drawBgWrite rebuilds bgWrite from bgId and then clears the flag.
     */
    var changBg = false

    /**
     * This is set by a long press on the picture and cleared by a click outside it; while set,
     * drawFrameRect outlines the picture.
     */
    var optPic = false
    private var strokeCanvas = Canvas()
    private val strokes = ArrayList<Stroke>()
    private var tempPaint = Paint()
    var pageId: Int = 0
    var pageIndex: Int = 0
    /**
     * When true, drawBgWrite only rescales an externally supplied bgWrite; when false, it loads
     * one from bgId or bookId.
     */
    private var fromClass = true

    /**
     * The getter reads the parent's paint on each access, so paint changes on the parent apply on
     * the next draw.
     */
    private val paint: Paint get() = parentView.paint
    /**
     * The eraser and markDrawer share the strokes list that redrawStrokes replays.
     */
    private val eraser: Eraser = Eraser(strokes)
    private val markPaint: Paint get() = parentView.paintMark
    private val markDrawer: MarkDrawer = MarkDrawer(strokes)
    private var markCanvas = Canvas()

    /**
     * Scale, drag and side-slip results come back through onScaleEvent, onDragEvent and
     * onSideSlip.
     */
    private var gestureHelper: MultiTouchGestureDetector = MultiTouchGestureDetector(context, this)

    /**
     * draw filter to smooth stroke's bitmap
     */
    private val drawFilter = PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    /**
     * This makes redrawStrokes replay the stroke list only once, on the first draw after the view
     * has a non-zero size.
     */
    private var needInit = true

    init {
        PenDrawer(strokes)
        // This is the platform touch slop in pixels; isMoveBeyondSlop compares moveDistance
        // against it.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        bgPaint.apply {
            style = Paint.Style.STROKE
            // An alpha of 70 out of 255 makes bgBitmap draw semi-transparent.
            alpha = 70
        }
        textPaint.apply {
            isAntiAlias = true
            color = Color.parseColor("#C8CED4")
            strokeWidth = 10f
            // The text size is 10 dp converted to pixels; with a density of 3 it is 30 px.
            textSize = 10f * context.resources.displayMetrics.density
        }
        frameRectPaint.apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = Color.parseColor("#FF4E4E")
            strokeWidth = DisplayUtils.dp2px(context, 2f).toFloat()
        }
        setOnTouchListener(this)
        setOnLongClickListener(this)
        setOnClickListener(this)
    }

    fun isTouchInNoteImg(noteImg: NoteImage): Boolean {
        // The stored touch's y is shifted up by 48 dp plus the status-bar height before it is
        // tested against dstRect, while x is used unchanged.
        return noteImg.dstRect.contains(currentEvent!!.x, currentEvent!!.y - DisplayUtils.dp2px(context, 48f) - DisplayUtils.getStatusBarHeight(context))
    }

    private fun getCurScaleFactor(): Float {
        val matrixValues = FloatArray(9)
        // Index 0 is the x scale; because scaling is always uniform, it is the page zoom, for
        // example 1.5 after postScale(1.5f, 1.5f) from identity.
        matrix.getValues(matrixValues)
        return matrixValues[0]
    }

    fun isMoveBeyondSlop(): Boolean {
        return moveDistance >= touchSlop
    }

    fun drawBgWrite(canvas: Canvas) {
        // Bitmap creation rejects zero sizes, so nothing is drawn before onLayout has recorded a
        // size.
        if (parentView.isBgWriteAllowed() && viewWidth != 0 && viewHeight != 0) {
            var h = viewHeight
            // For bookId 8 the background is 16 dp shorter; with viewHeight 1600 and a density of
            // 3, h becomes 1600 - 48 = 1552.
            if (bookId == 8) {

                h = (viewHeight - DisplayUtils.dp2px(context, 16f)).toInt()
            }
            // In this mode the existing bgWrite is scaled to the view size on each draw, and
            // nothing is scaled when bgWrite is null.
            if (fromClass) {
                bgWrite?.apply {
                    bgWrite = Bitmap.createScaledBitmap(this, viewWidth, h, true)
                }
            } else {
                // A bgId of -1 uses a bookId-based default; values 0, 1 and 2 select an explicit
                // background, and any other value falls back to note_edit_bg.
                bgId.let {
                    if (it != -1) {
                        when {
                            // A pending change is checked before the null case, so the bitmap is
                            // rebuilt even when bgWrite already exists.
                            changBg -> {
                                val resId = when (it) {
                                    0 -> R.drawable.note_edit_bg
                                    1 -> getNoteBgRes(false, bookId)
                                    2 -> android.R.color.white
                                    else -> R.drawable.note_edit_bg
                                }
                                // For bgId 2 the bitmap is built in memory at full viewHeight from
                                // a ColorDrawable instead of being decoded, and it is then scaled
                                // to h.
                                val bitmap = if (bgId == 2) {
                                    val colorBg = ColorDrawable(Color.parseColor("#ffffff"))
                                    val bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
                                    val canvas2 = Canvas(bitmap)
                                    colorBg.draw(canvas2)
                                    bitmap
                                } else {
                                    BitmapFactory.decodeResource(context.resources, resId)
                                        .copy(Bitmap.Config.ARGB_8888, true)
                                }
                                bgWrite = Bitmap.createScaledBitmap(bitmap, viewWidth, h, true)
                                changBg = false
                            }
                            // Without a pending change, a background is only built when none
                            // exists yet, so later draws reuse it.
                            bgWrite == null -> {
                                var resId = R.drawable.note_edit_bg
                                when (it) {
                                    0 -> resId = R.drawable.note_edit_bg
                                    1 -> resId = getNoteBgRes(false, bookId)
                                    2 -> resId = R.drawable.note_white
                                }
                                val bitmap = if (bgId == 2) {
                                    val colorBg = ColorDrawable(Color.parseColor("#ffffff"))
                                    val bitmap =
                                        Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
                                    val canvas2 = Canvas(bitmap)
                                    colorBg.draw(canvas2)
                                    bitmap
                                } else {
                                    BitmapFactory.decodeResource(context.resources, resId)
                                        .copy(Bitmap.Config.ARGB_8888, true)
                                }
                                bgWrite = Bitmap.createScaledBitmap(bitmap, viewWidth, h, true)
                            }
                        }
                    } else {
                        // For bookId 3 and 4 a fixed ruled resource is used; any other bookId goes
                        // through getNoteBgRes with isWrite set to true.
                        if (bgWrite == null) {
                            val resId = when (bookId) {
                                3 -> R.drawable.note_edit_bg_a6_line
                                4 -> R.drawable.note_edit_bg_a5_line_new
                                else -> getNoteBgRes(true, bookId)
                            }
                            val bitmap =
                                BitmapFactory.decodeResource(context.resources, resId)
                                    .copy(Bitmap.Config.ARGB_8888, true)
                            bgWrite = Bitmap.createScaledBitmap(bitmap, viewWidth, h, true)
                        }
                    }
                }
            }
            // The background is drawn through the page matrix so it zooms and pans with the
            // strokes.
            bgWrite?.takeIf { !it.isRecycled }?.let {
                canvas.drawBitmap(it, matrix, null)
            }
        }
    }

    fun drawMarkBitmap(canvas: Canvas) {
        if (viewWidth != 0 && viewHeight != 0) {
            // This is created lazily, ARGB_4444 and view-sized; initBitmaps also binds markCanvas
            // to it so MarkDrawer can paint into it.
            if (markBitmap == null) {
                markBitmap =
                    Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
            }

            markBitmap?.takeIf { !it.isRecycled }?.let {
                canvas.drawBitmap(it, matrix, null)
            }
        }
    }

    /**
     * 绘制编辑图片的虚焦框
     */
    fun drawFrameRect(canvas: Canvas) {
        noteImgBg?.apply {
            // No canvas matrix is set here, so the outline only follows the zoom because
            // drawNoteImg has already set the page matrix on the canvas.
            if (optPic) {
                val rect = dstRect
                canvas.drawRect(rect, frameRectPaint)
            }
        }
    }

    /**
     * This is called on the first sized draw and on every ACTION_DOWN. Existing bitmaps are kept,
     * so a later layout size change does not resize them, and the strokeFirstBitmap and markBitmap
     * allocations need a non-zero size.
     */
    fun initBitmaps() {
        if (strokeBitmap == null) {
            strokeBitmap = createStrokeBitmap()
        }
        // strokeCanvas is the off-screen target for replay and erasing; it only draws into
        // strokeBitmap after this binding.
        strokeCanvas.setBitmap(strokeBitmap)
        if (strokeFirstBitmap == null) {
            strokeFirstBitmap =
                Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        }

        if (markBitmap == null) {
            markBitmap =
                Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        }
        markCanvas.setBitmap(markBitmap)
    }

    fun drawNoteImg(canvas: Canvas) {
        noteImgBg?.apply {
            // onDraw restores the canvas after the frame is drawn, so only the frame also goes
            // through matrix.
            canvas.setMatrix(matrix)
            // dstRect is in page coordinates, so the picture moves with the zoom through the
            // canvas matrix set above.
            val bitmapSrc = srcRect
            val bitmapDec = dstRect
            canvas.drawBitmap(bitmap, bitmapSrc, bitmapDec, imagePaint)
        }
    }

    fun drawStrokeBitmap(canvas: Canvas) {
        strokeBitmap?.also {
            if (!it.isRecycled) {
                // The stroke layer is composited through the page matrix using the parent's pen
                // paint.
                canvas.drawBitmap(it, matrix, paint)
            }
            // draw the eraser indicator
            val region = eraser.getIndicator()
            // The indicator circle is drawn without the page matrix, in view coordinates, because
            // onDraw has already restored the canvas.
            if (region.isShow()) {
                canvas.drawCircle(region.getCenterX(), region.getCenterY(), region.getRadius(), region.getPaint())
            }
        }
    }

    /**
     * Redraws the saved strokes into the given canvas once.
     */
    fun redrawStrokes(canvas: Canvas) {
        // The size check matters because initBitmaps allocates view-sized bitmaps; until a layout
        // has happened the replay is deferred to a later draw.
        if (needInit && viewWidth != 0 && viewHeight != 0) {
            initBitmaps()
            needInit = false
            tempPaint = Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }
            // The CLEAR transfer mode wipes the whole target bitmap to transparent, so a replay
            // never draws on top of older pixels.
            canvas.drawPaint(tempPaint)
            strokeFirstBitmap?.also {
                canvas.drawBitmap(it, 0f, 0f, paint)
            }
            for (i in 0 until strokes.size) {
                val stroke = strokes[i]
                // Action codes match PenState.setCurrentAction in onTouchEvent: 0 draws with a
                // copy of the pen paint using the stroke's colour and width, 1 draws with the
                // eraser paint at the stroke's width, 3 draws with a copy of the mark paint in the
                // stroke's colour, and any other code is skipped.
                when (stroke.action) {
                    0 -> { // draw
                        stroke.path?.let {
                            tempPaint = Paint(paint).apply {
                                color = stroke.color
                                strokeWidth = stroke.lineWidth
                            }
                            canvas.drawPath(it, tempPaint)
                        }
                    }
                    1 -> { // erase
                        stroke.path?.let {
                            tempPaint = eraser.getEraserPaint().apply {
                                strokeWidth = stroke.lineWidth
                            }
                            canvas.drawPath(it, tempPaint)
                        }
                    }
                    3 -> { // mark
                        stroke.path?.let {
                            tempPaint = Paint(markPaint).apply { color = stroke.color }
                            canvas.drawPath(it, tempPaint)
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        val v1 = v
        run {
            noteImgBg?.run img@{
                // The hit test uses the copy stored by onTouch, so a click without a prior DOWN
                // would throw at the !! inside isTouchInNoteImg.
                val touchInImg = isTouchInNoteImg(this)

                if (optPic) {
                    // Only a click outside the picture leaves picture-edit mode; a click inside
                    // keeps the selection.
                    if (!touchInImg) {
                        optPic = false
                        EventBus.getDefault().post(NoteEvent<Any>())
                        v1?.invalidate()
                    }
                }
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Layers are drawn bottom to top: writing background, background bitmap, picture and frame
        // under the page matrix, stroke layer, mark layer, then the fixed frame bitmap.
        canvas.drawFilter = drawFilter
        strokeCanvas.drawFilter = drawFilter

        drawBgWrite(canvas)
        drawBgBitmap(canvas)
        // drawNoteImg replaces the canvas matrix, so save and restore keep that matrix off the
        // layers drawn after it.
        val saveCount = canvas.save()
        drawNoteImg(canvas)
        drawFrameRect(canvas)
        canvas.restoreToCount(saveCount)

        // Draw strokes to the off-screen bitmap.
        redrawStrokes(strokeCanvas)
        drawStrokeBitmap(canvas)
        drawMarkBitmap(canvas)
        // The new identity Matrix draws this bitmap at the view origin, unaffected by zoom.
        frameRectBitmap?.also {
            canvas.drawBitmap(it, Matrix(),null)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        LogUtils.d("onLayout:$top,$bottom")

        // The bitmap sizes and the clamping bounds in clampMatrix are taken from these values.
        viewWidth = right - left
        viewHeight = bottom - top
    }

    override fun onLongClick(v: View?): Boolean {
        val v1 = v
        run {
            noteImgBg?.run img@{
                val touchInImg = isTouchInNoteImg(this)

                var block = false
                if (touchInImg) {
                    // A long press that comes from dragging the eraser or marker more than the
                    // touch slop over the picture must not select it.
                    if (parentView.editMode == StrokeView.EditMode.MARK && isMoveBeyondSlop()) {
                        block = true
                    } else if (parentView.editMode == StrokeView.EditMode.ERASER && isMoveBeyondSlop()) {
                        block = true
                    }
                }
                // Selecting posts an empty NoteEvent and redraws, so the frame appears; a long
                // press on an already selected picture changes nothing.
                if (touchInImg && !optPic && !block) {
                    optPic = touchInImg
                    EventBus.getDefault().post(NoteEvent<Any>())
                    v1?.invalidate()
                }
            }
        }

        return false
    }

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        event?.also {
            when(it.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastTouchX = it.x
                    lastTouchY = it.y
                    moveDistance = 0
                    // MotionEvent.obtain gives this view its own copy, so the previous copy is
                    // recycled before it is replaced.
                    currentEvent?.recycle()
                    currentEvent = MotionEvent.obtain(it)
                }
                MotionEvent.ACTION_MOVE -> {
                    currentEvent?.recycle()
                    currentEvent = MotionEvent.obtain(it)
                    calcMoveDistance(it.x, it.y, lastTouchX, lastTouchY)
                }
            }
        }
        // Calling View's base onTouchEvent here lets click and long-click detection run, because
        // the overridden onTouchEvent never calls super; returning false then lets dispatch
        // continue into the override.
        super.onTouchEvent(event)
        return false
    }

    fun calcMoveDistance(moveX: Float, moveY: Float, lastTouchX: Float, lastTouchY: Float) {
        // For example, a move to (103, 104) from a down at (100, 100) gives sqrt(9 + 16) = 5.
        moveDistance = sqrt((moveX - lastTouchX).toDouble() * (moveX - lastTouchX) + (moveY - lastTouchY).toDouble() * (moveY - lastTouchY)).toInt()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When the parent disallows direct drawing, every event is consumed and ignored.
        if (!parentView.canDirectDrawWithMark) {
            return true
        }
        var touchMode = false

        // Multi-finger input, a zoomed page, or eraser or mark mode keep the parent from
        // intercepting the gesture, for example for scrolling.
        if (event.pointerCount > 1 || getCurScaleFactor() != 1.0f) {
            touchMode = true
        }

        if (parentView.editMode == StrokeView.EditMode.ERASER) {
            touchMode = true
        }

        if (parentView.editMode == StrokeView.EditMode.MARK) {
            touchMode = true
        }

        if (touchMode) {
            parent.requestDisallowInterceptTouchEvent(true)

        }
        val action = event.action and MotionEvent.ACTION_MASK
        var inScaleMode = false
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                gestureHelper.onTouchEvent(event)
                initBitmaps()
                // The page and book ids are assigned only while the tool's page id is still 0 or
                // less, so the first page that touches a tool keeps it.
                if (eraser.getPageId() <= 0) {
                    eraser.setPageId(pageId)
                    eraser.setBookId(bookId)
                }
                if (markDrawer.getPageId() <= 0) {
                    markDrawer.setPageId(pageId)
                    markDrawer.setBookId(bookId)
                }

                // The action code recorded here uses the same numbers as the stroke actions
                // replayed in redrawStrokes.
                PenState.setCurrentAction(
                    when (parentView.editMode) {
                        StrokeView.EditMode.ERASER -> 1 //表示橡皮擦
                        StrokeView.EditMode.MARK -> 3 //表示涂抹
                        else -> 0 } //表示正常模式
                )
                eraser.setEraserRadius(parentView.eraserRadius)
                if (parentView.editMode == StrokeView.EditMode.ERASER) {
                    // The tool acts on the down point at once, so a tap without movement still
                    // erases or marks; markBitmap is non-null because initBitmaps ran just above.
                    eraser.erase(strokeCanvas, matrix, parentView.dotTransformMatrix, event)
                }
                if (parentView.editMode == StrokeView.EditMode.MARK) {
                    markDrawer.draw(strokeCanvas, markPaint, matrix, parentView.dotTransformMatrix, event, markBitmap!!, markCanvas)
                }
                val region = eraser.getIndicator()
                region.setShow(parentView.editMode == StrokeView.EditMode.ERASER)
                invalidate()
            }
            else -> {
                // In eraser or mark mode, single-finger moves go to the tool, and the detector
                // only receives events once it is already scaling or dragging or more than one
                // finger is down.
                val interceptByGT = gestureHelper.isScaling() || gestureHelper.isDragging()
                if (parentView.editMode == StrokeView.EditMode.ERASER || parentView.editMode == StrokeView.EditMode.MARK) {
                    if (interceptByGT || event.pointerCount > 1) {
                        gestureHelper.onTouchEvent(event) //handle multi touch event
                    }
                } else {
                    gestureHelper.onTouchEvent(event)
                }
                // The tool is skipped while a pinch or drag is in progress, so zooming does not
                // erase or mark.
                inScaleMode = gestureHelper.isScaling() || gestureHelper.isDragging()

                if (parentView.editMode == StrokeView.EditMode.ERASER && !inScaleMode) {
                    eraser.erase(strokeCanvas, matrix, parentView.dotTransformMatrix, event)
                    invalidate()
                }
                if (parentView.editMode == StrokeView.EditMode.MARK && !inScaleMode) {
                    markDrawer.draw(strokeCanvas, markPaint, matrix, parentView.dotTransformMatrix, event, markBitmap!!, markCanvas)
                    invalidate()
                }
            }
        }
        return true
    }

    override fun onSideSlip(e1: Float, e2: Float, velocityX: Float, velocityY: Float) {
        // Side slips only report when the page is neither zoomed nor panned: a positive velocityX
        // sends 0 and anything else sends 1.
        if (matrix == Matrix()) {
            if (velocityX > 0f) {
                parentView.mSideSlipCallBack?.invoke(0)
            } else {
                parentView.mSideSlipCallBack?.invoke(1)
            }
        }
    }

    override fun onDragEvent(x: Float, y: Float) {
        onDrag(x, y)
    }

    /**
     * 拖动时处理边界
     */
    fun onDrag(dx: Float, dy: Float): Boolean {
        // The translation is applied first and then corrected by clampMatrix, so the page never
        // stays dragged past its edges.
        matrix.postTranslate(dx, dy)
        clampMatrix("drag", matrix)
        invalidate()
        return false
    }

    /**
     * 缩放
     *
     * @param scaleFactor 缩放因子
     * @param px          中心点x
     * @param py          中心点y
     */
    fun onScale(scaleFactor: Float, px: Float, py: Float): Boolean {
        var scaleFactor = scaleFactor

        LogUtils.d("scaleFactor:$scaleFactor")
        val curScaleFactor = getCurScaleFactor()
        // Zooming in is only allowed below 2x and zooming out only above 1x; other requests leave
        // the matrix untouched.
        if (curScaleFactor < 2f && scaleFactor > 1f || curScaleFactor > 1f && scaleFactor < 1f) {
            val curScale = curScaleFactor * scaleFactor
            // The step is trimmed to land exactly on a bound: at zoom 1.8, a factor of 1.25 would
            // give 2.25, so it becomes 2 / 1.8, about 1.111, which yields 2.0; at 1.2 a factor of
            // 0.5 becomes 1 / 1.2, which yields 1.0.
            if (curScale < 1f) {
                scaleFactor = 1 / curScaleFactor
            }
            if (curScale > 2f) {
                scaleFactor = 2 / curScaleFactor
            }
            // Scaling about the focus point can expose an edge, so clampMatrix re-pins the bounds
            // afterwards.
            matrix.postScale(scaleFactor, scaleFactor, px, py)
            clampMatrix("Scale", matrix)
            invalidate()
        }
        return false
    }

    override fun onScaleEvent(scaleFactor: Float, focusX: Float, focusY: Float) {
        onScale(scaleFactor, focusX, focusY)
    }

    /**
     * 强制处理边界，防止滑出边界
     */
    fun clampMatrix(source: String, matrix: Matrix): Boolean {
        LogUtils.i("source:$source")
        // The view bounds are mapped through the matrix to find where the page now lies in view
        // coordinates.
        val rect = getMappedRect(matrix)
        if (rect != null) {
            LogUtils.d("rect:" + rect.toString())
            val h = rect.height()
            val w = rect.width()
            var diffX = 0f
            var diffY = 0f

            val imageViewH = viewHeight.toFloat()

            if (h <= viewHeight) {
                // Vertically, a gap at the top is closed by moving up by rect.top, otherwise a gap
                // at the bottom is closed by moving down; for example, with top = -50 and bottom
                // 1900 in a 2000-high view, diffY is 100.
                diffY = if (rect.top > 0) -rect.top else if (rect.bottom < imageViewH) imageViewH - rect.bottom else 0f
            } else {
                diffY = if (rect.top > 0) -rect.top else if (rect.bottom < imageViewH) imageViewH - rect.bottom else 0f
            }

            val imageViewW = viewWidth.toFloat()
            val edge: Edge
            // A page no wider than the view is pinned to left 0; a wider page is pulled back only
            // when one side shows a gap, and the Edge value records which side was pinned.
            if (w <= imageViewW) {
                diffX = -rect.left
                edge = Edge.EDGE_BOTH
            } else {
                if (rect.left > 0) {
                    edge = Edge.EDGE_LEFT
                    diffX = -rect.left
                } else if (rect.right < imageViewW) {
                    diffX = imageViewW - rect.right
                    edge = Edge.EDGE_RIGHT
                } else {
                    edge = Edge.EDGE_NONE
                }
            }
            // Both corrections are applied in one translation after the zoom, so the page keeps
            // its scale.
            matrix.postTranslate(diffX, diffY)
            LogUtils.v("deltaX:$diffX , deltaY:$diffY")
            val rect2 = getMappedRect(matrix)
            if (rect2 != null) {
                LogUtils.v("rectAfter:" + rect2.toString())
                // getMappedRect never returns null, so the method returns true once the correction
                // is applied.
                return true
            }
        }
        return false
    }

    fun getMappedRect(matrix: Matrix): RectF {
        val rect = RectF()
        // For example, a 2x scale about (500, 500) in a 1000x1000 view maps this rectangle to
        // (-500, -500, 1500, 1500).
        rect.set(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        matrix.mapRect(rect)
        return rect
    }

    fun setFromClass(fromClass: Boolean) {
        this.fromClass = fromClass
    }

    fun drawBgBitmap(canvas: Canvas) {
        // This bitmap is drawn at the origin without the page matrix, so it does not zoom or pan,
        // and it is drawn semi-transparent by bgPaint.
        bgBitmap?.also {
            if (!it.isRecycled) {
                canvas.drawBitmap(it, 0f, 0f, bgPaint)
            }
        }
    }

    fun createStrokeBitmap(): Bitmap? {
        // This returns null until onLayout has recorded a size, and initBitmaps then binds
        // strokeCanvas to null.
        return if (viewWidth == 0 || viewHeight == 0) {
            null
        } else {
            Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        }
    }

    /**
     * This is the side that clampMatrix pinned horizontally: EDGE_BOTH for a page no wider than
     * the view, and EDGE_NONE when no horizontal correction was needed.
     */
    enum class Edge {
        EDGE_NONE,
        EDGE_LEFT,
        EDGE_RIGHT,
        EDGE_BOTH
    }

    companion object


    /**
     * bookIds 8, 101 and 102 map to fixed resources regardless of isWrite; all others get
     * note_edit_bg when isWrite is true and note_edit_bg_a5_line_new when it is false.
     */
    fun getNoteBgRes(isWrite: Boolean, bookId: Int): Int {
        var bgResId: Int
        if (bookId == 8) {
            bgResId = R.drawable.note_edit_bg_a5_line_t_160
        } else if (bookId == 101) {
            bgResId = R.drawable.note_edit_bg_a5_line_h_96
        } else if (bookId == 102) {
            bgResId = R.drawable.note_edit_bg_a5_line_h_160
        } else {
            bgResId = if (isWrite) R.drawable.note_edit_bg else R.drawable.note_edit_bg_a5_line_new
        }

        return bgResId

    }
}
