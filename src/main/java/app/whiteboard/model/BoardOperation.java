package app.whiteboard.model;

/**
 * Tool choices and page turning share one type; declaration order sets each ordinal.
 */
public enum BoardOperation {
    OPERATION_CLOSE, // 关闭
    OPERATION_PEN, // 画笔
    OPERATION_MARK, // 荧光笔
    OPERATION_ERASER, // 橡皮
    OPERATION_FRAME, // 白板框
    OPERATION_TEXT, // 标签
    OPERATION_LEFT_BACK, // 向左翻页
    OPERATION_RIGHT_BACK, // 向右翻页
}
