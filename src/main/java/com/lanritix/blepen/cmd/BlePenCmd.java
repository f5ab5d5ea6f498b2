package com.lanritix.blepen.cmd;

/**
 * 构造设备需要的命令
 */
public class BlePenCmd {
  /**
   * 清除离线历史数据
   *
   * @return byte[]
   */
  public static byte[] clearHistoryData() {
    return PackageData.clearHistory();
  }

  /**
   * 查询电池
   *
   * @return byte[]
   */
  public static byte[] getBatteryStatus() {
    return PackageData.getBatteryStatusCmd();
  }

  /**
   * 查询笔信息
   *
   * @return byte[]
   */
  public static byte[] getBlePenInfo() {
    return PackageData.getBleInfo();
  }

  /**
   * 和App交互时，打开返回压感数据的开关
   *
   * @param isOpen 是否打开
   * @return byte[]
   */
  public static byte[] getWriteStart(boolean isOpen) {
    // Uses the same 0x50 command byte as getBatteryStatus; only the parameter byte differs
    // (0x01/0x00 here, 0x02 there).
    return PackageData.getWriteStartCmd(isOpen);
  }

  /**
   * 查询离线点信息
   *
   * @return byte[]
   */
  public static byte[] queryOfflineLength() {
    return PackageData.getQueryCmd();
  }

  /**
   * 断开蓝牙
   */
  public static byte[] sendDisConnect() {
    return PackageData.getDisConnectCmd();
  }

  /**
   * set the time of the blepen
   *
   * @param localTime 时间戳
   * @return byte[]
   */
  public static byte[] setBlePenLocalTime(long localTime) {
    // localTime is in milliseconds; PackageData.setLocalTime splits it into seconds and a
    // remainder.
    return PackageData.setLocalTime(localTime);
  }

  /**
   * 发送获取离线点数据命令
   *
   * @return byte[]
   */
  public static byte[] setGetOfflineData(boolean start) {
    // true asks the pen to start sending offline data, false to stop.
    return PackageData.getUnlineDataCmd(start);
  }

  /**
   * set the battery notify interval of the blepen
   *
   * @param s int
   * @return byte[]
   */
  public static byte[] setNotifyBatteryTime(int s) {
    // Inputs above 255 are capped before encoding.
    return PackageData.setBatterySendCmd(s);
  }
}
