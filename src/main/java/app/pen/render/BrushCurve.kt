package app.pen.render

/**
 * Curve state kept by [BrushRenderer] for the stroke being drawn.
 */
class BrushCurve
