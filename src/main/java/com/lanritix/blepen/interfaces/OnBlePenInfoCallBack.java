/*
 * A single method that receives the pen's BlePenInfo once it is fetched.
 */
package com.lanritix.blepen.interfaces;

import com.lanritix.blepen.bean.BlePenInfo;

/**
 * 获取蓝牙笔信息的回调
 */
public interface OnBlePenInfoCallBack {

    void onGetBlePenInfo(BlePenInfo blePenInfo);
}
