/*
 * Shared settings: a fixed tag, public static flags that any code can change at run time, and
 * broadcast action and key strings. RECEIVER_LOG_ACTION is a plain static field, unlike the other
 * action strings, so it can be reassigned.
 */
package com.lanritix.blepen;

public class BleConfig {

    public final static String TAG_PEN = "3inNut";

    public static boolean isDebug = false;
    public static boolean isLogDebug = false;
    public static boolean saveStrokeData = false;
    public static boolean saveBleOriginData = false;
    public static boolean setLog = false;                   //设置笔端打开log灯
    public static long timeMills = 0L;                      //记录log灯打开时间

    public static String RECEIVER_LOG_ACTION = "com.lanritix.android.action.logReceiver";          //打开log灯成功广播

    public final static String RECEIVER_BATTERY_ACTION ="com.lanritix.android.action.blePenBattery";

    public final static String RECEIVER_BATTERY_CHANGE_ACTION ="com.lanritix.android.action.blePenBatteryChange";

    public final static String KEY_BATTERY = "key_battery";

    public final static String KEY_LOG = "key_log";
}
