/*
 * Renders one handwriting practice page as a single view, with layers painted bottom to top in
 * onDraw: a background chosen from the word data, the ink bitmap with word info and score badges,
 * and then the mark layer. Pen input arrives through drawUnit: dots with action type 0 are drawn
 * into strokeBitmap through strokeCanvas, and dots with type 3 go through markDrawer into
 * markBitmap through markCanvas. ensureBitmaps binds both canvases and must run before either kind
 * of drawing. Size and screen type are fixed on the first layout, and the text sizes are derived
 * from them. Touches inside noteImgBg toggle optPic and post an EventBus event.
 */
package com.weldadex.lib.pen.ui.view

import org.greenrobot.eventbus.EventBus
import app.bluetooth.scan.AppLogger
import app.ink.model.BitmapRegion
import app.pen.sdk.core.model.EventType
import app.ink.model.PenDot
import app.ink.model.SingleWordBean
import app.ink.model.StrokeData
import app.ink.model.WordDetailsBean
import app.pen.render.BrushRenderer
import app.pen.render.DotMatrixMapper
import app.pen.render.PenStrokeRecorder
import app.pen.scanner.model.PaperSize2
import app.pen.time.DeviceUtil
import app.pen.time.DisplayUtil
import app.pen.time.WordCoordinateManager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.view.MotionEvent

import com.weldadex.lib.pen.R
import com.weldadex.lib.pen.model.DotUnit

/**
 * Registers itself in the constructor as its own touch, long-click and click listener, so gesture
 * handling and drawing share the same fields.
 */
class DrawWordPageView : android.view.View, android.view.View.OnTouchListener, android.view.View.OnLongClickListener, android.view.View.OnClickListener {
    
    companion object {
        /**
         * Pixels trimmed from each side of a tile rectangle before the check-mark icon is
         * stretched into it.
         */
        private const val TILE_INSET = 4
        /**
         * Corner radius, in pixels, of the rounded score badge.
         */
        private const val TEXT_RADIUS = 10f
        /**
         * A dp amount that isTouchInNoteImg subtracts from the raw touch y, together with the
         * status bar height, before hit-testing the note image region.
         */
        private const val STATUS_BAR_OFFSET = 48
    }
    
    enum class EdgeType {
        EDGE_NONE,
        EDGE_LEFT,
        EDGE_RIGHT,
        EDGE_BOTH
    }
    
    var bookId: Int = 0
    /**
     * Straight-line distance in whole pixels from the ACTION_DOWN point to the latest ACTION_MOVE
     * point. It is reset on each down and compared with touchSlop.
     */
    private var moveDistance: Int = 0
    private var touchDownY: Float = 0f
    private var touchDownX: Float = 0f
    var pageIndex: Int = 0
    var pageId: Int = 0
    
    /**
     * Ink layer. When it is null or recycled, drawContent still paints the word info and scores
     * but no ink. ensureBitmaps binds strokeCanvas to it.
     */
    var strokeBitmap: Bitmap? = null
    var bgBitmap: Bitmap? = null
    /**
     * Image region used both for hit-testing clicks and as the source that resetToNoteBg paints
     * into a fresh ink bitmap.
     */
    var noteImgBg: BitmapRegion? = null
    /**
     * Last scaled background produced by drawBackground. composeBitmap uses it as its base, so the
     * composite only includes a background after onDraw has run with noteData set.
     */
    var bgWrite: Bitmap? = null
    
    /**
     * Mark layer, created lazily at view size in ARGB_4444 by drawMarkLayer or ensureBitmaps.
     */
    var markBitmap: Bitmap? = null
    
    var changBg: Boolean = false
    /**
     * Selection flag for the note image: onLongClick sets it and onClick clears it, and each
     * change posts an EventBus event.
     */
    var optPic: Boolean = false
    /**
     * Private copy of the latest down or move event, recycled before it is replaced.
     * isTouchInNoteImg dereferences it, so it must not be called before any touch has arrived.
     */
    var currentEvent: MotionEvent? = null
    
    /**
     * Score entries drawn as badges under their cells by drawScores.
     */
    var mScoreDataList: List<SingleWordBean>? = null
    /**
     * Tile indexes passed to drawCheckMark after the badges are drawn.
     */
    var mCheckMarkIndexList: List<Int>? = null
    
    private var noteData: WordDetailsBean? = null
    
