/*
 * Splits a pen info packet into fixed-position fields (a 12-byte name, a 3-byte version and a
 * 14-byte account). It builds a BlePenInfo, keeps it in blePenInfo and passes it to
 * onGetBlePenInfo. Parse failures go to onExceptionEvent with the raw packet in hex.
 */
package com.lanritix.blepen.cmdhandler;

import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.bean.BlePenInfo;
import com.lanritix.blepen.exception.ParseDataException;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class BlePenInfoHandler extends CmdHandler {
    public final String TAG = BlePenInfoHandler.class.getSimpleName();
    /**
     * Holds the result of the last execute call; it stays null if parsing threw before the object
     * was built.
     */
    public BlePenInfo blePenInfo;

    public BlePenInfoHandler(String mac, byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(mac, data, onBlePenDataCallBack);
    }

    public BlePenInfoHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        try {
            byte nameByte[] = new byte[12];
            byte systermVersionByte[] = new byte[3];
            byte accountByte[] = new byte[14];
            // Positions map as follows: 0 to 11 name, 12 to 22 skipped, 23 to 25 version, 26
            // skipped, 27 to 40 account. Bytes from 41 on are ignored, and a shorter packet leaves
            // the rest of each buffer zero.
            for (int i = 0; i < data.length; i++) {
                if (i < 13) {
                    if (i < 12) {
                        nameByte[i] = data[i];
                    }
                } else if (i < 27) {
                    if (i == 23) {
                        systermVersionByte[0] = data[i];
                    } else if (i == 24) {
                        systermVersionByte[1] = data[i];
                    } else if (i == 25) {
                        systermVersionByte[2] = data[i];
                    }
                } else if (i < 41) {
                    accountByte[i - 27] = data[i];
                }

            }

            // Name and account are decoded with the platform default charset, so unfilled zero
            // bytes remain as NUL characters. The version becomes a hex string of its three bytes,
            // e.g. 01 02 03 gives 010203.
            blePenInfo = new BlePenInfo(new String(nameByte), HexUtil.formatHexString(systermVersionByte, false), new String(accountByte));
            if (onBlePenDataCallBack == null) {
                return;
            }
            onBlePenDataCallBack.onGetBlePenInfo(blePenInfo);
        } catch (Exception e) {
            e.printStackTrace();
            if (onBlePenDataCallBack == null) {
                return;
            }
            String error = e.getMessage();
            ParseDataException parseDataException = new ParseDataException("解析获取蓝牙笔基本信息数据异常", new Throwable(HexUtil.formatHexString(data, false) + "\n" + error));
            onBlePenDataCallBack.onExceptionEvent(parseDataException);
        }
    }

}
