package com.lanritix.blepen.bean;

/**
 * 点的状态。ordinal 即对外的点类型：0 按下，1 移动，2 抬起；也按 ordinal 写入 Parcel
 */
public enum DotStatus {
    DOWN,
    MOVE,
    UP
}