    /**
     * Stays false until the first onLayout, so any sizes computed before layout use the
     * narrow-screen factors.
     */
    private var isWideScreen = false
    private var viewWidth = 0
    /**
     * Makes sure onLayout captures size and screen type only once.
     */
    private var firstLayout = true
    private var viewHeight = 0
    
    /**
     * Supplies the paints, the dot transform matrix, the edit mode and the page-type flags that
     * this view reads on every draw.
     */
    private var parentView: StrokeView
    /**
     * Platform touch slop in pixels; movement at or beyond it counts as a drag in onLongClick.
     */
    private val touchSlop: Int
    
    var bgId = -1
    
    private val labelPaint = android.graphics.Paint()
    private val borderPaint = android.graphics.Paint()
    private val wrongPaint = android.graphics.Paint()
    private val scoreBgPaint = android.graphics.Paint()
    private val scoreTextPaint = android.graphics.Paint()
    private val wordPaint = android.graphics.Paint()
    private val hintPaint = android.graphics.Paint()
    
    /**
     * Matrix applied to every layer drawn in onDraw. It is also passed to markDrawer on touch up,
     * and getCurScaleFactor reads its X scale.
     */
    private val drawMatrix = android.graphics.Matrix()
    /**
     * Canvas that ensureBitmaps rebinds to strokeBitmap. Strokes drawn here end up in the ink
     * bitmap, not on screen, until the next invalidate.
     */
    private var strokeCanvas = android.graphics.Canvas()
    
    /**
     * Stroke history, handed to markDrawer at construction. undo and redo move entries between
     * this list and redoStrokes.
     */
    private val strokes = mutableListOf<StrokeData>()
    private val redoStrokes = mutableListOf<StrokeData>()
    
    private val strokeDrawer = BrushRenderer()
    private val markDrawer = PenStrokeRecorder(strokes)
    
    private var markCanvas = android.graphics.Canvas()
    
    /**
     * 根据纸张尺寸和当前屏幕类型计算缩放值
     */
    private fun getOffsetValue(): Float {
        return if (parentView.isOfflineView && parentView.paperSize == PaperSize2.YOUNG_COHESION) {
            if (isWideScreen) 2.2f else 3.0f
        } else {
            if (isWideScreen) (if (parentView.isOfflineView) 1.5f else 1.2f) else 1.65f
        }
    }

    /**
     * Turns on anti-aliasing and bitmap filtering. onDraw sets it on both the screen canvas and
     * strokeCanvas.
     */
    private val drawFilter = android.graphics.PaintFlagsDrawFilter(
        0,
        android.graphics.Paint.ANTI_ALIAS_FLAG or android.graphics.Paint.FILTER_BITMAP_FLAG
    )
    
    private fun getPaint(): android.graphics.Paint {
        return parentView.paint
    }
    
    private fun getMarkPaint(): android.graphics.Paint {
        return parentView.paintMark
    }
    
    /**
     * Reads the X scale entry of drawMatrix; for an identity matrix this is 1.
     */
    private fun getCurScaleFactor(): Float {
        val f = FloatArray(9)
        drawMatrix.getValues(f)
        return f[android.graphics.Matrix.MSCALE_X]
    }
    
    /**
     * Moves the touch y up by the fixed dp offset plus the status bar height, so the point is
     * compared in the same frame as the region.
     */
    fun isTouchInNoteImg(noteImg: BitmapRegion): Boolean {
        val x = currentEvent!!.x
        val y = currentEvent!!.y - DisplayUtil.dp(context, STATUS_BAR_OFFSET.toFloat()) - DisplayUtil.statusBarHeight(context)
        return noteImg.region.contains(x, y)
    }
    
