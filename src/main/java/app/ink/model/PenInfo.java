/*
 * Serializable description of one pen. The constructor sets its name, MAC address and device type.
 * Battery level, the connected flag and the selected flag start at 0 and false and change through
 * setters. All fields are also public, so callers can write them without the setters. Without an
 * equals or hashCode override, two PenInfo objects compare by identity.
 */
package app.ink.model;

import app.pen.scanner.model.DeviceType;

import java.io.Serializable;

public final class PenInfo implements Serializable {
    public int batteryLevel;
    public boolean isConnected;
    public boolean selected;
    public String name;
    public String macAddress;
    public DeviceType penType;

    public final int getBatteryLevel() {
        return this.batteryLevel;
    }

    public final void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public final boolean isConnected() {
        return this.isConnected;
    }

    public final void setConnected(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public final String getMacAddress() {
        return this.macAddress;
    }

    public final void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final DeviceType getPenType() {
        return this.penType;
    }

    public final void setPenType(DeviceType penType) {
        this.penType = penType;
    }

    /**
     * Named getSelected rather than isSelected, unlike isConnected.
     */
    public final boolean getSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public PenInfo(String name, String macAddress, DeviceType penType) {
        this.name = name;
        this.macAddress = macAddress;
        this.penType = penType;
    }
}
