/*
 * Decodes a pen-move packet into points and reports each one through onMove. Each point gets a
 * running index from WriteBeginHandler.moveIndex, which the pen-down handler resets to 0. Byte 0
 * is a header, and points follow in 8-byte groups of x, y, height and time.
 */
package com.lanritix.blepen.cmdhandler;

import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.exception.ParseDataException;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class WriteHandler extends CmdHandler {

    public WriteHandler(String mac, byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(mac, data, onBlePenDataCallBack);
    }

    public WriteHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        byte writeByte = data[0];
        writeByte |= data[0];
        for (int i = 1; i < data.length; i += 8) {
            int pointX = 0, pointY = 0, height = 0, time = 0;
            int moveIndex;
            try {
                // Each field is a little-endian unsigned 16-bit value in 0..65535, e.g. bytes 34
                // 12 give 0x1234, which is 4660.
                pointX = (data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8;
                pointY = (data[i + 2] & 0xFF) | (data[i + 3] & 0xFF) << 8;
                height = (data[i + 4] & 0xFF) | (data[i + 5] & 0xFF) << 8;
                time = (data[i + 6] & 0xFF) | (data[i + 7] & 0xFF) << 8;
                // The index is taken only after all four fields parse, so a truncated group, which
                // throws above, uses no index.
                moveIndex = WriteBeginHandler.moveIndex++;
            } catch (Exception e) {
                // A truncated group can only be the last one, so after the packet is reported in
                // hex the loop ends.
                e.printStackTrace();
                if (onBlePenDataCallBack != null) {
                    String error = e.getMessage();
                    ParseDataException parseDataException = new ParseDataException("解析移动中数据异常", new Throwable(HexUtil.formatHexString(data, false) + "\n" + error));
                    onBlePenDataCallBack.onExceptionEvent(parseDataException);
                }
                continue;
            }
            if (onBlePenDataCallBack == null) {
                return;
            }
            onBlePenDataCallBack.onMove(pointX, pointY, height, time, moveIndex);
        }
    }

}
