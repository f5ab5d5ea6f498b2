/*
 * Wraps the offline data frame, whose single parameter byte is 1 when isStart is true and 0
 * otherwise; the callback constructor also passes the callback to the HcBle singleton.
 */
package com.lanritix.blepen.cmd;

import com.lanritix.blepen.helper.HcBle;
import com.lanritix.blepen.interfaces.OnOffLineBleDataCallBack;

public class CmdGetOfflineData extends Cmd {

  public static final String TAG = "CmdGetOfflineData";

  public boolean isStart;

  public CmdGetOfflineData(boolean isStart) {
    super(TAG);
    this.isStart = isStart;
    setData(PackageData.getUnlineDataCmd(isStart));
  }

  /**
   * 获取离线数据
   *
   * @param isStart  boolean start or stop
   * @param callBack OnOfflineBleDataCallBack
   */
  public CmdGetOfflineData(boolean isStart, OnOffLineBleDataCallBack callBack) {
    this(isStart);
    //设置回调
    HcBle.getInstance().setOnOfflineBleDataCallBack(callBack);
  }

  public boolean isStart() {
    return isStart;
  }

  /**
   * Changing the flag later does not rebuild data, which keeps the bytes chosen in the
   * constructor.
   */
  public void setStart(boolean start) {
    isStart = start;
  }
}
