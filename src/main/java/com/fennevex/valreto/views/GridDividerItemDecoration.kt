/*
 * Spaces and paints dividers between the cells of a RecyclerView that uses a grid or staggered
 * grid layout manager. getItemOffsets asks getSpanCount2 for the column count and isLastRow for
 * the last-row test. It then splits the column gap across the cells of a row and gives every row
 * except the last a bottom gap. onDraw fills a band below and a strip to the right of each
 * attached child with dividerPaint. Offsets and drawing both read dividerWidth and dividerHeight,
 * so a change to either affects both.
 */
package com.fennevex.valreto.views

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class GridDividerItemDecoration : RecyclerView.ItemDecoration {

    var dividerWidth: Int = 0
    var dividerHeight: Int = 0
    /**
     * Built once in the constructor with anti-aliasing and fill style, so every divider shares one
     * color.
     */
    val dividerPaint: Paint

    /**
     * Uses the same size for the column gap and the row gap.
     */
    constructor(width: Int, @ColorInt color: Int) : this(width, width, color)

    constructor(width: Int, height: Int, @ColorInt color: Int) {
        dividerWidth = width
        dividerHeight = height
        dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        dividerPaint.color = color
        dividerPaint.style = Paint.Style.FILL
    }

    fun drawDividers(canvas: Canvas, parent: RecyclerView) {
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams

            val left = child.left
            val right = child.right
            // The band starts just past the child's bottom margin, where the bottom offset from
            // getItemOffsets begins.
            val top = child.bottom + params.bottomMargin
            val bottom = top + dividerHeight

            // Draw below child
            canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), dividerPaint)

            // Draw right of child
            val width = right + params.rightMargin
            // The strip runs from the child's top down to the bottom band's lower edge, so with
            // zero margins the corner where the two meet is filled too.
            val height = child.bottom + dividerHeight
            canvas.drawRect(
                (child.right + params.rightMargin).toFloat(),
                child.top.toFloat(),
                (width + dividerWidth).toFloat(),
                height.toFloat(),
                dividerPaint
            )
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)

        val params = view.layoutParams as RecyclerView.LayoutParams
        // The layout position, taken modulo spanCount below, picks the item's column.
        val childPosition = params.viewLayoutPosition

        val spanCount = getSpanCount2(parent)

        // Requires an adapter to be attached; the total item count decides which row is last.
        val isLastRow = isLastRow(parent, childPosition, spanCount, parent.adapter!!.itemCount)

        // Each cell gives up dividerWidthPerItem, and neighbours' right and left offsets add up to
        // dividerWidth. Example with dividerWidth 12 and 3 spans: total 24, per item 8; the
        // columns get (left, right) = (0, 8), (4, 4) and (8, 0), so each gap is 8 + 4 = 12.
        val totalDividerWidth = dividerWidth * (spanCount - 1)
        val dividerWidthPerItem = totalDividerWidth / spanCount
        // This matches the grid only when each item fills exactly one span.
        val column = childPosition % spanCount

        val left = column * (dividerWidth - dividerWidthPerItem)
        val right = dividerWidthPerItem - left
        // The last row gets no bottom gap, so the list ends flush with its last items.
        val bottom = if (isLastRow) 0 else dividerHeight

        outRect.set(left, 0, right, bottom)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        // Painting in onDraw puts the dividers beneath the item views, so they show where the
        // offsets leave space around the items.
        drawDividers(c, parent)
    }

    fun isLastRow(
        parent: RecyclerView,
        childPosition: Int,
        spanCount: Int,
        itemCount: Int
    ): Boolean {
        val layoutManager = parent.layoutManager

        if (layoutManager is GridLayoutManager) {
            // Counts rows, rounding up, and compares that with the item's 1-based row. Example
            // with 10 items and 3 spans: remainder 1 gives 4 rows, so position 9 (row 9/3+1 = 4)
            // is last, while position 8 (row 3) is not.
            val remainder = itemCount % spanCount

            var childEnd: Int

            if (remainder == 0) {
                childEnd = itemCount / spanCount
            } else {
                childEnd = itemCount / spanCount + 1
            }

            val childStart = childPosition / spanCount + 1
            return childStart == childEnd

        } else if (layoutManager is StaggeredGridLayoutManager) {

            val orientation = layoutManager.orientation

            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // For 10 items and 3 spans the last row holds 1 item, so only position 9 counts;
                // with 9 items it holds 3, so positions 6 to 8 count.
                val lastRowSize = if (itemCount % spanCount == 0) spanCount else itemCount % spanCount
                if (childPosition >= itemCount - lastRowSize) return true
            } else {
                // In the horizontal case the last item of each group of spanCount counts:
                // positions 2, 5 and 8 for 3 spans.
                if ((childPosition + 1) % spanCount == 0) return true
            }
        }
        // Any other layout manager, or none, gives false.
        return false
    }

    fun getSpanCount2(parent: RecyclerView): Int {
        // Stays -1 when the layout manager is neither a GridLayoutManager nor a
        // StaggeredGridLayoutManager.
        var spanCount = -1
        val layoutManager = parent.layoutManager

        when(layoutManager) {
            is GridLayoutManager -> {
                spanCount = layoutManager.spanCount
            }
            is StaggeredGridLayoutManager -> {
                spanCount = layoutManager.spanCount
            }
        }
        return spanCount
    }
}
