/*
 * Parses one received pen frame and builds the frames sent to the pen. A received frame is a
 * header byte, a length byte N, a command byte, a sequence byte, N parameter bytes and a final
 * byte, N + 5 bytes in all. The constructor checks that size, splits out the fields and picks a
 * CmdHandler by command byte, which BleHCUtil.convertPackageData then executes; an unknown command
 * throws PackageWrongException. The static builders return fixed or lightly parameterised frames,
 * each starting with 0xA5 and ending with 0x57, and Cmds names the command and reply codes.
 */
package com.lanritix.blepen.cmd;

import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.BleConfig;
import com.lanritix.blepen.cmdhandler.BatteryStatusHandler;
import com.lanritix.blepen.cmdhandler.BlePenInfoHandler;
import com.lanritix.blepen.cmdhandler.CmdHandler;
import com.lanritix.blepen.cmdhandler.NotifyHandler;
import com.lanritix.blepen.cmdhandler.UnlineQueryHandler;
import com.lanritix.blepen.cmdhandler.WriteBeginHandler;
import com.lanritix.blepen.cmdhandler.WriteEndHandler;
import com.lanritix.blepen.cmdhandler.WriteHandler;
import com.lanritix.blepen.exception.PackageWrongException;
import com.lanritix.blepen.format.DateFormatUtil;
import com.lanritix.blepen.helper.BleManagerHelper;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

import java.util.List;

/**
 * 解析的时候是按包头解析
 * 组装的时候是按指令组装的
 */
public class PackageData {

  public byte head;
  public int length; //包的长度
  public byte cmd; //命令字
  public byte sn;
  /**
   * Copy of the N parameter bytes between the sequence byte and the final byte.
   */
  public byte[]
      para;
  /**
   * Final byte of the frame, stored as received.
   */
  public byte checkSum;
  /**
   * Stays null for commands that need no handling, such as SEND.
   */
  public CmdHandler cmdHandler;// 不同的包结构走不同的解析

  /**
   * 按协议拆包处理
   *
   * @param address String
   * @param bytes   byte[]
   */
  public PackageData(String address, byte[] bytes, OnBlePenDataCallBack callBack) throws PackageWrongException {
    BleHCUtil.log("PackageData:  " + HexUtil.formatHexString(bytes, false));
    long start = System.currentTimeMillis();
    StringBuilder strLog = new StringBuilder();
    boolean isSend = false;
    // Five bytes is the smallest frame: header, length, command, sequence and final byte, with no
    // parameters.
    if (bytes.length < 5) {
      throw new PackageWrongException("包的长度不正确：" + bytes.length + ":");
    }
    this.head = bytes[0];
    //包长度
    this.length = bytes[1] & 0xff;
    //命令字
    this.cmd = bytes[2];
    //序号sn
    this.sn = bytes[3];

    //校验包的长度 协议中的长度和当前包的长度是否一致
    if (this.length + 5 != bytes.length) {
      throw new PackageWrongException(
          "包的长度不正确：" + bytes.length + ":" + (this.length + 5));
    }

    //排除包头 length 和 cmd sn 剩下的就是para
    this.para = new byte[this.length];
    // Parameters start at index 4, after the header, length, command and sequence bytes.
    for (int i = 0; i < this.length; i++) {
      this.para[i] = bytes[i + 4];
    }
    //校验位
    this.checkSum = bytes[this.length + 4];
    //根据命令字分发到不同的处理
    switch (this.cmd) {
      case Cmds.INFO:
        cmdHandler = new BlePenInfoHandler(address, this.para, callBack);
        break;
      // SEND and SEND_UNLINE_START parse without a handler, so nothing runs for them.
      case Cmds.SEND:
        //不需要处理

        break;
      /**
       * 写入数据，para[0]的高两位区分开始、写入中、结束
       */
      case Cmds.WRITE:
        // The top two bits of para[0] pick the handler: 0 is WriteBeginHandler, 1 is WriteHandler,
        // and 2 or 3 is WriteEndHandler. Example: para[0] of 0x45 gives 0x45 >>> 6 = 1, so
        // WriteHandler.
        if (((this.para[0] & 0xff) >>> 6) == 0) {if (BleConfig.setLog) {
              strLog.append("<br/><font color='red'>---------------- DOWN ----------------</font>");
            }
          //WRITE_PACKAGE_BEGIN
          cmdHandler = new WriteBeginHandler(address, this.para, callBack);
        } else if (((this.para[0] & 0xff) >>> 6) == 1) {
          //WRITE_PACKAG
          cmdHandler = new WriteHandler(address, this.para, callBack);
        } else {
          //WRITE_PACKAGE_END
          cmdHandler = new WriteEndHandler(address, this.para, callBack);
          // Marks the end packet, so the log below closes with the UP line.
          isSend = true;
        }
        break;
      case Cmds.NOTYFY:
        cmdHandler = new NotifyHandler(address, this.para, callBack);
        break;

      case Cmds.BATTERY_STATUS:
        // Unlike the other handlers, the battery and offline query handlers receive the whole
        // frame, not just para.
        cmdHandler = new BatteryStatusHandler(address, bytes, callBack);

        break;

      /**
       * 查询离线点  只是获取可读数据的长度
       */
      case Cmds.UNLINE_QUERY:
        cmdHandler = new UnlineQueryHandler(address, bytes, callBack);
        break;

      case Cmds.SEND_UNLINE_START:
        //查询完长度之后，需要真正获取离线数据
        break;

      //异常了
      default:
        // convertPackageData catches this, drops the buffer and reports the error through
        // onExceptionEvent.
        throw new PackageWrongException("未知的命令：" + this.cmd);
    }

    //打印原始数据
    if (BleConfig.setLog) {
      strLog.append(
          "<br/>" + DateFormatUtil.getDate(start) + ": <font color='#607189'>" + HexUtil
              .formatHexString(bytes, false) + "</font>");
      //算下时间差
      long mils = 0L;
      // BleConfig.timeMills holds the time of the previous logged frame; the first frame only
      // seeds it, and later frames log the gap in milliseconds.
      if (BleConfig.timeMills == 0L) {
        BleConfig.timeMills = start;
      } else {
        mils = start - BleConfig.timeMills;
        strLog.append("<br/><font color='#607189'>间隔:" + mils + "</font>");
      }
      BleConfig.timeMills = start;

      if (isSend) {
        strLog.append("<br/><font color='red'>---------------- UP ----------------</font>");
      }

      // The HTML fragment goes to BleManagerHelper, but only while BleConfig.setLog is on.
      BleManagerHelper.getInstance().sendLog(strLog.toString());
    }
  }

