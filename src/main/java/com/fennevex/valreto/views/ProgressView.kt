/*
 * Draws a progress bar as a filled rectangle from the left edge, its width being progress percent
 * of the view width, in the paint's color. setProgress stores the value and invalidates, while
 * onSizeChanged keeps the size that onDraw uses.
 */
package com.fennevex.valreto.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ProgressView : View {
    private lateinit var paint: Paint
    private var viewWidth = 0
    private var viewHeight = 0
    private var progress = 0
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint.isDither = true
        paint.isAntiAlias = true
        paint.strokeWidth = 10f
        paint.color = Color.RED
    }

    override fun onDraw(canvas: Canvas) {
        // For width 400 and progress 25, right = 10000 / 100f = 100f; values are not clamped, so
        // progress above 100 draws past the edge.
        val right = viewWidth * progress / 100.toFloat()
        canvas.drawRect(0f, 0f, right, viewHeight.toFloat(), paint)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Does not invalidate, so the new color shows on the next redraw.
     */
    fun setColor(color: Int) {
        paint.color = color
    }

    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }
}
