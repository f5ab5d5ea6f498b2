/*
 * A single method that receives the BlePenBatteryInfo from an active battery query.
 */
package com.lanritix.blepen.interfaces;

import com.lanritix.blepen.bean.BlePenBatteryInfo;

/**
 * 主动获取蓝牙笔电量的回调
 */
public interface OnBlePenBatteryStatusCallBack {

    void onBlePenBatteryStatus(BlePenBatteryInfo blePenBatteryInfo);
}
