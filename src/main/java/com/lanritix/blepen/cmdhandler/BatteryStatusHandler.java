/*
 * Parses a battery reply packet into a BlePenBatteryInfo and reports it through onGetBlePenBattery
 * with the second argument true. Byte 4 must be 0x02 for any parsing to happen; otherwise the
 * defaults, full level and zero voltage, are reported.
 */
package com.lanritix.blepen.cmdhandler;

import com.clj.fastble.utils.HexUtil;
import com.lanritix.blepen.bean.BlePenBatteryInfo;
import com.lanritix.blepen.bean.BlePenBatteryStatus;
import com.lanritix.blepen.exception.ParseDataException;
import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

import java.math.BigDecimal;

public class BatteryStatusHandler extends CmdHandler {

    public BatteryStatusHandler(String mac, byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(mac, data, onBlePenDataCallBack);
    }

    public BatteryStatusHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        super(data, onBlePenDataCallBack);
    }

    @Override
    public void execute() {
        BlePenBatteryStatus type = BlePenBatteryStatus.LEVEL_FULL;
        double voltage = 0;
        try {
            int power;
            if ((data[4] & 0xFF) == 0x02) {
                power = 0 | (data[5] & 0xFF);
                // Voltage is read only when the packet has at least 10 bytes; shorter packets
                // report 0.
                if (data.length > 9) {
                    byte vData[] = new byte[4];
                    vData[0] = data[6];
                    vData[1] = data[7];
                    vData[2] = data[8];
                    vData[3] = data[9];

                    // Bytes 6 to 9 are read little-endian and divided by one million in float,
                    // e.g. a raw 3700000 gives 3.7f, which widens to about 3.7000000477 as a
                    // double.
                    voltage = getIntFromBytes(vData) * 1.0F / 1000000;
                }
                // Rounds positive voltages half-up to two decimals, which also removes the float
                // noise from the widening above, so 3.7000000477 becomes 3.7; zero stays zero.
                voltage = voltage > 0 ? (new BigDecimal(voltage).setScale(2, BigDecimal.ROUND_HALF_UP)).doubleValue() : voltage;

                type = BlePenBatteryStatus.LEVEL_FULL; //满电
                // Power codes 1, 2 and 3 map to LEVEL_2, LEVEL_3 and LEVEL_LOW; any other code,
                // including 0, keeps LEVEL_FULL.
                if (power == 1) {
                    type = BlePenBatteryStatus.LEVEL_2;
                } else if (power == 2) {
                    type = BlePenBatteryStatus.LEVEL_3;
                } else if (power == 3) {
                    type = BlePenBatteryStatus.LEVEL_LOW;
                }

            }
        } catch (Exception e) {
            // An index past the end of a short packet lands here. The failure is reported with the
            // packet in hex, and onGetBlePenBattery is not called.
            e.printStackTrace();
            if (onBlePenDataCallBack == null) {
                return;
            }
            String error = e.getMessage();
            ParseDataException parseDataException = new ParseDataException("解析主动获取蓝牙笔电量数据异常", new Throwable(HexUtil.formatHexString(data, false) + "\n" + error));
            onBlePenDataCallBack.onExceptionEvent(parseDataException);
            return;
        }

        BlePenBatteryInfo blePenBatteryInfo = new BlePenBatteryInfo(type, (float) voltage);
        onBlePenDataCallBack.onGetBlePenBattery(blePenBatteryInfo, true);
    }


}
