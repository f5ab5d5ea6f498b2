package com.lanritix.blepen.bean;

/**
 * 离线数据传输状态
 */
public enum OffLineDataStatus {
    /**
     * 没有在传离线数据
     */
    DEFAULT,
    /**
     * 正在传输离线数据
     */
    TRANSITTING,
    /**
     * 离线数据传输完成
     */
    FINISHED
}