    constructor(
        context: android.content.Context,
        mWidth: Int,
        mHeight: Int,
        mBookId: Int,
        mPageId: Int,
        mParentView: StrokeView
    ) : super(context) {
        // Initial size from the caller. The first onLayout overwrites it with the measured size.
        this.viewWidth = mWidth
        this.viewHeight = mHeight
        this.parentView = mParentView
        val configuration = android.view.ViewConfiguration.get(context)
        // Read once here so isMovedPastSlop compares against the density-scaled platform value.
        this.touchSlop = configuration.scaledTouchSlop
        this.bgId = -1
        val paint = android.graphics.Paint()
        val paint2 = android.graphics.Paint()
        val edgeType = EdgeType.EDGE_NONE
        this.firstLayout = true
        this.borderPaint.style = android.graphics.Paint.Style.STROKE
        this.borderPaint.alpha = 70
        this.labelPaint.isAntiAlias = true
        this.labelPaint.color = android.graphics.Color.parseColor("#C8CED4")
        this.labelPaint.strokeWidth = 10.0f
        val resources = context.resources
        val f = resources.displayMetrics.density
        // Label text is 10 px per unit of density, so it scales with screen density.
        this.labelPaint.textSize = 10.0f * f
        this.wrongPaint.isAntiAlias = true
        this.wrongPaint.style = android.graphics.Paint.Style.STROKE
        this.wrongPaint.color = android.graphics.Color.parseColor("#FF4E4E")
        this.wrongPaint.strokeWidth = DisplayUtil.dp(context, 2.0f) * resources.displayMetrics.density
        this.scoreBgPaint.isAntiAlias = true
        this.scoreBgPaint.style = android.graphics.Paint.Style.FILL
        this.scoreBgPaint.color = android.graphics.Color.parseColor("#FC8916")
        this.scoreTextPaint.isAntiAlias = true
        this.scoreTextPaint.color = android.graphics.Color.parseColor("#FFFFFF")
        // This value only holds until the first layout, because updateTextSizes then resets it to
        // 8 dp times the offset factor.
        this.scoreTextPaint.textSize = DisplayUtil.dp(context, 6.0f)
        this.scoreTextPaint.textAlign = android.graphics.Paint.Align.CENTER
        this.wordPaint.isAntiAlias = true
        this.wordPaint.color = android.graphics.Color.parseColor("#231815")
        this.wordPaint.textSize = DisplayUtil.dp(context, 48f)
        this.wordPaint.textAlign = android.graphics.Paint.Align.CENTER
        // Word and hint text both use the bundled asset font, loaded separately for each paint.
        this.wordPaint.typeface = android.graphics.Typeface.createFromAsset(context.assets, "fonts/StandardWord.ttf")
        this.hintPaint.isAntiAlias = true
        this.hintPaint.color = android.graphics.Color.parseColor("#231815")
        this.hintPaint.textSize = DisplayUtil.dp(context, 12.0f)
        this.hintPaint.textAlign = android.graphics.Paint.Align.CENTER
        this.hintPaint.typeface = android.graphics.Typeface.createFromAsset(context.assets, "fonts/StandardWord.ttf")
        // The view is its own listener, so the onTouch bookkeeping runs before the click and
        // long-click callbacks read currentEvent and moveDistance.
        setOnTouchListener(this)
        setOnLongClickListener(this)
        setOnClickListener(this)
    }
    
    fun loadStrokeBitmap(bitmap: Bitmap) {
        // Stores a mutable copy so strokeCanvas can draw on it without touching the caller's
        // bitmap. A null config falls back to ARGB_8888.
        strokeBitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
    }
    
