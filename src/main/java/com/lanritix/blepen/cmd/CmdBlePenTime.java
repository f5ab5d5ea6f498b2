/*
 * A command whose payload BlePenCmd builds from a millisecond timestamp, tagged with TAG.
 */
package com.lanritix.blepen.cmd;

/**
 * 设置蓝牙笔本地时间
 */
public class CmdBlePenTime extends Cmd {

  public static final String TAG = "CmdBlePenTime";

  /**
   * @param time 时间戳(毫秒)
   */
  public CmdBlePenTime(long time) {
    super(TAG);
    setData(BlePenCmd.setBlePenLocalTime(time));
  }
}
