/*
 * Wraps the clear-offline-history frame from PackageData.clearHistory; the callback constructor
 * builds the same frame and also passes the callback to the HcBle singleton.
 */
package com.lanritix.blepen.cmd;

import com.lanritix.blepen.helper.HcBle;
import com.lanritix.blepen.interfaces.OnClearHistoryDataCallBack;

public class CmdClearHistoryData extends Cmd {

  public static final String TAG = "CmdClearHistoryData";

  public CmdClearHistoryData() {
    super(TAG);
    setData(PackageData.clearHistory());
  }

  /**
   * 清除离线历史数据
   * @param callBack OnClearHistoryDataCallBack
   */
  public CmdClearHistoryData(OnClearHistoryDataCallBack callBack) {
    super(TAG);
    setData(PackageData.clearHistory());
    HcBle.getInstance().setOnClearHistoryDataCallBack(callBack);
  }
}
