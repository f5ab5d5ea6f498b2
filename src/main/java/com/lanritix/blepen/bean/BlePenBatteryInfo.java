/*
 * Data holder pairing a battery status with a voltage reading. The no-argument constructor leaves
 * the status null and the voltage at 0.
 */
package com.lanritix.blepen.bean;

/**
 * 笔的电量信息
 */
public class BlePenBatteryInfo {
    public BlePenBatteryStatus blePenBatteryStatus;

    // 电压
    public float voltageValue;

    public BlePenBatteryInfo() {
    }

    public BlePenBatteryInfo(BlePenBatteryStatus status, float voltageValue){
        blePenBatteryStatus = status;
        this.voltageValue = voltageValue;
    }

    public BlePenBatteryStatus getBlePenBatteryStatus() {
        return blePenBatteryStatus;
    }

    public float getVoltageValue() {
        return voltageValue;
    }

    public void setBlePenBatteryStatus(BlePenBatteryStatus blePenBatteryStatus) {
        this.blePenBatteryStatus = blePenBatteryStatus;
    }

    public void setVoltageValue(float voltageValue) {
        this.voltageValue = voltageValue;
    }
}
