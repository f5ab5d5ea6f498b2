/*
 * Receives an OffLineDataStatus: DEFAULT, TRANSITTING or FINISHED.
 */
package com.lanritix.blepen.interfaces;

import com.lanritix.blepen.bean.OffLineDataStatus;

/**
 * 离线数据传输状态的回调
 */
public interface OnOffLineBleDataCallBack {

    void onOffLineDataStatus(OffLineDataStatus offLineDataStatus);
}
