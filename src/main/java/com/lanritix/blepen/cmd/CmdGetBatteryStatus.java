/*
 * Wraps the battery status query frame from PackageData; the callback constructor first builds the
 * frame through this() and then passes the callback to the HcBle singleton.
 */
package com.lanritix.blepen.cmd;

import com.lanritix.blepen.helper.HcBle;
import com.lanritix.blepen.interfaces.OnBlePenBatteryStatusCallBack;

public class CmdGetBatteryStatus extends Cmd {

  public static final String TAG = "CmdGetBatteryStatus";

  /**
   * 获取当前蓝牙笔电池状态
   */
  public CmdGetBatteryStatus() {
    super(TAG);
    setData(PackageData.getBatteryStatusCmd());
  }

  /**
   * 获取当前蓝牙笔电池状态
   * @param callBack BlePenBatteryStatusCallBack
   */
  public CmdGetBatteryStatus(OnBlePenBatteryStatusCallBack callBack) {
    this();
    HcBle.getInstance().setOnBlePenBatteryStatusCallBack(callBack);
  }
}