    fun drawBackground(canvas: android.graphics.Canvas) {
        // Nothing is drawn, and bgWrite keeps its previous value, until setNoteData has supplied
        // data.
        val data = noteData ?: return
        
        // Empty or null word content uses the parent's page background. If the parent has none,
        // nothing is drawn and bgWrite is left unchanged.
        if (data.wordContent.isNullOrEmpty()) {
            val bgBitmap = parentView.mChildPageBgBitmap
            if (bgBitmap != null) {
                // Rescales on every draw to exactly the view size, so the identity drawMatrix
                // lines it up with the ink layer.
                val copy = Bitmap.createScaledBitmap(bgBitmap, viewWidth, viewHeight, true)
                bgWrite = copy
                canvas.drawBitmap(copy, drawMatrix, null)
            }
            return
        }
        
        // Three specific content values pick their own background drawables; any other word gets
        // the default writing background. Each branch decodes and scales again on every draw.
        when (data.wordContent) {
            "OneWordPractice" -> {
                val copy = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(context.resources, R.drawable.one_word_practice_draw_bg).copy(Bitmap.Config.ARGB_8888, true),
                    viewWidth, viewHeight, true
                )
                bgWrite = copy
                canvas.drawBitmap(copy, drawMatrix, null)
            }
            "SmallWordFun" -> {
                val copy = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(context.resources, R.drawable.small_word_fun_draw_bg).copy(Bitmap.Config.ARGB_8888, true),
                    viewWidth, viewHeight, true
                )
                bgWrite = copy
                canvas.drawBitmap(copy, drawMatrix, null)
            }
            "GongLiXiao" -> {
                val copy = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(context.resources, R.drawable.gonglixiao).copy(Bitmap.Config.ARGB_8888, true),
                    viewWidth, viewHeight, true
                )
                bgWrite = copy
                canvas.drawBitmap(copy, drawMatrix, null)
            }
            else -> {
                val copy = Bitmap.createScaledBitmap(
                    BitmapFactory.decodeResource(context.resources, R.drawable.word_draw_bg).copy(Bitmap.Config.ARGB_8888, true),
                    viewWidth, viewHeight, true
                )
                bgWrite = copy
                canvas.drawBitmap(copy, drawMatrix, null)
            }
        }
    }
    
    /**
     * Draws the labels, the stroke-order image, the large word, its pinyin, radical, stroke count
     * and structure text. For end pages it also adds the report icon. Positions use the 431-by-300
     * reference grid of drawTextInRect.
     */
    fun drawNoteInfo(canvas: android.graphics.Canvas) {
        val data = noteData ?: return
        
        val hasStrokeOrder = data.strokeOrderImg != null
        
        // Fixed label in the reference box from x 95 to 125, y 22 to 42.
        drawTextInRect(canvas, "笔顺：", 95, 22, 125, 42, hintPaint)
        if (hasStrokeOrder) {
            // On narrow screens the stroke-order image is enlarged by scaleBitmap; on wide screens
            // it is drawn at its own size.
            val bitmap = if (isWideScreen) data.strokeOrderImg!! else scaleBitmap(data.strokeOrderImg!!)
            // Reference position 125,27 scaled to the view. For example, an 862-pixel width gives
            // x = 862*125/431 = 250.
            canvas.drawBitmap(bitmap, (viewWidth * 125 / 431).toFloat(), (viewHeight * 27 / 300).toFloat(), null)
        }
        
        // Resets the size each time because drawWordInfo sets the same paint to 42 dp.
        wordPaint.textSize = DisplayUtil.dp(context, 48f * getOffsetValue())
        wordPaint.color = android.graphics.Color.parseColor("#231815")
        drawTextInRect(canvas, data.wordContent, 8, 50, 74, 116, wordPaint)
        drawTextInRect(canvas, data.pinyinStr, 8, 22, 74, 42, hintPaint)
        drawTextInRect(canvas, data.radicalStr, 8, 175, 74, 197, hintPaint)
        drawTextInRect(canvas, data.strokesStr, 8, 210, 74, 222, hintPaint)
        drawTextInRect(canvas, data.structureStr, 8, 235, 74, 257, hintPaint)
        
        // Only pages flagged with isEndPage == 1 get the report icon near the bottom left.
        if (data.isEndPage == 1) {
            var bitmap = BitmapFactory.decodeResource(resources, R.drawable.word_view_report)
            if (!isWideScreen) {
                bitmap = scaleBitmap(bitmap)
            }
            canvas.drawBitmap(bitmap, (viewWidth * 9 / 431).toFloat(), (viewHeight * 266 / 300).toFloat(), null)
        }
    }
    
    /**
     * Reduced variant used while writing a standard word: only the label, the word at a 42-dp base
     * size and the end-page icon are drawn.
     */
    fun drawWordInfo(canvas: android.graphics.Canvas) {
        val data = noteData ?: return
        
        drawTextInRect(canvas, "笔顺：", 95, 22, 125, 42, hintPaint)
        wordPaint.textSize = DisplayUtil.dp(context, getOffsetValue() * 42f)
        wordPaint.color = android.graphics.Color.parseColor("#231815")
        
        drawTextInRect(canvas, data.wordContent, 8, 50, 74, 116, wordPaint)
        
        if (data.isEndPage == 1) {
            var bitmap = BitmapFactory.decodeResource(resources, R.drawable.word_view_report)
            if (!isWideScreen) {
                bitmap = scaleBitmap(bitmap)
            }
            canvas.drawBitmap(bitmap, (viewWidth * 9 / 431).toFloat(), (viewHeight * 266 / 300).toFloat(), null)
        }
    }
    
    /**
     * Maps a box given on a 431-wide, 300-high reference grid to view pixels with integer
     * division, then centers the text in it. For example, at 862x600, x 8..74 becomes 16..148.
     * Null text draws an empty string.
     */
    fun drawTextInRect(
        canvas: android.graphics.Canvas,
        text: String?,
        startX: Int,
        startY: Int,
        endX: Int,
        endY: Int,
        paint: android.graphics.Paint
    ) {
        val rect = android.graphics.RectF(
            (startX * viewWidth / 431).toFloat(),
            (startY * viewHeight / 300).toFloat(),
            (endX * viewWidth / 431).toFloat(),
            (endY * viewHeight / 300).toFloat()
        )
        val fm = paint.fontMetrics
        // Equals centerY minus the average of top and bottom, which centers the glyph box
        // vertically. For example, top -40 and bottom 10 give centerY + 15.
        val baseline = rect.centerY() + (fm.bottom - fm.top) / 2 - fm.bottom
        canvas.drawText(text ?: "", rect.centerX(), baseline, paint)
    }
    
    fun drawCheckMark(canvas: android.graphics.Canvas, tileIndex: Int) {
        // Throws if the coordinate manager has no cell for this index.
        val coord = WordCoordinateManager.getInstance().getTileCell(tileIndex)!!
        val bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.icon_check_mark)
        val copy = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        
        // Converts the cell corners from pen coordinates to view pixels with the parent's
        // transform.
        val start = DotMatrixMapper.INSTANCE.mapPenDot(PenDot(coord.startX, coord.startY), parentView.dotTransformMatrix)
        val end = DotMatrixMapper.INSTANCE.mapPenDot(PenDot(coord.endX, coord.endY), parentView.dotTransformMatrix)
        
        val rect = Rect(
            start.x.toInt() + TILE_INSET,
            start.y.toInt() + TILE_INSET,
            end.x.toInt() - TILE_INSET,
            end.y.toInt() - TILE_INSET
        )
        // A null source rectangle stretches the whole icon into the inset cell rectangle.
        canvas.drawBitmap(copy, null, rect, null)
    }
    
    /**
     * Draws a colored rounded badge under each scored cell, then a check mark for each listed tile
     * index. Either list may be null and is then skipped.
     */
    fun drawScores(canvas: android.graphics.Canvas) {
        mScoreDataList?.let { scores ->
            val density = context.resources.displayMetrics.density
            for (score in scores) {
                // Scores of 85 and above get one color, 60 to 84 a second, and anything below 60 a
                // third. For example, 72 uses the second.
                if (score.score >= 85) {
                    scoreBgPaint.color = android.graphics.Color.parseColor("#63AB41")
                } else if (score.score >= 60) {
                    scoreBgPaint.color = android.graphics.Color.parseColor("#FC8916")
                } else {
                    scoreBgPaint.color = android.graphics.Color.parseColor("#FD445E")
                }
                
                val start = DotMatrixMapper.INSTANCE.mapPenDot(PenDot(score.startX, score.startY), parentView.dotTransformMatrix)
                val end = DotMatrixMapper.INSTANCE.mapPenDot(PenDot(score.endX, score.endY), parentView.dotTransformMatrix)
                
                // error types 0..3 show a tip text instead of the score
                val isWrongType = score.errorType in 0..3
                
                // Error types 0 to 3 replace the number with a localized tip; any other type shows
                // the numeric score.
                val scoreText = when (score.errorType) {
                    0 -> context.getString(R.string.copy_book_score_stroke_count_error_tips)
                    1 -> context.getString(R.string.copy_book_score_stroke_order_error_tips)
                    2 -> context.getString(R.string.copy_book_word_error_tips)
                    3 -> context.getString(R.string.no_score)
                    else -> score.score.toString()
                }
                
                // The badge sits below the cell, starting just under end.y. Tip badges use smaller
                // side insets so the longer text fits. For example, with factor 1.65 on normal
                // cells, the insets are 16.5 dp for scores and 4.95 dp for tips, and the badge
                // spans 6.6 to 23.1 dp below the cell.
                val rect = if (score.isSmallWordFun == 1) {
                    android.graphics.RectF(
                        start.x + (if (isWrongType) DisplayUtil.dp(context, 1.2f * getOffsetValue()) else DisplayUtil.dp(context, 6f * getOffsetValue())),
                        end.y + DisplayUtil.dp(context, 2f * getOffsetValue()),
                        end.x - (if (isWrongType) DisplayUtil.dp(context, 1.2f * getOffsetValue()) else DisplayUtil.dp(context, 6f * getOffsetValue())),
                        end.y + DisplayUtil.dp(context, 12f * getOffsetValue())
                    )
                } else {
                    android.graphics.RectF(
                        start.x + (if (isWrongType) DisplayUtil.dp(context, 3f * getOffsetValue()) else DisplayUtil.dp(context, 10f * getOffsetValue())),
                        end.y + DisplayUtil.dp(context, 4f * getOffsetValue()),
                        end.x - (if (isWrongType) DisplayUtil.dp(context, 3f * getOffsetValue()) else DisplayUtil.dp(context, 10f * getOffsetValue())),
                        end.y + DisplayUtil.dp(context, 14f * getOffsetValue())
                    )
                }
                
                canvas.drawRoundRect(rect, TEXT_RADIUS, TEXT_RADIUS, scoreBgPaint)
                val fm = scoreTextPaint.fontMetrics
                val baseline = rect.centerY() + (fm.bottom - fm.top) / 2 - fm.bottom
                canvas.drawText(scoreText, rect.centerX(), baseline, scoreTextPaint)
            }
        }
        
        mCheckMarkIndexList?.let { indexes ->
            for (idx in indexes) {
                drawCheckMark(canvas, idx)
            }
        }
    }
    
    /**
     * Binds the canvases first so the drawers have targets. Action type 0 is ink, type 3 is a
     * mark, and other types are ignored. postInvalidate schedules the redraw and may be called
     * from any thread.
     */
    fun drawUnit(unit: DotUnit, isOnline: Boolean = false) {
        ensureBitmaps()
        if (unit.actionType == 0) {
            strokeDrawer.draw(strokeCanvas, unit, getPaint(), parentView.dotTransformMatrix, parentView, isWideScreen)
            postInvalidate()
        } else if (unit.actionType == 3) {
            // markBitmap cannot be null here because ensureBitmaps has just run.
            markDrawer.drawUnit(strokeCanvas, unit, getMarkPaint(), markBitmap!!, markCanvas)
            postInvalidate()
        }
    }
    
    /**
     * Requires markBitmap to exist, through ensureBitmaps or drawMarkLayer, or the non-null
     * assertion throws.
     */
    fun redrawMarks() {
        strokeDrawer.reset()
        markDrawer.restoreBitmap(strokeCanvas, markBitmap!!, markCanvas)
    }
    
    /**
     * Both branches draw the same info and scores; the only difference is whether the ink bitmap
     * is painted underneath them.
     */
    fun drawContent(canvas: android.graphics.Canvas) {
        if (strokeBitmap == null || strokeBitmap!!.isRecycled) {
            if (parentView.isWritingStandardWord) {
                drawWordInfo(canvas)
            } else {
                // Note info is drawn only for paper types 0 and 1 or lower; scores are drawn
                // regardless.
                noteData?.let { if (it.paperType <= 1) drawNoteInfo(canvas) }
                drawScores(canvas)
            }
            return
        }
        canvas.drawBitmap(strokeBitmap!!, drawMatrix, getPaint())
        if (parentView.isWritingStandardWord) {
            drawWordInfo(canvas)
        } else {
            noteData?.let { if (it.paperType <= 1) drawNoteInfo(canvas) }
            drawScores(canvas)
        }
    }
    
    /**
     * Skips drawing until a size is known, and creates the mark layer on first use so marks can be
     * restored into it later.
     */
    fun drawMarkLayer(canvas: android.graphics.Canvas) {
        if (viewWidth == 0 || viewHeight == 0) return
        if (markBitmap == null) {
            markBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        }
        if (markBitmap != null && !markBitmap!!.isRecycled) {
            canvas.drawBitmap(markBitmap!!, drawMatrix, null)
        }
    }
    
    /**
     * invalidate must be called on the UI thread, unlike the postInvalidate calls used for pen
     * input.
     */
    fun setNoteData(wordDetails: WordDetailsBean) {
        noteData = wordDetails
        invalidate()
    }

    /**
     * Returns null without an ink bitmap. Without a background it returns the ink bitmap object
     * itself, not a copy. Otherwise it paints onto a copy of the background: optional info, then
     * ink with an identity matrix. Type-2 paper is then cropped by page range.
     */
    fun composeBitmap(withInfo: Boolean = false): Bitmap? {
        val bitmap1 = strokeBitmap ?: return null
        val bgWriteBitmap = bgWrite
        
        if (bgWriteBitmap == null) {
            return bitmap1
        }
        
        val backingBitmap = bgWriteBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(backingBitmap)
        
        if (withInfo) {
            if (parentView.isWritingStandardWord) {
                drawWordInfo(canvas)
            } else {
                noteData?.let { if (it.paperType <= 1) drawNoteInfo(canvas) }
                drawScores(canvas)
            }
        }
        
        // The identity matrix is used because the background copy and the ink bitmap are both at
        // view size.
        canvas.drawBitmap(strokeBitmap!!, android.graphics.Matrix(), getPaint())
        
        val noteData = noteData
        val resultBitmap: Bitmap
        
        // paper type 2 crops the writing area depending on the page range
        if (noteData != null && noteData.paperType == 2) {
            var top: Float
            var hMargin: Float
            
            // Pages 10 to 20 keep a band below the upper part. For example, at 334x476: top 282,
            // bottom trim 50, side margin 11, giving a 312x144 crop.
            if (noteData.pageId in 10..20) {
                top = backingBitmap.height * 141f / 238f
                hMargin = backingBitmap.width * 5.5f / 167f
                var btm = backingBitmap.height * 25f / 238f
                
                resultBitmap = Bitmap.createBitmap(
                    backingBitmap,
                    hMargin.toInt(),
                    top.toInt(),
                    (backingBitmap.width - hMargin * 2).toInt(),
                    (backingBitmap.height - top - btm).toInt()
                )
            } else if (noteData.pageId in 22..54) {
                top = backingBitmap.height * 131f / 238f
                hMargin = backingBitmap.width * 11.5f / 167f
                var btm = backingBitmap.height * 14f / 238f
                
                resultBitmap = Bitmap.createBitmap(
                    backingBitmap,
                    hMargin.toInt(),
                    top.toInt(),
                    (backingBitmap.width - hMargin * 2).toInt(),
                    (backingBitmap.height - top - btm).toInt()
                )
            } else {
                resultBitmap = Bitmap.createBitmap(backingBitmap)
            }
        } else {
            resultBitmap = Bitmap.createBitmap(backingBitmap)
        }
        
        // backingBitmap is a private copy, so recycling it leaves bgWrite and strokeBitmap
        // untouched.
        if (!backingBitmap.isRecycled) {
            backingBitmap.recycle()
        }
        return resultBitmap
    }
    
    /**
     * Moves the most recent undone stroke back onto strokes. Returns false when there is nothing
     * to redo. It only changes the lists and requests a redraw.
     */
    fun redo(): Boolean {
        if (redoStrokes.size == 0) return false
        strokes.add(redoStrokes[redoStrokes.size - 1])
        redoStrokes.removeAt(redoStrokes.size - 1)
        invalidate()
        return true
    }
    
    /**
     * Mirror of redo: moves the last stroke onto redoStrokes, or returns false when strokes is
     * empty.
     */
    fun undo(): Boolean {
        if (strokes.size == 0) return false
        redoStrokes.add(strokes[strokes.size - 1])
        strokes.removeAt(strokes.size - 1)
        invalidate()
        return true
    }
    
    /**
     * Records the down position and a copy of each down or move event for later hit-testing. It
     * calls the base View handling so click and long-click detection keep working. Returning false
     * lets the framework call this view's own onTouchEvent as well.
     */
    override fun onTouch(v: android.view.View?, event: MotionEvent?): Boolean {
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = it.x
                    touchDownY = it.y
                    moveDistance = 0
                    currentEvent?.recycle()
                    currentEvent = MotionEvent.obtain(it)
                }
                MotionEvent.ACTION_MOVE -> {
                    currentEvent?.recycle()
                    currentEvent = MotionEvent.obtain(it)
                    updateMoveDistance(it.x, it.y, touchDownX, touchDownY)
                }
            }
        }
        super.onTouchEvent(event)
        return false
    }
    
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the lift of a pointer is forwarded to markDrawer. It dereferences markBitmap, so
        // the mark layer must already exist.
        if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            markDrawer.handleEvent(strokeCanvas, getMarkPaint(), drawMatrix, parentView.dotTransformMatrix, event, markBitmap!!, markCanvas)
        }
        return true
    }
    
    /**
     * In MARK or ERASER mode, a press inside the image that has moved past the slop is treated as
     * a drag and ignored. Otherwise a press inside an unselected image selects it. Returning false
     * lets the later click run, and onClick leaves the selection alone because the touch is still
     * inside.
     */
    override fun onLongClick(v: android.view.View?): Boolean {
        val noteImg = noteImgBg
        if (noteImg != null) {
            val inImg = isTouchInNoteImg(noteImg)
            if (inImg && parentView.editMode == StrokeView.EditMode.MARK && isMovedPastSlop()) {
                return false
            }
            if (inImg && parentView.editMode == StrokeView.EditMode.ERASER && isMovedPastSlop()) {
                return false
            }
            if (inImg && !optPic) {
                optPic = true
                EventBus.getDefault().post(EventType<Any>())
                v?.invalidate()
            }
        }
        return false
    }

    fun isMovedPastSlop(): Boolean {
        return moveDistance >= touchSlop
    }
    
    /**
     * Euclidean distance truncated to an int. For example, a 3-pixel by 4-pixel move gives 5.
     */
    fun updateMoveDistance(x1: Float, y1: Float, x2: Float, y2: Float) {
        val dx = (x1 - x2).toDouble()
        val dy = (y1 - y2).toDouble()
        moveDistance = Math.sqrt(dx * dx + dy * dy).toInt()
    }
    
    /**
     * A tap outside the image clears an existing selection and posts the same event type used for
     * selecting.
     */
    override fun onClick(v: android.view.View?) {
        val noteImg = noteImgBg
        if (noteImg != null) {
            val inImg = isTouchInNoteImg(noteImg)
            if (optPic && !inImg) {
                optPic = false
                EventBus.getDefault().post(EventType<Any>())
                v?.invalidate()
            }
        }
    }
    
    /**
     * Uses the same factors as getOffsetValue, except that every non-YOUNG_COHESION case uses
     * 1.65. For example, a 100x40 bitmap becomes 165x66.
     */
    fun scaleBitmap(bitmap: Bitmap): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val matrix = android.graphics.Matrix()
        val scaleFactor = if (parentView.isOfflineView && parentView.paperSize == PaperSize2.YOUNG_COHESION) {
            if (isWideScreen) 2.2f else 3.0f
        } else {
            1.65f
        }
        matrix.postScale(scaleFactor, scaleFactor)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }
    
    /**
     * The order fixes the stacking: background at the bottom, then ink with info and scores, then
     * marks on top.
     */
    override fun onDraw(canvas: android.graphics.Canvas) {
        canvas.drawFilter = drawFilter
        strokeCanvas.drawFilter = drawFilter
        drawBackground(canvas)
        drawContent(canvas)
        drawMarkLayer(canvas)
    }

    /**
     * Only the first layout is captured; later size changes do not resize the bitmaps or the
     * reference-grid mapping.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        AppLogger.logError("onLayout:$top,$bottom")
        if (firstLayout) {
            firstLayout = false
            viewWidth = right - left
            viewHeight = bottom - top
            isWideScreen = DeviceUtil.isWideScreen(context)
            updateTextSizes()
        }
    }
    
    /**
     * Applies the offset factor to base sizes. For example, with a factor of 1.65 the hint text
     * becomes 19.8 dp and the word 79.2 dp.
     */
    fun updateTextSizes() {
        scoreTextPaint.textSize = DisplayUtil.dp(context, 8f * getOffsetValue())
        wordPaint.textSize = DisplayUtil.dp(context, 48f * getOffsetValue())
        hintPaint.textSize = DisplayUtil.dp(context, 12f * getOffsetValue())
    }
    
    fun setFromClass(fromClass: Boolean) {
    }
    
    /**
     * Replaces the ink bitmap and empties both histories. ensureBitmaps then rebinds strokeCanvas,
     * otherwise later strokes would go into the discarded bitmap.
     */
    fun clear() {
        strokeBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        strokeDrawer.reset()
        markDrawer.reset()
        strokes.clear()
        redoStrokes.clear()
        ensureBitmaps()
        postInvalidate()
    }
    
    /**
     * Returns null before the first layout has supplied a nonzero size.
     */
    fun createEmptyBitmap(): Bitmap? {
        if (viewWidth == 0 || viewHeight == 0) return null
        return Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
    }
    
    /**
     * Like clear, but it first paints the note image's bounds into its region on the new ink
     * bitmap. Throws if noteImgBg, its bitmap or its region is null.
     */
    fun resetToNoteBg() {
        strokeBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        val canvas = Canvas(strokeBitmap!!)
        canvas.drawBitmap(noteImgBg?.bitmap!!, noteImgBg?.bounds, noteImgBg?.region!!, null)
        strokeDrawer.reset()
        markDrawer.reset()
        strokes.clear()
        redoStrokes.clear()
        ensureBitmaps()
        postInvalidate()
    }
    
    /**
     * Creates any missing bitmap, then rebinds both canvases on every call, so swapping either
     * bitmap takes effect here. Needs a nonzero size, because creating the mark bitmap at zero
     * width or height fails.
     */
    fun ensureBitmaps() {
        if (strokeBitmap == null) {
            strokeBitmap = createEmptyBitmap()
        }
        strokeCanvas.setBitmap(strokeBitmap)
        if (markBitmap == null) {
            markBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444)
        }
        markCanvas.setBitmap(markBitmap)
    }
}