  /**
   * 是否已经是一包完整的数据
   *
   * @param list List
   * @return boolean true：一包  false：不是一包
   */
  public static boolean isCompletePage(List<Byte> list) {
    // Runs on the growing receive buffer: size > 1 is needed before the length byte exists, and
    // the check passes only when size is exactly N + 5, so a frame with N = 1 is complete at six
    // bytes.
    return list.size() > 1 && ((int) list.get(1) & 0xff) + 5 == list.size();
  }

  /**
   * 是否已经是一包完整的数据
   *
   * @param bytes List
   * @return boolean true：一包  false：不是一包
   */
  public static boolean isCompletePage(byte[] bytes) {
    // This array form also demands more than 6 bytes, so frames with N of 0 or 1 (5 or 6 bytes)
    // never count as complete here.
    return bytes.length > 6 && (bytes[1] & 0xff) + 5 == bytes.length;
  }

  /**
   * write the local time of the blepen
   *
   * @param time 时间戳(毫秒)
   * @return byte[]
   */
  public static byte[] setLocalTime(long time) {
    // Splits the millisecond timestamp into whole seconds and leftover milliseconds, each written
    // as 4 little-endian bytes, keeping only the low 32 bits of the seconds. Example: 1500 gives
    // seconds 1 and leftover 500, so 01 00 00 00 then F4 01 00 00.
    long miliseconds = time / 1000;
    long diff = time - miliseconds * 1000;
    byte[] time1 = new byte[4];
    time1[0] = (byte) (miliseconds & 0xff);
    time1[1] = (byte) ((miliseconds >> 8) & 0xff);
    time1[2] = (byte) ((miliseconds >> 16) & 0xff);
    time1[3] = (byte) ((miliseconds >> 24) & 0xff);

    byte[] time2 = new byte[4];
    time2[0] = (byte) (diff & 0xff);
    time2[1] = (byte) ((diff >> 8) & 0xff);
    time2[2] = (byte) ((diff >> 16) & 0xff);
    time2[3] = (byte) ((diff >> 24) & 0xff);

    // 13 bytes: header, length 8, command 0x40, sequence 0, the 8 time bytes and the final 0x57.
    byte[] cmd = new byte[13];
    cmd[0] = (byte) 0xA5;
    cmd[1] = (byte) 0x08;
    cmd[2] = (byte) 0x40;
    cmd[3] = (byte) 0x00;
    for (int i = 0; i < 4; i++) {
      cmd[4 + i] = time1[i];
    }
    for (int i = 0; i < 4; i++) {
      cmd[8 + i] = time2[i];
    }
    cmd[12] = (byte) 0x57;
    return cmd;
  }

