/*
 * Delivers the queried count of offline records as a plain int.
 */
package com.lanritix.blepen.interfaces;

/**
 * 查询离线数据条数的回调
 */
public interface OnGetOfflineDataLengthCallBack {

    void onGetOfflineDataLength(int offlineDataLength);
}
