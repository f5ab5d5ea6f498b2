/*
 * Builds StrokeData objects from incoming pen dots using shared static state, along two
 * independent paths. Segments go through handleSegmentDot and recordSegmentDot into
 * currentSegment, and whole strokes go through handleDot and recordDot into currentStroke. On each
 * path a pen-down starts a new StrokeData stamped with the time, page, book, colour, width and
 * bounds, and moves append dots. A pen-up adds a last dot if it has a position, then passes the
 * finished object to the registered callbacks and clears it. Colour and width must be set before a
 * stroke starts to apply to it.
 */
package app.cache.store;

import app.bluetooth.scan.AppLogger;
import app.ink.model.PenDot;
import app.ink.model.StrokeData;
import app.pen.scanner.model.PenColor;
import app.pen.time.TimeSource;

import com.weldadex.lib.pen.model.DotUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 原始笔迹数据缓存
 */
public final class DotCacheHelper {

    /**
     * Called at pen-up on the segment path, before segmentEndCallback and with the same
     * StrokeData.
     */
    public static Function1<? super StrokeData, Unit> penUpCallback;
    /**
     * Segment being built. It is null after a pen-up, and any dot arriving while it is null starts
     * a new one.
     */
    public static StrokeData currentSegment;

    /**
     * Stroke being built by the handleDot path. It is cleared at each pen-up in the same way as
     * currentSegment.
     */
    public static StrokeData currentStroke;

    /**
     * Its id is copied into each new StrokeData and written again at pen-up, so a change in
     * mid-stroke shows in the finished stroke.
     */
    public static PenColor penColor = PenColor.COLOR_0;

    public static float lineWidth = 1.0f;

    public static final DotCacheHelper INSTANCE = new DotCacheHelper();

    /**
     * 设置画笔颜色
     * @param color 画笔颜色
     */
    public static void setPenColor(PenColor color) {
        penColor = color;
    }

    /**
     * 设置抬笔回调
     *
     */
    public static void setPenUpCallback(Function1<? super StrokeData, Unit> callback) {
        penUpCallback = callback;
    }

    /**
     * Invoked only from handleDot's pen-up branch, never from the segment path.
     */
    public static Function1<? super StrokeData, Unit> strokeEndCallback;

    public static void setStrokeEndCallback(Function1<? super StrokeData, Unit> callback) {
        strokeEndCallback = callback;
    }


    /**
     * 设置画笔宽度
     * @param width 线宽
     */
    public static void setLineWidth(float width) {
        lineWidth = width;
    }

    /**
     * 缓存笔段信息
     * @param segment dot
     * @param isStart 是否为起始点
     */
    public static void recordSegmentDot(DotUnit segment, boolean isStart) {
        // A move with no open segment also starts one, so no dot is lost if the pen-down was
        // missed. For example, DOWN, MOVE, MOVE, UP(5,6) yields one StrokeData with four dots.
        if (isStart || currentSegment == null) {
            StrokeData _data = new StrokeData();
            _data.setTime(TimeSource.INSTANCE.currentTime());
            _data.setPage(segment.getPageId());
            _data.setBookId(segment.getBookId());
            _data.setAction(segment.getActionType());
            _data.setColor(penColor.getId());
            _data.setLineWidth(lineWidth);
            _data.setStartX(segment.getStartX());
            _data.setStartY(segment.getStartY());
            _data.setEndX(segment.getEndX());
            _data.setEndY(segment.getEndY());
            currentSegment = _data;
        }

        StrokeData data = currentSegment;
        if (data != null) {
            PenDot dot = new PenDot(segment.getX(),
                    segment.getY(),
                    segment.getForce(),
                    segment.getType());
            data.addDot(dot);
        }
        float x = segment.getX();
        float y = segment.getY();
    }

