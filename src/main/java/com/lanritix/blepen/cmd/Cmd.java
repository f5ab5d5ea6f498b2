/*
 * Holds a command's name and the frame bytes to write to the pen; subclasses set both in their
 * constructors.
 */
package com.lanritix.blepen.cmd;

public class Cmd {
  public String cmdName;
  public byte[] data;

  public Cmd(String name) {
    this.cmdName = name;
  }

  public String getCmdName() {
    return cmdName;
  }

  public byte[] getData() {
    return data;
  }

  public void setCmdName(String cmdName) {
    this.cmdName = cmdName;
  }

  public void setData(byte[] data) {
    this.data = data;
  }
}
