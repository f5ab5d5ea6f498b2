/*
 * Reads the offline record count from bytes 4 to 7 of a query reply and passes it to
 * onGetOfflineDataLength. Packets under eight bytes are dropped without any callback, and
 * exceptions go to onExceptionEvent with the packet in hex.
 */
package com.lanritix.blepen.cmdhandler;

import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.exception.ParseDataException;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class UnlineQueryHandler extends CmdHandler {

    public UnlineQueryHandler(String mac, byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(mac, data, onBlePenDataCallBack);
    }

    public UnlineQueryHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        try {
            // Eight bytes is the minimum that covers indices 4 to 7, so the copies below stay in
            // bounds.
            if (data.length < 8) {
                return;
            }
            byte overData[] = new byte[4];
            overData[0] = data[4];
            overData[1] = data[5];
            overData[2] = data[6];
            overData[3] = data[7];
            // Uses the inherited little-endian reader, so bytes 05 00 00 00 give a count of 5.
            int length = getIntFromBytes(overData);
            if (onBlePenDataCallBack == null) {
                return;
            }

            onBlePenDataCallBack.onGetOfflineDataLength(length);
        } catch (Exception e) {
            e.printStackTrace();
            if (onBlePenDataCallBack == null) {
                return;
            }
            String error = e.getMessage();
            ParseDataException parseDataException = new ParseDataException("解析获取离线条数数据异常", new Throwable(HexUtil.formatHexString(data, false) + "\n" + error));
            onBlePenDataCallBack.onExceptionEvent(parseDataException);
        }
    }

    private int getIntFromBytes(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 0xFF) << 24 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 8 | b4 & 0xFF;
    }

}