  /**
   * 查询电池命令
   */
  public static byte[] getBatteryStatusCmd() {
    // Length 1 with parameter 0x02; getWriteStartCmd and setBatterySendCmd use the same command
    // 0x50 and differ only in their parameters.
    return new byte[] {(byte) 0xA5, (byte) 0x01, (byte) 0x50, (byte) 0x00, (byte) 0x02, (byte) 0x57};
  }

  /**
   * 查询蓝牙笔信息
   */
  public static byte[] getBleInfo() {
    // Length 0, so no parameters: the 5-byte minimum frame.
    return new byte[] {(byte) 0xA5, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x56};
  }

  /**
   * disConnect blepen
   */
  public static byte[] getDisConnectCmd() {
    return new byte[] {(byte) 0xA5, (byte) 0x08, (byte) 0x07, (byte) 0x00,
        (byte) 0x57};
  }

  /**
   * 查询离线历史点数
   */
  public static byte[] getQueryCmd() {
    return new byte[] {(byte) 0xA5, (byte) 0x01, (byte) 0x08, (byte) 0x00, (byte) 0x57};
  }

  /**
   * 获取离线数据
   */
  public static byte[] getUnlineDataCmd(boolean isStart) {
    // The one parameter byte is 1 to start and 0 to stop the offline transfer.
    return new byte[] {(byte) 0xA5, (byte) 0x01, (byte) 0x09, (byte) 0x00, isStart? (byte) 0x01 : (byte) 0x00, (byte) 0x57};
  }

  /**
   * 获取写入笔记 开关
   *
   * @param isOpen 写入笔记开关
   */
  public static byte[] getWriteStartCmd(boolean isOpen) {
    // Same command 0x50 as the battery query; the one parameter byte is 1 when isOpen is true and
    // 0 otherwise.
    return new byte[] {(byte) 0xA5, (byte) 0x01, (byte) 0x50, (byte) 0x00, isOpen ? (byte) 0x01 : (byte) 0x00, (byte) 0x57};
  }

  /**
   * 清除离线历史数据
   */
  public static byte[] clearHistory() {
    return new byte[] {(byte) 0xA5, (byte) 0x01, (byte) 0x04, (byte) 0x00, (byte) 0x08, (byte) 0x57};
  }

  /**
   * set blepen information dispatch interval
   */
  public static byte[] setBatterySendCmd(int second) {
    //设置电池发送的间隔
    int time = second > 255 ? 255 : second;
    // Values above 255 are capped, so 300 is sent as 0xFF; the frame has length 2, with parameters
    // 0x01 and the seconds byte.
    byte high = (byte) (time & 0xff);
    return new byte[] {(byte) 0xA5, (byte) 0x02, (byte) 0x50, (byte) 0x00, (byte) 0x01, high, (byte) 0x57};
  }

  public byte getCheckSum() {
    return checkSum;
  }

  public byte getCmd() {
    return cmd;
  }

  public CmdHandler getCmdHandler() {
    return cmdHandler;
  }

  public byte getHead() {
    return head;
  }

  public int getLength() {
    return length;
  }

  public byte[] getPara() {
    return para;
  }

  public byte getSn() {
    return sn;
  }

  public void setCheckSum(byte checkSum) {
    this.checkSum = checkSum;
  }

  public void setCmd(byte cmd) {
    this.cmd = cmd;
  }

  public void setCmdHandler(CmdHandler cmdHandler) {
    this.cmdHandler = cmdHandler;
  }

  public void setHead(byte head) {
    this.head = head;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public void setPara(byte[] para) {
    this.para = para;
  }

  public void setSn(byte sn) {
    this.sn = sn;
  }

  /**
   * The codes from 0x84 up each equal an outgoing command byte built above with bit 0x80 added,
   * for example 0x08 | 0x80 = 0x88 and 0x50 | 0x80 = 0xD0.
   */
  public class Cmds {

    /**
     * 获取笔的信息
     */
    public static final byte INFO = 0x01;
    //设备发送
    public static final byte SEND = 0x02;
    //设备选中
    public static final byte WRITE = 0x03;
    //获取心跳数据
    public static final byte NOTYFY = 0x04;
    //获取电池状态
    public static final byte BATTERY_STATUS = (byte) 0xD0;

    /**
     * 笔迹写入相关的
     */
    public static final byte WRITE_PACKAGE_BEGIN = 0x00;
    public static final byte WRITE_PACKAG = 0x01;
    public static final byte WRITE_PACKAGE_END = 0x11;

    /**
     * 获取离线数据相关的
     */
    public static final byte QUERY = 0x08;
    public static final byte OPERATION = 0x09;

    public static final byte UNLINE_QUERY = (byte) 0x88;
    public static final byte SEND_CLEAR_HISTORY = (byte) 0x84;
    public static final byte SEND_UNLINE_START = (byte) 0x89;

    //设置本地时间
    public static final byte SEND_LOCALTIME = (byte) 0xC0;
  }
}
