package com.galvero.pen;

import java.nio.charset.StandardCharsets;

public class PenUtil {
    /**
     * Channels of the pen device: commands that carry raw bytes, and actions.
     */
    public static final long cmdDevice = 1;
    public static final long actionDevice = 2;

    public static final int DATA_NONE = 0;
    public static final int DATA_READY = 1;
    /**
     * DATA_READY once the last chunk of an offline read has arrived.
     */
    public static int dataState = DATA_NONE;

    /**
     * Text up to the first zero byte.
     */
    public static String bytesToString(byte[] bytes) {
        int len = 0;
        while (len < bytes.length && bytes[len] != 0) {
            len++;
        }
        return new String(bytes, 0, len, StandardCharsets.UTF_8);
    }
}
