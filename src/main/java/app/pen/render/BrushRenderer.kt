/*
 * Renders incoming pen dots onto a Canvas in one of two styles, chosen by the paint's stroke
 * width. Above 5 it grows a single smoothed Path by quadratic curves through midpoints of
 * consecutive dots and redraws that path on every dot. At 5 or below, draw drives drawSegment
 * through the pointIndex counter. drawSegment keeps the previous points, widths and edge offsets
 * in fields, so each new dot closes one outline between two midpoints. All of this state lives on
 * the instance, so one renderer follows one stroke at a time, and dots must arrive in down, move,
 * up order.
 */
package app.pen.render

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.view.View

import app.ble.gatt.Dot.ActionType
import app.ink.model.PenDot
import app.ink.model.StrokeData

import com.weldadex.lib.pen.model.DotUnit

import kotlin.math.sqrt

class BrushRenderer : DotDrawer() {

    /**
     * Clearing lastX and lastY makes the next wide-style dot start a new subpath, because draw
     * treats lastX == 0 as having no previous dot; pointIndex is left as it is.
     */
    override fun reset() {
        lastX = 0f
        lastY = 0f
    }

    override fun draw(
        canvas: Canvas,
        pointDot: DotUnit,
        paint: Paint?,
        matrix: Matrix?,
        view: View?,
        isLocalBookDot: Boolean
    ) {
        // A null paint throws here, outside any catch.
        val lineWidth = paint!!.strokeWidth
        // Widths above 5 take the quadratic midpoint path; widths up to 5 take the segment outline
        // path.
        if (lineWidth > 5) {
            val x = pointDot.x
            val y = pointDot.y
            // A new subpath starts on PEN_DOWN or when no previous dot is stored; because lastX is
            // the marker, a dot at exactly x 0 also counts as a stroke start.
            if (pointDot.type == ActionType.PEN_DOWN || lastX == 0f) {
                path.reset()
                path.moveTo(x, y)
            } else {
                // The previous dot is the control point and the midpoint is the end, so the curve
                // passes through midpoints and bends at the real dots; for example, last (10,10)
                // and new (20,30) end the curve at (15,20).
                val midX = (lastX + x) / 2
                val midY = (lastY + y) / 2
                path.quadTo(lastX, lastY, midX, midY)
            }
            lastX = x
            lastY = y
            // The whole accumulated path is redrawn for every dot, not only the new piece.
            canvas.drawPath(path, paint)
        } else {
            val action = pointDot.type
            // pointIndex is 0 for the down dot, counts up for each later dot, and is -1 after the
            // up dot; drawSegment branches on it, while the state argument 0, 1 or 2 marks down,
            // move or up.
            if (action == ActionType.PEN_DOWN) {
                path.reset()
                pointIndex = 0
                drawSegment(
                    canvas, paint, 1f, 0f, 0f, paint.strokeWidth, pointDot.x, pointDot.y,
                    pointDot.force.toInt(), 0, null, isLocalBookDot
                )
            } else if (action == ActionType.PEN_MOVE) {
                pointIndex++
                drawSegment(
                    canvas, paint, 1f, 0f, 0f, paint.strokeWidth, pointDot.x, pointDot.y,
                    pointDot.force.toInt(), 1, null, isLocalBookDot
                )
            } else {
                pointIndex++
                drawSegment(
                    canvas, paint, 1f, 0f, 0f, paint.strokeWidth, pointDot.x, pointDot.y,
                    pointDot.force.toInt(), 2, null, isLocalBookDot
                )
                // At -1 no branch of drawSegment matches, so dots do nothing until the next
                // PEN_DOWN sets 0 again.
                pointIndex = -1
            }
        }


    }

