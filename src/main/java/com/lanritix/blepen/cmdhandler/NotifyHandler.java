/*
 * Handles notification packets keyed by byte 0: 0x88 reports a history clear through
 * onClearHistoryData, and 1 reports a battery level. Other values report nothing, and any
 * exception is only printed.
 */
package com.lanritix.blepen.cmdhandler;

import com.lanritix.blepen.bean.BlePenBatteryInfo;
import com.lanritix.blepen.bean.BlePenBatteryStatus;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public class NotifyHandler extends CmdHandler {
    public final String TAG = NotifyHandler.class.getSimpleName();

    public NotifyHandler(String mac, byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(mac, data, onBlePenDataCallBack);
    }

    public NotifyHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        try {


            // cmd holds byte 0 as an unsigned 0..255, while the 0x88 test casts the constant to a
            // signed byte to match data[0]. Both tests run, but no single value matches both.
            long cmd = 0 | (data[0] & 0xFF);
            if ((byte) 0x88 == data[0]) {
                if (null != onBlePenDataCallBack) {
                    onBlePenDataCallBack.onClearHistoryData(true);
                }
            }
            if (cmd == 1) {
                //notify data
                BlePenBatteryStatus type = BlePenBatteryStatus.LEVEL_FULL;
                int power = 0;

                // Byte 1 is the level code, mapped the same way as in BatteryStatusHandler: 1, 2
                // and 3 give LEVEL_2, LEVEL_3 and LEVEL_LOW, and anything else gives LEVEL_FULL.
                power = 0 | (data[1] & 0xFF);
                type = BlePenBatteryStatus.LEVEL_FULL;
                if (power == 1) {
                    type = BlePenBatteryStatus.LEVEL_2;
                } else if (power == 2) {
                    type = BlePenBatteryStatus.LEVEL_3;
                } else if (power == 3) {
                    type = BlePenBatteryStatus.LEVEL_LOW;
                }
                if (onBlePenDataCallBack == null) {
                    return;
                }
                // Voltage is passed as 0 because this packet carries none. false sets this report
                // apart from BatteryStatusHandler, which passes true.
                onBlePenDataCallBack.onGetBlePenBattery(new BlePenBatteryInfo(type, 0), false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
