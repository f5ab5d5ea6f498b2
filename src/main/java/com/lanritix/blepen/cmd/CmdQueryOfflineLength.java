/*
 * Wraps the offline query frame from PackageData.getQueryCmd; the callback constructor first
 * builds it through this() and then passes the callback to the HcBle singleton.
 */
package com.lanritix.blepen.cmd;

import com.lanritix.blepen.helper.HcBle;
import com.lanritix.blepen.interfaces.OnGetOfflineDataLengthCallBack;

public class CmdQueryOfflineLength extends Cmd {

  public static final String TAG = "CmdQueryOfflineLength";

  public CmdQueryOfflineLength() {
    super(TAG);
    setData(PackageData.getQueryCmd());
  }

  /**
   * 查询离线数据长度
   *
   * @param callBack OnGetOfflineDataLengthCallBack
   */
  public CmdQueryOfflineLength(OnGetOfflineDataLengthCallBack callBack) {
    this();
    HcBle.getInstance().setOnGetOfflineDataLengthCallBack(callBack);
  }
}
