/*
 * Decodes a pen-down packet and reports it through onStart, while tracking offline transfer in
 * static state shared with WriteHandler and WriteEndHandler. It resets moveIndex, which
 * WriteHandler increments once per point. It also sets isOfflineFinished, which WriteEndHandler
 * reads after the stroke to report FINISHED. Because these fields are static and shared by all
 * instances, a stroke's begin, move and end packets must be handled in that order for point
 * indices to restart at 0.
 */
package com.lanritix.blepen.cmdhandler;

import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.bean.OffLineDataStatus;
import com.lanritix.blepen.cmd.BleHCUtil;
import com.lanritix.blepen.exception.ParseDataException;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class WriteBeginHandler extends CmdHandler {
    public final String TAG = WriteBeginHandler.class.getSimpleName();
    public static int moveIndex = 0;
    /**
     * Current offline transfer state; it starts as DEFAULT, and WriteEndHandler also writes it.
     */
    public static OffLineDataStatus offLineDataStatus;
    public static boolean isOfflineFinished = false;

    static {
        offLineDataStatus = OffLineDataStatus.DEFAULT;
    }

    public WriteBeginHandler(String mac, byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(mac, data, onBlePenDataCallBack);
    }

    public WriteBeginHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        long left = 0;
        long deviceTime = 0;
        long top = 0;
        String leftStr = "";
        try {
            moveIndex = 0;
            top = BleHCUtil.convertByteData(data, 1, 4, 0);
            deviceTime = BleHCUtil.convertByteData(data, 5, 8, 0);

            // The left field starts at offset 13 when the packet is longer than 13 bytes and at
            // offset 9 otherwise. A packet of 9 bytes or fewer leaves left at 0.
            int hasOfflineData = 9;
            if (data.length > 13) {
                hasOfflineData = 13;
            }
            if (data.length > hasOfflineData) {
                left = BleHCUtil.convertByteData(data, hasOfflineData, hasOfflineData + 3, 0);
            }
            // left equal to 1 sets isOfflineFinished for the following WriteEndHandler.
            // TRANSITTING is reported only on the change into that state, not for every offline
            // stroke.
            if (left > 0) {
                isOfflineFinished = left == 1;
                if (offLineDataStatus != OffLineDataStatus.TRANSITTING) {
                    offLineDataStatus = OffLineDataStatus.TRANSITTING;
                    onBlePenDataCallBack.onGetOfflineDataStatus(OffLineDataStatus.TRANSITTING);
                }
            } else {
                offLineDataStatus = OffLineDataStatus.DEFAULT;
            }
            leftStr += deviceTime;
            // deviceTime is left-padded with zeros to three digits, e.g. 7 becomes 007; values of
            // three or more digits are kept unchanged.
            int loss = 3 - leftStr.length();
            for (int i = 0; i < loss; i++) {
                leftStr = "0" + leftStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (onBlePenDataCallBack == null) {
                return;
            }
            String error = e.getMessage();
            ParseDataException parseDataException = new ParseDataException("解析落笔数据异常", new Throwable(HexUtil.formatHexString(data, false) + "\n" + error));
            onBlePenDataCallBack.onExceptionEvent(parseDataException);
            return;
        }
        // The stroke id joins top and the padded digits as text, e.g. top 12 and deviceTime 7 give
        // 12007.
        long threadID = Long.parseLong(top + leftStr);
        if (onBlePenDataCallBack == null) {
            return;
        }
        onBlePenDataCallBack.onStart(threadID, left, top, deviceTime);
    }

}
