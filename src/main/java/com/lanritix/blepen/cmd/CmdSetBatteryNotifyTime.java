/*
 * Wraps the battery interval frame; timeS keeps the raw seconds, while the frame carries the value
 * capped at 255.
 */
package com.lanritix.blepen.cmd;

public class CmdSetBatteryNotifyTime extends Cmd {

  public static final String TAG = "CmdSetBatteryNotifyTime";

  public int timeS;

  public CmdSetBatteryNotifyTime(int time) {
    super(TAG);
    this.timeS = time;
    setData(PackageData.setBatterySendCmd(time));
  }

  public int getTimeS() {
    return timeS;
  }

  public void setTimeS(int timeS) {
    this.timeS = timeS;
  }
}
