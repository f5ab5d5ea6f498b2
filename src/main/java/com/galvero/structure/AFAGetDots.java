package com.galvero.structure;

/**
 * Parameters of an offline read: count dots from offset in the pen's dot memory.
 */
public class AFAGetDots {
    public int offset;
    public int count;
}
