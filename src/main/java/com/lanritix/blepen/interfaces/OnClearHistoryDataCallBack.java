/*
 * Reports with one boolean whether clearing the offline history succeeded.
 */
package com.lanritix.blepen.interfaces;

/**
 * 清除离线历史数据的回调
 */
public interface OnClearHistoryDataCallBack {

    void clearHistoryData(boolean isSuccess);
}
