/*
 * Serializable record of a pen's reported state and settings, such as name, MAC, firmware and MCU
 * versions, time, battery, memory, beep, auto-off, sensitivity, pressure, LED and dot or data type
 * codes. Every field is public and assigned directly, with no validation. After the no-argument
 * constructor, strings are null, booleans false and numbers zero, except mUsbStatus. toString
 * lists every field, quoting the string ones.
 */
package app.ble.gatt;

import java.io.Serializable;

public class PenStatus implements Serializable {

    public String mPenName;
    public String mPenMac;
    public String mBtFirmware;
    public long mPenTime;
    public int mPenBattery;
    public int mPenMemory;
    /**
     * Explicitly false, which matches Java's default for boolean fields.
     */
    public boolean mPenPowerOnMode = false;
    public boolean mPenBeep = false;
    public int mPenAutoOffTime;
    public String mPenMcuVersion;
    public String mPenCustomer;
    public int mPenSensitivity;
    public int mPenTwentyPressure;
    public int mPenThirdPressure;
    public String mPenType;
    public int mPenDotType;
    public int mPenDataType;
    public boolean mPenEnableLed = false;
    public int mPenLedConfig;

    /**
     * Starts at -1, unlike the other int fields that start at 0, so a real status of 0 cannot be
     * confused with the untouched default.
     */
    public int mUsbStatus = -1;

    public PenStatus() {

    }

    @Override
    public String toString() {
        // Null strings print as 'null' inside the quotes rather than throwing.
        return "PenStatus{" +
                "mPenName='" + mPenName + '\'' +
                ", mPenMac='" + mPenMac + '\'' +
                ", mBtFirmware='" + mBtFirmware + '\'' +
                ", mPenTime=" + mPenTime +
                ", mPenBattery=" + mPenBattery +
                ", mPenMemory=" + mPenMemory +
                ", mPenPowerOnMode=" + mPenPowerOnMode +
                ", mPenBeep=" + mPenBeep +
                ", mPenAutoOffTime=" + mPenAutoOffTime +
                ", mPenMcuVersion='" + mPenMcuVersion + '\'' +
                ", mPenCustomer='" + mPenCustomer + '\'' +
                ", mPenSensitivity=" + mPenSensitivity +
                ", mPenTwentyPressure=" + mPenTwentyPressure +
                ", mPenThirdPressure=" + mPenThirdPressure +
                ", mPenType='" + mPenType + '\'' +
                ", mPenDotType=" + mPenDotType +
                ", mPenDataType=" + mPenDataType +
                ", mPenEnableLed=" + mPenEnableLed +
                ", mPenLedConfig=" + mPenLedConfig +
                ", mUsbStatus=" + mUsbStatus +
                '}';
    }
}
