// Stand-in for FastBle (com.clj.fastble, not served here): result of a write, reported per packet
// of at most 20 bytes, delivered on the main thread.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /**
     * @param current   1-based number of the packet just written
     * @param total     number of packets the data was split into
     * @param justWrite the packet just written
     */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
