/*
 * Decodes a pen-up packet and reports it through onEnd. It then closes an offline transfer if the
 * matching pen-down packet set WriteBeginHandler.isOfflineFinished. onEnd receives top, end, a
 * combined id in place of left, and deviceTime.
 */
package com.lanritix.blepen.cmdhandler;

import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.bean.OffLineDataStatus;
import com.lanritix.blepen.cmd.BleHCUtil;
import com.lanritix.blepen.exception.ParseDataException;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class WriteEndHandler extends CmdHandler {

    public WriteEndHandler(String mac, byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(mac, data, onBlePenDataCallBack);
    }

    public WriteEndHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        int top = 0, end = 0, holdTime = 0, deviceTime = 0;
        long left = 0;
        try {
            top = BleHCUtil.convertByteData(data, 1, 4, 0);
            end = BleHCUtil.convertByteData(data, 5, 8, 0);
            holdTime = BleHCUtil.convertByteData(data, 9, 12, 0);

            // Only packets longer than 13 bytes carry the spans at offsets 13 to 16 and 17 to 20
            // passed to BleHCUtil.convertByteData. Shorter packets report left and deviceTime as
            // 0.
            if (data.length > 13) {
                left = BleHCUtil.convertByteData(data, 13, 16, 0);
                String leftStr = left + "";
                int loss = 3 - leftStr.length();
                for (int i = 0; i < loss; i++) {
                    leftStr = "0" + leftStr;
                }
                // Uses the same id scheme as WriteBeginHandler but is built from holdTime instead
                // of top, e.g. holdTime 40 and a raw left of 5 give 40005, which then replaces
                // left.
                String threadID = holdTime + leftStr;

                deviceTime = BleHCUtil.convertByteData(data, 17, 20, 0);
                left = Long.parseLong(threadID);

            }

        } catch (Exception e) {
            // On a parse failure onEnd is not called, and the shared offline flag is left as it
            // was.
            e.printStackTrace();
            if (null != onBlePenDataCallBack) {
                String error = e.getMessage();
                ParseDataException parseDataException = new ParseDataException("解析抬笔数据异常", new Throwable(HexUtil.formatHexString(data, false) + "\n" + error));
                onBlePenDataCallBack.onExceptionEvent(parseDataException);
            }
            return;
        }

        if (onBlePenDataCallBack != null) {
            onBlePenDataCallBack.onEnd(top, end, left, deviceTime);
        }
        // Runs after onEnd so the last stroke is delivered before FINISHED. Clearing the flag and
        // resetting the shared status to DEFAULT lets the next transfer report TRANSITTING again.
        if (WriteBeginHandler.isOfflineFinished) {
            WriteBeginHandler.isOfflineFinished = false;
            if (onBlePenDataCallBack != null) {
                onBlePenDataCallBack.onGetOfflineDataStatus(OffLineDataStatus.FINISHED);
            }
            WriteBeginHandler.offLineDataStatus = OffLineDataStatus.DEFAULT;
        }
    }

}
