package com.lanritix.blepen.cmd;

/**
 * Reports whether a sent Cmd succeeded; cmd identifies which command the result belongs to.
 */
public interface OnCmdListener {

  /**
   * 命令的回复结果
   * @param isSuccess
   * @param cmd
   */
  public void onCmdResult(boolean isSuccess,Cmd cmd);
}
