/*
 * The constants map to level bytes by position, so do not reorder them.
 */
package com.lanritix.blepen.bean;

/**
 * 蓝牙笔电量等级，笔端上报的等级字节 0、1、2、3 依次对应
 */
public enum BlePenBatteryStatus {
    LEVEL_FULL,
    LEVEL_2,
    LEVEL_3,
    LEVEL_LOW
}
