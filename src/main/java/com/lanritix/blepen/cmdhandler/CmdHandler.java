/*
 * Base for packet handlers. Each one holds one received packet, an optional device address and a
 * callback, and each subclass decodes its packet in execute.
 */
package com.lanritix.blepen.cmdhandler;

import com.lanritix.blepen.interfaces.OnBlePenDataCallBack;

public abstract class CmdHandler {

    public OnBlePenDataCallBack onBlePenDataCallBack;
    public byte[] data;
    public String mac;

    public CmdHandler(String mac, byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        this.mac = mac;
        this.data = data;
        this.onBlePenDataCallBack = onBlePenDataCallBack;
    }

    public CmdHandler(byte[] data, OnBlePenDataCallBack onBlePenDataCallBack) {
        this.data = data;
        this.onBlePenDataCallBack = onBlePenDataCallBack;
    }

    /**
     * Reads the first four bytes as a little-endian int, e.g. 10 27 00 00 gives 10000. A fourth
     * byte of 0x80 or more yields a negative value.
     */
    public int getIntFromBytes(byte[] arr) {
        return (arr[0] & 0xFF) | ((arr[1] & 0xFF) << 8) | ((arr[2] & 0xFF) << 16) | ((arr[3] & 0xFF) << 24);
    }

    public abstract void execute();

}
