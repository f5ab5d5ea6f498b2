package com.lanritix.blepen.bean;

/**
 * Used by STROKE_ITEM to mark which piece of a stroke it holds.
 */
public enum StrokeItemE {
    E_STROKE_ITEM_ENTIRE,//整笔
    E_STROKE_ITEM_START,//起始部分
    E_STROKE_ITEM_MIDDLE,//中间部分
    E_STROKE_ITEM_END//结束部分
}
