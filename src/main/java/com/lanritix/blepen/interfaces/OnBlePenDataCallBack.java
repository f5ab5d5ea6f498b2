/*
 * Gathers the results of packet parsing behind one interface, so a single implementer sees device
 * status, offline-data progress, errors and strokes. A stroke arrives as onStart, then onMove for
 * each point, then onEnd, as raw integers rather than point objects. Pushed and queried battery
 * reports share one method.
 */
package com.lanritix.blepen.interfaces;

import com.lanritix.blepen.bean.BlePenBatteryInfo;
import com.lanritix.blepen.bean.BlePenInfo;
import com.lanritix.blepen.bean.OffLineDataStatus;

/**
 * 各个 CmdHandler 把解析后的数据包交给这里
 */
public interface OnBlePenDataCallBack {

    void onGetBlePenInfo(BlePenInfo blePenInfo);

    /**
     * @param isStandbyType true：主动查询的回复；false：笔端推送
     */
    void onGetBlePenBattery(BlePenBatteryInfo blePenBatteryInfo, boolean isStandbyType);

    void onGetOfflineDataLength(int offlineDataLength);

    void onGetOfflineDataStatus(OffLineDataStatus offLineDataStatus);

    void onClearHistoryData(boolean isSuccess);

    void onExceptionEvent(Exception e);

    /**
     * 落笔
     */
    void onStart(long deviceTime, long nSN, long hour, long minute);

    /**
     * 书写中的点
     */
    void onMove(int x, int y, int page, int typ, int pn);

    /**
     * 抬笔
     */
    void onEnd(int x, int y, long nSN, int typ);
}
