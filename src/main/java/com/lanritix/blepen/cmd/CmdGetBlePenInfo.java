/*
 * Wraps the pen info query frame, five bytes with no parameters; the callback constructor also
 * passes the callback to the HcBle singleton.
 */
package com.lanritix.blepen.cmd;

import com.lanritix.blepen.helper.HcBle;
import com.lanritix.blepen.interfaces.OnBlePenInfoCallBack;

/**
 * 获取蓝牙笔头信息
 */
public class CmdGetBlePenInfo extends Cmd {

  public static final String TAG = "CmdGetBlePenInfo";

  public CmdGetBlePenInfo() {
    super(TAG);
    setData(PackageData.getBleInfo());
  }

  /**
   * 获取当前蓝牙笔信息
   * @param callBack OnBlePenInfoCallBack
   */
  public CmdGetBlePenInfo(OnBlePenInfoCallBack callBack) {
    this();
    //设置回调
    HcBle.getInstance().setGetBlePenInfoCallBack(callBack);
  }
}
