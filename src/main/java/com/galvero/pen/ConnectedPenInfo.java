package com.galvero.pen;

/**
 * The pen a connection is open to. namePrefix is the model part of the advertised name, up to and
 * including its last '-', e.g. "RY-" for "RY-A1B2C3".
 */
public class ConnectedPenInfo {
    public String name;
    public String namePrefix;
    public String address;

    public ConnectedPenInfo(String name, String address) {
        this.name = name == null ? "" : name;
        this.namePrefix = this.name.substring(0, this.name.lastIndexOf('-') + 1);
        this.address = address;
    }
}