    /**
     * Adds one dot to the variable-width outline. The down dot stores the start and draws a small
     * circle, and the second dot only computes the start direction and edge offset. Each later dot
     * closes an outline from the stored start to the midpoint of the last two dots, draws it, then
     * makes that midpoint the new start. Exceptions inside are printed and swallowed.
     */
    fun drawSegment(
        canvas: Canvas,
        paint: Paint?,
        scale: Float,
        offsetX: Float,
        offsetY: Float,
        scalePressure: Float,
        x: Float,
        y: Float,
        pressure: Int,
        state: Int,
        matrix: Matrix?,
        isLocalBookDot: Boolean
    ) {
        // The paint is reconfigured on every call: round caps and joins, STROKE style, and flags
        // replaced wholesale by ANTI_ALIAS_FLAG.
        paint?.setStrokeCap(Paint.Cap.ROUND)
        paint?.setStrokeJoin(Paint.Join.ROUND)
        paint?.style = Paint.Style.STROKE
        paint?.flags = Paint.ANTI_ALIAS_FLAG
        paint?.setAntiAlias(true)
        try {
            if (pointIndex == 0) {
                x0 = x * scale + offsetX
                y0 = y * scale + offsetY
                val calWidth = calcWidth(scalePressure, pressure)
                width = calWidth * scale
                run {
                    // The callers hand over dots that are already mapped, with a null matrix.
                    val bookDot0 = if (matrix != null) DotMatrixMapper.INSTANCE.mapPenDot(
                        PenDot(x0, y0),
                        matrix
                    ) else PenDot(x0, y0)
                    if (paint != null) {
                        if (isLocalBookDot) {
                            // With STROKE style, the visible size of the 0.5 radius circle comes
                            // mostly from the stroke width.
                            canvas.drawCircle(
                                bookDot0.x,
                                bookDot0.y,
                                0.5f,
                                paint
                            )
                        } else {
                            // Dots that are not local book dots are drawn 1.65 times thicker; the
                            // width is restored straight after, so the shared paint keeps its size
                            // for later calls.
                            val pointSize = paint.strokeWidth
                            paint.strokeWidth = pointSize * 1.65f
                            canvas.drawCircle(bookDot0.x, bookDot0.y, 0.5f, paint)
                            paint.strokeWidth = pointSize
                        }
                    }
                    // The circle goes into path, but the first outline's rewind discards it, and
                    // it is never copied into stroke.
                    path.addCircle(
                        bookDot0.x,
                        bookDot0.y,
                        0.5f,
                        Path.Direction.CW
                    )
                }
            } else {
                if (pointIndex == 1) {
                    x1 = x * scale + offsetX
                    y1 = y * scale + offsetY
                    val calWidth = calcWidth(scalePressure, pressure)
                    width1 = calWidth * scale
                    dx = x1 - x0
                    dy = y1 - y0
                    // This scales dx and dy to half of width, and perp is that vector turned a
                    // right angle, so start ± perp are the two edges; the 0.0001 keeps segLen
                    // above 0 for coinciding dots. For example, start (0,0), dot (3,4) and width 2
                    // give segLen ≈ 10, dx 0.6, dy 0.8 and perp (0.8,-0.6).
                    segLen = sqrt(dx * dx + dy * dy + 0.0001f) * 2f
                    dx = dx / segLen * width
                    dy = dy / segLen * width
                    perpX = dy
                    perpY = -dx
                    // Nothing is drawn yet, because an outline needs a third dot to fix its end
                    // midpoint.
                    return
                }
                if (pointIndex in 2..9999) {
                    x2 = scale * x + offsetX
                    y2 = scale * y + offsetY
                    val calWidth = calcWidth(scalePressure, pressure)
                    width2 = calWidth * scale
                    // Each outline ends at the midpoint of the previous and current dot with their
                    // average width, so consecutive outlines meet at midpoints that share one edge
                    // offset.
                    midX = (x1 + x2) / 2f
                    midY = (y1 + y2) / 2f
                    midWidth = (width1 + width2) / 2f

                    dxMid = x1 - midX
                    dyMid = y1 - midY
                    // dxMid and dyMid point from the midpoint back to x1 and are scaled below to
                    // half of midWidth. For example, x1 (3,4), x2 (7,4) and midWidth 2 give mid
                    // (5,4), segLen 4, dxMid -1, dyMid 0 and midPerp (0,-1).
                    segLen = 2f * sqrt(dxMid * dxMid + dyMid * dyMid)
                    // If the new dot equals x1 the length is 0, and the method returns without
                    // drawing or shifting state, so that dot is dropped.
                    if (segLen > 0f) {
                        dxMid = dxMid / segLen * midWidth
                        dyMid = dyMid / segLen * midWidth
                        midPerpX = -dyMid
                        midPerpY = dxMid
                        // Closed outline around the segment, offset by the half widths on both sides
                        path.rewind()
                        // The four cubics run along one edge to the midpoint, round the end cap by
                        // pushing past the midpoint against dxMid, return along the other edge,
                        // and round the start cap by pushing back along -dx.
                        path.moveTo(x0 + perpX, y0 + perpY)

                        path.cubicTo(
                            x1 + perpX,
                            y1 + perpY,
                            x1 + midPerpX,
                            y1 + midPerpY,
                            midX + midPerpX,
                            midY + midPerpY
                        )
                        path.cubicTo(
                            midX + midPerpX - dxMid, midY + midPerpY - dyMid,
                            midX - midPerpX - dxMid, midY - midPerpY - dyMid,
                            midX - midPerpX, midY - midPerpY
                        )
                        path.cubicTo(
                            x1 - midPerpX,
                            y1 - midPerpY,
                            x1 - perpX,
                            y1 - perpY,
                            x0 - perpX,
                            y0 - perpY
                        )
                        path.cubicTo(
                            x0 - perpX - dx, y0 - perpY - dy,
                            x0 + perpX - dx, y0 + perpY - dy,
                            x0 + perpX, y0 + perpY
                        )
                        // The outline is built in dot coordinates and mapped only afterwards.
                        if (matrix != null) {
                            path.transform(matrix)
                        }
                        val pointSize = paint!!.strokeWidth
                        if (isLocalBookDot) {
                            canvas.drawPath(path, paint)
                        } else {
                            paint.strokeWidth = pointSize * 1.65f
                            canvas.drawPath(path, paint)
                            paint.strokeWidth = pointSize
                        }
                        // On the up dot, the stretch past the last midpoint has no outline, so a
                        // straight line from x1 to x2 is drawn and appended to path.
                        if (state == 2) {
                            if (matrix != null) {
                                val bookDot1 = DotMatrixMapper.INSTANCE.mapPenDot(
                                    PenDot(x1, y1),
                                    matrix
                                )
                                val bookDot2 = DotMatrixMapper.INSTANCE.mapPenDot(
                                    PenDot(x2, y2),
                                    matrix
                                )
                                path.moveTo(bookDot1.x, bookDot1.y)
                                path.lineTo(bookDot2.x, bookDot2.y)
                                canvas.drawLine(
                                    bookDot1.x,
                                    bookDot1.y,
                                    bookDot2.x,
                                    bookDot2.y,
                                    paint
                                )
                            } else {
                                path.moveTo(x1, y1)
                                path.lineTo(x2, y2)
                                canvas.drawLine(x1, y1, x2, y2, paint)
                            }
                        }
                        // When stroke is set it collects every outline; addPath copies path's
                        // current contours, so rewinding path later does not affect stroke.
                        stroke?.path?.addPath(path)

                        // The midpoint becomes the new start with its width and the current dot
                        // becomes x1. dx and dy flip sign so they again point forward from the
                        // start, which matches the next start cap to this end cap.
                        x0 = midX
                        y0 = midY
                        width = midWidth
                        x1 = x2
                        y1 = y2
                        width1 = width2
                        dx = -dxMid
                        dy = -dyMid
                        perpX = midPerpX
                        perpY = midPerpY
                        return
                    }
                    return
                }
                // Once pointIndex passes 9999, the incoming dot itself becomes the outline end
                // instead of a midpoint. No state is shifted, so later dots redraw from the same
                // start.
                if (pointIndex >= 10000) {
                    midX = scale * x + offsetX
                    midY = scale * y + offsetY
                    val calWidth = calcWidth(scalePressure, pressure)
                    midWidth = calWidth * scale
                    val dMidX = x1 - midX
                    dxMid = dMidX
                    val dMidY = y1 - midY
                    dyMid = dMidY
                    segLen = sqrt(dMidX * dMidX + dMidY * dMidY) * 2f
                    if (segLen > 0f) {
                        dxMid = dxMid / segLen * midWidth
                        dyMid = dyMid / segLen * midWidth
                        midPerpX = -dyMid
                        midPerpY = dxMid
                        path.rewind()
                        path.moveTo(
                            x0 + perpX,
                            y0 + perpY
                        )
                        path.cubicTo(
                            x1 + perpX,
                            y1 + perpY,
                            x1 + midPerpX,
                            y1 + midPerpY,
                            midX + midPerpX,
                            midY + midPerpY
                        )
                        path.cubicTo(
                            midX + midPerpX - dxMid, midY + midPerpY - dyMid,
                            midX - midPerpX - dxMid, midY - midPerpY - dyMid,
                            midX - midPerpX, midY - midPerpY
                        )
                        path.cubicTo(
                            x1 - midPerpX,
                            y1 - midPerpY,
                            x1 - perpX,
                            y1 - perpY,
                            x0 - perpX,
                            y0 - perpY
                        )
                        path.cubicTo(
                            (x0 - perpX) - dx,
                            (y0 - perpY) - dy,
                            (x0 + perpX) - dx,
                            (y0 + perpY) - dy,
                            x0 + perpX,
                            y0 + perpY
                        )
                        if (matrix != null) {
                            path.transform(matrix)
                        }
                        val pointSize = paint!!.strokeWidth
                        if (isLocalBookDot) {
                            canvas.drawPath(path, paint)
                        } else {
                            paint.strokeWidth = pointSize * 1.65f
                            canvas.drawPath(path, paint)
                            paint.strokeWidth = pointSize
                        }
                        stroke?.path?.addPath(path)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Width capped at 4, slightly enlarged for pressures above 600
    fun calcWidth(width: Float, pressure: Int): Float {
        // For example, width 3 with pressure 1024 gives 3 × (1 + 1/18) ≈ 3.17, and width 4.5 with
        // pressure 500 gives 4.
        return (if (pressure > 600) 1f + pressure / 1024f / 18 else 1f) * (if (width > 4) 4f else width)
    }

    /**
     * x0, y0 and width hold the current outline start, x1, y1 and width1 the previous dot, and x2,
     * y2 and width2 the incoming dot; all persist between calls.
     */
    var x0 = 0f
    var y0 = 0f
    var width = 0f
    var x1 = 0f
    var y1 = 0f
    var width1 = 0f
    var x2 = 0f
    var y2 = 0f
    var width2 = 0f
    var midX = 0f
    var midY = 0f
    var midWidth = 0f
    var dxMid = 0f
    var dyMid = 0f
    var midPerpX = 0f
    var midPerpY = 0f
    var p = mutableListOf<Point>()
    var mid = mutableListOf<Point>()
    var curve = BrushCurve()
    var p2 = mutableListOf<Point>()
    var mid2 = mutableListOf<Point>()
    var segLen = 0f
    var pointIndex = -1
    /**
     * When null, outlines are drawn but not collected.
     */
    var stroke: StrokeData? = null

    var dx = 0f
    var dy = 0f
    var perpX = 0f
    var perpY = 0f
    /**
     * Both styles share this path: the wide style keeps the whole stroke in it, and the segment
     * style rewinds it for each outline.
     */
    var path = Path()

    var lastX: Float = 0f
    var lastY: Float = 0f

    companion object

}
