package app.whiteboard.model;

/**
 * Eight colours, a clear action and three width levels share one option type.
 */
public enum StrokeOption {
    COLOR_BLACK,//黑色
    COLOR_PURPLE,//紫色
    COLOR_LAKE_BLUE,//湖蓝色
    COLOR_SKY_BLUE,//天蓝色
    COLOR_GREEN,//绿色
    COLOR_YELLOW,//黄色
    COLOR_ORANGE,//橙色
    COLOR_RED,//红色
    CLEAR_STROKE,// 清除笔迹
    WIDTH_FIRST,// 一档宽度
    WIDTH_SECOND,// 二档宽度
    WIDTH_THIRD,// 三档宽度
}
