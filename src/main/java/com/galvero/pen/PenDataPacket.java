package com.galvero.pen;

/**
 * Bytes to write to the pen, starting at offset.
 */
public class PenDataPacket {
    public byte[] data;
    public int offset;

    public PenDataPacket(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }
}