    /**
     * Both handlers lock on the class, so the segment and stroke paths do not interleave with each
     * other.
     */
    public static synchronized void handleSegmentDot(DotUnit segment,boolean isSingle) {
        StrokeData stroke;
        switch (segment.getType()) {
            case PEN_DOWN: {
                recordSegmentDot(segment, true);
                // With isSingle, each down and move re-stamps action and colour, keeping the open
                // segment current before pen-up.
                if (isSingle) {
                    stroke = currentSegment;
                    if (stroke != null) {
                        stroke.setAction(segment.getActionType());
                        stroke.setColor(penColor.getId());
                    }
                }
                break;
            }
            case PEN_MOVE: {
                recordSegmentDot(segment, false);
                if (isSingle) {
                    stroke = currentSegment;
                    if (stroke != null) {
                        stroke.setAction(segment.getActionType());
                        stroke.setColor(penColor.getId());
                    }
                }
                break;
            }
            case PEN_UP: {
                // A pen-up at (-1,-1) carries no position, so it only closes the segment without
                // adding a dot.
                if (segment.getX() != -1.0f && segment.getY() != -1.0f) {
                    recordSegmentDot(segment, false);
                }
                stroke = currentSegment;
                if (stroke != null) {
                    stroke.setAction(segment.getActionType());
                    stroke.setColor(penColor.getId());
                    Function1 penCallback = penUpCallback;
                    if (penCallback != null) {
                        penCallback.invoke(stroke);
                    }
                    Function1 callback = segmentEndCallback;
                    if (callback != null) {
                        callback.invoke(stroke);
                    }
                }
                // Cleared even when no segment was open, so the next dot always begins a fresh
                // segment.
                currentSegment = null;
                break;
            }
            default: {
                break;
            }
        }
    }

    public static Function1<? super StrokeData, Unit> segmentEndCallback;

    public static void setSegmentEndCallback(Function1<? super StrokeData, Unit> callback) {
        segmentEndCallback = callback;
    }

    /**
     * Position of the last dot added on the stroke path. recordDot uses it to drop repeated
     * positions.
     */
    public static float lastX = -1.0f;
    public static float lastY = -1.0f;

    public static void onIndexChanged(int index) {
    }

    public static synchronized void handleDot(DotUnit dot) {
        AppLogger.logInfo("PenDotCacheHelper ->" + dot.toString());
        switch (dot.getType()) {
            case PEN_DOWN: {
                recordDot(dot, true);
                break;
            }
            case PEN_MOVE: {
                recordDot(dot, false);
                break;
            }
            case PEN_UP: {
                if (dot.getX() != -1.0f && dot.getY() != -1.0f) {
                    recordDot(dot, false);
                }
                // Reset at pen-up so the first dot of the next stroke is not compared with this
                // stroke's last dot. A next dot at exactly (-1,-1) would still be dropped.
                lastX = -1.0f;
                lastY = -1.0f;
                StrokeData strokeData = currentStroke;
                if (strokeData != null) {
                    strokeData.setAction(dot.getActionType());
                    strokeData.setColor(penColor.getId());
                    Function1 callback = strokeEndCallback;
                    if (callback != null) {
                        callback.invoke(strokeData);
                    }
                }
                currentStroke = null;
                break;
            }
            default: {
                break;
            }
        }
    }

    public static void recordDot(DotUnit dot, boolean isStart) {
        StrokeData data;
        // This check comes before stroke creation, so a repeated position is skipped even on
        // pen-down. For example, MOVE(3,4) then MOVE(3,4) stores only one dot. The segment path
        // has no such check.
        if (dot.getX() == lastX && dot.getY() == lastY) {
            return;
        }
        if (isStart || currentStroke == null) {
            data = new StrokeData();
            data.setTime(TimeSource.INSTANCE.currentTime());
            data.setPage(dot.getPageId());
            data.setBookId(dot.getBookId());
            data.setAction(dot.getActionType());
            data.setColor(penColor.getId());
            data.setLineWidth(lineWidth);
            data.setStartX(dot.getStartX());
            data.setStartY(dot.getStartY());
            data.setEndX(dot.getEndX());
            data.setEndY(dot.getEndY());
            currentStroke = data;
        }
        data = currentStroke;
        if (data != null) {
            PenDot penDot = new PenDot(dot.getX(),
                    dot.getY(),
                    dot.getForce(),
                    dot.getType());
            data.addDot(penDot);
        }
        // Updated only after a dot is accepted, so skipped duplicates leave it unchanged.
        lastX = dot.getX();
        lastY = dot.getY();
    }
}
